package sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentSkipListSet;

import prefs.SPreferences;
import prefs.SPreferencesException;
import prefs.SPrefs;

import sql.lock.SDSLockManager;

/**
 * Wraps one JDBC Connection, pools idle SStatement objects for reuse and forwards most Connection
 * methods unchanged. The first instance constructed becomes the application default.
 */
public class SConnection {
  
  private static SConnection iApplicationDefault = null;
  
  private Connection iConnection = null;
  
  SDSServer iServer = null;
  SDSLockManager iDSLockManager = null;
  
  /**
   * Idle statements kept for reuse. A statement is removed while on loan and added back by
   * releaseStatement. A sorted set holds a statement at most once, and SStatement must be
   * comparable or adding it throws ClassCastException.
   */
  private ConcurrentSkipListSet<SStatement> iStatements = new ConcurrentSkipListSet<>();
  
  private String      iDriver = null;
  private String      iDatabase = null;
  private String      iUrl = null;
  private String      iUsername = null;
  private String      iPassword = null;
  
  /**
   * @param driver
   * @param database
   * @param url
   * @param username
   * @param password
   */
  public SConnection(String driver, String database, String url,
                        String username, String password)
    throws ClassNotFoundException, SQLException, IllegalAccessException,
                  InstantiationException {
    
    this.setDriver(driver);
    this.setDatabase(database);
    this.setUrl(url);
    this.setUsername(username);
    this.setPassword(password);
    
    // The JDBC connection must exist before SDSServer is built, because the server reads the
    // driver's connection id from it. The setters above have already turned null database, url,
    // username and password into "".
    this.setConnection(SConnection.generateConnection(this.getDriver(), this.getDatabase(),
                                                this.getUrl(), 
                                                this.getUsername(), this.getPassword()));
    
    // Later instances leave the default unchanged. Only setApplicationDefault replaces it.
    if ( iApplicationDefault == null ) {
      
      SConnection.setApplicationDefault(this);
      
    }
    
    // This must follow setConnection. setServer also copies the server's lock manager, creating it
    // if needed, so this wrapper and its server share one instance.
    this.setServer(new SDSServer(this));
    
  } // SConnection()

  /**
   * @param sql
   * @param con
   * @throws SQLException
   */
  public static final void executeSql(String sql, SConnection con)
    throws SQLException {

    // Borrows a plain pooled statement and runs the SQL after vendor-specific rewriting by
    // translateSql. The statement goes back to the pool once, in finally.
    SStatement stmt = null;
    
    try {
        
      stmt = con.getStatement();
      stmt.execute(SDSServer.translateSql(sql, con));
      
    } // try
    finally {
      
      if ( stmt != null )
        con.releaseStatement(stmt);
      
    } // finally
    
  } // executeSql(String, SConnection)

  /**
   * @param sql
   * @throws SQLException
   */
  public final void executeSql(String sql)
    throws SQLException {
    
    SConnection.executeSql(sql, this);
    
  } // executeSql(String)

  /**
   * @param sql
   * @param con
   * @return
   */
  public static final boolean executeSqlNoEx(String sql, SConnection con) {
    
    // Only SQLException is swallowed, and false keeps no cause. Runtime exceptions still
    // propagate.
    boolean rc = false;
    
    try {
      SConnection.executeSql(sql, con);
      rc = true;
    } // try
    catch (SQLException e) {
      rc = false;
    } // catch
    
    return rc;
        
  } // executeSqlNoEx(String, SConnection)
  
  /**
   * @param sql
   * @return
   */
  public final boolean executeSqlNoEx(String sql) {
    
    return SConnection.executeSqlNoEx(sql, this);
    
  } // executeSqlNoEx(String)
  
  /**
   * @param script
   * @throws IOException
   * @throws SQLException
   */
  public final void executeSqlScript(URL script)
    throws IOException, SQLException {
    
    SConnection.executeSqlScript(script, this);
    
  } // executeSqlScript(URL)
  
  /**
   * @param fileName
   * @param con
   * @throws FileNotFoundException
   * @throws IOException
   * @throws SQLException
   */
  public static final void executeSqlScript(String fileName, SConnection con)
    throws FileNotFoundException, IOException, SQLException {
    
    // FileReader decodes with the platform default charset.
    SConnection.executeSqlScript(new FileReader(fileName), con);
    
  } // executeSqlScript(String, SConnection)
  
  /**
   * @param fileName
   * @throws FileNotFoundException
   * @throws IOException
   * @throws SQLException
   */
  public final void executeSqlScript(String fileName)
    throws FileNotFoundException, IOException, SQLException {
    
    SConnection.executeSqlScript(fileName, this);
    
  } // executeSqlScript(String)
  
  /**
   * @param script
   * @param con
   * @throws IOException
   * @throws SQLException
   */
  public static final void executeSqlScript(URL script, SConnection con)
    throws IOException, SQLException {
    
    // The stream is decoded with the platform default charset.
    SConnection.executeSqlScript(new InputStreamReader(script.openStream()), con);
    
  } // executeSqlScript(URL, SConnection)
  
  /**
   * @param reader
   * @throws IOException
   * @throws SQLException
   */
  public final void executeSqlScript(Reader reader)
    throws IOException, SQLException {
    
    SConnection.executeSqlScript(reader, this);
    
  } // executeSqlScript(Reader)
  
  /**
   * @param reader
   * @param con
   * @throws IOException
   * @throws SQLException
   */
  public static final void executeSqlScript(Reader reader, SConnection con)
    throws IOException, SQLException {
    
    // Each non-empty line is appended to the current statement after a line break, so "SELECT a"
    // followed by "FROM t;" runs as "SELECT a\nFROM t". A statement ends only when ';' is the very
    // last character of a line. The ';' is dropped before execution, so "SELECT 1;" runs as
    // "SELECT 1". A line ending in "; " or holding ';' mid-line does not end the statement.
    BufferedReader breader = new BufferedReader(reader);
    String sql = "";
    String line;
    
    while ( ( line = breader.readLine() ) != null ) {
      
      if ( line.length() > 0 ) {
        
        // a trailing ';' ends the current statement
        if ( line.lastIndexOf(";") == line.length() - 1 ) {
          
          sql += line.substring(0, line.length() - 1);
          con.executeSql(sql);
          sql = "";
          
        } // if
        else
          sql += line + "\n";
        
      } // if
      
    } // while

    // Text after the last terminating ';' still runs as one final statement, so a script whose
    // last line has no ';' is not lost.
    if ( sql.length() > 0 ) {

      con.executeSql(sql);
      
    } // if

    // Closing the BufferedReader also closes the reader passed in, so callers must not reuse it.
    breader.close();

  } // executeSqlScript(Reader, SConnection)
  
  /**
   * @param resultSetType
   * @param resultSetConcurrency
   * @param resultSetHoldability
   * @return
   * @throws SQLException
   */
  public final SStatement getStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException {
    
    // Reuses an idle statement whose type, concurrency and holdability all equal the request,
    // otherwise creates one. A match is removed from the pool so no other caller gets it while it
    // is on loan.
    SStatement stmt = null;
    Statement s;
    
    Iterator<SStatement> i = iStatements.iterator();
    
    while ( i.hasNext() ) {
      
      stmt = i.next();
      
      if ( stmt.isStmtTypeAndConcurrency() && stmt.iStmtTypeAndConcurrency ) {
        
        s = stmt.getStmt();
        
        if ( s.getResultSetType() == resultSetType &&
             s.getResultSetConcurrency() == resultSetConcurrency &&
             s.getResultSetHoldability() == resultSetHoldability ) {

          // Another thread may take the same statement meanwhile; it is ours only if we remove it.
          if ( iStatements.remove(stmt) )
            return stmt;
          
        } // if

      } // if
      
    } // while
      
    return this.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    
  } // getStatement(int, int, int)

  /**
   * @param resultSetType
   * @param resultSetConcurrency
   * @return
   * @throws SQLException
   */
  public final SStatement getStatement(int resultSetType, int resultSetConcurrency)
    throws SQLException {
    
    SStatement stmt = null;
    Statement s;
    
    Iterator<SStatement> i = iStatements.iterator();
    
    while ( i.hasNext() ) {
      
      stmt = i.next();
      
      // Only statements made with type and concurrency but without holdability qualify. A
      // holdability statement is never handed out here, even when its type and concurrency match.
      if ( stmt.isStmtTypeAndConcurrency() && !stmt.isStmtHoldability() ) {
        
        s = stmt.getStmt();
        
        if ( s.getResultSetType() == resultSetType &&
             s.getResultSetConcurrency() == resultSetConcurrency ) {

          // Another thread may take the same statement meanwhile; it is ours only if we remove it.
          if ( iStatements.remove(stmt) )
            return stmt;
          
        } // if

      } // if
      
    } // while
      
    return this.createStatement(resultSetType, resultSetConcurrency);
    
  } // getStatement(int, int)

  /**
   * @return
   * @throws SQLException
   */
  public final SStatement getStatement()
    throws SQLException {
    
    SStatement stmt = null;

    Iterator<SStatement> i = iStatements.iterator();
    
    while ( i.hasNext() ) {
      
      stmt = i.next();
      
      // Only statements from the no-argument createStatement qualify.
      if ( !stmt.isStmtTypeAndConcurrency() && !stmt.isStmtHoldability() ) {
        
          // Another thread may take the same statement meanwhile; it is ours only if we remove it.
          if ( iStatements.remove(stmt) )
            return stmt;
          
      } // if
      
    } // while
      
    return this.createStatement();
    
  } // getStatement()

  /**
   * @param stmt
   */
  public final void releaseStatement(SStatement stmt) {
    
    // Only statements made on this wrapper's current Connection return to the pool. Null and
    // foreign statements are dropped. If reading the statement's connection throws, it is pooled
    // anyway.
    try {
      if ( stmt != null && stmt.getConnection() == iConnection ) {

        iStatements.add(stmt);
        
      } // if
    }
    catch ( Exception e ) {
      iStatements.add(stmt);
    }
    
  } // releaseStatement(SStatement)

  /**
   * @param resultSetType
   * @param resultSetConcurrency
   * @param resultSetHoldability
   * @return
   * @throws SQLException
   */
  protected final SStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException {
    
    // The two flags record which createStatement overload built the statement. The getStatement
    // variants match on them, so a pooled statement is only handed to a caller asking for the same
    // kind.
    SStatement stmt = new SStatement();
                        
    stmt.setStmtTypeAndConcurrency(true);
    stmt.setStmtHoldability(true);
    
    stmt.setConnection(this.getConnection());

    stmt.setStmt(this.getConnection().createStatement
    (resultSetType, resultSetConcurrency, resultSetHoldability));

    return stmt;
    
  } // createStatement(int, int, int)

  /**
   * @param resultSetType
   * @param resultSetConcurrency
   * @return
   * @throws SQLException
   */
  protected final SStatement createStatement(int resultSetType, int resultSetConcurrency)
    throws SQLException {
    
    SStatement stmt = new SStatement();
                        
    stmt.setStmtTypeAndConcurrency(true);
    stmt.setStmtHoldability(false);
    
    stmt.setConnection(this.getConnection());

    stmt.setStmt(this.getConnection().createStatement(resultSetType, resultSetConcurrency));

    return stmt;
    
  } // createStatement(int, int)

  /**
   * @return
   * @throws SQLException
   */
  protected final SStatement createStatement()
    throws SQLException {
    
    SStatement stmt = new SStatement();
                        
    stmt.setStmtTypeAndConcurrency(false);
    stmt.setStmtHoldability(false);
    
    stmt.setConnection(this.getConnection());

    stmt.setStmt(this.getConnection().createStatement());

    return stmt;
    
  } // createStatement()

  /**
   * @param driver
   * @param database
   * @param url
   * @param username
   * @param password
   * @return
   * @throws ClassNotFoundException
   * @throws SQLException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public static final Connection generateConnection(String driver, String database,
                                                    String url, String username, String password)
    throws ClassNotFoundException, SQLException, IllegalAccessException,
                  InstantiationException {

    // Connects one of two ways. The first uses a driver jar named in preferences under the key
    // driver + ".jar" in "jdbc.driver.jars". The second, used if no jar is set or that attempt
    // yields no connection, loads the driver from the class path through DriverManager.
    Connection con = null;
    SPreferences preferences = null;
    String jarFile = "";
        
    try {
        
      // Any preferences failure leaves jarFile empty, so only the class path is tried.
      preferences = SPrefs.getPreferencesInstance(null, SPrefs.TRY_DEFAULT_SYS);
      jarFile = preferences.tryGet(driver + ".jar", "", "jdbc.driver.jars");
      
    } // try
    catch ( SPreferencesException e ) {
      
      jarFile = "";
      
    } // catch

    // load the driver from a configured jar file, if one is set
    if ( jarFile.length() > 0 ) {
      
      // The driver comes from its own class loader and is called directly through Driver.connect
      // rather than through DriverManager. Credentials go in the standard "user" and "password"
      // properties, and null values are left out.
      File file = new File(jarFile);
      
      try {
        
        URLClassLoader ucl= new URLClassLoader(new URL[] { file.toURI().toURL() });
        Class<?> driverclass = null;
        
        driverclass = ucl.loadClass(driver);
        
        Class.forName(driver, true, ucl);
        Driver thedriver = (Driver)driverclass.newInstance();
        Properties info = new Properties();
        
        if ( username != null )
          info.put("user", username);
        
        if ( password != null )
          info.put("password", password);
        
        // Driver.connect returns null for a URL the driver does not accept. That null, like a
        // malformed jar path, falls through to the DriverManager path below. Other loading errors,
        // such as a missing class in the jar, propagate.
        con = thedriver.connect((database == null ?  url : url + database), info);
        
      } // try
      catch ( MalformedURLException e ) {
      } // catch
      
    } // if

    if ( con == null ) {
      
      Class.forName(driver).newInstance();
      
      if ( database != null && database.length() > 0 )
        con = DriverManager.getConnection(url + database, username, password);
      else
        con = DriverManager.getConnection(url, username, password);
      
    } // if

    return con;
        
  } // generateConnection(String, String, String, String, String)

  /**
   * @param con
   * @return
   * @throws SQLException
   */
  public static final String [] getDatabaseNames(Connection con)
    throws SQLException {
    
    // A zero-length array, never null, means no catalogs. Null catalog names are skipped, and the
    // array grows by one copy per name.
    String [] dbNames = new String [ 0 ];
    DatabaseMetaData dbmd = null;
    ResultSet rs = null;
    String db;
    
    dbmd = con.getMetaData();
    
    rs = dbmd.getCatalogs();
    
    while ( rs.next() ) {
      
      db = rs.getString(1);
      
      if ( db != null ) {
        
        dbNames = Arrays.copyOf(dbNames, dbNames.length + 1);
        dbNames[ dbNames.length - 1 ] = db;
        
      } // if
      
    } // while
    
    rs.close();
    return dbNames;
    
  } // getDatabaseNames(Connection)

  /**
   * @return
   * @throws SQLException
   */
  public final String[] getDatabaseNames()
    throws SQLException {
    
    return SConnection.getDatabaseNames(this.getConnection());
    
  } // getDatabaseNames()

  /**
   * @param driver
   * @param url
   * @param username
   * @param password
   * @return
   * @throws ClassNotFoundException
   * @throws SQLException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public static final String[] getDatabaseNames(String driver, String url,
                                                      String username, String password)
    throws ClassNotFoundException, SQLException, IllegalAccessException,
                  InstantiationException {
    
    String [] rc = null;
    // An empty database makes the url be used as given. This temporary connection is closed after
    // listing.
    Connection con = SConnection.generateConnection(driver, "", url,
                                                    username, password);

    rc = SConnection.getDatabaseNames(con);
    
    con.close();
    
    return rc;
    
  } // getDatabaseNames(String, String, String, String)
  
  /**
   * @throws SQLException
   */
  public final void clearWarnings() throws SQLException {
    iConnection.clearWarnings();
  }

  /**
   * @throws SQLException
   */
  public final void close() throws SQLException {
    iConnection.close();
  }

  /**
   * @throws SQLException
   */
  public final void commit() throws SQLException {
    iConnection.commit();
  }

  /**
   * @param typeName
   * @param elements
   * @return
   * @throws SQLException
   */
  public final Array createArrayOf(String typeName, Object[] elements)
                                           throws SQLException {
    return iConnection.createArrayOf(typeName, elements);
  }

  /**
   * @return
   * @throws SQLException
   */
  public final Blob createBlob() throws SQLException {
    return iConnection.createBlob();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final Clob createClob() throws SQLException {
    return iConnection.createClob();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final NClob createNClob() throws SQLException {
    return iConnection.createNClob();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final SQLXML createSQLXML() throws SQLException {
    return iConnection.createSQLXML();
  }

  /**
   * @param typeName
   * @param attributes
   * @return
   * @throws SQLException
   */
  public final Struct createStruct(String typeName, Object[] attributes)
                                         throws SQLException {
    return iConnection.createStruct(typeName, attributes);
  }

  /**
   * @return
   * @throws SQLException
   */
  public final boolean getAutoCommit() throws SQLException {
    return iConnection.getAutoCommit();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final String getCatalog() throws SQLException {
    return iConnection.getCatalog();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final Properties getClientInfo() throws SQLException {
    
    return iConnection.getClientInfo();
    
  } // getClientInfo()

  /**
   * @param name
   * @return
   * @throws SQLException
   */
  public final String getClientInfo(String name)
                              throws SQLException {
    return iConnection.getClientInfo(name);
  }

  /**
   * @return
   * @throws SQLException
   */
  public final int getHoldability() throws SQLException {
    return iConnection.getHoldability();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final DatabaseMetaData getMetaData() throws SQLException {
    return iConnection.getMetaData();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final int getTransactionIsolation() throws SQLException {
    return iConnection.getTransactionIsolation();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final Map<String,Class<?>> getTypeMap() throws SQLException {
    return iConnection.getTypeMap();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final SQLWarning getWarnings() throws SQLException {
    return iConnection.getWarnings();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final boolean isClosed() throws SQLException {
    return iConnection.isClosed();
  }

  /**
   * @return
   * @throws SQLException
   */
  public final boolean isReadOnly() throws SQLException {
    return iConnection.isReadOnly();
  }

  /**
   * @param timeout
   * @return
   * @throws SQLException
   */
  public final boolean isValid(int timeout) throws SQLException {
    return iConnection.isValid(timeout);
  }

  /**
   * @param iface
   * @return
   * @throws SQLException
   */
  public final boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iConnection.isWrapperFor(iface);
  }

  /**
   * @param sql
   * @return
   * @throws SQLException
   */
  public final String nativeSQL(String sql) throws SQLException {
    return iConnection.nativeSQL(sql);
  }

  /**
   * @param sql
   * @param resultSetType
   * @param resultSetConcurrency
   * @param resultSetHoldability
   * @return
   * @throws SQLException
   */
  public final CallableStatement prepareCall(String sql, int resultSetType,
                                       int resultSetConcurrency, int resultSetHoldability)
                                           throws SQLException {
    return iConnection.prepareCall(sql, resultSetType,
                                resultSetConcurrency, resultSetHoldability);
  }

  /**
   * @param sql
   * @param resultSetType
   * @param resultSetConcurrency
   * @return
   * @throws SQLException
   */
  public final CallableStatement prepareCall(String sql, int resultSetType,
                                       int resultSetConcurrency) throws SQLException {
    return iConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  /**
   * @param sql
   * @return
   * @throws SQLException
   */
  public final CallableStatement prepareCall(String sql) throws SQLException {
    return iConnection.prepareCall(sql);
  }

  /**
   * @param sql
   * @param resultSetType
   * @param resultSetConcurrency
   * @param resultSetHoldability
   * @return
   * @throws SQLException
   */
  public final PreparedStatement prepareStatement(String sql, int resultSetType,
                                int resultSetConcurrency, int resultSetHoldability)
                                           throws SQLException {
    return iConnection.prepareStatement(sql, resultSetType,
                                     resultSetConcurrency, resultSetHoldability);
  }

  /**
   * @param sql
   * @param resultSetType
   * @param resultSetConcurrency
   * @return
   * @throws SQLException
   */
  public final PreparedStatement prepareStatement(String sql, int resultSetType,
                                int resultSetConcurrency) throws SQLException {
    return iConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  /**
   * @param sql
   * @param autoGeneratedKeys
   * @return
   * @throws SQLException
   */
  public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
                          throws SQLException {
    return iConnection.prepareStatement(sql, autoGeneratedKeys);
  }

  /**
   * @param sql
   * @param columnIndexes
   * @return
   * @throws SQLException
   */
  public final PreparedStatement prepareStatement(String sql, int[] columnIndexes)
                          throws SQLException {
    return iConnection.prepareStatement(sql, columnIndexes);
  }

  /**
   * @param sql
   * @param columnNames
   * @return
   * @throws SQLException
   */
  public final PreparedStatement prepareStatement(String sql, String[] columnNames)
                          throws SQLException {
    return iConnection.prepareStatement(sql, columnNames);
  }

  /**
   * @param sql
   * @return
   * @throws SQLException
   */
  public final PreparedStatement prepareStatement(String sql) throws SQLException {
    return iConnection.prepareStatement(sql);
  }

  /**
   * @param savepoint
   * @throws SQLException
   */
  public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
    iConnection.releaseSavepoint(savepoint);
  }

  /**
   * @throws SQLException
   */
  public final void rollback() throws SQLException {
    iConnection.rollback();
  }

  /**
   * @param savepoint
   * @throws SQLException
   */
  public final void rollback(Savepoint savepoint) throws SQLException {
    iConnection.rollback(savepoint);
  }

  /**
   * @param autoCommit
   * @throws SQLException
   */
  public final void setAutoCommit(boolean autoCommit) throws SQLException {
    iConnection.setAutoCommit(autoCommit);
  }

  /**
   * @param catalog
   * @throws SQLException
   */
  public final void setCatalog(String catalog) throws SQLException {
    iConnection.setCatalog(catalog);
  }

  /**
   * @param properties
   * @throws SQLClientInfoException
   */
  public final void setClientInfo(Properties properties)
                                       throws SQLClientInfoException {
    iConnection.setClientInfo(properties);
  }

  /**
   * @param name
   * @param value
   * @throws SQLClientInfoException
   */
  public final void setClientInfo(String name, String value)
                                      throws SQLClientInfoException {
    iConnection.setClientInfo(name, value);
  }

  /**
   * @param holdability
   * @throws SQLException
   */
  public final void setHoldability(int holdability) throws SQLException {
    iConnection.setHoldability(holdability);
  }

  /**
   * @param readOnly
   * @throws SQLException
   */
  public final void setReadOnly(boolean readOnly) throws SQLException {
    iConnection.setReadOnly(readOnly);
  }

  /**
   * @return
   * @throws SQLException
   */
  public final Savepoint setSavepoint() throws SQLException {
    return iConnection.setSavepoint();
  }

  /**
   * @param name
   * @return
   * @throws SQLException
   */
  public final Savepoint setSavepoint(String name) throws SQLException {
    return iConnection.setSavepoint(name);
  }

  /**
   * @param level
   * @throws SQLException
   */
  public final void setTransactionIsolation(int level) throws SQLException {
    iConnection.setTransactionIsolation(level);
  }

  /**
   * @param map
   * @throws SQLException
   */
  public final void setTypeMap(Map<String,Class<?>> map) throws SQLException {
    iConnection.setTypeMap(map);
  }

  /**
   * @param iface
   * @return
   * @throws SQLException
   */
  public final <T> T unwrap(Class<T> iface) throws SQLException {
    return iConnection.unwrap(iface);
  }

  /**
   * @return
   */
  public final Connection getConnection() {
    return iConnection;
  }

  /**
   * @param connection
   * @throws SQLException
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public final void setConnection(Connection connection)
    throws SQLException, ClassNotFoundException,
                          IllegalAccessException, InstantiationException {
    
    iConnection = connection;
    
  } // setConnection(Connection)

  /**
   * @return
   */
  public final String getDriver() {
    return iDriver;
  }

  /**
   * @param driver
   */
  public final void setDriver(String driver) {
    iDriver = driver;
  }

  /**
   * @return
   */
  public final String getDatabase() {
    return iDatabase;
  }

  /**
   * @param database
   */
  public final void setDatabase(String database) {
    // Null is stored as "", so after a setter call this getter never returns null. The driver
    // setter keeps null as given.
    iDatabase = (database == null ? "" : database);
  }

  /**
   * @return
   */
  public final String getUrl() {
    return iUrl;
  }

  /**
   * @param url
   */
  public final void setUrl(String url) {
    iUrl = (url == null ? "" : url);
  }

  /**
   * @return
   */
  public final String getUsername() {
    return iUsername;
  }

  /**
   * @param username
   */
  public final void setUsername(String username) {
    iUsername = (username == null ? "" : username);
  }

  /**
   * @return
   */
  public final String getPassword() {
    return iPassword;
  }

  /**
   * @param password
   */
  public final void setPassword(String password) {
    iPassword = (password == null ? "" : password);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  @Override
  protected final void finalize() throws Throwable {
    
    // Closes every pooled statement when the wrapper is collected. Statements out on loan and the
    // Connection itself are not closed here.
    SStatement stmt;
    
    // Each statement is taken out before closing, so the loop ends once the pool is empty.
    while ( !iStatements.isEmpty() ) {
      
      stmt = iStatements.first();
      
      iStatements.remove(stmt);
      
      stmt.close();

    } // while
    
    super.finalize();
    
  } // finalize()

  /**
   * @return
   */
  public static final SConnection getApplicationDefault() {
  
    return iApplicationDefault;
    
  } // getApplicationDefault()

  /**
   * @param applicationDefault
   */
  public static final void setApplicationDefault(SConnection applicationDefault) {
  
    iApplicationDefault = applicationDefault;
    
  } // setApplicationDefault(SConnection)

  /**
   * @return
   */
  public final SDSServer getServer() {
    
    return iServer;

  } // getServer()
  
  /**
   * @param server
   * @throws ClassNotFoundException
   * @throws SQLException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public final void setServer(SDSServer server)
    throws ClassNotFoundException, SQLException, IllegalAccessException,
                  InstantiationException  {
    
    iServer = server;
    
    this.setDSLockManager(server.getDSLockManager());

  } // setServer(SDSServer)

  /**
   * @return
   */
  public final SDSLockManager getDSLockManager() {
    
    return iDSLockManager;
    
  } // getDSLockManager()

  /**
   * @param lockManager
   */
  public final void setDSLockManager(SDSLockManager lockManager) {
    
    iDSLockManager = lockManager;
    
  } // setDSLockManager(SDSLockManager)

} // SConnection
