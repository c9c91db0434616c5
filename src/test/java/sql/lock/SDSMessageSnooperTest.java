/*
 * Tests SDSMessageSnooper, which polls LCK_MSG for the connection's login with the loop duration
 * set before connecting. It opens an SDSMessageView for a text message, stamps ATS on each message
 * it has handled, and refreshes the login's VTS on a life check. The tests insert messages
 * directly with SQL and then wait for windows and rows to appear. The last test calls
 * SDSLockSettings.cleanupTables to remove expired logins together with their locks and messages.
 */
package sql.lock;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import sql.SDSServer;
import support.Support;

/** J9: messages. */
public class SDSMessageSnooperTest {
	static SConnection con;
	static long me;

	@BeforeClass
	public static void connect() throws Exception {
		SDSLockSettings.setMsgLoopDuration(200, null);
		con = Support.freshConnection("j9");
		me = SDSServer.getConnectionId(con);
	}

	private static void message(long from, long to, int type, String text) throws Exception {
		// The sender goes into both UserID and ID_UserFrom, and TS is the server's current time.
		con.executeSql("INSERT INTO LCK_MSG (UserID,ID_UserFrom,ID_UserTo,MsgType,ParamInt,ParamTxt,TS) VALUES ("
				+ from + "," + from + "," + to + "," + type + ",0,'" + text + "',SYSDATE())");
	}

	/** The showing message view with the text; a poll may open a message twice before it is acknowledged. */
	private static SDSMessageView view(String text) throws Exception {
		// A one-element array lets the lambda store the window it finds; a later match replaces an
		// earlier one.
		SDSMessageView[] found = new SDSMessageView[1];
		Support.waitFor("the message view", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof SDSMessageView && ((SDSMessageView)w).getTaMessage().getText().equals(text)) found[0] = (SDSMessageView)w;
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	@Test
	public void j9_aTextMessageOpensTheViewAndIsAcknowledged() throws Exception {
		// A message from this login to itself.
		message(me, me, SDSMessageSnooper.TEXTMESSAGE, "Please log off");
		SDSMessageView v = view("Please log off");
		Support.waitForRow("the acknowledgement", con, "SELECT COUNT(*) FROM LCK_MSG WHERE ATS IS NOT NULL AND ParamTxt='Please log off'", 10000);
		Support.onEdt(() -> Support.button(v, "Close").doClick());
		assertFalse(v.isDisplayable());

		// Addressed to ID 0, the message still reaches this login as a broadcast.
		message(4711, 0, SDSMessageSnooper.TEXTMESSAGE, "To all");
		view("To all");
		Support.waitForRow("the broadcast's acknowledgement", con, "SELECT COUNT(*) FROM LCK_MSG WHERE ATS IS NOT NULL AND ParamTxt='To all'", 10000);
		// Gives any second opening made before the acknowledgement time to show, then closes every
		// message view.
		Thread.sleep(500);
		Support.onEdt(() -> { for (Window w : Window.getWindows()) if (w instanceof SDSMessageView) w.dispose(); });
		// After the views are closed, a further second of polling must not reopen the acknowledged
		// broadcast.
		Thread.sleep(1000);
		assertFalse("an acknowledged broadcast is not shown again", Support.onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
				&& w instanceof SDSMessageView && ((SDSMessageView)w).getTaMessage().getText().equals("To all"))));
	}

	@Test
	public void j9_answerSendsTheViewsTextBackToTheSender() throws Exception {
		message(4711, me, SDSMessageSnooper.TEXTMESSAGE, "Are you there?");
		SDSMessageView v = view("Are you there?");
		Support.onEdt(() -> {
			// Answer sends whatever the text area holds, here replaced by the reply.
			v.getTaMessage().setText("Yes");
			Support.button(v, "Answer").doClick();
		});
		assertFalse(v.isDisplayable());
		// The answer goes back to 4711 from this login and still has no ATS.
		assertEquals(1, Support.count(con, "SELECT COUNT(*) FROM LCK_MSG WHERE UserID=4711 AND ID_UserTo=4711 AND ID_UserFrom="
				+ me + " AND MsgType=" + SDSMessageSnooper.TEXTMESSAGE + " AND ParamTxt='Yes' AND ATS IS NULL"));
	}

	@Test
	public void j9_aLifeCheckRefreshesTheLogin() throws Exception {
		// An old VTS, so a fresh one after the life check can only come from the snooper.
		con.executeSql("UPDATE LCK_LOGIN SET VTS='2001-01-01 00:00:00' WHERE UserID=" + me);
		message(me, me, SDSMessageSnooper.LIFECHECK, "");
		Support.waitForRow("a fresh VTS", con, "SELECT COUNT(*) FROM LCK_LOGIN WHERE VTS > '2020-01-01' AND UserID=" + me, 10000);
	}

	@Test
	public void j9_expiredLoginsAndTheirRowsAreCleanedUp() throws Exception {
		// Login 99999 has an old VTS, and its lock and message must be removed along with it.
		con.executeSql("INSERT INTO LCK_LOGIN (UserID,UserName,NodeName,TS,VTS) VALUES (99999,'gone','pc','2001-01-01','2001-01-01')");
		con.executeSql("INSERT INTO LCK_RESOURCE (UserID,DB,TB,KY,PRG,TS,LockType) VALUES (99999,'j9','T','1','',SYSDATE(),0)");
		message(99999, 1, SDSMessageSnooper.TEXTMESSAGE, "old");
		// Login 99998 was last seen 100 s ago, inside the 120 s that the cleanup allows.
		con.executeSql("INSERT INTO LCK_LOGIN (UserID,UserName,NodeName,TS,VTS) VALUES (99998,'here','pc',SYSDATE(),SYSDATE() - INTERVAL 100 SECOND)");
		SDSLockSettings.cleanupTables(con);
		assertEquals("100 s is within the 120 s allowed", 1, Support.count(con, "SELECT COUNT(*) FROM LCK_LOGIN WHERE UserID=99998"));
		assertEquals(0, Support.count(con, "SELECT COUNT(*) FROM LCK_LOGIN WHERE UserID=99999"));
		assertEquals(0, Support.count(con, "SELECT COUNT(*) FROM LCK_RESOURCE WHERE UserID=99999"));
		assertEquals(0, Support.count(con, "SELECT COUNT(*) FROM LCK_MSG WHERE UserID=99999"));
		// This test's own login is kept.
		assertEquals(1, Support.count(con, "SELECT COUNT(*) FROM LCK_LOGIN WHERE UserID=" + me));
	}
}
