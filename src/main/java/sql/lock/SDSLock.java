package sql.lock;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import sql.SConnection;
import sql.SStatement;

/**
 * 
 * This class models an SQL lock.
 * 
 * Its members contain an SQL Connection and various strings which identify
 * the lock.
 */
public class SDSLock
{
	/**
	 * Mode of a lock
	 * OUR - lock belongs to our user id
	 * OTHER - lock belongs to another user id
	 */
	public enum Mode {OUR,OTHER,OUR_RELEASED};
	/**
	 * Local clock time at construction. getLockFromDB replaces it with the database time stamp.
	 */
	private Timestamp iTimestamp=new Timestamp(Calendar.getInstance().getTimeInMillis());
	private final SDSLockManager iLockManager;
	private final SDSLockParameter iLockParameter;
	protected Mode iMode;
	private final int iId;
	private final int iUserId;
	/**
	 * Constructor
	 * @param manager owner of this lock
	 * @param lp lock parameter
	 * @param mode mode of the lock
	 * @param id lock id
	 * @param userId user id of the lock
	 */
	protected SDSLock(SDSLockManager manager,SDSLockParameter lp,Mode mode,int id, int userId)
	{
		this.iLockManager=manager;
		this.iLockParameter=lp;
		this.iMode=mode;
		this.iId=id;
		this.iUserId=userId;
	}
	/**
	 * Get connection
	 * @return connection
	 */
	public SConnection getConnection()
	{
		return iLockParameter.getConnection();
	}
	/**
	 * Get data base of lock
	 * @return data base
	 */
	public String getDatabase()
	{
		return iLockParameter.getDatabase();
	}
	/**
	 * Get table of lock
	 * @return table 
	 */
	public String getTable()
	{
		return iLockParameter.getTable();
	}
	/**
	 * Get locked key
	 * @return key
	 */
	public String getKey()
	{
		return iLockParameter.getKey();		
	}
	/**
	 * Get Program
	 * @return program
	 */
	public String getProgram()
	{
		return iLockParameter.getProgram();
	}
	/**
	 * Get type of lock
	 * @return lock type
	 */
	public SDSLockParameter.Type getType()
	{
		return iLockParameter.getType();
	}
	/**
	 * Get id of lock 
	 * @return id of lock 
	 */
	public int getId()
	{
		return iId;
	}
	/**
	 * Get the user id of the lock
	 * @return user id
	 */
	public int getUserId()
	{
		return iUserId;
	}
	/**
	 * Get the locks mode
	 * @return mode
	 */
	public Mode getMode()
	{
		return iMode;
	}
	/**
	 * Convert lock type as int to lock type object
	 * @param i lock type as int
	 * @return lock type object
	 */
	public static SDSLockParameter.Type intToLockType(int i)
	{
		return SDSLockParameter.intToLockType(i);
	}
	/**
	 * Convert lock type to int
	 * @param type lock type
	 * @return lock type as int
	 */
	public static int lockTypeToInt(SDSLockParameter.Type type)
	{
		return SDSLockParameter.lockTypeToInt(type);
	}
	
	/**
	 * Get timestamp of lock
	 * @return timestamp
	 */
	public Timestamp getTimestamp()
	{
		return iTimestamp;
	}
	
	/**
	 * Try to get a lock from the database by reading a lock id
	 * @param manager owner of this lock
	 * @param lId lock id to get information for
	 * @param ourUserId user who claims the lock
	 * @param lparam expected lock parameter
	 * @return lock object
	 * @throws SQLException if no lock is found or the lock parameter does not match
	 */
	public static SDSLock getLockFromDB(SDSLockManager manager,int lId,int ourUserId,SDSLockParameter lparam) throws SQLException
	{
		StringBuilder sb=new StringBuilder();
		// lId is an int, so appending it cannot alter the statement text.
		sb.append("SELECT UserID,DB,TB,KY,PRG,LockType,TS FROM ").append(SDSLockSettings.getResourceTableName()).append(" WHERE ID=");
		sb.append(lId);
		String sql=sb.toString();
		SStatement stmt=null;
		try
		{
			stmt=lparam.getConnection().getStatement();
			ResultSet rs=stmt.executeQuery(sql); 
			if (rs.next())
			{
				int userId=rs.getInt(1);
				String database=rs.getString(2);
				String table=rs.getString(3);
				String key=rs.getString(4);
				String program=rs.getString(5);
				SDSLockParameter.Type type=intToLockType(rs.getInt(6));
				// Every stored field must match the expected parameter, or the row is rejected.
				// The expected getters must not return null. A null column never equals a non-null
				// value.
				if (!(lparam.getDatabase().equals(database) && lparam.getTable().equals(table) && lparam.getKey().equals(key) && lparam.getProgram().equals(program) && lparam.getType()==type))
				{
					throw new SQLException("Lock param mismatch");
				}
				Timestamp ts=rs.getTimestamp(7);
				// check for our mode
				Mode mode;
				// OUR only when the stored holder is the caller, otherwise OTHER.
				if (userId==ourUserId)
				{
					mode=Mode.OUR;
				}
				else
				{
					mode=Mode.OTHER;
				}
				SDSLock lck= new SDSLock(manager, lparam, mode, lId, userId);
				// The lock then carries the time written by the database (SYSDATE() in tryLock),
				// not the local construction time.
				lck.iTimestamp=ts; // overwrite with database time stamp
				return lck;				
			}
			else
			{
				throw new SQLException("No Lock found for id "+lId);
			}
		}
		finally
		{
			lparam.getConnection().releaseStatement(stmt);
		}
	}
	/**
	 * Return the lock parameter for the given lock id, null if nothing found
	 * @param manager
	 * @param lId
	 * @return lock parameter, null if nothing found
	 * @throws SQLException
	 */
	public static SDSLockParameter getLockParameterFromDB(SDSLockManager manager,int lId) throws SQLException
	{
		SDSLockParameter lparam=null;
		StringBuilder sb=new StringBuilder();
		sb.append("SELECT UserID,DB,TB,KY,PRG,LockType,TS FROM ").append(SDSLockSettings.getResourceTableName()).append(" WHERE ID=");
		sb.append(lId);
		String sql=sb.toString();
		SStatement stmt=null;
		try
		{
			stmt=manager.getConnection().getStatement();
			ResultSet rs=stmt.executeQuery(sql); 
			if (rs.next())
			{
				String database=rs.getString(2);
				String table=rs.getString(3);
				String key=rs.getString(4);
				String program=rs.getString(5);
				SDSLockParameter.Type type=intToLockType(rs.getInt(6));
				// The parameter is bound to the manager's connection. The UserID and TS columns
				// are read but not used here.
				lparam=new SDSLockParameter(manager.getConnection(), type, database, table, key, program);
			}
		}
		finally
		{
			manager.getConnection().releaseStatement(stmt);
		}
		// Null when no row has this id.
		return lparam;
	}
	/**
	 * Escape quotes and backslashes for use inside an SQL string literal
	 * @param value value to escape, may be null
	 * @return escaped value, null if value is null
	 */
	private static String escape(String value)
	{
		if (value==null) return null;
		// Backslashes are doubled and single quotes are doubled. For example, O'Brien becomes
		// O''Brien and a\b becomes a\\b. A null stays null, and tryLock then appends it as the
		// text null inside quotes.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Try to lock a resource using the lock parameter.
	 * If the lock could not be inserted, an exception will be thrown.
	 * @param manager owner of this lock
	 * @param userId   to insert
	 * @param lparam   other lock parameter
	 * @return lock
	 * @throws SQLException
	 */
	public static SDSLock tryLock(SDSLockManager manager,int userId,SDSLockParameter lparam) throws SQLException
	{
		int id=-1;
		SStatement stmt=null;
		try
		{
			stmt=lparam.getConnection().getStatement();
			StringBuilder sb=new StringBuilder();
			// The INSERT itself is the lock attempt. Any SQLException from it reaches the caller
			// as a failed lock.
			sb.append("INSERT INTO ").append(SDSLockSettings.getResourceTableName()).append(" (UserID,DB,TB,KY,PRG,TS,LockType) VALUES (");
			sb.append(userId).append(",");
			sb.append("'").append(escape(lparam.getDatabase())).append("'").append(",");	
			sb.append("'").append(escape(lparam.getTable())).append("'").append(",");
			sb.append("'").append(escape(lparam.getKey())).append("'").append(",");
			sb.append("'").append(escape(lparam.getProgram())).append("'").append(",");
			sb.append("SYSDATE()").append(",");
			// The stored LockType is the parameter's own, which getLockFromDB checks on re-reading.
			sb.append(lockTypeToInt(lparam.getType())).append(")");
			String sql=sb.toString();
			stmt.executeUpdate(sql,Statement.RETURN_GENERATED_KEYS);
			// if we are here, we have locked the resource
			ResultSet rs=stmt.getGeneratedKeys();
			// get id value which was inserted into the db
			if (rs.next())
			{
				id=rs.getInt(1);
				// Re-reading the row checks it against lparam and picks up the database time
				// stamp. Mode is OUR because the same userId is passed.
				SDSLock lck=getLockFromDB(manager, id, userId, lparam);
				return lck;
			}
			else
			{
				throw new SQLException("No auto generated columns");
			}
		}
		finally
		{
			lparam.getConnection().releaseStatement(stmt);
		}
	}

	/**
	 * Unlock this resource and fire a released event.
	 * Throws an sql exception if the lock does not belong to our user.
	 */
	public void unlock() throws SQLException
	{
		SStatement stmt=null;
		// Ownership is checked against the manager before any statement is obtained. A lock held
		// by another user, or read from the database as another user's, throws and nothing is
		// deleted.
		int oid=iLockManager.getLockedUserId(getId());
		if (oid!=iUserId || iMode==Mode.OTHER) throw new SQLException("Trying to releaye a lock which is not ours");
		try
		{
			stmt=getConnection().getStatement();
			StringBuilder sb=new StringBuilder();
			sb.append("DELETE FROM ").append(SDSLockSettings.getResourceTableName()).append(" WHERE ID=");
			sb.append("'").append(getId()).append("'");
			String sql=sb.toString();
			getConnection().executeSql(sql);
			// fire an event
			SDSLockEvent evt = new SDSLockEvent(getConnection(),this,SDSLockEvent.Mode.RELEASED);
			// The RELEASED event is fired only after the ownership check passed and the delete
			// succeeded; a failed delete throws instead.
			iLockManager.fireSDSEvent(evt);			
		}
		finally
		{
			getConnection().releaseStatement(stmt);			
		}
	}

	/**
	 * Call unlock without throwing an exception.
	 */
	public void unlockNoEx()
	{
		// Ownership mismatches are swallowed too, so a lock held by another user is left in place
		// without notice.
		try
		{
			unlock();
		}
		catch (SQLException e)
		{
			// the exception cannot be handled here, so ignore it
		}
	}	
	/**
	 * Get the lock parameter associated with this lock
	 * @return lock parameter
	 */
	public SDSLockParameter getLockParameter()
	{
		return iLockParameter;
	}
	/**
	 * Get the lock manager associated with this lock
	 * @return lock manager
	 */
	public SDSLockManager getLockManager()
	{
		return iLockManager;
	}
}
