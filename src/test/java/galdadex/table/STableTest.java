/*
 * Checks the table model and its cells. The setup writes values out of order between two refresh
 * events that switch sorting off and on, then adds row headers. The tests cover column classes
 * taken from the values, display formats in renderers, and typed editing through formatted fields.
 * They also cover renderers and editors that follow a moved column, row headers, column hiding
 * with its listener, and sorting switched off and on by refresh events.
 */
package galdadex.table;

import static org.junit.Assert.*;

import java.awt.Component;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;

import org.junit.Before;
import org.junit.Test;

import galdadex.SFormattedTextField;
import support.Support;
import tordetro.SRefreshEvent;

/** J15: table model and cells. */
public class STableTest {
	SScrollPaneTable table;
	final Timestamp when = Timestamp.valueOf("2024-03-05 14:30:15");

	@Before
	public void show() throws Exception {
		Support.onEdt(() -> {
			table = new SScrollPaneTable();
			table.fireRefreshEvent(new SRefreshEvent(table, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, false));
			// Row 2 is written first, so the model extends to three rows at once; rows 1 and 0 are
			// filled afterwards.
			table.getModel().setValueAt(Integer.valueOf(7), 2, 0);
			table.getModel().setValueAt(when, 2, 1);
			table.getModel().setValueAt("text", 2, 2);
			table.getModel().setValueAt(Integer.valueOf(9), 1, 0);
			table.getModel().setValueAt(Integer.valueOf(8), 0, 0);
			table.fireRefreshEvent(new SRefreshEvent(table, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, true));
			table.addRowHeaders(true);
			JFrame f = new JFrame("J15");
			f.add(table.getTopControl());
			f.setSize(500, 300);
			f.setVisible(true);
		});
	}

	/**
	 * Renders a cell through the table's own renderer for that cell on the event thread and
	 * returns the label's text.
	 */
	private String rendered(int row, int column) throws Exception {
		return Support.onEdt(() -> ((JLabel)table.getCellRenderer(row, column)
				.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column)).getText());
	}

	@Test
	public void j15_modelGrowsKeepsClassesAndCellsRenderWithDisplayFormats() throws Exception {
		assertEquals(3, table.getModel().getRowCount());
		assertEquals(3, table.getModel().getColumnCount());
		assertEquals(Integer.class, table.getModel().getColumnClass(0));
		assertEquals(Timestamp.class, table.getModel().getColumnClass(1));
		// Without a display format a Timestamp renders in the short date and medium time format of
		// the default locale; the format yyyy then shows only the year.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(when), rendered(2, 1));
		table.setColumnDisplayFormat(1, "yyyy");
		assertEquals("2024", rendered(2, 1));
		assertEquals("text", rendered(2, 2));

		// Writing at row 4, column 2 of an empty hash model makes it 5 rows by 3 columns, and
		// unwritten cells read as a dash.
		SHashTableModel hash = new SHashTableModel();
		hash.setValueAt("x", 4, 2);
		assertEquals(5, hash.getRowCount());
		assertEquals(3, hash.getColumnCount());
		assertEquals("-", hash.getValueAt(0, 0));
		assertEquals("x", hash.getValueAt(4, 2));
		// With sorting left on, writing at row 1 still leaves a sorter that sees both rows.
		SScrollPaneTable sorted = Support.onEdt(() -> new SScrollPaneTable());
		Support.onEdt(() -> sorted.getModel().setValueAt(3, 1, 1));
		assertEquals("a table sorting as it grows", 2, (int)Support.onEdt(() -> sorted.getRowCount()));

		// the data of a new column or row is optional
		hash.addColumn("optional data", null);
		hash.addRow((Object[])null);
	}

	@Test
	public void j15_givenDataAndFixedModelsKeepTheirRowsAndColumns() throws Exception {
		STable given = Support.onEdt(() -> new STable(new Object[][] {{1, "a"}}, new Object[] {"N", "S"}));
		assertEquals(1, given.getRowCount());
		assertEquals("a", given.getValueAt(0, 1));
		// The column class follows the Integer written into it, and setting a null filter leaves
		// no filter on the column.
		SDefaultTableModel fixed = new SDefaultTableModel(0L, 2, 3);
		fixed.setValueAt(5, 0, 1);
		assertEquals(Integer.class, fixed.getColumnClass(1));
		fixed.setColumnFilter(1, null, true);
		assertFalse(fixed.hasColumnFilter(1));
		assertSame(fixed, Support.onEdt(() -> new STable(fixed)).getModel());
	}

	@Test
	public void j15_anEditGoesThroughTheTypedEditorAndKeepsTheType() throws Exception {
		Support.onEdt(() -> {
			// The editor of an Integer column is a formatted field holding the cell's value; the
			// typed 42 comes back as Integer, and the column class stays Integer.
			assertTrue(table.editCellAt(0, 0));
			SFormattedTextField f = (SFormattedTextField)table.getEditorComponent();
			assertEquals(Integer.valueOf(8), f.getValue());
			f.setText("42");
			assertTrue(table.getCellEditor().stopCellEditing());
			assertEquals(Integer.valueOf(42), table.getModel().getValueAt(0, 0));
			assertEquals(Integer.class, table.getModel().getColumnClass(0));

			// Text that doesn't parse as a date makes stopCellEditing return false, and cancelling
			// leaves the old timestamp in the model.
			assertTrue(table.editCellAt(2, 1));
			SFormattedTextField d = (SFormattedTextField)table.getEditorComponent();
			d.setText("no date");
			assertFalse("text the formatter can't parse keeps the editor open", table.getCellEditor().stopCellEditing());
			assertTrue(table.isEditing());
			table.getCellEditor().cancelCellEditing();
			assertEquals(when, table.getModel().getValueAt(2, 1));
		});
	}

	@Test
	public void j15_aMovedColumnKeepsItsRendererAndEditor() throws Exception {
		Support.onEdt(() -> {
			table.fireRefreshEvent(new SRefreshEvent(table, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, false));
			// The Boolean written at column 3 adds a fourth column, between two refresh events
			// that switch sorting off and on.
			table.getModel().setValueAt(Boolean.TRUE, 0, 3);
			table.fireRefreshEvent(new SRefreshEvent(table, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, true));
			// After the Boolean column moves to the front, view column 0 gets the Boolean renderer
			// and editor while view column 1 still edits and renders the Integer 8, so lookups
			// follow the model column.
			table.moveColumn(3, 0);
			assertSame(table.getDefaultRenderer(Boolean.class), table.getCellRenderer(0, 0));
			assertSame(table.getDefaultEditor(Boolean.class), table.getCellEditor(0, 0));
			assertTrue(table.editCellAt(0, 1));
			assertEquals(Integer.valueOf(8), ((SFormattedTextField)table.getEditorComponent()).getValue());
			table.getCellEditor().cancelCellEditing();
		});
		assertEquals("8", rendered(0, 1));
	}

	@Test
	public void j15_rowHeadersVisibilityAndSortingByRefreshEvents() throws Exception {
		Support.onEdt(() -> {
			// Row header entries are the row numbers as text, starting at 0, drawn in the table
			// header's font.
			assertEquals("2", table.getRowHeader().getModel().getElementAt(2));
			Component c = table.getRowHeader().getCellRenderer().getListCellRendererComponent(table.getRowHeader(), "2", 2, false, false);
			assertEquals("2", ((JLabel)c).getText());
			assertEquals(table.getTableHeader().getFont(), c.getFont());

			List<Boolean> seen = new ArrayList<>();
			table.addColumnVisibilityListener((t, col, visible) -> seen.add(visible));
			TableColumn col = table.getColumnModel().getColumn(2);
			// Hiding a column sets its width to 0, and the listener sees false and then true.
			table.setColumnVisible(col, false);
			assertFalse(table.isColumnVisible(col));
			assertEquals(0, col.getWidth());
			table.setColumnVisible(col, true);
			assertTrue(table.isColumnVisible(col));
			assertEquals(Arrays.asList(false, true), seen);
			// After all three columns are hidden and shown again, no hidden-column data may be
			// left behind.
			for (int i = 0; i < 3; i++) table.setColumnVisible(table.getColumnModel().getColumn(i), false);
			for (int i = 0; i < 3; i++) table.setColumnVisible(table.getColumnModel().getColumn(i), true);
			assertTrue("a shown column keeps no hidden-column data", table.iColumnDataStorage.iColumnData.isEmpty());

			// Model column 0 holds 8, 9, 7, so ascending sort puts 7 first; with sorting off,
			// model order returns with 8 first, and switching it on restores the sort key.
			table.getRowSorter().setSortKeys(Arrays.asList(new SortKey(0, SortOrder.ASCENDING)));
			assertEquals(7, table.getValueAt(0, 0));
			table.dispatchRefreshEvent(new SRefreshEvent(table, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, false));
			assertFalse(table.isSortingEnabled());
			assertEquals(8, table.getValueAt(0, 0));
			table.dispatchRefreshEvent(new SRefreshEvent(table, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, true));
			assertTrue(table.isSortingEnabled());
			assertEquals(7, table.getValueAt(0, 0));
			// Removing model row 1, the 9, leaves 7 and 8 sorted, with 8 second.
			table.getModel().removeRow(1);
			assertEquals("the sorter loses one row", 2, table.getRowCount());
			assertEquals(8, table.getValueAt(1, 0));
		});
	}
}
