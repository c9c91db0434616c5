/*
 * Checks the login dialog against a database list kept in the system preferences. The setup leaves
 * exactly one entry, "Local", whose value names a driver key, a URL key and the database "j16".
 * The first test tries a wrong password, which must keep the dialog open with a red status and no
 * default connection. It then logs in correctly, checks that the dialog closes and that the
 * connection works, and checks that the login is stored and refilled in a new dialog. The second
 * test adds an entry through the connections editor and waits for the dialog's list to gain it.
 */
package galdadex.windows;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import application.SApplication;
import prefs.SPreferences;
import sql.SConnection;
import support.Support;

/** J16: login dialog. */
public class SLoginWindowTest {
	static SPreferences system;

	@BeforeClass
	public static void entries() throws Exception {
		Support.freshDatabase("j16");
		system = SApplication.getSystemPrefs();
		// The three sections are cleared first so the combo lists only the entry added below,
		// which the test expects as item 0.
		for (String s : new String[] {"jdbc.databases", "jdbc.drivers", "jdbc.urls"}) system.tryDelSection(s);
		// The parts of "driver1:url1:j16" match the keys put into the drivers and URLs sections,
		// and the last part is the database; the connection later reports "j16".
		system.put("Local", "driver1:url1:j16", "jdbc.databases");
		system.put("driver1", Support.DRIVER, "jdbc.drivers");
		system.put("url1", Support.URL, "jdbc.urls");
		// Flushed before any dialog is built, so the entries are written out before the dialog
		// reads the list.
		system.flush();
	}

	/** Shows a login window (named, so its state is found again) on its own thread, as it is modal. */
	private static SLoginWindow show() throws Exception {
		// The dialog is built through Support.onEdt with a null owner; show() then makes it
		// visible from another thread.
		SLoginWindow w = Support.onEdt(() -> new SLoginWindow(null));
		// The stored login is looked up under the class name plus this name,
		// "galdadex.windows.SLoginWindow.Login", as the password check further down shows.
		w.setName("Login");
		// windowOpened reads the stored login into the fields; it may come after isShowing.
		CountDownLatch opened = new CountDownLatch(1);
		w.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) { opened.countDown(); }
		});
		// setVisible blocks on a modal dialog until it closes, so it runs on a pool thread from
		// runAsync while the test goes on.
		CompletableFuture.runAsync(() -> w.setVisible(true));
		assertTrue("the login window opens", opened.await(10, TimeUnit.SECONDS));
		return w;
	}

	/**
	 * Fills the database, user and password fields and clicks OK, with each getter reached by name
	 * through Support.call; checked exceptions are wrapped because the lambda cannot throw them.
	 */
	private static void enter(SLoginWindow w, String entry, String user, String password) throws Exception {
		Support.onEdt(() -> {
			try {
				((JComboBox)Support.call(w, "getCmbDatabase")).getEditor().setItem(entry);
				((JTextField)Support.call(w, "getEfUsername")).setText(user);
				((JPasswordField)Support.call(w, "getEfPassword")).setText(password);
				((javax.swing.AbstractButton)Support.call(w, "getBtnOk")).setEnabled(true);
				((javax.swing.AbstractButton)Support.call(w, "getBtnOk")).doClick();
			} catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	public void j16_connectsSetsTheDefaultAndRemembersTheLogin() throws Exception {
		SLoginWindow bad = show();
		JComboBox combo = Support.call(bad, "getCmbDatabase");
		assertEquals("Local", Support.onEdt(() -> combo.getItemAt(0)));
		enter(bad, "Local", Support.USER, "wrong");
		JLabel status = (JLabel)Support.onEdt(() -> {
			// The content pane is a JScrollPane; the search looks two levels below its view for a
			// label whose text starts with "Unable", and yields null if there is none.
			for (java.awt.Component c : ((java.awt.Container)((javax.swing.JScrollPane)bad.getContentPane()).getViewport().getView()).getComponents())
				for (java.awt.Component k : ((java.awt.Container)c).getComponents())
					if (k instanceof JLabel && ((JLabel)k).getText().startsWith("Unable")) return k;
			return null;
		});
		assertNotNull("a red status tells why", status);
		assertEquals(Color.RED, status.getForeground());
		// After a failed login the dialog stays open and no default connection is set.
		assertTrue(bad.isShowing());
		assertNull(SApplication.getDefaultConnection());
		Support.onEdt(() -> bad.dispose());

		SLoginWindow w = show();
		enter(w, "Local", Support.USER, Support.PASSWORD);
		// A correct login closes the dialog; the test waits up to 15 s for that.
		Support.waitFor("the login window closing", () -> !w.isShowing(), 15000);
		assertTrue(w.isOkPressed());
		SConnection c = SApplication.getDefaultConnection();
		assertEquals("j16", c.getDatabase());
		assertEquals(1, Support.count(c, "SELECT 1"));

		// The expected stored form is the password Base64-encoded three times in a row; a 6-byte
		// password, for example, becomes 8, then 12, then 16 characters.
		String encoded = Support.PASSWORD;
		for (int i = 0; i < 3; i++) encoded = Base64.getEncoder().encodeToString(encoded.getBytes());
		Support.onEdt(() -> {}); // windowClosed, which stores the login, is queued before this
		assertEquals(encoded, SApplication.getUserPrefs().get("efPassword", "galdadex.windows.SLoginWindow.Login"));
		// A fresh dialog must show the decoded password, the user and the entry that were stored.
		SLoginWindow again = show();
		assertEquals(Support.PASSWORD, Support.onEdt(() -> new String(((JPasswordField)Support.call(again, "getEfPassword")).getPassword())));
		assertEquals(Support.USER, Support.onEdt(() -> ((JTextField)Support.call(again, "getEfUsername")).getText()));
		assertEquals("Local", Support.onEdt(() -> ((JComboBox)Support.call(again, "getCmbDatabase")).getEditor().getItem()));
		Support.onEdt(() -> again.dispose());
	}

	@Test
	public void j16_theConnectionsButtonOpensTheEditorAndTheListFollows() throws Exception {
		SLoginWindow w = show();
		// The click is posted with invokeLater and not waited on, so this thread can go on to look
		// for the editor that the click opens.
		SwingUtilities.invokeLater(() -> { try { ((javax.swing.AbstractButton)Support.call(w, "getBtnEditConnections")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
		SEditConnectionsWindow editor = Support.waitForShowing("the editor", SEditConnectionsWindow.class, 10000);
		SEditConnectionsWindowTest.fill(editor, "Remote", "j16", Support.DRIVER, Support.URL);
		SEditConnectionsWindowTest.press(editor, "getBtnApply");
		JComboBox combo = Support.call(w, "getCmbDatabase");
		// The list must grow to two items with "Remote" second, which shows it reloads after Apply
		// in the editor.
		Support.waitFor("the new entry in the list", () -> combo.getItemCount() == 2 && "Remote".equals(combo.getItemAt(1)), 10000);
		Support.onEdt(() -> editor.dispose());
		Support.onEdt(() -> w.dispose());
	}
}
