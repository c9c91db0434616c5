/*
 * Holds the lock subsystem's process-wide settings in static fields: table names, database name,
 * message-loop interval, maximum VTS age and a version string. checkTables compares the comment of
 * each lock table with the version that SSQLUtils reads for that table from the bundled script
 * "lock.sql", and runs the whole script when they differ. cleanupTables removes expired logins and
 * then any resources and messages left without a login. The setters for loop duration and maximum
 * VTS age change the static value and also store it in the settings table through setSetting.
 */
package sql.lock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import sql.SConnection;
import sql.SSQLTable;
import sql.SSQLUtils;

public final class SDSLockSettings
	{
	/**
	 * Milliseconds; the snooper sleeps this long between passes, so 30000 means one poll every 30
	 * seconds.
	 */
	private static int gMsgLoopDuration = 30000;
	/**
	 * Seconds, compared with TIMESTAMPDIFF(SECOND, VTS, SYSDATE()) in cleanupTables; a login whose
	 * VTS is 121 seconds old is removed under the default of 120.
	 */
	private static int gMaxVtsDuration = 120;
	private static String gLoginTableName = "LCK_LOGIN";
	private static String gMsgTableName = "LCK_MSG";
	private static String gResourceTableName = "LCK_RESOURCE";
	private static String gSettingsTableName = "LCK_SETTINGS";
	private static String gDbName = "LOCK";
	/**
	 * Returned by getCurVersion and getCurVersionQ; checkTable compares against the script's
	 * version instead.
	 */
	private static String gCurVersion = "V0.0.6";
	
	/**
	 * Returns true only if the table comment already starts with the script's version. A failed
	 * read counts as a mismatch. The result describes the state before the script runs, and errors
	 * from running the script are printed rather than thrown.
	 */
	private static final boolean checkTable(SConnection con,String table,String fname)
		{
		URL url = SDSLockSettings.class.getResource(fname);
		String version = SSQLUtils.getTableVersionFromSqlScript(url, table);
		boolean rc = false;
		try
			{
			rc = SSQLTable.readCommentFromConnection(table, con).startsWith(version);
			}
		catch (SQLException e)
			{
			rc = false;
			}
		if (!rc)
			try
				{
				con.executeSqlScript(url);
				}
			catch (FileNotFoundException e)
				{
				e.printStackTrace();
				}
			catch (IOException e)
				{
				e.printStackTrace();
				}
			catch (SQLException e)
				{
				e.printStackTrace();
				}
		return rc;
		}
	/**
	 * All four tables are checked against the same script, so each mismatch reruns the full script
	 * and it can run up to four times.
	 */
	public static final void checkTables(SConnection con)
		{
		String sqlfile = "lock.sql";
		checkTable(con,getLoginTableName(),sqlfile);
		checkTable(con,getMsgTableName(),sqlfile);
		checkTable(con,getResourceTableName(),sqlfile);
		checkTable(con,getSettingsTableName(),sqlfile);
		
		}
	/**
	 * Also called by SDSLockUserView after a manual logout, so that view's deletes pull the
	 * logged-out users' resources and messages with them.
	 */
	public static final void cleanupTables(SConnection con)
		{
		// Clear some garbage
		
		String sql;
		
		// Delete all outdated logins
		sql = "DELETE FROM " + getLoginTableName() + " WHERE TIMESTAMPDIFF(SECOND,VTS,SYSDATE())>" + getMaxVtsDuration();
		// Logins must be deleted first: the two following deletes remove resources and messages
		// whose UserID no longer has a login. This includes the logins just expired by VTS age
		// beyond getMaxVtsDuration seconds (default 120).
		con.executeSqlNoEx(sql);
		
		// Delete all resources of already deleted logins
		sql = "DELETE FROM " + getResourceTableName() + " WHERE UserID NOT IN (SELECT UserID FROM " + getLoginTableName() + ")";
		con.executeSqlNoEx(sql);
		
		// Delete all messages of already deleted logins
		sql = "DELETE FROM " + getMsgTableName() + " WHERE UserID NOT IN (SELECT UserID FROM " + getLoginTableName() + ")";
		con.executeSqlNoEx(sql);	
		}  
	
	// Doubles single quotes so the text can be used inside an SQL string literal
	private static String escapeSql(String s)
		{
		return s == null ? null : s.replace("'", "''");
		}
	
	/**
	 * Tries INSERT first and treats any SQLException as "row exists", then UPDATEs. A failed
	 * UPDATE is ignored, so the caller cannot tell whether the value was stored. A null connection
	 * stores nothing.
	 */
	public static final void setSetting(SConnection con,String section,String entry,String value)
		{
		
		String sql;
		if (con == null)
			return;
		
		try
			{
			// A null argument is concatenated as the text null, so setSetting(con, "Common", "X",
			// null) stores the four-letter string.
			sql = "INSERT INTO " +  
				   getSettingsTableName() + 
				   " (SECTION,ENTRY,VALUE) VALUES " +
				   "('" + escapeSql(section) + "','" + escapeSql(entry) + "','" + escapeSql(value) + "')";
			con.executeSql(sql);
			}
		catch (SQLException e)
			{
			// Entry already exists, so update it instead
			sql = "UPDATE " + getSettingsTableName() +
			       " SET VALUE='" + escapeSql(value) + "' WHERE SECTION='" + escapeSql(section) + "' AND ENTRY='" + escapeSql(entry) + "'";
			try
				{
				con.executeSql(sql);
				}
			catch (SQLException e1)
				{
				// Nothing to do
				}
			}
		
		
		}
	
	
	
	public static final String getLoginTableName()
		{
		return gLoginTableName;
		}
	public static final void setLoginTableName(String loginTableName)
		{
		gLoginTableName = loginTableName;
		}
	public static final String getMsgTableName()
		{
		return gMsgTableName;
		}
	public static final void setMsgTableName(String msgTableName)
		{
		gMsgTableName = msgTableName;
		}
	public static final String getResourceTableName()
		{
		return gResourceTableName;
		}
	public static final void setResourceTableName(String resourceTableName)
		{
		gResourceTableName = resourceTableName;
		}

	public static String getSettingsTableName()
		{
		return gSettingsTableName;
		}


	public static void setSettingsTableName(String settingsTableName)
		{
		gSettingsTableName = settingsTableName;
		}


	public static final String getDbName()
		{
		return gDbName;
		}
	public static final void setDbName(String dbName)
		{
		gDbName = dbName;
		}

	public static final int getMsgLoopDuration()
		{
		return gMsgLoopDuration;
		}

	/**
	 * The static value changes even when con is null, because setSetting only skips the database
	 * write.
	 */
	public static final void setMsgLoopDuration(int msgLoopDuration,SConnection con)
		{
		gMsgLoopDuration = msgLoopDuration;
		setSetting(con,"Common","MSG_LOOP_DURATION",Integer.toString(msgLoopDuration));
		}

	public static final int getMaxVtsDuration()
		{
		return gMaxVtsDuration;
		}

	public static final void setMaxVtsDuration(int maxVtsDuration,SConnection con)
		{
		gMaxVtsDuration = maxVtsDuration;
		setSetting(con,"Common","MAX_VTS_DURATION",Integer.toString(maxVtsDuration));
		}
	
	public static final String getCurVersion()	
		{
		return	gCurVersion;
		}
	/**
	 * Wraps the version for use as an SQL literal, giving 'V0.0.6' with the default value.
	 */
	public static final String getCurVersionQ()
		{
		return "'" + getCurVersion() + "'"; 
		}
	
	}
