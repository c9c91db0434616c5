/*
 * Drives the column settings dialog against a live table view over a three-column table T (A, B,
 * C) with three rows. The test opens the dialog from the view's Columns button and uses its list
 * and button getters by name to hide, show and reorder columns and to add, flip, move and remove
 * sort keys. It then checks that Restore clears the keys, that Cancel undoes an unapplied change,
 * and that OK stays disabled until something changes. Last, it reopens the dialog after changing
 * the table directly, to show that the dialog reads the current order and keys. The fields t and d
 * hold the table and the open dialog for the helper methods.
 */
package galdadex.windows;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;

import org.junit.BeforeClass;
import org.junit.Test;

import galdadex.table.SDSSimpleTableView;
import galdadex.table.SDSTable;
import sql.SConnection;
import support.Support;

/** J13: column settings dialog. */
public class STableColumnDialogTest {
	static SConnection con;
	/**
	 * Set inside the test; press, select, keys and order all read t or d, so they only work after
	 * these are assigned.
	 */
	SDSTable t;
	STableColumnDialog d;

	@BeforeClass
	public static void connect() throws Exception {
		con = Support.freshConnection("j13");
		con.executeSql("CREATE TABLE T (A INT, B VARCHAR(5), C VARCHAR(5))");
		con.executeSql("INSERT INTO T VALUES (1,'x','q'),(3,'y','p'),(2,'z','r')");
	}

	/**
	 * Clicks the button that the named getter returns, on the event thread.
	 */
	private void press(String button) throws Exception {
		Support.onEdt(() -> { try { ((AbstractButton)Support.call(d, button)).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	/**
	 * Selects a value in the named list; false means the list is not scrolled to it.
	 */
	private void select(String list, Object value) throws Exception {
		Support.onEdt(() -> { try { ((JList)Support.call(d, list)).setSelectedValue(value, false); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	private List<? extends SortKey> keys() {
		return t.getRowSorter(true).getSortKeys();
	}

	/**
	 * Joins the header values of the first three view columns, e.g. "ABC", or "ACB" after C is
	 * moved up once.
	 */
	private String order() throws Exception {
		return Support.onEdt(() -> {
			String o = "";
			for (int i = 0; i < 3; i++) o += t.getColumnModel().getColumn(i).getHeaderValue();
			return o;
		});
	}

	@Test
	public void j13_columnsAndSortKeysActOnTheTable() throws Exception {
		SDSSimpleTableView view = Support.onEdt(() -> {
			SDSSimpleTableView v = new SDSSimpleTableView();
			v.getTable().setSQL("FROM T");
			v.setVisible(true);
			return v;
		});
		t = view.getTable();
		// The rows arrive some time after setSQL, so the test waits up to 15 s for all three.
		Support.waitFor("rows", () -> t.getRowCount() == 3, 15000);
		Support.onEdt(() -> view.getBtnColumns().doClick());
		d = Support.showing(STableColumnDialog.class);
		assertNotNull("the Columns dialog opens", d);

		select("getLstCOCurrent", "B");
		press("getBtnCORemove");
		// Removing B hides it by zero width while it stays at view index 1.
		assertFalse(t.isColumnVisible(t.getColumnModel().getColumn(1)));
		assertEquals(0, t.getColumnModel().getColumn(1).getWidth());
		select("getLstCOAvailable", "B");
		press("getBtnCOAdd");
		assertTrue(t.isColumnVisible(t.getColumnModel().getColumn(1)));
		select("getLstCOCurrent", "C");
		press("getBtnCOUp");
		// Moving C up one place gives "ACB", and moving it down again gives "ABC".
		assertEquals("ACB", order());
		press("getBtnCODown");
		assertEquals("ABC", order());
		press("getBtnApply");

		select("getLstSOAvailable", "A");
		press("getBtnSOAdd");
		// Adding A gives a single ascending key on model column 0.
		assertEquals(Arrays.asList(new SortKey(0, SortOrder.ASCENDING)), keys());
		select("getLstSOCurrent", "A = ASCENDING");
		press("getBtnSODesc");
		assertEquals(SortOrder.DESCENDING, keys().get(0).getSortOrder());
		// Descending on A orders the values 1, 3, 2 as 3, 2, 1, so row 0 must hold 3; sorting may
		// lag, hence the wait.
		Support.waitFor("sorted descending", () -> Integer.valueOf(3).equals(t.getValueAt(0, 0)), 5000);
		select("getLstSOAvailable", "C");
		press("getBtnSOAdd");
		select("getLstSOCurrent", "C = ASCENDING");
		press("getBtnSOUp");
		// C, added after A, moves to the front after Up, so the first key is model column 2; Down
		// restores A.
		assertEquals(2, keys().get(0).getColumn());
		press("getBtnSODown");
		assertEquals(0, keys().get(0).getColumn());
		select("getLstSOCurrent", "A = DESCENDING");
		press("getBtnSOAsc");
		assertEquals(SortOrder.ASCENDING, keys().get(0).getSortOrder());
		// Remove drops the selected A key and leaves only C's.
		press("getBtnSORemove");
		assertEquals(1, keys().size());

		press("getBtnRestore");
		assertTrue(keys().isEmpty());
		select("getLstCOCurrent", "A");
		press("getBtnCORemove");
		// Cancel undoes the unapplied removal of A, so column 0 is visible again and the dialog is
		// disposed.
		press("getBtnCancel");
		assertTrue(t.isColumnVisible(t.getColumnModel().getColumn(0)));
		assertFalse(d.isDisplayable());

		Support.onEdt(() -> view.getBtnColumns().doClick());
		d = Support.showing(STableColumnDialog.class);
		// A freshly opened dialog keeps OK disabled until a change is made.
		assertFalse("OK waits for a change", ((AbstractButton)Support.call(d, "getBtnOk")).isEnabled());
		select("getLstCOCurrent", "C");
		press("getBtnCORemove");
		press("getBtnOk");
		assertFalse(d.isDisplayable());
		assertFalse("OK keeps the change", t.isColumnVisible(t.getColumnModel().getColumn(2)));

		Support.onEdt(() -> {
			// Moving view column 0 to 2 puts A last, giving "BCA"; the descending key on A is set
			// straight on the table, and the reopened dialog must list both.
			t.moveColumn(0, 2);
			t.getRowSorter(true).setSortKeys(Arrays.asList(new SortKey(0, SortOrder.DESCENDING)));
			view.getBtnColumns().doClick();
		});
		d = Support.showing(STableColumnDialog.class);
		assertEquals("BCA", order());
		assertEquals("A = DESCENDING", ((JList)Support.call(d, "getLstSOCurrent")).getModel().getElementAt(0));
		select("getLstSOAvailable", "B");
		press("getBtnSOAdd");
		// B is model column 1 and is added after the existing A key, as an ascending key at index
		// 1.
		assertEquals(new SortKey(1, SortOrder.ASCENDING), keys().get(1));
		STableColumnDialog detached = d;
		// The last dialog is detached from the table on the event thread.
		Support.onEdt(() -> detached.setTable(null));
	}
}
