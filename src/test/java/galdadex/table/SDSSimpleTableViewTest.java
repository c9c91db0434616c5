/*
 * Runs a database table view against a fresh connection holding a three-row table. It checks the
 * column header taken from the SQL alias, the column class from the database type, and the order
 * of refresh event modes. It also checks a refresh by button, a refresh without any click after a
 * later insert, and that Close disposes the window.
 */
package galdadex.table;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import support.Support;

/** J11: database table view. */
public class SDSSimpleTableViewTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		con = Support.freshConnection("j11");
		con.executeSql("CREATE TABLE CITIES (ID INT, NAME VARCHAR(20))");
		con.executeSql("INSERT INTO CITIES VALUES (1,'Berlin'),(2,'Bonn'),(3,'Essen')");
	}

	@Test
	public void j11_rowsShowRefreshByButtonAndByThemselvesAndCloseEnds() throws Exception {
		// The listener adds to this list while the test thread polls it, so it is a thread-safe
		// list.
		List<Integer> modes = new CopyOnWriteArrayList<>();
		SDSSimpleTableView view = Support.onEdt(() -> {
			SDSSimpleTableView v = new SDSSimpleTableView();
			v.getTable().setSQL("SELECT ID, NAME AS CITY", "FROM CITIES", "", "ORDER BY ID");
			v.getTable().addRefreshListener(e -> modes.add(e.getMode()));
			v.setVisible(true);
			return v;
		});
		SDSTable t = view.getTable();
		assertEquals("CITY", Support.onEdt(() -> t.getColumnModel().getColumn(1).getHeaderValue()));
		assertEquals(Integer.class, t.getModel().getColumnClass(0));
		Support.waitFor("three rows", () -> t.getRowCount() == 3, 15000);
		assertEquals("Bonn", Support.onEdt(() -> t.getValueAt(1, 1)));
		// The first mode is 0, a 1 marks the end of the refresh, and a 2 has to appear as progress
		// while loading.
		Support.waitFor("the end of the refresh", () -> modes.contains(1), 5000);
		assertEquals(0, (int)modes.get(0));
		assertTrue("progress while loading", modes.contains(2));
		assertTrue(Support.onEdt(() -> view.getBtnRefresh().isEnabled()));

		con.executeSql("INSERT INTO CITIES VALUES (4,'Koeln')");
		Support.onEdt(() -> view.getBtnRefresh().doClick());
		Support.waitFor("four rows after Refresh", () -> t.getRowCount() == 4, 10000);

		con.executeSql("INSERT INTO CITIES VALUES (5,'Mainz')");
		// No button is pressed here, so the view must pick up the new row by itself; the long
		// timeout leaves room for that.
		Support.waitFor("five rows without a click", () -> t.getRowCount() == 5, 30000);
		assertEquals("Mainz", Support.onEdt(() -> t.getValueAt(4, 1)));

		Support.onEdt(() -> view.getBtnClose().doClick());
		assertFalse(view.isDisplayable());
	}
}
