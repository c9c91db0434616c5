/*
 * Checks that a table view saves its window bounds, column order, widths, hidden columns, sort key
 * and filters when closed, and that a second view with the same name restores them. The user
 * preferences folder from APPDATA is deleted first so no earlier state can interfere, and the
 * table is filled from a fresh connection.
 */
package galdadex.table;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import support.Support;

/** J14: saved window and table state. */
public class SWindowStateTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		Support.delete(new java.io.File(System.getenv("APPDATA")));
		con = Support.freshConnection("j14");
		con.executeSql("CREATE TABLE CITIES (ID INT, NAME VARCHAR(20), CITY VARCHAR(20))");
		con.executeSql("INSERT INTO CITIES VALUES (1,'a','Berlin'),(2,'b','Bonn'),(3,'c','Berlin')");
	}

	private static SDSSimpleTableView open() throws Exception {
		SDSSimpleTableView view = Support.onEdt(() -> {
			SDSSimpleTableView v = new SDSSimpleTableView();
			// Both views use the name Cities, which ties the second view to the state the first
			// one saved.
			v.setName("Cities");
			v.getTable().setSQL("FROM CITIES");
			v.getTable().addFilterControl();
			v.setVisible(true);
			return v;
		});
		Support.waitFor("rows", () -> view.getTable().getModel().getRowCount() == 3, 15000);
		return view;
	}

	@Test
	public void j14_boundsColumnsSortAndFiltersAreWrittenOnCloseAndRestored() throws Exception {
		SDSSimpleTableView first = open();
		SDSTable t = first.getTable();
		Support.onEdt(() -> {
			first.setBounds(40, 50, 500, 300);
			// Moving model column 2 to the front makes view columns 1 and 2 the model columns 0
			// and 1, so the width goes to the ID column and the NAME column is hidden.
			t.moveColumn(2, 0);
			t.getColumnModel().getColumn(1).setPreferredWidth(120);
			t.setColumnVisible(t.getColumnModel().getColumn(2), false);
			t.getRowSorter().setSortKeys(Arrays.asList(new SortKey(0, SortOrder.DESCENDING)));
			// The filter is set through view column 0, which after the move is model column 2,
			// where it is stored.
			t.setColumnFilters(0, "Berlin", "Berlin");
		});
		STableFilterPanel panel = (STableFilterPanel)t.getTopControl().getComponent(1);
		Support.waitFor("both filter fields", () -> "Berlin".equals(panel.getFilterForColumn(2, false)), 5000);
		Support.waitFor("the filtered rows", () -> t.getRowCount() == 2, 5000);
		Thread.sleep(700);
		assertEquals("Berlin", t.getModel().getColumnFilter(2, false));
		Support.onEdt(() -> first.getBtnClose().doClick());

		SDSSimpleTableView second = open();
		SDSTable u = second.getTable();
		assertEquals(new Rectangle(40, 50, 500, 300), Support.onEdt(() -> second.getBounds()));
		// The restored view shows model column 2 first again, with the width, hidden column and
		// both filter bounds of the first view.
		assertEquals(2, u.convertColumnIndexToModel(0));
		assertEquals(120, u.getColumnModel().getColumn(1).getWidth());
		assertFalse(u.isColumnVisible(u.getColumnModel().getColumn(2)));
		assertEquals("Berlin", u.getModel().getColumnFilter(2, true));
		assertEquals("Berlin", u.getModel().getColumnFilter(2, false));
		// The row sorter may be missing at first, so the test polls until it exists and holds a
		// key.
		Support.waitFor("the sort key", () -> u.getRowSorter() != null && !u.getRowSorter().getSortKeys().isEmpty(), 5000);
		assertEquals(new SortKey(0, SortOrder.DESCENDING), u.getRowSorter().getSortKeys().get(0));
		Support.waitFor("the filtered rows", () -> u.getRowCount() == 2, 5000);
		Support.onEdt(() -> second.dispose());
	}
}
