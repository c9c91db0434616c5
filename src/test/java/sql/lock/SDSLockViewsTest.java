package sql.lock;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import support.Support;

/** J10: lock admin views. */
public class SDSLockViewsTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		con = Support.freshConnection("j10");
		con.getDSLockManager().tryLock(new SDSLockParameter(con, "ORDERS", "1"));
		con.getDSLockManager().tryLock(new SDSLockParameter(con, "ORDERS", "2"));
	}

	private static long count(Class<? extends Window> cls) {
		return Arrays.stream(Window.getWindows()).filter(w -> cls.isInstance(w) && w.isShowing()).count();
	}

	@Test
	public void j10_usersAndLocksListTheirRowsAndOpenEachOtherOnce() throws Exception {
		SDSLockUserView users = Support.onEdt(() -> new SDSLockUserView());
		Support.onEdt(() -> users.setVisible(true));
		Support.waitFor("the login row", () -> users.getTable().getRowCount() == 1, 15000);
		assertEquals("stf", Support.onEdt(() -> users.getTable().getValueAt(0, 1)));

		Support.onEdt(() -> users.getBtnLocks().doClick());
		Support.onEdt(() -> users.getBtnLocks().doClick());
		assertEquals(1, count(SDSLockLockView.class));
		SDSLockLockView locks = Support.showing(SDSLockLockView.class);
		Support.waitFor("the two lock rows", () -> locks.getTable().getRowCount() == 2, 15000);
		assertEquals("Database locks", locks.getTitle());

		Support.onEdt(() -> locks.getBtnUsers().doClick());
		assertEquals(1, count(SDSLockUserView.class));
		Support.onEdt(() -> users.getBtnClose().doClick());
		Support.waitFor("both views closed", () -> count(SDSLockLockView.class) == 0 && count(SDSLockUserView.class) == 0, 5000);
	}
}
