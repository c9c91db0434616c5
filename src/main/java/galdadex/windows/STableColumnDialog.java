/*
 * A Swing dialog that edits an STable's column visibility and column order on one tab, and its row
 * sorter's sort keys on another. The add, remove, move and order handlers change the table itself,
 * through setColumnVisible, moveColumn or setSortKeys, and never edit the list models. The four
 * lists are rebuilt from the table by the listener callbacks that setTable registers. setTable
 * also takes a snapshot of the sort keys and visible header texts: Apply replaces that snapshot,
 * while Cancel and Restore write it back. A shared settings-changed flag enables OK, Apply and
 * Restore, and list entries name columns by their header text.
 */
package galdadex.windows;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import galdadex.SDialog;
import galdadex.table.SColumnVisibilityListener;
import galdadex.table.STable;

public class STableColumnDialog extends SDialog implements TableColumnModelListener, RowSorterListener, SColumnVisibilityListener {
	private static final long serialVersionUID = 1L;
	private JScrollPane scrlContent = null;
	private JPanel pnlContent = null;
	private JPanel pnlButtonArea = null;
	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JButton btnApply = null;
	private JTabbedPane tpContent = null;
	private JPanel pnlClientAreaColumns = null;
	private JPanel pnlCOAvailableColumns = null;
	private JList lstCOAvailable = null;
	private JPanel pnlCOARButtons = null;
	private JButton btnCOAdd = null;
	private JButton btnCORemove = null;
	private JPanel pnlCOCurrent = null;
	private JList lstCOCurrent = null;
	private JPanel pnlCOORButtons = null;
	private JButton btnCOUp = null;
	private JButton btnCODown = null;
	private JPanel pnlClientAreaSortOrder = null;
	private JPanel pnlSOAvailableColumns = null;
	private JList lstSOAvailable = null;
	private JPanel pnlSOARButtons = null;
	private JButton btnSOAdd = null;
	private JButton btnSORemove = null;
	private JPanel pnlSOCurrent = null;
	private JList lstSOCurrent = null;
	private JPanel pnlSOORButtons = null;
	private JButton btnSOAsc = null;
	private JButton btnSODesc = null;
	private JButton btnSOUp = null;
	private JButton btnSODown = null;
	/**
	 * The table being edited. While it is null the lists are cleared and the snapshot is empty.
	 */
	private STable iTable=null;
	private JScrollPane spneCOAvailable=null;
	private JScrollPane spneCOCurrent=null;
	private JScrollPane spneSOAvailable=null;
	private JScrollPane spneSOCurrent=null;
	
	/**
	 * Sort keys copied by saveInitialValues and handed back to the row sorter by
	 * restoreInitialValues.
	 */
	private List<SortKey> iSavedSort=null;
	/**
	 * Header texts of the visible columns, in column-model order, as they were at the last
	 * snapshot.
	 */
	private List<String> iSavedVisibleColumns=new ArrayList<String>();
	private JButton btnRestore = null;
	
	/**
	 * Takes the snapshot that Cancel and Restore return to and clears the changed flag. It runs
	 * from setTable and from Apply.
	 */
	public void saveInitialValues(STable table) {
		setSettingsChanged(false);
		// The sort keys come from the iTable field through getClonedSortkeyList, not from the
		// table parameter.
		iSavedSort=getClonedSortkeyList();
		iSavedVisibleColumns.clear();
		// A null table leaves the saved visible-column list empty.
		if (table==null) return;
		TableColumnModel cm=table.getColumnModel();
		for (int i=0; i<cm.getColumnCount();i++) {
			TableColumn c=cm.getColumn(i);
			String txt=c.getHeaderValue().toString();
			if (table.isColumnVisible(c)) iSavedVisibleColumns.add(txt);
		}
	}
	
	/**
	 * Puts back the snapshot: first the sort keys, then the column order, then each column's
	 * visibility. The changed flag is cleared first.
	 */
	public void restoreInitialValues(STable table) {
		setSettingsChanged(false);
		getTable().getRowSorter(true).setSortKeys(iSavedSort);
		if (table==null) return;
		TableColumnModel cm=table.getColumnModel();
		// For each saved position c, if column c has a different header, the saved column is
		// searched for further right and moved to c. Example: saved [A, C] with current order [B,
		// A, C]. At c=0, B is not A, so A moves from 1 to 0, giving [A, B, C]. At c=1, B is not C,
		// so C moves from 2 to 1, giving [A, C, B].
		for (int c=0; c<iSavedVisibleColumns.size();c++) {
			String txt=iSavedVisibleColumns.get(c);
			TableColumn tc=cm.getColumn(c);
			if (!tc.getHeaderValue().equals(txt)) {
				// The search starts at c+1 because positions before c already hold their saved
				// columns. A saved text that is not found leaves the order as it is.
				for (int i=c+1;i<cm.getColumnCount();i++) {
					if (cm.getColumn(i).getHeaderValue().equals(txt)) {
						table.moveColumn(i, c);
						break;
					}
				}
			}
		}
		// A second pass sets visibility by membership in the saved list, so in the example above A
		// and C end up visible and B hidden.
		for (int i=0; i<cm.getColumnCount(); i++) {
			TableColumn tc=cm.getColumn(i);
			String txt=tc.getHeaderValue().toString();
			table.setColumnVisible(tc, iSavedVisibleColumns.contains(txt));
		}
	}
	
	/**
	 * Splits the table's columns between the two Columns-tab lists by visibility, keeping
	 * column-model order in each. Both lists are emptied first, and stay empty for a null table.
	 */
	private static void fillCOLists(STable table, JList alst, JList clst) {
		DefaultListModel alm=(DefaultListModel)alst.getModel();
		DefaultListModel clm=(DefaultListModel)clst.getModel();	
		alm.removeAllElements();
		clm.removeAllElements();
		if (table==null) return;
		TableColumnModel cm=table.getColumnModel();
		for (int i=0; i<cm.getColumnCount();i++) {
			TableColumn c=cm.getColumn(i);
			String txt=c.getHeaderValue().toString();
			if (table.isColumnVisible(c)) clm.addElement(txt);
			else alm.addElement(txt);
		}
	}
	
	/**
	 * Fills the Sort Order tab. The current list gets one "Header = ORDER" entry per sort key, in
	 * key priority order. The available list gets every column that has no key.
	 */
	@SuppressWarnings("unchecked")
	private static void fillSOLists(STable table, JList alst, JList clst) {
		DefaultListModel alm=(DefaultListModel)alst.getModel();
		DefaultListModel clm=(DefaultListModel)clst.getModel();	
		alm.removeAllElements();
		clm.removeAllElements();
		if (table==null) return;
		TableColumnModel cm=table.getColumnModel();
		// get sort keys
		Iterator<SortKey> it=(Iterator<SortKey>)table.getRowSorter(true).getSortKeys().listIterator();
		// Header texts of the columns that have a key, used below to leave them out of the
		// available list.
		List<String> sortKeys=new Vector<String>();
		while (it.hasNext()) {
			SortKey ky=it.next();
			try {
				// Sort keys hold model indexes, so each one is converted to a view index before
				// the column is looked up in the column model.
				TableColumn c=cm.getColumn(table.convertColumnIndexToView(ky.getColumn()));
				// The " = " suffix format written here is parsed back by getCurrentSOTxt and
				// checkButtonsSO.
				clm.addElement(c.getHeaderValue().toString()+" = "+ky.getSortOrder().toString());
				sortKeys.add(c.getHeaderValue().toString());
			} catch(ArrayIndexOutOfBoundsException e) {
				// sort keys without a matching column are skipped
			}
		}
		// available are columns that are not in the current sort keys
		for (int i=0; i<cm.getColumnCount();i++) {
			TableColumn c=cm.getColumn(i);
			String txt=c.getHeaderValue().toString();
			// Example: columns A, B, C with keys on C and A gives current ["C = ...", "A = ..."]
			// and available ["B"].
			if (!sortKeys.contains(txt)) alm.addElement(txt);
		}
	}
	
	/**
	 * Rebuilding the lists removes their entries and selections, so both tabs' buttons are
	 * rechecked once both lists are filled.
	 */
	private void refillLists() {
		fillCOLists(getTable(),getLstCOAvailable(),getLstCOCurrent());
		fillSOLists(getTable(),getLstSOAvailable(),getLstSOCurrent());
		checkButtonsCO();
		checkButtonsSO();
	}
	
	/**
	 * OK, Apply and Restore are enabled only while there are unsaved changes. Cancel is never
	 * disabled here.
	 */
	private void checkCommonButtons() {
		getBtnApply().setEnabled(isSettingsChanged());
		getBtnRestore().setEnabled(isSettingsChanged());
		getBtnOk().setEnabled(isSettingsChanged());	
	}
	
	/**
	 * Add and Remove follow the selection in their own list. Up needs a selection below the first
	 * entry, and Down needs one above the last. Example: with three entries and index 2 selected,
	 * Up is on and Down is off.
	 */
	private void checkButtonsCO() {
		getBtnCOAdd().setEnabled(getLstCOAvailable().getSelectedIndex()>=0);
		getBtnCORemove().setEnabled(getLstCOCurrent().getSelectedIndex()>=0);
		if (getLstCOCurrent().getSelectedIndex()>=0) {
			getBtnCOUp().setEnabled(getLstCOCurrent().getSelectedIndex()>0);
			getBtnCODown().setEnabled(getLstCOCurrent().getSelectedIndex()<getLstCOCurrent().getModel().getSize()-1);
		} else {
			getBtnCOUp().setEnabled(false);
			getBtnCODown().setEnabled(false);
		}
		checkCommonButtons();
	}
	
	/**
	 * Same rules as the Columns tab. Both sort lists keep JList's default multi-selection, and
	 * getSelectedIndex reports the lowest selected index.
	 */
	private void checkButtonsSO() {
		getBtnSOAdd().setEnabled(getLstSOAvailable().getSelectedIndex()>=0);
		getBtnSORemove().setEnabled(getLstSOCurrent().getSelectedIndex()>=0);
		if (getLstSOCurrent().getSelectedIndex()>=0) {
			getBtnSOUp().setEnabled(getLstSOCurrent().getSelectedIndex()>0);
			getBtnSODown().setEnabled(getLstSOCurrent().getSelectedIndex()<getLstSOCurrent().getModel().getSize()-1);
			// The entry's suffix picks the order button. An entry ending in ASCENDING enables only
			// Desc, and any other suffix enables only Asc.
			String st=getLstSOCurrent().getModel().getElementAt(getLstSOCurrent().getSelectedIndex()).toString();
			getBtnSOAsc().setEnabled(st.indexOf(" = ASCENDING")<0);
			getBtnSODesc().setEnabled(st.indexOf(" = ASCENDING")>=0);
		} else {
			getBtnSOUp().setEnabled(false);
			getBtnSODown().setEnabled(false);
			getBtnSOAsc().setEnabled(false);
			getBtnSODesc().setEnabled(false);
		}
		
		checkCommonButtons();
	}
	
	
	/**
	 * Linear search by header text that returns the first match, so with duplicate headers the
	 * leftmost column wins. Throws NoSuchElementException when no header matches.
	 */
	private static TableColumn getTableColumnWithHeaderValue(STable table, String headerValue) throws NoSuchElementException {
		TableColumnModel cm=table.getColumnModel();
		for (int i=0; i<cm.getColumnCount();i++) {
			TableColumn c=cm.getColumn(i);
			if (c.getHeaderValue().toString().equals(headerValue)) return c;
		}
		throw new NoSuchElementException(headerValue);
	}
	
	/**
	 * Makes the selected available column visible, then tries to select it in the current list.
	 * setSelectedValue finds it only if the lists already reflect the change.
	 */
	private void addCO() {
		String txt=getLstCOAvailable().getSelectedValue().toString();
		try {
			TableColumn c=getTableColumnWithHeaderValue(getTable(),txt);
			getTable().setColumnVisible(c, true);
			getLstCOCurrent().setSelectedValue(txt, true);
		} catch (NoSuchElementException e) {
		}
		// The flag is set even when no column matched the text.
		setSettingsChanged(true);
	}
	
	/**
	 * Mirror of addCO: hides the selected current column and tries to select it in the available
	 * list.
	 */
	private void removeCO() {
		String txt=getLstCOCurrent().getSelectedValue().toString();
		try {
			TableColumn c=getTableColumnWithHeaderValue(getTable(),txt);
			getTable().setColumnVisible(c, false);
			getLstCOAvailable().setSelectedValue(txt, true);
		} catch (NoSuchElementException e) {
		}
		setSettingsChanged(true);
	}
	
	/**
	 * The selected index in the current list is passed straight to moveColumn as the source index,
	 * with the index one to the left as the target.
	 */
	private void upCO() {
		try {
			int idx=getLstCOCurrent().getSelectedIndex();
			getTable().moveColumn(idx, idx-1);
			// Moves the selection with the column so that repeated presses keep moving the same
			// entry. This relies on the Up button being enabled only when the index is above 0.
			getLstCOCurrent().setSelectedIndex(idx-1);
		} catch (NoSuchElementException e) {
		}
		setSettingsChanged(true);
	}
	
	/**
	 * Mirror of upCO, moving one place to the right. The Down button is enabled only when the
	 * selection is not the last entry.
	 */
	private void downCO() {
		try {
			int idx=getLstCOCurrent().getSelectedIndex();
			getTable().moveColumn(idx, idx+1);
			getLstCOCurrent().setSelectedIndex(idx+1);
		} catch (NoSuchElementException e) {
		}
		setSettingsChanged(true);
	}

	/**
	 * Returns an editable copy of the row sorter's sort keys. Callers add, remove, replace or swap
	 * entries in it and then pass it to setSortKeys.
	 */
	@SuppressWarnings("unchecked")
	private List<SortKey> getClonedSortkeyList() {
		List<SortKey> l=new ArrayList<SortKey>();
		// Without a table there are no sort keys.
		if (iTable==null) return l;
		Iterator<SortKey> it=(Iterator<SortKey>)iTable.getRowSorter(true).getSortKeys().listIterator();
		while (it.hasNext()) l.add(it.next());
		return l;
	}
	
	/**
	 * Strips the " = ORDER" suffix from the selected entry to get the header text. Example: "Name
	 * = DESCENDING" gives "Name". Available entries have no suffix and come back unchanged.
	 */
	private String getCurrentSOTxt(JList jl) {
		String txt=jl.getSelectedValue().toString();
		if (txt.indexOf(" = ")>0) txt=txt.substring(0,txt.indexOf(" = "));
		return txt;		
	}
	
	/**
	 * Appends the selected available column as the lowest-priority sort key, in ascending order.
	 */
	private void addSO() {
		int ci;
		String txt=getCurrentSOTxt(getLstSOAvailable());
		try {
			// getColumnIndex matches the column identifier, which for a TableColumn falls back to
			// its header value when no identifier is set. An unmatched text throws
			// IllegalArgumentException, and the method returns without marking a change. The view
			// index is then converted to the model index, because SortKey uses model indexes.
			ci=iTable.convertColumnIndexToModel(iTable.getColumnModel().getColumnIndex(txt));
		} catch (IllegalArgumentException e) {
			return;
		}
		try {
			List<SortKey> l=getClonedSortkeyList();
			SortKey ky=new SortKey(ci,SortOrder.ASCENDING);
			l.add(ky);
		  iTable.getRowSorter(true).setSortKeys(l);
			// Builds the label that fillSOLists gives the new key, so the new entry can be
			// selected.
			txt=txt+" = ASCENDING";
			getLstSOCurrent().setSelectedValue(txt, true);
		} catch (NoSuchElementException e) {
		}
		setSettingsChanged(true);
	}
	
	/**
	 * Removes the first sort key on the selected column and selects the column in the available
	 * list.
	 */
	private void removeSO() {
		int ci;
		String txt=getCurrentSOTxt(getLstSOCurrent());
		try {
			ci=iTable.convertColumnIndexToModel(iTable.getColumnModel().getColumnIndex(txt));
		} catch (IllegalArgumentException e) {
			return;
		}
		try {
			List<SortKey> l=getClonedSortkeyList();
			Iterator<SortKey> it=l.iterator();
			while (it.hasNext()) {
				SortKey ky=it.next();
				if (ky.getColumn()==ci) {
					// The loop breaks right after the list is modified, so the iterator is never
					// advanced over the changed list, which would throw
					// ConcurrentModificationException.
					l.remove(ky);
					break;
				}
			}
			// When no keys remain, null is passed rather than an empty list.
			if (!l.isEmpty()) {
			  iTable.getRowSorter(true).setSortKeys(l);
			} else {
			  iTable.getRowSorter(true).setSortKeys(null);				
			}
			getLstSOAvailable().setSelectedValue(txt,true);
		} catch (NoSuchElementException e) {
		}
		setSettingsChanged(true);
	}
	
	/**
	 * Replaces the selected column's key in place with one of the given order, so the key keeps
	 * its priority.
	 */
	private void changeToSortOrder(SortOrder order) {
		// The index is saved because the entry's text changes, so its old text cannot be used to
		// find it again. Its position in the list does not change.
		int cseli=getLstSOCurrent().getSelectedIndex();
		int ci;
		String txt=getCurrentSOTxt(getLstSOCurrent());
		try {
			ci=iTable.convertColumnIndexToModel(iTable.getColumnModel().getColumnIndex(txt));
		} catch (IllegalArgumentException e) {
			return;
		}
		try {
			List<SortKey> l=getClonedSortkeyList();
			for (int i=0; i<l.size();i++) {
				SortKey ky=l.get(i);
				if (ky.getColumn()==ci) {
					SortKey nky=new SortKey(ci,order);
					// The key is removed and re-inserted at the same index rather than edited,
					// because RowSorter.SortKey has no setters.
					l.remove(i);
					l.add(i, nky);
				  iTable.getRowSorter(true).setSortKeys(l);		
					break;
				}
			}
		} catch (NoSuchElementException e) {
		}
		// Restores the selection by position, since the entry has the same index under its new
		// label.
		getLstSOCurrent().setSelectedIndex(cseli);
		setSettingsChanged(true);
	}
	
	private void changeToAscending() {
		changeToSortOrder(SortOrder.ASCENDING);
	}
	
	private void changeToDescending() {
		changeToSortOrder(SortOrder.DESCENDING);
	}
	
	/**
	 * Swaps the selected key with the one before it. Example: with keys [A asc, B desc] and B
	 * selected, i=1. remove(1) and then remove(0) empty the list, and add(0, B) and add(1, A) give
	 * [B desc, A asc].
	 */
	private void upSO() {
		int ci;
		String txt=getCurrentSOTxt(getLstSOCurrent());
		try {
			ci=iTable.convertColumnIndexToModel(iTable.getColumnModel().getColumnIndex(txt));
		} catch (IllegalArgumentException e) {
			return;
		}
		List<SortKey> l=getClonedSortkeyList();
		for (int i=0; i<l.size();i++) {
			SortKey ky=l.get(i);
			if (ky.getColumn()==ci) {
				SortKey k1=l.get(i);
				// Index i-1 must exist. This relies on the Up button being disabled for the top
				// entry of the current list.
				SortKey k2=l.get(i-1);
				// The higher index is removed first so that i-1 still points at the same key.
				l.remove(i);
				l.remove(i-1);
				l.add(i-1,k1);
				l.add(i, k2);
				iTable.getRowSorter(true).setSortKeys(l);		
				// Rebuilds the moved key's label from its unchanged order so the selection can
				// follow it.
				txt=txt+" = "+k1.getSortOrder();
				getLstSOCurrent().setSelectedValue(txt, true);
				break;
			}
		}
		setSettingsChanged(true);
	}
	
	/**
	 * Swaps the selected key with the one after it. Example: with [A, B, C] and A selected, i=0.
	 * remove(1) gives [A, C] and remove(0) gives [C]. Then add(0, B) gives [B, C] and add(1, A)
	 * gives [B, A, C].
	 */
	private void downSO() {
		int ci;
		String txt=getCurrentSOTxt(getLstSOCurrent());
		try {
			ci=iTable.convertColumnIndexToModel(iTable.getColumnModel().getColumnIndex(txt));
		} catch (IllegalArgumentException e) {
			return;
		}
		List<SortKey> l=getClonedSortkeyList();
		for (int i=0; i<l.size();i++) {
			SortKey ky=l.get(i);
			if (ky.getColumn()==ci) {
				SortKey k1=l.get(i);
				SortKey k2=l.get(i+1);
				// i+1 is removed before i so that index i still holds k1 when it is removed. This
				// relies on the Down button being disabled for the last entry.
				l.remove(i+1);
				l.remove(i);
				l.add(i,k2);
				l.add(i+1, k1);
				iTable.getRowSorter(true).setSortKeys(l);						
				txt=txt+" = "+k1.getSortOrder();
				getLstSOCurrent().setSelectedValue(txt, true);
				break;
			}
		}
		setSettingsChanged(true);
	}
	
	
	/**
	 * True once any edit is made through the dialog, and false again after a snapshot or restore.
	 * It drives checkCommonButtons.
	 */
	private boolean iSettingsChanged=false;
	public boolean isSettingsChanged() {
		return iSettingsChanged;
	}

	public void setSettingsChanged(boolean settingsChanged) {
		// Buttons are updated only when the value actually changes.
		if (iSettingsChanged==settingsChanged) return;
		iSettingsChanged = settingsChanged;
		checkCommonButtons();
	}

	public STable getTable() {
		return iTable;
	}

	/**
	 * Moves the dialog's listeners from the old table to the new one, rebuilds the lists and takes
	 * a new snapshot.
	 */
	public void setTable(STable table) {
		if (iTable!=null) {
			// The old table's row sorter, column model and visibility listeners are removed first,
			// so changes to that table no longer rebuild these lists.
			iTable.getRowSorter().removeRowSorterListener(this);
			iTable.getColumnModel().removeColumnModelListener(this);
			iTable.removeColumnVisibilityListener(this);
		}
		iTable = table;
		// The lists are filled before the snapshot. The snapshot clears the changed flag, which
		// leaves OK, Apply and Restore disabled for a fresh table.
		refillLists();
		saveInitialValues(iTable);
		// Listeners are attached last, so the filling and snapshot above do not trigger extra
		// rebuilds from this table.
		if (iTable!=null) {
			iTable.getRowSorter().addRowSorterListener(this);
			iTable.getColumnModel().addColumnModelListener(this);
			iTable.addColumnVisibilityListener(this);
		}
	}
	
	public STableColumnDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * The whole content sits in a scroll pane, so a dialog smaller than its content can still be
	 * scrolled.
	 */
	private void initialize() {
		this.setSize(440, 386);
		this.setTitle("Table column settings");
		this.setContentPane(getScrlContent());
	}

	/**
	 * Each component getter below creates its component on the first call, caches it in its field
	 * and returns the same instance afterwards.
	 */
	private JScrollPane getScrlContent() {
		if (scrlContent == null) {
			scrlContent = new JScrollPane();
			scrlContent.setViewportView(getPnlContent());
		}
		return scrlContent;
	}

	/**
	 * The tabs fill row 0 and take all extra space. The button row below keeps its natural size.
	 */
	private JPanel getPnlContent() {
		if (pnlContent == null) {
			GridBagConstraints gbcContent = new GridBagConstraints();
			gbcContent.fill = GridBagConstraints.BOTH;
			gbcContent.weighty = 1.0;
			gbcContent.weightx = 1.0;
			GridBagConstraints gbcButtons = new GridBagConstraints();
			gbcButtons.fill = GridBagConstraints.NONE;
			gbcButtons.gridy = 1;
			gbcButtons.gridx = 0;
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(getTpContent(), gbcContent);
			pnlContent.add(getPnlButtonArea(), gbcButtons);
		}
		return pnlContent;
	}

	/**
	 * OK goes in with default constraints as the first component, then Cancel, Apply and Restore
	 * in grid columns 1 to 3 of the same row.
	 */
	private JPanel getPnlButtonArea() {
		if (pnlButtonArea == null) {
			GridBagConstraints gbcRestore = new GridBagConstraints();
			gbcRestore.gridx = 3;
			gbcRestore.gridy = 0;
			GridBagConstraints gbcApply = new GridBagConstraints();
			gbcApply.gridx = 2;
			gbcApply.gridy = 0;
			GridBagConstraints gbcCancel = new GridBagConstraints();
			gbcCancel.gridx = 1;
			gbcCancel.gridy = 0;
			pnlButtonArea = new JPanel();
			pnlButtonArea.setLayout(new GridBagLayout());
			pnlButtonArea.add(getBtnOk(), new GridBagConstraints());
			pnlButtonArea.add(getBtnCancel(), gbcCancel);
			pnlButtonArea.add(getBtnApply(), gbcApply);
			pnlButtonArea.add(getBtnRestore(), gbcRestore);
		}
		return pnlButtonArea;
	}

	/**
	 * OK only closes the dialog. Edits have already been written to the table, and the snapshot is
	 * left unchanged.
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText("OK");
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					STableColumnDialog.this.dispose();
				}
			});
		}
		return btnOk;
	}

	/**
	 * Cancel undoes every edit since the last snapshot and then closes the dialog.
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					restoreInitialValues(getTable());
					STableColumnDialog.this.dispose();
				}
			});
		}
		return btnCancel;
	}

	/**
	 * Apply makes the current table state the new snapshot and clears the changed flag, so a later
	 * Cancel or Restore returns to this state.
	 */
	private JButton getBtnApply() {
		if (btnApply == null) {
			btnApply = new JButton();
			btnApply.setText("Apply");
			btnApply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveInitialValues(getTable());
				}
			});
		}
		return btnApply;
	}

	/**
	 * Restore returns the table to the last snapshot and leaves the dialog open.
	 */
	private JButton getBtnRestore() {
		if (btnRestore == null) {
			btnRestore = new JButton();
			btnRestore.setText("Restore");
			btnRestore.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					restoreInitialValues(getTable());
				}
			});
		}
		return btnRestore;
	}

	private JTabbedPane getTpContent() {
		if (tpContent == null) {
			tpContent = new JTabbedPane();
			tpContent.addTab("Columns", null, getPnlClientAreaColumns(), null);
			tpContent.addTab("Sort Oder", null, getPnlClientAreaSortOrder(), null);
		}
		return tpContent;
	}

	/**
	 * Three-column grid: the available list, the add and remove buttons, and the current list. The
	 * up and down buttons are added last with default constraints.
	 */
	private JPanel getPnlClientAreaColumns() {
		if (pnlClientAreaColumns == null) {
			GridBagConstraints gbcAvailable = new GridBagConstraints();
			gbcAvailable.fill = GridBagConstraints.BOTH;
			gbcAvailable.gridy = 0;
			gbcAvailable.weightx = 1.0;
			gbcAvailable.weighty = 1.0;
			gbcAvailable.gridx = 0;
			GridBagConstraints gbcAR = new GridBagConstraints();
			gbcAR.gridx = 1;
			gbcAR.gridy = 0;
			GridBagConstraints gbcCurrent = new GridBagConstraints();
			gbcCurrent.fill = GridBagConstraints.BOTH;
			gbcCurrent.gridy = 0;
			gbcCurrent.weightx = 1.0;
			gbcCurrent.weighty = 1.0;
			gbcCurrent.gridx = 2;
			pnlClientAreaColumns = new JPanel();
			pnlClientAreaColumns.setLayout(new GridBagLayout());
			// The preferred width of 250 matches the two list panels at 125 each.
			pnlClientAreaColumns.setPreferredSize(new Dimension(250, 100));
			pnlClientAreaColumns.add(getPnlCOAvailableColumns(), gbcAvailable);
			pnlClientAreaColumns.add(getPnlCOARButtons(), gbcAR);
			pnlClientAreaColumns.add(getPnlCOCurrent(), gbcCurrent);
			pnlClientAreaColumns.add(getPnlCOORButtons(), new GridBagConstraints());
		}
		return pnlClientAreaColumns;
	}

	private JPanel getPnlCOAvailableColumns() {
		if (pnlCOAvailableColumns == null) {
			GridBagConstraints gbcAvailableList = new GridBagConstraints();
			gbcAvailableList.fill = GridBagConstraints.BOTH;
			gbcAvailableList.gridy = 1;
			gbcAvailableList.weightx = 1.0;
			gbcAvailableList.weighty = 1.0;
			gbcAvailableList.gridx = 0;
			pnlCOAvailableColumns = new JPanel();
			pnlCOAvailableColumns.setLayout(new GridBagLayout());
			pnlCOAvailableColumns.setBorder(BorderFactory.createTitledBorder(null, "Available Columns",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			pnlCOAvailableColumns.setPreferredSize(new Dimension(125, 100));
			pnlCOAvailableColumns.add(getSpneCOAvailable(), gbcAvailableList);
		}
		return pnlCOAvailableColumns;
	}

	/**
	 * Single selection, so the add handler always works on exactly one column. Every selection
	 * change rechecks the Columns-tab buttons.
	 */
	private JList getLstCOAvailable() {
		if (lstCOAvailable == null) {
			lstCOAvailable = new JList();
			lstCOAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lstCOAvailable.setModel(new DefaultListModel());
			lstCOAvailable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtonsCO();
				}
			});
		}
		return lstCOAvailable;
	}

	private JPanel getPnlCOARButtons() {
		if (pnlCOARButtons == null) {
			GridBagConstraints gbcRemove = new GridBagConstraints();
			gbcRemove.gridx = 0;
			gbcRemove.gridy = 1;
			GridBagConstraints gbcAdd = new GridBagConstraints();
			gbcAdd.gridx = 0;
			gbcAdd.gridy = 0;
			pnlCOARButtons = new JPanel();
			pnlCOARButtons.setLayout(new GridBagLayout());
			pnlCOARButtons.add(getBtnCOAdd(), gbcAdd);
			pnlCOARButtons.add(getBtnCORemove(), gbcRemove);
		}
		return pnlCOARButtons;
	}

	private JButton getBtnCOAdd() {
		if (btnCOAdd == null) {
			btnCOAdd = new JButton();
			btnCOAdd.setEnabled(false);
			btnCOAdd.setIcon(new ImageIcon(getClass()
					.getResource("/images/tango/16x16/actions/list-add.png")));
			btnCOAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addCO();
				}
			});
		}
		return btnCOAdd;
	}

	private JButton getBtnCORemove() {
		if (btnCORemove == null) {
			btnCORemove = new JButton();
			btnCORemove.setEnabled(false);
			btnCORemove.setIcon(new ImageIcon(getClass().getResource(
					"/images/tango/16x16/actions/list-remove.png")));
			btnCORemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeCO();
				}
			});
		}
		return btnCORemove;
	}

	private JPanel getPnlCOCurrent() {
		if (pnlCOCurrent == null) {
			GridBagConstraints gbcCurrentList = new GridBagConstraints();
			gbcCurrentList.fill = GridBagConstraints.BOTH;
			gbcCurrentList.gridy = 1;
			gbcCurrentList.weightx = 1.0;
			gbcCurrentList.weighty = 1.0;
			gbcCurrentList.gridx = 0;
			pnlCOCurrent = new JPanel();
			pnlCOCurrent.setLayout(new GridBagLayout());
			pnlCOCurrent.setBorder(BorderFactory.createTitledBorder(null, "Current Columns",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			pnlCOCurrent.setPreferredSize(new Dimension(125, 100));
			pnlCOCurrent.add(getSpneCOCurrent(), gbcCurrentList);
		}
		return pnlCOCurrent;
	}

	private JList getLstCOCurrent() {
		if (lstCOCurrent == null) {
			lstCOCurrent = new JList();
			lstCOCurrent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lstCOCurrent.setModel(new DefaultListModel());
			lstCOCurrent.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtonsCO();
				}
			});
		}
		return lstCOCurrent;
	}

	/**
	 * The up and down buttons sit in rows 3 and 4 of their own grid, one above the other.
	 */
	private JPanel getPnlCOORButtons() {
		if (pnlCOORButtons == null) {
			GridBagConstraints gbcDown = new GridBagConstraints();
			gbcDown.fill = GridBagConstraints.HORIZONTAL;
			gbcDown.gridy = 4;
			gbcDown.gridx = 0;
			GridBagConstraints gbcUp = new GridBagConstraints();
			gbcUp.fill = GridBagConstraints.HORIZONTAL;
			gbcUp.gridy = 3;
			gbcUp.gridx = 0;
			pnlCOORButtons = new JPanel();
			pnlCOORButtons.setLayout(new GridBagLayout());
			pnlCOORButtons.add(getBtnCOUp(), gbcUp);
			pnlCOORButtons.add(getBtnCODown(), gbcDown);
		}
		return pnlCOORButtons;
	}

	private JButton getBtnCOUp() {
		if (btnCOUp == null) {
			btnCOUp = new JButton();
			btnCOUp.setEnabled(false);
			btnCOUp.setIcon(new ImageIcon(getClass().getResource(
					"/images/tango/16x16/actions/go-up.png")));
			btnCOUp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					upCO();
				}
			});
		}
		return btnCOUp;
	}

	private JButton getBtnCODown() {
		if (btnCODown == null) {
			btnCODown = new JButton();
			btnCODown.setEnabled(false);
			btnCODown.setIcon(new ImageIcon(getClass().getResource(
					"/images/tango/16x16/actions/go-down.png")));	
			btnCODown.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					downCO();
				}
			});
		}
		return btnCODown;
	}

	/**
	 * Same layout as the Columns tab, with the order buttons in the fourth cell.
	 */
	private JPanel getPnlClientAreaSortOrder() {
		if (pnlClientAreaSortOrder == null) {
			GridBagConstraints gbcCurrent1 = new GridBagConstraints();
			gbcCurrent1.fill = GridBagConstraints.BOTH;
			gbcCurrent1.gridy = 0;
			gbcCurrent1.weightx = 1.0;
			gbcCurrent1.weighty = 1.0;
			gbcCurrent1.gridx = 2;
			GridBagConstraints gbcAR1 = new GridBagConstraints();
			gbcAR1.gridx = 1;
			gbcAR1.gridy = 0;
			GridBagConstraints gbcAvailable1 = new GridBagConstraints();
			gbcAvailable1.fill = GridBagConstraints.BOTH;
			gbcAvailable1.gridy = 0;
			gbcAvailable1.weightx = 1.0;
			gbcAvailable1.weighty = 1.0;
			gbcAvailable1.gridx = 0;
			pnlClientAreaSortOrder = new JPanel();
			pnlClientAreaSortOrder.setLayout(new GridBagLayout());
			pnlClientAreaSortOrder.setPreferredSize(new Dimension(250, 100));
			pnlClientAreaSortOrder.add(getPnlSOAvailableColumns(), gbcAvailable1);
			pnlClientAreaSortOrder.add(getPnlSOARButtons(), gbcAR1);
			pnlClientAreaSortOrder.add(getPnlSOCurrent(), gbcCurrent1);
			pnlClientAreaSortOrder.add(getPnlSOORButtons(), new GridBagConstraints());
		}
		return pnlClientAreaSortOrder;
	}

	private JPanel getPnlSOAvailableColumns() {
		if (pnlSOAvailableColumns == null) {
			GridBagConstraints gbcAvailableSO = new GridBagConstraints();
			gbcAvailableSO.fill = GridBagConstraints.BOTH;
			gbcAvailableSO.gridy = 1;
			gbcAvailableSO.weightx = 1.0;
			gbcAvailableSO.weighty = 1.0;
			gbcAvailableSO.gridx = 0;
			pnlSOAvailableColumns = new JPanel();
			pnlSOAvailableColumns.setLayout(new GridBagLayout());
			pnlSOAvailableColumns.setBorder(BorderFactory.createTitledBorder(null, "Available Columns",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			pnlSOAvailableColumns.setPreferredSize(new Dimension(125, 100));
			pnlSOAvailableColumns.add(getSpneSOAvailable(), gbcAvailableSO);
		}
		return pnlSOAvailableColumns;
	}

	/**
	 * No selection mode is set here, unlike the Columns lists, so several entries can be selected.
	 * The handlers act only on the first selected one.
	 */
	private JList getLstSOAvailable() {
		if (lstSOAvailable == null) {
			lstSOAvailable = new JList();
			lstSOAvailable.setModel(new DefaultListModel());
			lstSOAvailable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtonsSO();
				}
			});
		}
		return lstSOAvailable;
	}

	private JPanel getPnlSOARButtons() {
		if (pnlSOARButtons == null) {
			GridBagConstraints gbcRemove1 = new GridBagConstraints();
			gbcRemove1.gridx = 0;
			gbcRemove1.gridy = 1;
			GridBagConstraints gbcAdd1 = new GridBagConstraints();
			gbcAdd1.gridx = 0;
			gbcAdd1.gridy = 0;
			pnlSOARButtons = new JPanel();
			pnlSOARButtons.setLayout(new GridBagLayout());
			pnlSOARButtons.add(getBtnSOAdd(), gbcAdd1);
			pnlSOARButtons.add(getBtnSORemove(), gbcRemove1);
		}
		return pnlSOARButtons;
	}

	private JButton getBtnSOAdd() {
		if (btnSOAdd == null) {
			btnSOAdd = new JButton();
			btnSOAdd.setEnabled(false);
			btnSOAdd.setIcon(new ImageIcon(getClass()
					.getResource("/images/tango/16x16/actions/list-add.png")));
			btnSOAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addSO();
				}
			});
		}
		return btnSOAdd;
	}

	private JButton getBtnSORemove() {
		if (btnSORemove == null) {
			btnSORemove = new JButton();
			btnSORemove.setEnabled(false);
			btnSORemove.setIcon(new ImageIcon(getClass().getResource(
					"/images/tango/16x16/actions/list-remove.png")));
			btnSORemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeSO();
				}
			});
		}
		return btnSORemove;
	}

	private JPanel getPnlSOCurrent() {
		if (pnlSOCurrent == null) {
			GridBagConstraints gbcCurrentSO = new GridBagConstraints();
			gbcCurrentSO.fill = GridBagConstraints.BOTH;
			gbcCurrentSO.gridy = 1;
			gbcCurrentSO.weightx = 1.0;
			gbcCurrentSO.weighty = 1.0;
			gbcCurrentSO.gridx = 0;
			pnlSOCurrent = new JPanel();
			pnlSOCurrent.setLayout(new GridBagLayout());
			pnlSOCurrent.setBorder(BorderFactory.createTitledBorder(null, "Current Columns",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			pnlSOCurrent.setPreferredSize(new Dimension(125, 100));
			pnlSOCurrent.add(getSpneSOCurrent(), gbcCurrentSO);
		}
		return pnlSOCurrent;
	}

	private JList getLstSOCurrent() {
		if (lstSOCurrent == null) {
			lstSOCurrent = new JList();
			lstSOCurrent.setModel(new DefaultListModel());
			lstSOCurrent.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtonsSO();
				}
			});
		}
		return lstSOCurrent;
	}

	/**
	 * The buttons are stacked in the order Asc, Desc, Up, Down in rows 0 to 3.
	 */
	private JPanel getPnlSOORButtons() {
		if (pnlSOORButtons == null) {
			GridBagConstraints gbcDown1 = new GridBagConstraints();
			gbcDown1.fill = GridBagConstraints.HORIZONTAL;
			gbcDown1.gridy = 3;
			gbcDown1.gridx = 0;
			GridBagConstraints gbcUp1 = new GridBagConstraints();
			gbcUp1.fill = GridBagConstraints.HORIZONTAL;
			gbcUp1.gridy = 2;
			gbcUp1.gridx = 0;
			GridBagConstraints gbcDes = new GridBagConstraints();
			gbcDes.fill = GridBagConstraints.HORIZONTAL;
			gbcDes.gridy = 1;
			gbcDes.gridx = 0;
			GridBagConstraints gbcAsc = new GridBagConstraints();
			gbcAsc.fill = GridBagConstraints.HORIZONTAL;
			gbcAsc.gridy = 0;
			gbcAsc.gridx = 0;
			pnlSOORButtons = new JPanel();
			pnlSOORButtons.setLayout(new GridBagLayout());
			pnlSOORButtons.add(getBtnSOAsc(), gbcAsc);
			pnlSOORButtons.add(getBtnSODesc(), gbcDes);
			pnlSOORButtons.add(getBtnSOUp(), gbcUp1);
			pnlSOORButtons.add(getBtnSODown(), gbcDown1);
		}
		return pnlSOORButtons;
	}

	/**
	 * Enabled only for an entry whose order is not ASCENDING. It sets the selected key to
	 * ascending.
	 */
	private JButton getBtnSOAsc() {
		if (btnSOAsc == null) {
			btnSOAsc = new JButton();
			btnSOAsc.setEnabled(false);
			btnSOAsc.setIcon(new ImageIcon(getClass().getResource(
					"/images/sort-asc.png")));
			btnSOAsc.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeToAscending();
				}
			});
		}
		return btnSOAsc;
	}

	/**
	 * Enabled only for an entry whose order is ASCENDING. It sets the selected key to descending.
	 */
	private JButton getBtnSODesc() {
		if (btnSODesc == null) {
			btnSODesc = new JButton();
			btnSODesc.setEnabled(false);
			btnSODesc.setIcon(new ImageIcon(getClass().getResource(
					"/images/sort-desc.png")));
			btnSODesc.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeToDescending();
				}
			});
		}
		return btnSODesc;
	}

	private JButton getBtnSOUp() {
		if (btnSOUp == null) {
			btnSOUp = new JButton();
			btnSOUp.setEnabled(false);
			btnSOUp.setIcon(new ImageIcon(getClass().getResource(
					"/images/tango/16x16/actions/go-up.png")));
			btnSOUp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					upSO();
				}
			});
		}
		return btnSOUp;
	}

	private JButton getBtnSODown() {
		if (btnSODown == null) {
			btnSODown = new JButton();
			btnSODown.setEnabled(false);
			btnSODown.setIcon(new ImageIcon(getClass().getResource(
					"/images/tango/16x16/actions/go-down.png")));	
			btnSODown.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					downSO();
				}
			});
		}
		return btnSODown;
	}

	// TableColumnModelListener
	public void columnAdded(TableColumnModelEvent e) {
		// Any column added to, moved in or removed from the table's column model rebuilds both
		// tabs, including changes made outside this dialog.
		refillLists();
	}

	/**
	 * Width changes do not affect any list, so this is left empty.
	 */
	public void columnMarginChanged(ChangeEvent e) {
		
	}

	public void columnMoved(TableColumnModelEvent e) {
		refillLists();
	}

	public void columnRemoved(TableColumnModelEvent e) {
		refillLists();
	}

	public void columnSelectionChanged(ListSelectionEvent e) {
		
	}

	// RowSorterListener
	public void sorterChanged(RowSorterEvent e) {
		// Every sort-key change, whether made by this dialog or elsewhere, rebuilds the lists.
		// This is how addSO, removeSO and the order handlers see their results.
		refillLists();
	}

	// SColumnVisibilityListener
	public void columnVisibilityChanged(STable table, TableColumn col, boolean visible) {
		// Visibility changes reported by the table rebuild the lists. This is how addCO and
		// removeCO see their results.
		refillLists();
	}

	/**
	 * Each of the four lists sits in its own scroll pane so that long column lists can scroll
	 * inside their titled panels.
	 */
	private JScrollPane getSpneCOAvailable() {
		if (spneCOAvailable == null) {
			spneCOAvailable = new JScrollPane();
			spneCOAvailable.setViewportView(getLstCOAvailable());
		}
		return spneCOAvailable;
	}

	private JScrollPane getSpneCOCurrent() {
		if (spneCOCurrent == null) {
			spneCOCurrent = new JScrollPane();
			spneCOCurrent.setViewportView(getLstCOCurrent());
		}
		return spneCOCurrent;
	}

	private JScrollPane getSpneSOAvailable() {
		if (spneSOAvailable == null) {
			spneSOAvailable = new JScrollPane();
			spneSOAvailable.setViewportView(getLstSOAvailable());
		}
		return spneSOAvailable;
	}


	private JScrollPane getSpneSOCurrent() {
		if (spneSOCurrent == null) {
			spneSOCurrent = new JScrollPane();
			spneSOCurrent.setViewportView(getLstSOCurrent());
		}
		return spneSOCurrent;
	}

}
