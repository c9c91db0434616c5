/*
 * Tests the dialog that SDSLockManager.showStandardLockedDialog opens when a record is already
 * locked. Connection A takes the lock, connection B waits for the same record in the dialog on a
 * background thread, and the test reads the dialog's labels on the event thread. Once A unlocks,
 * B's dialog closes and returns B's own lock; pressing Don't wait returns null at once.
 */
package sql.lock;

import static org.junit.Assert.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import support.Support;

/** J8: wait for a lock. */
public class SDSLockDialogTest {
	static SConnection conA, conB;
	static SDSLockManager a, b;

	@BeforeClass
	public static void connect() throws Exception {
		conA = Support.freshConnection("j8");
		a = conA.getDSLockManager();
		conB = Support.connect("j8");
		b = new SDSLockManager(conB);
	}

	/**
	 * Runs on a pool thread because the call blocks until the dialog closes; checked exceptions
	 * are wrapped so the future completes exceptionally.
	 */
	private static CompletableFuture<SDSLock> waitInDialog(SDSLockParameter lp) {
		return CompletableFuture.supplyAsync(() -> {
			try { return b.showStandardLockedDialog(null, lp); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	public void j8_theDialogShowsTheHolderAndClosesWithOurLockOnceFreed() throws Exception {
		SDSLock held = a.tryLock(new SDSLockParameter(conA, "ORDERS", "7"));
		CompletableFuture<SDSLock> result = waitInDialog(new SDSLockParameter(conB, "ORDERS", "7"));
		SDSLockDialog d = Support.waitForShowing("the lock dialog", SDSLockDialog.class, 10000);
		// The user label shows the holder's login name as the lock manager reports it.
		assertEquals("stf.null", Support.onEdt(() -> d.getLblUser().getText()));
		// The key label joins database, table and key with dots.
		assertEquals("j8.ORDERS.7", Support.onEdt(() -> d.getLblKey().getText()));
		assertEquals(held.getTimestamp().toString(), Support.onEdt(() -> d.getLblSince().getText()));
		// The 1.5 s pause shows that the dialog keeps waiting while A still holds the lock.
		Thread.sleep(1500);
		assertFalse("still waiting while the holder keeps it", result.isDone());
		a.unlock(held);
		SDSLock ours = result.get(30, TimeUnit.SECONDS);
		assertEquals(SDSLock.Mode.OUR, ours.getMode());
		assertEquals("7", ours.getKey());
		assertFalse(d.isShowing());
		b.unlock(ours);
	}

	@Test
	public void j8_dontWaitReturnsNull() throws Exception {
		SDSLock held = a.tryLock(new SDSLockParameter(conA, "ORDERS", "8"));
		CompletableFuture<SDSLock> result = waitInDialog(new SDSLockParameter(conB, "ORDERS", "8"));
		SDSLockDialog d = Support.waitForShowing("the lock dialog", SDSLockDialog.class, 10000);
		Support.onEdt(() -> Support.button(d, "Don't wait").doClick());
		assertNull(result.get(10, TimeUnit.SECONDS));
		assertTrue(a.isLocked(held.getLockParameter()));
		a.unlock(held);
		// Waits long enough that a retry still running after Don't wait would have taken the lock
		// for B again.
		Thread.sleep(2500);
		assertFalse("no try goes on after Don't wait", a.isLocked(held.getLockParameter()));
	}
}
