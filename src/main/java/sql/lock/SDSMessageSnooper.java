/*
 * Polls the message table for one user on a background daemon thread. Each pass refreshes the
 * user's VTS in the login table, selects unacknowledged messages addressed to that user or to 0,
 * and fires an SDSMessageEvent for each; firing moves to the Swing event thread. The snooper
 * registers itself as a listener: text messages open an SDSMessageView and life checks refresh
 * VTS, and both are acknowledged. sendMessage is static and works without a snooper.
 */
package sql.lock;

import tordetro.SEventInterestListenerList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import sql.SConnection;
import sql.SDSServer;
import sql.SStatement;

public class SDSMessageSnooper implements SDSMessageEventListener
{

private SConnection iConnection;
private long		iUserId = 0;
/**
 * The loop keeps running while this stays 0.
 */
private int 		iRunFlag = 0;
private Thread		iSnooperThread;

/**
 * Codes stored in the MsgType column; only TEXTMESSAGE and LIFECHECK are handled by this class.
 */
public static final int TEXTMESSAGE		= 1;
public static final int LIFECHECK		= 2;
public static final int DISCONNECT_DB	= 3;
public static final int UNLOCKREQUEST	= 4;


/**
 * The thread starts inside the constructor, so polling can begin before the constructor returns.
 * Being a daemon, it does not keep the JVM alive.
 */
public SDSMessageSnooper(SConnection con,long userId)
	{
	setConnection(con);
	this.iUserId = userId;
	addEventListener(this);
	iSnooperThread = new Thread(new Runnable() 
		{
		public void run()
			{
			messageLoop();
			}
		});
		iSnooperThread.setDaemon(true);
		iSnooperThread.setName("SDSMessageSnooper");
		iSnooperThread.start();
		
	}
private final void messageLoop()
	{
	// Every exception, including InterruptedException, is swallowed and the loop goes on. The
	// interval is read on each pass, so a new setting applies after the current sleep.
	while (iRunFlag == 0)
		try 
			{
			checkForNewMessages();
			Thread.sleep(SDSLockSettings.getMsgLoopDuration());
			}
		catch (Exception e) 
			{
			}
	}

/**
 * Keeps the login younger than getMaxVtsDuration so cleanupTables does not delete it; with the
 * defaults it is refreshed every 30 of the allowed 120 seconds.
 */
private final void updateMyVts()
	{
	String sql = "UPDATE " + SDSLockSettings.getLoginTableName() +
				  " SET VTS=SYSDATE()" +
				  " WHERE UserID=" + iUserId;
	getConnection().executeSqlNoEx(sql);
	}
/**
 * A message stays selected on every pass until its ATS is set. Types this class does not
 * acknowledge, and events still waiting in invokeLater, are fired again on the next pass.
 */
private final void checkForNewMessages()
	{
	SStatement stmt = null;
	ResultSet rs;
	String sql;
	
	// Let everybody know that we're still alive
	updateMyVts();
	
	// Check unanswered messages
	sql = "SELECT ID FROM " + SDSLockSettings.getMsgTableName() + " " +
		   "WHERE (ID_UserTo=0 OR ID_UserTo=" + iUserId + ") AND ATS IS NULL";
	try
		{
		stmt = getConnection().getStatement();
		rs = stmt.executeQuery(sql);
		while (rs.next())
			{
			int id = rs.getInt(1);
			SDSMessageEvent evt;
			evt =new SDSMessageEvent(getConnection(),id);
			fireSDSEvent(evt);
			}
		
		}
	catch (SQLException e)
		{
		// An SQLException ends this pass; the next pass runs the query again.
		sql = e.getMessage();
		}
	finally
		{
		getConnection().releaseStatement(stmt);
		}
	
	
	}
/**
 * Writes one message of the given type to the login "to", sent by the login of the connection.
 * Its UserID is the addressee's, so cleanupTables drops it with that login.
 */
public static final void sendMessage(SConnection con,long to,int type,String text) throws SQLException
	{
	String sql = "INSERT INTO " + SDSLockSettings.getMsgTableName() +
				  " (UserID,ID_UserFrom,ID_UserTo,MsgType,ParamTxt,TS) VALUES (?,?,?,?,?,SYSDATE())";
	PreparedStatement stmt = con.prepareStatement(sql);
	try
		{
		stmt.setLong(1, to);
		stmt.setLong(2, SDSServer.getConnectionId(con));
		stmt.setLong(3, to);
		stmt.setInt(4, type);
		stmt.setString(5, text);
		stmt.executeUpdate();
		}
	finally
		{
		stmt.close();
		}
	}
public SConnection getConnection()
	{
	return iConnection;
	}
public void setConnection(SConnection connection)
	{
	iConnection = connection;
	}

/**
 * Initialized before the constructor body runs, so the addEventListener call there finds it.
 */
private SEventInterestListenerList iListeners = new SEventInterestListenerList(true);


public void addEventListener(SDSMessageEventListener l)
	{
	iListeners.add(SDSMessageEventListener.class,l);
	}
public void removeEventListener(SDSMessageEventListener l)
	{
	iListeners.remove(SDSMessageEventListener.class,l);
	}

public void fireSDSEvent(final SDSMessageEvent evt)
	{
	// Listeners are stored in steps of three, with the class at i, the interest at i+1 and the
	// listener at i+2, and are called last to first. Off the event thread, the call is re-posted
	// there with invokeLater.
	if (SwingUtilities.isEventDispatchThread())
		{
		Object[] listeners = iListeners.getListenerList();
		for (int i = listeners.length-3; i>=0; i-=3) 
			{
			if (listeners[i]==SDSMessageEventListener.class)
				{
				((SDSMessageEventListener)listeners[i+2]).messageEventDispatched(evt);
				}
			}
		}
	else
		{
		SwingUtilities.invokeLater(new Runnable()
			{
			public void run()
				{
				fireSDSEvent(evt);
				}
			});
		}
	}
private void showMessage(SDSMessageEvent evt)
	{
	SDSMessageView mw;
	
	mw = new SDSMessageView();
	mw.setMessage(evt);
	mw.getTaMessage().setText(evt.getParam2());
	mw.setVisible(true);
	}
/**
 * Acknowledges only the two handled types; any other MsgType stays unacknowledged here.
 */
public void messageEventDispatched(SDSMessageEvent evt)
	{
	switch (evt.getType())
		{
		case SDSMessageSnooper.TEXTMESSAGE:
			showMessage(evt);
			evt.setMessageAcknowledged(true);
			break;
		
		case SDSMessageSnooper.LIFECHECK:
			updateMyVts();
			evt.setMessageAcknowledged(true);
			break;
		}		
	}
	
	
}
