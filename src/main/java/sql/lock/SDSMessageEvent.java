/*
 * Holds one row of the message table, loaded by ID when the event is built. A missing row throws
 * SQLException, so an event is never created without data. setMessageAcknowledged stamps ATS, and
 * from then on the snooper's query, which selects only rows with ATS NULL, no longer returns it.
 */
package sql.lock;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import sql.SConnection;
import sql.SStatement;

public class SDSMessageEvent extends SDSEvent
{
private static final long serialVersionUID = 1L;


private int iUserFrom;
private int iUserTo;
private int iType;
private int iParam1;
private String iParam2;
private Timestamp iTimestamp;



/**
 * The statement is released in finally, including when the missing-row exception is thrown.
 */
public SDSMessageEvent(SConnection connection,int id) throws SQLException
	{
	super(connection,id);
	ResultSet rs;
	String sql = "SELECT ID_UserFrom,ID_UserTo,MsgType,ParamInt,ParamTxt,TS FROM " +
				  SDSLockSettings.getMsgTableName() + 
				  " WHERE ID='" + id + "'";
	SStatement stmt = null;
	try
		{
		stmt = getConnection().getStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next())
			{
			iUserFrom = rs.getInt(1);
			iUserTo = rs.getInt(2);
			iType = rs.getInt(3);
			iParam1 = rs.getInt(4);
			iParam2 = rs.getString(5);
			iTimestamp = rs.getTimestamp(6);
			}
		else 
			{
			throw new SQLException("Unable to read DB message with id " + id);
			}
		}
	finally
		{
		getConnection().releaseStatement(stmt);
		}
	}

public int getUserFrom()
	{
	return iUserFrom;
	}
public int getUserTo()
	{
	return iUserTo;
	}
public int getType()
	{
	return iType;
	}
public int getParam1()
	{
	return iParam1;
	}
public String getParam2()
	{
	return iParam2;
	}
public Timestamp getTimestamp()
	{
	return iTimestamp;
	}
public void setMessageAcknowledged(boolean ack)
	{
	// ATS is set to the database time.
	String sql = "UPDATE " + SDSLockSettings.getMsgTableName() + " SET ATS=SYSDATE() " +
				  "WHERE ID='" + getId() + "'";
	
	getConnection().executeSqlNoEx(sql);
	}
}
