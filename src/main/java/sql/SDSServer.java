/*
 * Binds an SConnection to a numeric connection id and a lock manager, and rewrites SQL for
 * SQLBase. The constructor calls setConnection, which reads the id through getConnectionId before
 * storing the connection. getConnectionId reads private driver fields by reflection for MySQL and
 * SQLBase, and returns 0 for other products or when reflection fails. translateSql turns "ALTER
 * TABLE <name> COMMENT = <text>" into "COMMENT ON TABLE <name> IS <text>" and NOW() into @NOW(),
 * but only when the product name is SQLBase.
 */
package sql;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import sql.lock.SDSLockManager;

import sun.jdbc.odbc.JdbcOdbcConnection;

public class SDSServer {

  private SConnection iConnection = null;
  /**
   * Id taken from getConnectionId; stays 0 when the driver is not recognised.
   */
  private long iUID = 0;
  
  /**
   * Created on the first getDSLockManager call.
   */
  private SDSLockManager iDSLockManager = null;
  
  /**
   * @param con
   * @throws SQLException
   */
  public SDSServer(SConnection con) throws SQLException {
    
    super();
    
    this.setConnection(con);
    
  } // SDSServer()

  /**
   * @param sql
   * @param con
   * @return
   * @throws SQLException
   */
  public static final String translateSql(String sql, SConnection con) throws SQLException {

    DatabaseMetaData dbmd;
    String vendor;
    int poa = -1;
    int poc = -1;
    int poe = -1;
    String tn;
    String co;
    
    dbmd = con.getMetaData();
    vendor = dbmd.getDatabaseProductName();
    
    if ( vendor.equalsIgnoreCase("SQLBase") ) {

      // rewrite "ALTER TABLE <name> COMMENT = <text>" into SQLBase syntax
      poa = sql.indexOf("ALTER TABLE");
      poc = sql.indexOf("COMMENT");
      
      // indexOf is case-sensitive and finds only the first match, so lowercase keywords, or
      // COMMENT before ALTER TABLE, leave the SQL unchanged.
      if ( poa >= 0 && poc > poa ) {
        
        poe = sql.indexOf("=", poc);
        
        if ( poe > poc ) {
          
          // For "ALTER TABLE t COMMENT = 'x'", poa=0, poc=14 and poe=22, so tn=" t " and co="
          // 'x'", which gives "COMMENT ON TABLE  t  IS  'x'".
          tn = sql.substring(poa + 11, poc);
          co = sql.substring(poe + 1);
          
          sql = "COMMENT ON TABLE " + tn + " IS " + co;
          
        } // if
        
      } // if
      
      // Replaces every occurrence, including any inside quoted text.
      sql = sql.replace("NOW()", "@NOW()");
      
    } // if
        
    return sql;
    
  } // translateSql(String, SConnection)

  /**
   * @param con
   * @return
   * @throws SQLException
   */
  public static final long getConnectionId(Connection con) throws SQLException {
    
    long id = 0;    
    DatabaseMetaData meta = con.getMetaData();
    String dbProduct = meta.getDatabaseProductName();
    meta.getDatabaseProductVersion();
    
    Statement stmt;
    
    // For the ODBC bridge connection a query runs and no id is read, so the result is 0.
    if ( con instanceof JdbcOdbcConnection ) {
      
      stmt = con.createStatement();
      stmt.execute("SELECT * FROM SYSTABLES");
      stmt.close();
      
    } // if
    else {
    
      if ( dbProduct.equalsIgnoreCase("MYSQL") ) {

        try {
          
          // The field is looked up on the superclass of the connection's runtime class; any
          // exception falls through to return 0.
          Field f = con.getClass().getSuperclass().getDeclaredField("connectionId");
          
          f.setAccessible(true);
          
          id = f.getLong(con);
          
          f.setAccessible(false);
          
          return id;
          
        }
        catch ( Exception e ) {
        }
        
        return 0;

      } // if
      else if ( dbProduct.equalsIgnoreCase("SQLBASE") ) {

        try {
          
          // The id is two fields deep: the connection's Session object, then that object's
          // processNumber.
          Field f = con.getClass().getDeclaredField("Session");
          
          f.setAccessible(true);

          Object o = f.get(con);
          
          f.setAccessible(false);
          
          f = o.getClass().getDeclaredField("processNumber");
          
          f.setAccessible(true);
          
          id = f.getLong(o);
          
          f.setAccessible(false);
          
          return id;
          
        }
        catch ( Exception e ) {
          
          e.getMessage();
          
        }
        
        return 0;

      } // if

    } // else
    
    return 0;
    
  } // getConnectionId(Connection)

  /**
   * @param con
   * @return
   * @throws SQLException
   */
  public static final long getConnectionId(SConnection con) throws SQLException {
    
    return SDSServer.getConnectionId(con.getConnection());
    
  } // getConnectionId(SConnection)

  /**
   * @return
   */
  public final long getUID() {

    return iUID;
    
  } // getUID()

  /**
   * @param uid
   */
  public final void setUID(long uid) {

    iUID = uid;
    
  } // setUID(long)

  /**
   * @return
   */
  public final SConnection getConnection() {
    
    return iConnection;
    
  } // getConnection()

  /**
   * @param connection
   * @throws SQLException
   */
  public final void setConnection(SConnection connection)
    throws SQLException {
    
    // The id is computed first, so if getConnectionId throws, the stored connection stays
    // unchanged.
    this.setUID(SDSServer.getConnectionId(connection));
    
    iConnection = connection;
    
  } // setConnection(SConnection)

  /**
   * @return
   * @throws ClassNotFoundException
   * @throws SQLException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public final SDSLockManager getDSLockManager()
    throws ClassNotFoundException, SQLException, IllegalAccessException,
                  InstantiationException {

    // Created lazily once, then reused until setDSLockManager replaces it.
    if ( iDSLockManager == null )
      this.setDSLockManager(new SDSLockManager());
    
    return iDSLockManager;
    
  } // getDSLockManager()

  /**
   * @param lockManager
   */
  public final void setDSLockManager(SDSLockManager lockManager) {
    
    iDSLockManager = lockManager;
    
  } // setDSLockManager(SDSLockManager)

} // SDSServer
