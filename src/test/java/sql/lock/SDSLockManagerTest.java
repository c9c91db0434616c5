/*
 * Tests SDSLockManager with two connections to database j7: A uses the connection's own manager
 * and B uses one made directly. The tests cover the lock tables and login rows made on first use,
 * who holds a lock and who may release it, timed and threaded retries, and how lock events reach
 * listeners. Each lock is taken through tryLock with an SDSLockParameter naming database, table
 * and key. Events are checked by waiting with a timeout.
 */
package sql.lock;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import sql.SDSServer;
import sql.SSQLTable;
import support.Support;

/** J7: record locks. */
public class SDSLockManagerTest {
	static SConnection conA, conB;
	static SDSLockManager a, b;

	@BeforeClass
	public static void connect() throws Exception {
		conA = Support.freshConnection("j7");
		a = conA.getDSLockManager();
		conB = Support.connect("j7");
		b = new SDSLockManager(conB);
	}

	private static SDSLockParameter param(SConnection con, String key) {
		return new SDSLockParameter(con, "ORDERS", key);
	}

	@Test
	public void j7_tablesAndLoginsAreMadeOnFirstUse() throws Exception {
		// Each lock table carries its schema version in its table comment.
		for (String t : new String[] {"LCK_LOGIN", "LCK_RESOURCE", "LCK_MSG", "LCK_SETTINGS"})
			assertEquals(t, "V0.0.6", SSQLTable.readCommentFromConnection(t, conA));
		long idA = SDSServer.getConnectionId(conA);
		// Each of the two managers made in the setup left one login row under its connection ID.
		assertEquals(1, Support.count(conA, "SELECT COUNT(*) FROM LCK_LOGIN WHERE UserID=" + idA + " AND UserName='stf'"));
		assertEquals(1, Support.count(conA, "SELECT COUNT(*) FROM LCK_LOGIN WHERE UserID=" + SDSServer.getConnectionId(conB)));
		// The name lookup gives the stored name stf followed by .null, and an unknown ID gives
		// <UNKNOWN>.
		assertEquals("stf.null", a.getUserNameFromId((int)idA));
		assertEquals("<UNKNOWN>", a.getUserNameFromId(-5));
		// The message loop duration setting starts at 30000.
		assertEquals("30000", Support.string(conA, "SELECT VALUE FROM LCK_SETTINGS WHERE ENTRY='MSG_LOOP_DURATION'"));
	}

	@Test
	public void j7_aLockIsOursOrAnotherUsersAndOnlyOursUnlocks() throws Exception {
		List<SDSLockEvent> eventsB = new CopyOnWriteArrayList<>();
		b.addEventListener(eventsB::add);
		SDSLockParameter lpA = param(conA, "42");
		SDSLock mine = a.tryLock(lpA);
		assertEquals(SDSLock.Mode.OUR, mine.getMode());
		assertTrue(a.isLocked("j7", "ORDERS", "42", ""));
		// B finds A's lock by the same parameters, and the lock's user ID is the holder's
		// connection ID.
		assertEquals(mine.getId(), b.getLockedId(param(conB, "42")));
		assertEquals((int)SDSServer.getConnectionId(conA), b.getLockedUserId(mine.getId()));

		SDSLockParameter lpB = param(conB, "42");
		// B's try gives null rather than an exception, and an ALREADY_LOCKED event carrying A's
		// lock reaches B's listener.
		assertNull(b.tryLock(lpB));
		Support.waitFor("ALREADY_LOCKED for B", () -> eventsB.size() == 1, 5000);
		assertEquals(SDSLockEvent.Mode.ALREADY_LOCKED, eventsB.get(0).getMode());
		assertEquals(mine.getUserId(), eventsB.get(0).getLock().getUserId());

		// Loading A's lock through B with B's ID as the user marks it OTHER, and its unlock is
		// refused.
		SDSLock theirs = SDSLock.getLockFromDB(b, mine.getId(), (int)SDSServer.getConnectionId(conB), lpB);
		assertEquals(SDSLock.Mode.OTHER, theirs.getMode());
		try {
			theirs.unlock();
			fail("another user's lock is not ours to release");
		} catch (SQLException expected) {}
		assertTrue(b.isLocked(lpB));
		try {
			// Loading a lock ID with parameters for a different key is refused.
			SDSLock.getLockFromDB(b, mine.getId(), 0, param(conB, "43"));
			fail();
		} catch (SQLException e) {
			assertEquals("Lock param mismatch", e.getMessage());
		}

		a.unlock(mine);
		assertFalse(b.isLocked(lpB));
		// Parameters from different connections but with the same database, table and key count as
		// equal.
		assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(lpA, lpB)).size());
		// A SHORT_TIME lock goes through the same tryLock and unlock as a default one.
		SDSLock shortLock = a.tryLock(new SDSLockParameter(conA, SDSLockParameter.Type.SHORT_TIME, "j7", "ORDERS", "S", ""));
		assertEquals(SDSLockParameter.Type.SHORT_TIME, shortLock.getLockParameter().getType());
		a.unlock(shortLock);
		assertFalse(a.isLocked("j7", "ORDERS", "S", ""));
		try {
			// The three-argument try with a zero last argument fails an assertion inside the
			// manager, so this check needs assertions enabled.
			b.tryLock(lpB, 100, 0);
			fail();
		} catch (AssertionError expected) {}
	}

	@Test
	public void j7_timedAndThreadedTriesWaitWhileAnotherUserHoldsTheRecord() throws Exception {
		SDSLockParameter lpB = param(conB, "T");
		SDSLock held = a.tryLock(param(conA, "T"));
		long start = System.currentTimeMillis();
		// The timed try returns null after about 2000 ms while A holds the record; the 1900 bound
		// leaves room for timer granularity.
		assertNull(b.tryLock(lpB, 2000));
		assertTrue("tried until the timeout", System.currentTimeMillis() - start >= 1900);

		List<SDSLockEvent> events = new CopyOnWriteArrayList<>();
		b.addEventListener(events::add, lpB);
		// Retries every 500 ms for up to 8000 ms, so 1200 ms of holding gives ALREADY_LOCKED
		// events before APPLIED arrives once A lets go.
		b.tryThreadedLock(lpB, 8000, 500);
		Thread.sleep(1200);
		a.unlock(held);
		Support.waitFor("APPLIED after the holder unlocked", () -> events.size() > 0
				&& events.get(events.size() - 1).getMode() == SDSLockEvent.Mode.APPLIED, 5000);
		assertTrue("a try each delay while held", events.size() >= 3);
		// The event just before APPLIED is the last failed try.
		assertEquals(SDSLockEvent.Mode.ALREADY_LOCKED, events.get(events.size() - 2).getMode());
		// The lock in the APPLIED event is B's and must be released before the next part.
		b.unlock(events.get(events.size() - 1).getLock());

		SDSLock heldAgain = a.tryLock(param(conA, "T"));
		// A releases after 3 s from another thread, so B's timed try should return soon after
		// that.
		new Thread(() -> { try { Thread.sleep(3000); a.unlock(heldAgain); } catch (Exception e) {} }).start();
		start = System.currentTimeMillis();
		SDSLock ours = b.tryLock(lpB, 8000);
		assertEquals(SDSLock.Mode.OUR, ours.getMode());
		long waited = System.currentTimeMillis() - start;
		// Between 2900 and 5000 ms: not before the unlock, and not long after it.
		assertTrue("got it soon after the unlock: " + waited, waited >= 2900 && waited < 5000);
		b.unlock(ours);
	}

	@Test
	public void j7_eventsReachListenersByInterest() throws Exception {
		SDSLockParameter watched = param(conA, "W");
		SDSLockParameter other = param(conA, "O");
		List<SDSLockEvent> byInterest = new CopyOnWriteArrayList<>();
		List<SDSLockEvent> all = new CopyOnWriteArrayList<>();
		SDSLockEventListener interested = byInterest::add;
		a.addEventListener(interested, watched);
		// The listener is added twice for the same parameter, yet it gets each event only once.
		a.addEventListener(interested, watched);
		a.addEventListener(all::add);
		// Locking and unlocking the other key sends its two events only to the listener for all.
		a.unlock(a.tryLock(other));
		a.unlock(a.tryLock(watched));
		Support.waitFor("four events for all", () -> all.size() == 4, 5000);
		assertEquals(2, byInterest.size());
		// The event's lock holds the same parameter object that was passed to tryLock.
		assertSame(watched, byInterest.get(0).getLock().getLockParameter());
		assertEquals(SDSLockEvent.Mode.RELEASED, byInterest.get(1).getMode());
		// A single removal drops the listener even though it was added twice.
		a.removeEventListener(interested, watched);
		a.unlock(a.tryLock(watched));
		Support.waitFor("two more events for all", () -> all.size() == 6, 5000);
		assertEquals(2, byInterest.size());
	}
}
