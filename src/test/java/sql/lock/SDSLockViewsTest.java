/*
 * Tests the lock admin windows: SDSLockUserView lists login rows and SDSLockLockView lists lock
 * rows, and each opens the other once through a button. Setup shortens the message loop and has
 * the connection's manager lock two ORDERS records. Swing is touched only through Support.onEdt.
 * Rows arrive when the view refreshes, so the tests poll the row count.
 */
package sql.lock;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import sql.SDSServer;
import support.Support;

/** J10: lock admin views. */
public class SDSLockViewsTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		// Set before any manager exists on the connection, so the shorter loop duration applies
		// from the start.
		SDSLockSettings.setMsgLoopDuration(200, null);
		con = Support.freshConnection("j10");
		con.getDSLockManager().tryLock(new SDSLockParameter(con, "ORDERS", "1"));
		con.getDSLockManager().tryLock(new SDSLockParameter(con, "ORDERS", "2"));
	}

	private static long count(Class<? extends Window> cls) {
		// Counts only showing windows, so views closed earlier are ignored.
		return Arrays.stream(Window.getWindows()).filter(w -> cls.isInstance(w) && w.isShowing()).count();
	}

	@Test
	public void j10_usersAndLocksListTheirRowsAndOpenEachOtherOnce() throws Exception {
		SDSLockUserView users = Support.onEdt(() -> new SDSLockUserView());
		Support.onEdt(() -> users.setVisible(true));
		// One login row, because only con's manager has logged in to j10 so far.
		Support.waitFor("the login row", () -> users.getTable().getRowCount() == 1, 15000);
		assertEquals("stf", Support.onEdt(() -> users.getTable().getValueAt(0, 1)));

		Support.onEdt(() -> users.getBtnLocks().doClick());
		// A second click must not open another lock view.
		Support.onEdt(() -> users.getBtnLocks().doClick());
		assertEquals(1, count(SDSLockLockView.class));
		SDSLockLockView locks = Support.showing(SDSLockLockView.class);
		Support.waitFor("the two lock rows", () -> locks.getTable().getRowCount() == 2, 15000);
		assertEquals("Database locks", locks.getTitle());

		Support.onEdt(() -> locks.getBtnUsers().doClick());
		// Likewise, the lock view's Users button brings back the existing user view instead of a
		// new one.
		assertEquals(1, count(SDSLockUserView.class));
		Support.onEdt(() -> users.getBtnClose().doClick());
		// Closing the user view also closes the lock view it opened.
		Support.waitFor("both views closed", () -> count(SDSLockLockView.class) == 0 && count(SDSLockUserView.class) == 0, 5000);
	}

	/**
	 * Selects the rows of these logins and clicks the button in one event-thread task, so that no
	 * refresh of the view comes between; false while the view does not list them all.
	 */
	private static boolean clickOn(SDSLockUserView users, JButton button, long... ids) {
		// Clearing first keeps rows selected in an earlier try from being acted on.
		users.getTable().clearSelection();
		for (int r = 0; r < users.getTable().getRowCount(); r++)
			for (long id : ids)
				if (users.getTable().getValueAt(r, 0) instanceof Number
						&& ((Number)users.getTable().getValueAt(r, 0)).longValue() == id) users.getTable().addRowSelectionInterval(r, r);
		// Fewer selected rows than IDs means a login is not listed yet, so the caller's waitFor
		// tries again.
		if (users.getTable().getSelectedRowCount() < ids.length) return false;
		button.doClick();
		return true;
	}

	@Test
	public void j10_lifeCheckAndLogoutActOnTheSelectedLogins() throws Exception {
		SConnection conA = Support.connect("j10"), conC = Support.connect("j10");
		// Making the manager logs A in without taking a lock; C logs in and holds ORDERS 3.
		new SDSLockManager(conA);
		new SDSLockManager(conC).tryLock(new SDSLockParameter(conC, "ORDERS", "3"));
		long a = SDSServer.getConnectionId(conA), b = SDSServer.getConnectionId(con), c = SDSServer.getConnectionId(conC);
		SDSLockUserView users = Support.onEdt(() -> {
			SDSLockUserView v = new SDSLockUserView();
			// The view works through A's connection, so A is the sender of the messages it sends.
			v.getTable().setConnection(conA);
			v.setVisible(true);
			return v;
		});
		Support.waitFor("three logins", () -> users.getTable().getRowCount() == 3, 15000);
		Support.onEdt(() -> {
			// With nothing selected, both buttons must do nothing.
			users.getBtnLifeCheck().doClick();
			users.getBtnLogout().doClick();
		});
		assertEquals("nothing selected, nothing done", 0, Support.count(con, "SELECT COUNT(*) FROM LCK_MSG"));
		assertEquals(3, Support.count(con, "SELECT COUNT(*) FROM LCK_LOGIN"));

		Support.waitFor("B listed", () -> clickOn(users, users.getBtnLifeCheck(), b), 15000);
		// B's snooper, running in this JVM on con, acknowledges the life check from A by setting
		// ATS.
		Support.waitForRow("B's snooper to acknowledge", con, "SELECT COUNT(*) FROM LCK_MSG WHERE ATS IS NOT NULL AND MsgType="
				+ SDSMessageSnooper.LIFECHECK + " AND UserID=" + b + " AND ID_UserTo=" + b + " AND ID_UserFrom=" + a, 5000);

		Support.waitFor("A and C listed", () -> clickOn(users, users.getBtnLogout(), a, c), 15000);
		// Logout deletes the logins of A and C and every lock C held, while B's two locks stay.
		assertEquals(0, Support.count(con, "SELECT COUNT(*) FROM LCK_LOGIN WHERE UserID IN (" + a + "," + c + ")"));
		assertEquals(0, Support.count(con, "SELECT COUNT(*) FROM LCK_RESOURCE WHERE UserID=" + c));
		assertEquals(2, Support.count(con, "SELECT COUNT(*) FROM LCK_RESOURCE WHERE UserID=" + b));
		Support.waitFor("only B listed", () -> users.getTable().getRowCount() == 1, 15000);
		Support.onEdt(() -> users.getBtnClose().doClick());
	}
}
