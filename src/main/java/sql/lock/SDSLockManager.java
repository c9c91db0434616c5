package sql.lock;

import tordetro.SEventInterestListenerList;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import sql.SConnection;
import sql.SDSServer;
import sql.SStatement;

/**
 * The SDSLockManager is responsible for setting and releasing locks on the database.
 * It organizes this by acting as central messaging source between all locks from all users.
 * This information is mediated via the database tables.
 * <p>
 * Since we lock several resources on the database, all locks must be managed.
 * This class contains some basic properties to identify the user.
 * It also provides a connection to the database.
 */
public class SDSLockManager {
	
	/** the connection is made by the LockManager or reused from the application */
	private SConnection iConnection = null;

	/** doubles single quotes so the value can be used inside an SQL string literal */
	private static String quote(String value) {
		// Example: O'Brien becomes O''Brien. A null stays null and is concatenated as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/** to register logins */
	private final void initializeLocking() {
		// The tables are checked and cleaned, and durations written, before this user's login row
		// is inserted.
		SDSLockSettings.checkTables(getConnection());
		SDSLockSettings.cleanupTables(getConnection());
		SDSLockSettings.setMaxVtsDuration(SDSLockSettings.getMaxVtsDuration(), getConnection());
		SDSLockSettings.setMsgLoopDuration(SDSLockSettings.getMsgLoopDuration(), getConnection());
		// Create a record in the login table
		long id = 0;
		try {
			id = SDSServer.getConnectionId(getConnection());
		} catch (Exception e) {
			// no server-id available ...
			id = (long) (Math.random()*10000);
		}
		// iUserId keeps only the int part of the id, while the login row stores the full long.
		iUserId = (int)id;
		String un = getConnection().getUsername();
		// COMPUTERNAME is set on Windows. Where it is unset, quote passes null and the row stores
		// the text null.
		String ws= System.getenv("COMPUTERNAME");
		String sql = "INSERT INTO "+SDSLockSettings.getLoginTableName()
				+ " (UserID,UserName,NodeName,TS,VTS) VALUES ("
				+id+",'"
				+quote(un)+"','"
				+quote(ws)+"',"
				+"SYSDATE()"+","
				+"SYSDATE()"+")";
		getConnection().executeSqlNoEx(sql);
		// The snooper is static, so only the first manager in the process creates it, with that
		// manager's connection and id.
		if (iMsgSnooper == null) {
			iMsgSnooper = new SDSMessageSnooper(getConnection(), id);
		}
	}

	 /**
	  * Initialize the SDSLockManager
	  * This constructor uses the SConnection.getApplicationDefault method
	  * to get a connection.
	  * @throws ClassNotFoundException
	  * @throws SQLException
	  * @throws IllegalAccessException
	  * @throws InstantiationException
	  */
	public SDSLockManager() throws ClassNotFoundException, SQLException,
		IllegalAccessException, InstantiationException {
		this(SConnection.getApplicationDefault());
	}
	
	/**
	  * Initialize the SDSLockManager with a given connection.
	  * @param con
	  * @throws ClassNotFoundException
	  * @throws SQLException
	  * @throws IllegalAccessException
	  * @throws InstantiationException
	  */
	public SDSLockManager(SConnection con) throws ClassNotFoundException, SQLException,
		IllegalAccessException, InstantiationException {
			setConnection(con);
			initializeLocking();
	}

	/**
	 * Initialize the SDSLockManager, making the connection with the specified parameters.
	 * 
	 * @param driver
	 * @param database
	 * @param url
	 * @param username
	 * @param password
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public SDSLockManager(String driver, String database, String url, String username, String password) throws ClassNotFoundException, SQLException,
		IllegalAccessException, InstantiationException {
		setConnection(new SConnection(driver, database, url, username, password));
		initializeLocking();
	}

	public final SConnection getConnection() {
		return iConnection;
	}

	public final void setConnection(SConnection connection) {
		iConnection = connection;
	}
	
	/*
	 * *******************  lock methods ***************
	 */
	
	/**
	 * Try to lock once and give user feedback of success and failure of the
	 * lock.
	 * @param lp the lock parameter. All information about the database, the key, etc.
	 * @return the lock if successful, null if an other lock is active
	 * @throws SQLException when failed.
	 * @see unlock(SDSLock lock)
	 */
	public final SDSLock tryLock(SDSLockParameter lp) throws SQLException {
		try {
				if (lp.getConnection() == null) {
					// we lock with this manager
					lp.setConnection(getConnection());
				}
				SDSLock lck = SDSLock.tryLock(this, iUserId, lp);
				SDSLockEvent evt = new SDSLockEvent(getConnection(), lck, SDSLockEvent.Mode.APPLIED);
				fireSDSEvent(evt);
				return lck;
		} catch(SQLException e) {
			// A "Duplicate" error means another lock row exists for the same resource. Listeners
			// get ALREADY_LOCKED with the holder's lock, and the caller gets null, not an
			// exception.
			if (e.getMessage().contains("Duplicate")) {
				// Duplicate lock. Get the other lock and inform the listeners
				int otherLockId = getLockedId(lp);
				SDSLock lck = SDSLock.getLockFromDB(this, otherLockId, iUserId, lp);
				SDSLockEvent evt = new SDSLockEvent(getConnection(), lck, SDSLockEvent.Mode.ALREADY_LOCKED);
				fireSDSEvent(evt);
			} else {
				throw e;
			}
		}
		return null;
	}
	public String getUserNameFromId(int id) {
		// Returns "UserName.NodeName", or "<UNKNOWN>" when no row matches or the query fails.
		String sql = "SELECT UserName,NodeName FROM "+SDSLockSettings.getLoginTableName()+" WHERE UserID='"+id+"'";
		String user = null;
		SStatement stmt = null;
		try {
			stmt = getConnection().getStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				user = rs.getString(1)+"."+rs.getString(2);
			} else {
				user = "<UNKNOWN>";
			}
		} catch (SQLException e) {
			e.printStackTrace();
			user = "<UNKNOWN>";
		} finally {
			if (stmt != null) {
				getConnection().releaseStatement(stmt);
			}
		}
		return user;
	}
	
	/**
	 * this opens a dialog to ask the user to wait for the other lock.
	 * @param lock the other lock to open up a dialog to ask the user to wait/retry
	 * @return the applied lock, or null if the user did not wait
	 */
	public SDSLock showStandardLockedDialog(Window parent, SDSLock lock) {
		SDSLockDialog lockDialog = new SDSLockDialog(parent);
		lockDialog.setLock(lock);
		// setLock comes before setVisible because a modal setVisible blocks until the dialog is
		// disposed.
		lockDialog.setModal(true);
		lockDialog.setVisible(true);
		return lockDialog.getAppliedLock();
	}
	
	/**
	 * this tries to lock and, if an other lock is active, opens a dialog
	 * to ask the user to wait for it.
	 * @param lp the lock parameter
	 * @return the lock, or null if the user did not wait
	 */
	public SDSLock showStandardLockedDialog(Window parent, SDSLockParameter lp)  throws SQLException {
		SDSLock lck  = tryLock(lp);
		// The loop ends once lck holds either this user's lock or the holder's lock. If the holder
		// vanished in between ("No Lock found"), locking is tried again.
		while (lck == null) {
			try {
				int otherLockId = getLockedId(lp);
				lck = SDSLock.getLockFromDB(this, otherLockId, iUserId, lp);
			} catch (SQLException e) {
				if (e.getMessage().startsWith("No Lock found")) {
					// lock has been released.
					lck  = tryLock(lp);
				} else {
					throw e;
				}
			}
		}
		// Only a lock held by another user needs the dialog; this user's own lock is returned
		// directly.
		if (lck.getMode() == SDSLock.Mode.OTHER) {
			SDSLockDialog lockDialog = new SDSLockDialog(parent);
			lockDialog.setLock(lck);
			lockDialog.setModal(true);
			lockDialog.setVisible(true);
			lck = lockDialog.getAppliedLock();
		}
		return lck;
	}
	
	/**
	 * try to lock with the given retry timeout.
	 * @param lp
	 * @param timeout the number of milliseconds until we stop trying, -1 to try until success.
	 * @param delay decides the time in between tries.
	 * @return the lock
	 * @throws SQLException if an exception occurred at the timeout.
	 */
	public final SDSLock tryLock(SDSLockParameter lp, long timeout, int delay) throws SQLException {
		// This check always runs, independent of assertions being enabled.
		if (delay <= 0) {
			throw new AssertionError("Delay should not be less or equal 0");
		}
		// Another user's lock (null) and an SQL error are both tried again after the delay, until
		// the lock is ours or the timeout has run out. Each try costs one delay. Example: timeout
		// 2500, delay 1000 tries at 0, 1000 and 2000 ms; an exception of the last try is rethrown.
		// A timeout of 0 or a negative other than -1 skips the loop and returns null without trying.
		while (timeout == -1L || timeout > 0) {
			SQLException failure = null;
			try {
				SDSLock lck = tryLock(lp);
				if (lck != null) {
					return lck;
				}
			} catch(SQLException e) {
				failure = e;
			}
			// delay. An interrupt ends the tries, and the thread keeps its interrupt status.
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
				return null;
			}
			if (timeout != -1L) {
				timeout = timeout - delay;
				if (timeout <= 0 && failure != null) {
					throw failure;
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * try to lock with the given retry timeout.
	 * @param lp
	 * @param timeout the number of milliseconds until we stop trying, -1 to try until success.
	 * @throws SQLException if an exception occurred at the timeout.
	 * @return the lock
	 */
	public final SDSLock tryLock(SDSLockParameter lp, long timeout) throws SQLException {
		// Delay choice: -1 or more than 1000 ms waits 1000 ms between tries; 2 to 1000 waits half,
		// so 600 gives two tries of 300; 0 or 1 waits 1 ms.
		if (timeout > 1000 || timeout == -1L) {
			return tryLock(lp, timeout, 1000);
		}
		if (timeout >= 2) {
			return tryLock(lp, timeout, (int) (timeout / 2));
		}
		return tryLock(lp, timeout, 1);
	}
	
	/**
	 * this tries a lock in a threaded environment. Each time a thread
	 * tries to lock, it fires events.
	 * @param lp
	 * @param timeout
	 * @param delay
	 * @return the thread, which stops trying when interrupted
	 */
	public final Thread tryThreadedLock(final SDSLockParameter lp, final long timeout, final int delay)  {
		// Each call starts a new thread. Results arrive only as events; an SQLException is
		// printed, not passed on.
		Thread t = new Thread() {
			public void run() {
				try {
					tryLock(lp,timeout, delay);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	
	// *******************  unlock methods ***************
	/**
	 * Get the id of the locked instance.
	 * @param database
	 * @param table
	 * @param key
	 * @param program
	 * @return the Id (the primary key in the resource table), -1 if not found.
	 */
	public final int getLockedId(String database, String table, String key,
			String program) {
		SStatement stmt = null;
		// All four fields must match. The result is -1 both when no row matches and when the query
		// fails.
		String sql = "SELECT ID FROM "+SDSLockSettings.getResourceTableName()
				+" WHERE DB='"+quote(database)+"'"
				+" AND TB='"+quote(table)+"'"
				+" AND KY='"+quote(key)+"'"
				+" AND PRG='"+quote(program)+"'";
		try {
			stmt = getConnection().getStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return rs.getInt(1); // ok found.
			} else {
				return -1; // ok, not found
			}
		} catch(SQLException e) {
			return -1; // ok, not found
		} finally {
			if (stmt != null) {
				getConnection().releaseStatement(stmt);
			}
		}
	}
	
	/**
	 * Get the id of the locked instance.
	 * @param parm  the parameters
	 * @return the Id (the primary key in the resource table), -1 if not found.
	 */
	public final int getLockedId(SDSLockParameter parm) {
		return getLockedId(parm.getDatabase(),parm.getTable(),parm.getKey(),parm.getProgram());
	}
	/**
	 * Do a quick check, if the lock is active
	 * @param database
	 * @param table
	 * @param key
	 * @param program
	 * @return true if the row is locked
	 */
	public boolean isLocked(String database, String table, String key,
			String program) {
		if (getLockedId(database,table,key,program) != -1) {
			return true; // ok found.
		} else {
			return false; // ok, not found
		}
	}
	/**
	 * Do a quick check, if the lock is active
	 * @param parm  the parameters
	 * @return true if the row is locked
	 */
	public boolean isLocked(SDSLockParameter parm) {
		return isLocked(parm.getDatabase(),parm.getTable(),parm.getKey(),parm.getProgram());
	}


	/**
	 * Get the user id from the lock id.
	 * @param lockId
	 * @return the id of the user. -1 if the user can't be found anymore.
	 */
	public final int getLockedUserId(int lockId) {
		SStatement stmt = null;
		// The result is -1 both when no row matches and when the query fails.
		String sql = "SELECT UserID FROM "+SDSLockSettings.getResourceTableName()
				+" WHERE ID='"+lockId+"'";
		try {
			stmt = getConnection().getStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return rs.getInt(1); // ok found.
			} else {
				return -1; // ok, not found
			}
		} catch(SQLException e) {
			return -1; // ok, not found
		} finally {
			if (stmt != null) {
				getConnection().releaseStatement(stmt);
			}
		}
	}

	/**
	 * Unlock a previous lock.
	 * @param lock the lock
	 * @throws SQLException when unlocking failed.
	 */
	public final void unlock(SDSLock lock) throws SQLException {
		lock.unlock();
	}

	/**
	 * Unlock a previous lock, without exception
	 * @param lock the lock
	 */
	public final void unlockNoEx(SDSLock lock) {
		lock.unlockNoEx();
	}
	
	// ****************** EVENT HANDLING **************
	// Create the listener list
	private SEventInterestListenerList  iListeners =
		new SEventInterestListenerList(true);
	
	public void addEventListener(SDSLockEventListener l, SDSLockParameter interest) {
		iListeners.add(SDSLockEventListener.class, l, interest);
	}
	public void addEventListener(SDSLockEventListener l) {
		iListeners.add(SDSLockEventListener.class, l);
	}
	public void removeEventListener(SDSLockEventListener l) {
		iListeners.remove(SDSLockEventListener.class, l);
	}
	public void removeEventListener(SDSLockEventListener l, SDSLockParameter interest) {
		iListeners.remove(SDSLockEventListener.class, l, interest);
	}
	public void fireSDSEvent(final SDSLockEvent evt) {
		if (SwingUtilities.isEventDispatchThread()) {
			Object[] listeners = iListeners.getListenerList();
			for (int i = listeners.length-3; i>=0; i-=3) {
				if(listeners[i]== SDSLockEventListener.class &&
						(listeners[i+1] == null || listeners[i+1] == evt.getLock().getLockParameter())
				) {
					((SDSLockEventListener)listeners[i+2]).lockEventDispatched(evt);
				}
			}
		} else {
			// not on the event thread: dispatch from there
			final SDSLockEvent fevt = evt;
			// When called off the event thread, the event is reposted there, so listeners always
			// run on the Swing thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireSDSEvent(fevt);
				}
			});
		}
	}
	
	private static SDSMessageSnooper  iMsgSnooper = null;
	
	/** this stores the user id. */
	private int iUserId;
}
