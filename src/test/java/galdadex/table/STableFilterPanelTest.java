/*
 * Checks the filter row of a table holding four rows of name, code, flag and date, written cell by
 * cell into the model. The filter panel is found among the top control's children, and typed lower
 * and upper bounds per column must leave just the expected rows visible. The helper sets both
 * bounds and polls until the first-column values of the visible rows, joined by commas, match the
 * expected names, since a filter need not apply at once.
 */
package galdadex.table;

import static org.junit.Assert.*;

import java.awt.Component;
import java.sql.Date;
import java.text.DateFormat;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

import support.Support;

/** J12: table filters. */
public class STableFilterPanelTest {
	SScrollPaneTable table;
	STableFilterPanel panel;

	@Before
	public void show() throws Exception {
		Object[][] rows = {
			{"Berlin", "DE", Boolean.TRUE, Date.valueOf("1970-01-01")},
			{"Bonn", "", Boolean.FALSE, Date.valueOf("1999-05-01")},
			{"Chemnitz", "DE", Boolean.TRUE, Date.valueOf("1960-06-01")},
			{"Dresden", "DE", Boolean.FALSE, Date.valueOf("1985-03-31")},
		};
		Support.onEdt(() -> {
			table = new SScrollPaneTable();
			// filled as a refresh fills it: sorting off while the columns grow
			table.setSortingEnabled(false);
			// Each cell is written through setValueAt, so the model grows to four rows and four
			// columns as it goes.
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < 4; c++) table.getModel().setValueAt(rows[r][c], r, c);
			table.setSortingEnabled(true);
			table.addFilterControl();
			// The panel is found by type, because addFilterControl places it among the top
			// control's components.
			for (Component k : table.getTopControl().getComponents())
				if (k instanceof STableFilterPanel) panel = (STableFilterPanel)k;
			JFrame f = new JFrame("J12");
			f.add(table.getTopControl());
			f.setSize(600, 300);
			f.setVisible(true);
		});
	}

	/** Types the bounds into the filter row and waits until just the named rows show. */
	private void filter(int column, String from, String to, String... names) throws Exception {
		Support.onEdt(() -> {
			panel.setFilterForColumn(column, true, from);
			panel.setFilterForColumn(column, false, to);
		});
		String expected = String.join(",", names);
		Support.waitFor("rows " + expected, () -> {
			StringBuilder b = new StringBuilder();
			for (int r = 0; r < table.getRowCount(); r++) b.append(r > 0 ? "," : "").append(table.getValueAt(r, 0));
			return b.toString().equals(expected);
		}, 5000);
	}

	@Test
	public void j12_typedBoundsHideRows() throws Exception {
		// A bound with wildcards acts as a pattern, not a range end: B* keeps the two names
		// starting with B, and ?resden as upper bound keeps only Dresden.
		filter(0, "B*", "", "Berlin", "Bonn");
		assertEquals("B*", table.getColumnFilter(0, true));
		filter(0, "", "?resden", "Dresden");
		// Plain bounds act as an inclusive range: Bonn to Dresden keeps Bonn, Chemnitz and
		// Dresden, and empty bounds show all rows again.
		filter(0, "Bonn", "Dresden", "Bonn", "Chemnitz", "Dresden");
		filter(0, "", "", "Berlin", "Bonn", "Chemnitz", "Dresden");

		DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT);
		// Date bounds are typed in the short date format of the default locale, and both ends are
		// included.
		filter(3, f.format(Date.valueOf("1970-01-01")), f.format(Date.valueOf("1985-03-31")), "Berlin", "Dresden");
		filter(3, "", "", "Berlin", "Bonn", "Chemnitz", "Dresden");

		// On the boolean column the lower bound ja keeps the TRUE rows, and no as both bounds
		// keeps the FALSE rows.
		filter(2, "ja", "", "Berlin", "Chemnitz");
		filter(2, "no", "no", "Bonn", "Dresden");
	}

	@Test
	public void j12_aColumnRemovedAfterAMoveKeepsTheOtherColumnsFilters() throws Exception {
		DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT);
		filter(3, f.format(Date.valueOf("1970-01-01")), f.format(Date.valueOf("1985-03-31")), "Berlin", "Dresden");
		Support.onEdt(() -> {
			// After the name column is moved to the end and removed, the date filter is still
			// found under model index 3, and clearing it shows all four rows again.
			table.moveColumn(0, 3);
			table.removeColumn(table.getColumnModel().getColumn(3));
			assertEquals(f.format(Date.valueOf("1970-01-01")), panel.getFilterForColumn(3, true));
			panel.setFilterForColumn(3, true, "");
			panel.setFilterForColumn(3, false, "");
		});
		Support.waitFor("the cleared filter applied without the removed column", () -> table.getRowCount() == 4, 5000);
	}

	@Test
	public void j12_anEmptyCellFailsAFilter() throws Exception {
		// The empty code of Bonn fails even the bound *, and with the flag filter added only
		// Dresden remains, so the filters of several columns must all match.
		filter(1, "*", "", "Berlin", "Chemnitz", "Dresden");
		filter(2, "no", "", "Dresden");
	}
}
