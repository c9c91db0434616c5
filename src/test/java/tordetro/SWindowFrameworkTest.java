/*
 * Exercises the window framework in four scenarios. A main frame finds or creates a named
 * sub-window and takes it along when it closes. Refresh managers cycle by each method and pause
 * while their target reports current. A frame's refresh cycle stops on dispose, and broadcast
 * events reach the event thread. Toolbars route button commands. Swing work runs through
 * Support.onEdt, and asynchronous outcomes are polled with Support.waitFor under a timeout.
 */
package tordetro;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import galdadex.SDialogWithToolbar;
import galdadex.SFrame;
import galdadex.SFrameWithToolbar;
import galdadex.windows.SStdToolBar;
import support.Support;

/** J18: window framework. */
public class SWindowFrameworkTest {

	/** A sub-window that records what its main window tells it. */
	public static class Child extends SFrame implements SSubWindowOCCInterface {
		/**
		 * A copy-on-write list lets the event thread add notifications while the test thread reads
		 * them.
		 */
		final List<String> told = new CopyOnWriteArrayList<>();
		public void mainWindowOpened(SWindowEvent evt) { told.add("opened"); }
		public void mainWindowClosing(SWindowEvent evt) { told.add("closing"); }
		public void mainWindowClosed(SWindowEvent evt) { told.add("closed"); }
	}

	@Test
	public void j18_subWindowsAreFoundOrCreatedAndGoWithTheirMainWindow() throws Exception {
		SFrame main = Support.onEdt(() -> new SFrame("main"));
		Support.onEdt(() -> main.setVisible(true));
		// Flags of 0 only look up, so before any creation the lookup yields null.
		assertNull(main.findSubWindow("Child", Child.class, 0));
		Child child = (Child)Support.onEdt(() -> main.findSubWindow("Child", Child.class, SSubWindowOCCHandler.FULL_CREATE_FLAGS));
		assertEquals("Child", child.getName());
		assertTrue(child.isShowing());
		// A second lookup with FULL_FLAGS must return the very instance created above, not a new
		// one.
		assertSame(child, Support.onEdt(() -> main.findSubWindow("Child", Child.class, SSubWindowOCCHandler.FULL_FLAGS)));
		assertTrue(main.isSubWindow(child));
		// The two comparison signs must be opposite, or both zero, so ordering is antisymmetric.
		assertEquals("windows order one way round", -Integer.signum(main.compareTo(child)), Integer.signum(child.compareTo(main)));

		// Closing is dispatched before dispose so that the child receives mainWindowClosing, which
		// the later assertion checks.
		Support.onEdt(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
		Support.onEdt(() -> main.dispose());
		// The child's disposal is polled for up to 5000 ms rather than asserted at once.
		Support.waitFor("the child disposed", () -> !child.isDisplayable(), 5000);
		assertTrue(child.told.contains("closing"));
		assertFalse(main.isSubWindow(child));
	}

	/** Counts refreshes on the threads they ran on; current while asked to be. */
	static class Counter implements SRefreshable {
		final AtomicInteger refreshes = new AtomicInteger();
		/**
		 * This is volatile because the test thread writes it while the manager's refresh thread
		 * reads it.
		 */
		volatile boolean current;
		public void refresh() { refreshes.incrementAndGet(); }
		public boolean isCurrent() { return current; }
	}

	@Test
	public void j18_cyclicRefreshRunsByEachMethodAndIsSkippedWhileCurrent() throws Exception {
		// Each method gets a fresh counter and manager; for DISABLED, no refresh may occur within
		// 300 ms.
		for (SRefreshManager.Method m : SRefreshManager.Method.values()) {
			Counter c = new Counter();
			SRefreshManager mgr = new SRefreshManager(c, m, 10, 300);
			if (m == SRefreshManager.Method.DISABLED) {
				Thread.sleep(300);
				assertEquals(0, c.refreshes.get());
			} else {
				Support.waitFor(m + " refreshes", () -> c.refreshes.get() >= 3, 10000);
				c.current = true;
				// The 400 ms pause lets any refresh already under way finish, so the count taken
				// next is stable over the following 700 ms.
				Thread.sleep(400);
				int n = c.refreshes.get();
				Thread.sleep(700);
				assertEquals(m + " skips while current", n, c.refreshes.get());
				// Forcing runs exactly one refresh even though the counter still reports current.
				mgr.forceExceution();
				Support.waitFor(m + " forced", () -> c.refreshes.get() == n + 1, 5000);
			}
			// Cancelling keeps this manager's cycle from running on into the next method's check.
			mgr.cancel();
		}
	}

	/** A frame whose refresh counts, to see the cycle stop on close. */
	static class RefreshedFrame extends SFrame {
		final AtomicInteger refreshes = new AtomicInteger();
		@Override
		public boolean isCurrent() { return false; }
		@Override
		public void refresh() { refreshes.incrementAndGet(); }
	}

	@Test
	public void j18_aFramesCycleStopsOnCloseAndEventsArriveOnTheEventThread() throws Exception {
		RefreshedFrame f = Support.onEdt(() -> new RefreshedFrame());
		Support.onEdt(() -> { f.setVisible(true); f.startCyclicRefresh(10, 300); });
		Support.waitFor("cyclic refreshes", () -> f.refreshes.get() >= 2, 10000);
		Support.onEdt(() -> f.dispose());
		// The same settle-then-hold check as the manager test: no refresh may arrive in the 700 ms
		// after the count is taken.
		Thread.sleep(400);
		int n = f.refreshes.get();
		Thread.sleep(700);
		assertEquals(n, f.refreshes.get());

		List<Boolean> onEdt = new CopyOnWriteArrayList<>();
		SDefaultRefreshBroadcaster b = new SDefaultRefreshBroadcaster();
		b.addRefreshListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
		// Fired from the test thread, yet the listener must see itself on the event dispatch
		// thread.
		b.fireRefreshEvent(new SRefreshEvent(this, SRefreshEvent.BEGIN_REFRESH));
		Support.waitFor("the event", () -> onEdt.size() == 1, 5000);
		assertTrue(onEdt.get(0));
	}

	@Test
	public void j18_toolbarsRouteButtonsAndTheClosingAdapterDisposes() throws Exception {
		List<String> commands = new CopyOnWriteArrayList<>();
		Support.onEdt(() -> {
			SStdToolBar bar = new SStdToolBar();
			bar.addActionListener(e -> commands.add(e.getActionCommand()));
			JButton ok = new JButton("OK");
			ok.setActionCommand(SStdToolBar.CMD_OK);
			bar.add(ok);
			JButton close = new JButton("Close");
			close.setActionCommand(SStdToolBar.CMD_CLOSE);
			// Inserting at index 0 changes the button order only; the commands follow click order,
			// and the click after removal adds nothing, leaving OK then CLOSE.
			bar.add(close, 0);
			ok.doClick();
			close.doClick();
			bar.remove(ok);
			ok.doClick();

			// Both default toolbars must start with an OK button.
			assertEquals("OK", ((JButton)new SFrameWithToolbar().getTbMain().getComponent(0)).getText());
			assertEquals("OK", ((JButton)new SDialogWithToolbar().getTbMain().getComponent(0)).getText());

			JFrame w = new JFrame();
			w.addWindowListener(new SWindowClosingAdapter());
			w.setVisible(true);
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			// The adapter disposes on closing, so the window stops being displayable during the
			// dispatch itself.
			assertFalse(w.isDisplayable());
		});
		assertEquals(java.util.Arrays.asList("OK", "CLOSE"), commands);
	}
}
