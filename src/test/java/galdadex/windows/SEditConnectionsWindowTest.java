/*
 * Checks the connection editor against the system preferences, whose sections for databases,
 * drivers and URLs are deleted before each test. An entry is stored under its name in the database
 * section, as a driver key, a URL key and the database name joined by colons, and the driver class
 * and URL are kept under those keys in their own sections. The tests reach the window's components
 * by getter name through Support.call. They answer the question about unsaved edits by finding the
 * showing option dialog.
 */
package galdadex.windows;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import application.SApplication;
import prefs.SAbstractPreferences;
import prefs.SPreferences;
import prefs.SPreferencesEvent;
import prefs.SPreferencesListener;
import support.Support;

/** J17: connection editor. */
public class SEditConnectionsWindowTest {
	static SPreferences system;

	@Before
	public void cleanIni() {
		system = SApplication.getSystemPrefs();
		// Each test starts with no stored entries, so the generated keys begin again at driver1
		// and url1.
		for (String s : new String[] {"jdbc.databases", "jdbc.drivers", "jdbc.urls"}) system.tryDelSection(s);
	}

	/** Fills the form as a user types it; the combos mark the form changed themselves. */
	static void fill(SEditConnectionsWindow w, String name, String database, String driver, String url) throws Exception {
		Support.onEdt(() -> {
			try {
				((JTextField)Support.call(w, "getEfName")).setText(name);
				((JTextField)Support.call(w, "getEfDatabase")).setText(database);
				((JComboBox)Support.call(w, "getCmbDriver")).setSelectedItem(driver);
				((JComboBox)Support.call(w, "getCmbUrl")).setSelectedItem(url);
				w.setChanged(true);
			} catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	static void press(Object w, String button) throws Exception {
		Support.onEdt(() -> { try { ((AbstractButton)Support.call(w, button)).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	@Test
	public void j17_entriesAreAddedRemovedAndUnusedKeysCleaned() throws Exception {
		SEditConnectionsWindow w = Support.onEdt(() -> new SEditConnectionsWindow(null));
		Support.onEdt(() -> w.setVisible(true));
		// Both entries use the same driver, so it is stored once as driver1, while the second URL
		// differs and becomes url2.
		fill(w, "Sales", "sales", "com.mysql.jdbc.Driver", Support.URL);
		press(w, "getBtnApply");
		fill(w, "Stock", "stock", "com.mysql.jdbc.Driver", Support.URL + "?useSSL=false");
		press(w, "getBtnApply");
		assertEquals("driver1:url1:sales", system.get("Sales", "jdbc.databases"));
		assertEquals("driver1:url2:stock", system.get("Stock", "jdbc.databases"));
		assertEquals("com.mysql.jdbc.Driver", system.get("driver1", "jdbc.drivers"));
		assertEquals(Support.URL + "?useSSL=false", system.get("url2", "jdbc.urls"));
		JList list = Support.call(w, "getLstAvailable");
		assertEquals(2, list.getModel().getSize());

		// Removing Stock deletes only its database key; url2, now unused, stays until Clean
		// removes it along with any other unused keys.
		Support.onEdt(() -> list.setSelectedValue("Stock", false));
		press(w, "getBtnRemove");
		assertEquals(Arrays.asList("Sales"), system.keyList("jdbc.databases"));
		assertEquals(Arrays.asList("url1", "url2"), system.keyList("jdbc.urls"));
		press(w, "getBtnCleanIni");
		assertEquals(Arrays.asList("url1"), system.keyList("jdbc.urls"));
		assertEquals(Arrays.asList("driver1"), system.keyList("jdbc.drivers"));
		Support.onEdt(() -> w.dispose());
	}

	/** Stores the entries A and B and shows the editor, A loaded. */
	private static SEditConnectionsWindow showEntriesAAndB() throws Exception {
		// Writes both entries directly in the stored format before the editor opens, so it lists A
		// and B.
		system.put("A", "driver1:url1:a", "jdbc.databases");
		system.put("B", "driver1:url1:b", "jdbc.databases");
		system.put("driver1", "com.mysql.jdbc.Driver", "jdbc.drivers");
		system.put("url1", Support.URL, "jdbc.urls");
		SEditConnectionsWindow w = Support.onEdt(() -> new SEditConnectionsWindow(null));
		Support.onEdt(() -> w.setVisible(true));
		return w;
	}

	@Test
	public void j17_unsavedEditsAreAskedForBeforeTheyAreLost() throws Exception {
		SEditConnectionsWindow w = showEntriesAAndB();
		JList list = Support.call(w, "getLstAvailable");
		JTextField database = Support.call(w, "getEfDatabase");
		assertEquals("a", Support.onEdt(() -> database.getText()));
		Support.onEdt(() -> { database.setText("changed"); w.setChanged(true); });
		// The selection goes through invokeLater because the modal question would otherwise block
		// the onEdt call until answered.
		SwingUtilities.invokeLater(() -> list.setSelectedValue("B", false));
		Support.waitFor("the question", () -> question() != null, 10000);
		// Answering No discards the edits: B loads, A stays as stored, and the form is no longer
		// marked changed.
		Support.onEdt(() -> Support.button(question(), "No").doClick());
		Support.waitFor("B loaded", () -> "b".equals(database.getText()), 5000);
		assertEquals("driver1:url1:a", system.get("A", "jdbc.databases"));
		assertFalse(w.isChanged());
		Support.onEdt(() -> w.dispose());
	}

	@Test
	public void j17_closedOrFailedQuestionsAndAnIncompleteOkKeepTheEdits() throws Exception {
		SEditConnectionsWindow w = showEntriesAAndB();
		JList list = Support.call(w, "getLstAvailable");
		JTextField name = Support.call(w, "getEfName");
		JTextField database = Support.call(w, "getEfDatabase");
		Support.onEdt(() -> { database.setText("changed"); w.setChanged(true); });
		// Closing the question by its window control keeps A selected with the edits.
		answer(list, database, null);
		// A listener that aborts every key change makes the save after Yes fail, and the edits are
		// kept then too, with A's stored value unchanged.
		SPreferencesListener refuse = e -> { if (e.getAction() == SPreferencesEvent.KEY_CHANGE) e.setAbort(true); };
		((SAbstractPreferences)system).addListener(refuse);
		answer(list, database, "Yes");
		((SAbstractPreferences)system).removeListener(refuse);
		assertEquals("driver1:url1:a", system.get("A", "jdbc.databases"));

		// With the name emptied, OK leaves the dialog open and the stored keys remain A and B.
		Support.onEdt(() -> { name.setText(""); w.setChanged(true); });
		press(w, "getBtnOk");
		assertTrue("an incomplete entry keeps the dialog open", w.isDisplayable());
		assertEquals(Arrays.asList("A", "B"), system.keyList("jdbc.databases"));
		Support.onEdt(() -> w.dispose());
	}

	/** Clicks B with A's edits unsaved, answers the question (null: its window control), and sees A and the edits kept. */
	private static void answer(JList list, JTextField database, String button) throws Exception {
		SwingUtilities.invokeLater(() -> list.setSelectedValue("B", false));
		Support.waitFor("the question", () -> question() != null, 10000);
		JDialog q = question();
		Support.onEdt(() -> {
			// A null button sends the WINDOW_CLOSING event the window control would send.
			if (button == null) q.dispatchEvent(new WindowEvent(q, WindowEvent.WINDOW_CLOSING));
			else Support.button(q, button).doClick();
		});
		Support.waitFor("A and its edits kept", () -> question() == null && "A".equals(list.getSelectedValue()), 5000);
		// The pause lets a delayed load of B show up before the text is checked.
		Thread.sleep(300);
		assertEquals("changed", Support.onEdt(() -> database.getText()));
	}

	/**
	 * Finds the showing dialog whose content pane begins with an option pane, which is how a
	 * JOptionPane dialog is laid out; null when no question is open.
	 */
	private static JDialog question() {
		for (Window d : Window.getWindows())
			if (d instanceof JDialog && d.isShowing() && ((JDialog)d).getContentPane().getComponent(0) instanceof JOptionPane) return (JDialog)d;
		return null;
	}
}
