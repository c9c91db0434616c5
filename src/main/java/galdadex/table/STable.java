/*
 * Extends a Swing JTable so that its data model is always an SDefaultTableModel, and saves and
 * restores column order, column widths, hidden columns and sort keys through SPreferences using
 * strings of the form "(a=b);(c=d)". Sorting can be paused by parking the row sorter in
 * iBulkSavedSorter, and the getRowSorter override hides the sorter while it is parked and creates
 * one when none exists. Column visibility is recorded per TableColumn in a storage object and
 * announced to SColumnVisibilityListener instances kept in the JTable listener list. A lazily
 * created SRefreshManager both forwards refresh events from other listeners and delivers commands
 * to dispatchRefreshEvent, which edits the model, toggles sorting or disables the table during a
 * refresh.
 */
package galdadex.table;

import tordetro.SPair;
import tordetro.SRefreshBroadcaster;
import tordetro.SRefreshEvent;
import tordetro.SRefreshListener;
import tordetro.SRefreshManager;
import tordetro.SRefreshable;
import tordetro.SWindowStateRWInterface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import prefs.SPreferences;

import galdadex.SConstants;
import galdadex.SFormattedTextField;
import galdadex.SWindowPreferences;

public class STable extends JTable implements SRefreshable, SRefreshBroadcaster,SWindowStateRWInterface, SRefreshListener
{
	/**
	 * Holds entries only for columns that have been hidden: showing a column removes its entry,
	 * and isColumnVisible treats a missing entry as visible.
	 */
	__STableColumnDataStorage iColumnDataStorage = new __STableColumnDataStorage();
	/**
	 * Non-null exactly while sorting is paused; the getRowSorter override returns null whenever
	 * this is set.
	 */
	private TableRowSorter<SDefaultTableModel> iBulkSavedSorter = null;
	private static final long serialVersionUID = 1L;

	public synchronized void setSortingEnabled(boolean enabled)
	{
		if (!enabled) // sorting is to be disabled
		{
			// Only the first disable stores the sorter; a second disable finds getRowSorter
			// returning null and must not overwrite the stored sorter with that null.
			if (iBulkSavedSorter == null) iBulkSavedSorter = getRowSorter(); // this is when it is disabled the first time
            setRowSorter(null); // this will lead to getRowSorter() returning null, but iBulkSavedSorter had a reference to the Sorter
		}
		else // re-enable
		{
			if (iBulkSavedSorter != null)
			{
				// A new sorter is built over the current model instead of reinstalling the stored
				// one, because the model may have been replaced while sorting was paused; keys and
				// filter are copied so the visible state is unchanged.
				TableRowSorter<SDefaultTableModel> aSorter = new TableRowSorter<SDefaultTableModel>((SDefaultTableModel)getModel());
				aSorter.setSortKeys(iBulkSavedSorter.getSortKeys());
				aSorter.setRowFilter(iBulkSavedSorter.getRowFilter());
	            setRowSorter(aSorter);
	            aSorter.sort(); // force sort again since table model may have changed
			}
            // Also runs when sorting was never paused, in which case nothing else happens.
            iBulkSavedSorter = null; // don't keep a spare sorter, if it is not needed
		}
	}
	
	public boolean isSortingEnabled()
	{
		if ((iBulkSavedSorter == null) && (getRowSorter() != null)) return true;
		return false;
	}
	private void recalcColumnArray(int[] columns)
	{
		// Fills columns[view] with the model index of each view column, stopping at whichever of
		// the column count and the array length is smaller.
		for (int i=0;i<this.getColumnCount() && i<columns.length;i++) columns[i] = this.convertColumnIndexToModel(i);
	}
	
	public void setColumnVisible(TableColumn column, boolean visible)
	{
		// TODO: in order to properly handle the ColumnOrder, this.recalcColumnArray() has to be used - implement here
		__STableColumnData columnData = iColumnDataStorage.getColumnData(column);
		// Showing a column that has no entry creates none, and hiding one that has no entry
		// creates it.
		if (columnData != null) columnData.setVisible(visible); // if it exists, set value of preferences
		else
		if (!visible)
		{
			columnData = iColumnDataStorage.addColumnData(column);
			columnData.setVisible(visible);
		}
		// A visible column keeps no entry, so visibility falls back to the default of true.
		if (visible) iColumnDataStorage.removeColumnData(column);
		// Listeners are notified even if the visibility did not actually change.
		this.fireColumnVisibilityChanged(this, column, visible);
	}
	
	public void fireColumnVisibilityChanged(STable table, TableColumn column, boolean visible)
	{
		Object[] listeners = this.listenerList.getListenerList();
		
		// The listener list stores pairs of class and listener, so the loop steps by two from the
		// end, and the most recently added listener is called first.
		for (int i = listeners.length-2; i >= 0; i -= 2)
		{
			if (listeners[i] == SColumnVisibilityListener.class)
			{
				((SColumnVisibilityListener)listeners[i+1]).columnVisibilityChanged(table, column, visible);
			}
		}
	}
	public void addColumnVisibilityListener(SColumnVisibilityListener l)
	{
		listenerList.add(SColumnVisibilityListener.class, l);
	}
	public void removeColumnVisibilityListener(SColumnVisibilityListener l)
	{
		listenerList.remove(SColumnVisibilityListener.class, l);
	}

	public boolean isColumnVisible(TableColumn column)
	{
		__STableColumnData columnData = iColumnDataStorage.getColumnData(column);
		if (columnData != null) return columnData.isVisible(); // if it exists, return value of preferences
		return true;
	}
	
	@Override
	public void readState(SPreferences prefs, String section)
	{
		// All three keys share this component-derived prefix and are stored in the given section.
		String cmnkey = SWindowPreferences.suggestSectionNameForComponent(this);
		String key = cmnkey+".columnOrder";
		String value = prefs.tryGet(key,"",section);
		int newIndex;
		int columnIndex;
		int[] columns = new int[this.getColumnCount()];
		int[] ncolumns = new int[this.getColumnCount()];
		
		if (value.length() > 0)
		{
			// Each entry looks like "(view=model)": substring(1, ...) skips the opening
			// parenthesis and +2 skips ");" to reach the next entry.
			while (value.indexOf(")")>0)
			{
				columnIndex = Integer.parseInt(value.substring(1,value.indexOf("=")));
				newIndex = Integer.parseInt(value.substring(value.indexOf("=")+1,value.indexOf(")")));
				if (value.indexOf(")") < value.length()-1) value = value.substring(value.indexOf(")")+2);
				else value = "";
				// Entries past the current column count are ignored; view positions with no entry
				// stay 0.
				if (columnIndex<columns.length) columns[columnIndex] = newIndex;
			}
			
			recalcColumnArray(ncolumns);
			// Example: "(0=2);(1=0);(2=1)" gives columns [2,0,1]; at c=0 the column at position 2
			// moves to 0, the later targets shift to [1,2] because they sat at or before position
			// 2, and positions 1 and 2 then already match, giving model order 2,0,1.
			for (int c=0;c<this.getColumnCount();c++)
			{
				if (columns[c] != c)
				{
					this.getColumnModel().moveColumn(columns[c],c);
					recalcColumnArray(ncolumns);
					for (int i=c+1;i<this.getColumnCount();i++) if (columns[i]<=columns[c]) columns[i] += 1;
					columns[c] = c;
				}
			}
		}

		
		// read column Width
		
		key = cmnkey+".columnWidth";
		// Widths are keyed by view position, so they are read only after the column order has been
		// restored.
		value = prefs.tryGet(key,"",section);
		if (value.length() > 0)
		{
			while (value.indexOf(")")>0)
			{
				columnIndex = Integer.parseInt(value.substring(1,value.indexOf("=")));
				int width = Integer.parseInt(value.substring(value.indexOf("=")+1,value.indexOf(")")));
				if (value.indexOf(")") < value.length()-1) value = value.substring(value.indexOf(")")+2);
				else value = "";
				
				if (columnIndex<this.getColumnModel().getColumnCount())
				{
					TableColumn col = this.getColumnModel().getColumn(columnIndex); 
					// A width of zero or less marks a hidden column; its magnitude becomes the
					// current width and the column gets a storage entry marked invisible.
					if (width <=0)
					{
						col.setWidth(width*-1);
						__STableColumnData data=iColumnDataStorage.addColumnData(col);
						data.setVisible(false);
					}
					else
					{
						col.setPreferredWidth(width);
						col.setWidth(width);
					}
				}
			}
		}
	
		// read sort order
		
		key = cmnkey+".sortOrder";
		value = prefs.tryGet(key,"",section);

		if (value .length() > 0)
		{
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			while (value.indexOf(")")>0)
			{
				RowSorter.SortKey ky = null;
				
				// subval is the text between "(" and ")", for example "1=DESCENDING"; skipping its
				// length plus three drops the parentheses and the following ";".
				String subval = value.substring(1,value.indexOf(")"));

				if (value.length() > subval.length()+3) value = value.substring(subval.length()+3);
				else value = "";

				int i = Integer.parseInt(subval.substring(0,subval.indexOf("=")));
				subval  = subval.substring(subval.indexOf("=")+1);
				// SortOrder.valueOf needs the exact enum name, which is what writeState stores
				// through toString.
				ky = new RowSorter.SortKey(i, SortOrder.valueOf(subval));
				
				sortKeys.add(ky);
			}
			if (!sortKeys.isEmpty())
			{
				// Keys are applied only when a sorter exists; while sorting is paused getRowSorter
				// returns null and the stored keys are not applied.
				if (getRowSorter() != null)
				{
					try
					{
					getRowSorter().setSortKeys(sortKeys);
					}
					catch (NullPointerException e)
					{
						// silently ignore an exception here. If there is an exception
						// it may be gone, once the table has been sorted...
					}
				}
			}
		}
	}
	
	// various operations and cosmetics to re-define
	@Override
	public TableRowSorter<SDefaultTableModel> getRowSorter()
	{
		// if iBulkSavedSorter is set, sorting has to be disabled here
		if (iBulkSavedSorter != null) return null;
		
		// this prevents the table from reverting to an old TableModel after it
		// is first set containing our new TableModel
		// It is not typesafe in all cases, which may lead to a class cast exception
		if (super.getRowSorter() != null && super.getRowSorter() instanceof TableRowSorter && super.getRowSorter().getModel() instanceof SDefaultTableModel)
		{
			// An existing sorter is returned only when it is a TableRowSorter over an
			// SDefaultTableModel.
			return (TableRowSorter)super.getRowSorter();
		}
		
		TableRowSorter<SDefaultTableModel> srtr = (TableRowSorter)super.getRowSorter();
		
		// When there is no sorter, one is installed, but the method still returns the null it read
		// before, so callers see the new sorter from the next call on.
		if (srtr == null && this.getModel() instanceof SDefaultTableModel)
		{
			TableRowSorter<SDefaultTableModel> sorter = new TableRowSorter<SDefaultTableModel>(this.getModel());
			setRowSorter(sorter);
		}
		return srtr;
	}
	
	public TableRowSorter<SDefaultTableModel> getRowSorter(boolean bulkSorterIfSet)
	{
		// While sorting is paused this falls back to the parked sorter, so its keys and filter
		// stay reachable.
		TableRowSorter<SDefaultTableModel> srtr = this.getRowSorter();
		if (srtr == null) srtr = iBulkSavedSorter;
		return srtr;
	}

	public SDefaultTableRowFilter getRowFilter()
	{
		// this prevents creating a RowFilter, when sorting is disabled
		// in order to enforce this, this STable uses TableRowSorter<SDefaultTableModel> as Type for TableRowSorter
		TableRowSorter<SDefaultTableModel> srtr = getRowSorter();
		
		SDefaultTableRowFilter fltr = null; 
		if (srtr != null)
		{
			// A filter of any other type is replaced by a new SDefaultTableRowFilter; with sorting
			// paused or no sorter the result is null.
			if (srtr.getRowFilter() != null && srtr.getRowFilter() instanceof SDefaultTableRowFilter) fltr = (SDefaultTableRowFilter)srtr.getRowFilter();
			if (fltr == null)
			{
				fltr = new SDefaultTableRowFilter();
				srtr.setRowFilter(fltr);
			}
		}
		return fltr;
	}

	@Override
	public void writeState(SPreferences prefs, String section)
	{
		String cmnkey = SWindowPreferences.suggestSectionNameForComponent(this);
		String value = "";
		String widths = "";
		boolean doColumnOrder = false;

		// The order is written only if some view position differs from its model index; otherwise
		// the key is deleted so the default order applies.
		for (int i=0;i<this.getColumnCount();i++)
			if (i == this.convertColumnIndexToModel(i)) continue;
			else
			{
				doColumnOrder = true;
				break;
			}

		
		for (int i=0;i<this.getColumnCount();i++)
		{
			if (doColumnOrder) value = value + "("+i+"="+this.convertColumnIndexToModel(i)+");";
			TableColumn col = this.getColumnModel().getColumn(i);
			
			__STableColumnData cdata = iColumnDataStorage.getColumnData(col);
			int width;
			// A hidden column is written as its negated saved width; a saved width of 0 gives 0,
			// which readState still treats as hidden because it tests width <= 0.
			if (cdata != null && !(cdata.isVisible())) width = -1 * cdata.getSavedWidth();
			else width = col.getWidth();
			
			widths = widths+"("+i+"="+width+");";
		}

		String key = cmnkey+".columnOrder";
		// The trailing ";" is removed before storing, for example "(0=2);(1=0);(2=1)".
		if (value.length() > 0) 
		{
			value = value.substring(0,value.length()-1);
			prefs.tryPut(key,value,section);
		}
		else prefs.tryDelKey(key, section);

		key = cmnkey+".columnWidth";
		if (widths.length() > 0)
		{
			widths = widths.substring(0, widths.length() -1);
			prefs.tryPut(key,widths,section);
		}
		else prefs.tryDelKey(key,section);

// write SortOrder
		
		value = "";
		
		// Without an active sorter, including while sorting is paused, this returns early and
		// leaves any sortOrder key already stored untouched.
		if (getRowSorter() == null || getRowSorter().getSortKeys() == null) return;  
		
		Iterator<? extends RowSorter.SortKey> iterator;
		iterator = getRowSorter().getSortKeys().listIterator();
		
		while (iterator.hasNext())
		{
			RowSorter.SortKey ky = iterator.next();
			String v = "("+ky.getColumn()+"="+ky.getSortOrder().toString()+")";
			value = value + v + ";";
		}
		key = cmnkey+".sortOrder";
		if (value.length() > 0) 
		{
			value = value.substring(0,value.length()-1);
			prefs.tryPut(key,value,section);
		}
		else prefs.tryDelKey(key, section);
	}
	
	@Override
	public void createDefaultColumnsFromModel()
	{
		TableModel tm = getModel();
        TableColumnModel cm = getColumnModel();

        // JTable's default version discards every column and rebuilds them; here existing
        // TableColumns, with their widths and settings, are kept and only trimmed or extended at
        // the end.
        if ((tm != null) && (tm instanceof SDefaultTableModel) && (cm != null))
        {
            // Remove surplus columns
            while (cm.getColumnCount() > tm.getColumnCount())
            {
                cm.removeColumn(cm.getColumn(cm.getColumnCount() - 1));
            }

            // Create missing columns from the data model info
            while (cm.getColumnCount() < tm.getColumnCount())
            {
                // The new column's model index equals its position, so it shows the next model
                // column.
                addColumn(new TableColumn(cm.getColumnCount()));
            }
        }
		else super.createDefaultColumnsFromModel();
	}
	
	@Override
	protected TableModel createDefaultDataModel()
	{
		// The JTable no-argument constructor takes its model from here, so even that table starts
		// with an SDefaultTableModel.
		return new SDefaultTableModel();
	}
	
	/**
	 * Uses the larger of the header width and every rendered cell width, plus the margin on both
	 * sides; for example a 40-pixel header, a widest cell of 75 and margin 3 give 81. Each row is
	 * rendered, so the cost grows with the row count.
	 */
	public static void packColumn(JTable table, int colIndex, int margin)
	{ 
		 TableColumnModel colModel = table.getColumnModel();
		 TableColumn col = colModel.getColumn(colIndex); 
		 int width = 0; 
		 // Get width of column header 
		 TableCellRenderer renderer = col.getHeaderRenderer();
		 if (renderer == null)
		 { 
		    renderer = table.getTableHeader().getDefaultRenderer();
		 } 
		 Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0); 
		 width = comp.getPreferredSize().width; 

		 // Get maximum width of column data 
		 
		 for (int r=0; r<table.getRowCount(); r++) 
		 {
			 // This calls the table's own getCellRenderer, so an STable uses its fallback renderer
			 // here too.
			 renderer = table.getCellRenderer(r, colIndex);
			 if (renderer != null)
			 {
				 comp = renderer.getTableCellRendererComponent(table,table.getValueAt(r, colIndex), false, false, r, colIndex);
				 width = Math.max(width, comp.getPreferredSize().width); 
			 }
		 } 
		 
		 // Add margin 
		 width += 2*margin; 
		 
		 // Set the width
		 col.setPreferredWidth(width);
	}
	public static void packColumns(JTable table, int margin)
	{
		 for (int c=0; c<table.getColumnCount(); c++)
			 packColumn(table, c, margin); 
	}
	
	public void packColumn(int colIndex, int margin)
	{
		packColumn(this,colIndex,margin);
	}
	public void packColumns(int margin)
	{
		packColumns(this,margin);
	}
	// constructors

	private void initialize()
	{
		// Runs after the JTable constructor, whose setModel already made the model an
		// SDefaultTableModel; the model and column model given to a constructor are kept.
		this.getRefreshManager().addRefreshListener(this); // sets getRefreshManager() as well to non-null value!!!
		// Replaces JTable's default preferred viewport size, so a scroll pane holding the table
		// asks for almost no room on its own.
		this.setPreferredScrollableViewportSize(new Dimension(5, 5));
	}
	
	public STable()
	{
		super();
		initialize();
	}
	
	public STable(int numRows, int numColumns)
	{
		super(new SDefaultTableModel(numRows, numColumns));
		initialize();
	}
	
	public STable(Object[][] rowData, Object[] columnNames)
	{
		super(new SDefaultTableModel(rowData, columnNames));
		initialize();
	}
	
	public STable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
	{
		super(dm, cm, sm);
		initialize();
	}
	
	public STable(TableModel dm, TableColumnModel cm)
	{
		super(dm, cm);
		initialize();
	}
	
	public STable(TableModel dm)
	{
		super(dm);
		initialize();
	}
	
	public STable(Vector rowData, Vector columnNames)
	{
		super(new SDefaultTableModel(rowData, columnNames));
		initialize();
	}
	
	@Override
	public void setModel(TableModel dataModel)
	{
		// Any other model, including null, is replaced by an empty SDefaultTableModel and its data
		// is not shown; this keeps the cast in getModel valid.
		if (dataModel instanceof SDefaultTableModel)
		{
			super.setModel(dataModel);
		}
		else this.setModel(new SDefaultTableModel());
	}
	
	/**
	 * Takes a view index and converts it, because the model stores display formats per model
	 * column.
	 */
	public void setColumnDisplayFormat(int colIndex, String format)
	{
		int coli = convertColumnIndexToModel(colIndex); 
		getModel().setColumnDisplayFormat(coli, format);
	}
	
	@Override
	public SDefaultTableModel getModel()
	{
		return (SDefaultTableModel)super.getModel();
	}
	
	// shared default renderer for all non-Boolean columns without their own renderer
	
	protected static TableCellRenderer iRenderer = new __STable_DefaultTableCellRenderer();
	
	@Override
	public TableCellEditor getCellEditor(int row, int column)
	{
		TableCellEditor editor;
		int coli = convertColumnIndexToModel(column);
		
		// A renderer or editor set on the column takes precedence; the type-based fallback is used
		// only when none is set.
		editor = this.getColumnModel().getColumn(column).getCellEditor();
		if (editor == null)
		{
			Class<?> cls = getModel().getColumnClass(coli);

			if (cls == Boolean.class) editor = this.getDefaultEditor(cls);
			else
			{
				// A fresh SFormattedTextField and editor are created on each call, configured for
				// the number SConstants derives from the column class.
				int classtype = SConstants.classTypeToTypeNumber(cls);
				SFormattedTextField tf = new SFormattedTextField(classtype);
				editor = new __STable_DefaultEditor(tf);
			}
		}
		return editor;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		TableCellRenderer renderer;
		int coli = convertColumnIndexToModel(column);
		
		// Boolean columns keep JTable's checkbox renderer; every other column shares the static
		// iRenderer.
		renderer = this.getColumnModel().getColumn(column).getCellRenderer();
		if (renderer == null)
		{
			Class<?> cls = getModel().getColumnClass(coli);

			if (cls == Boolean.class) renderer = this.getDefaultRenderer(cls);
			else renderer = iRenderer;
		}
		return renderer;
	}
	
	@Override
	public int convertColumnIndexToModel(int viewColumnIndex)
	{
		// The model is given the index through addNeededColumns before JTable converts it; the row
		// conversions below do the same with addNeededRows.
		getModel().addNeededColumns(viewColumnIndex);
		return super.convertColumnIndexToModel(viewColumnIndex);
	}
	@Override
	public int convertColumnIndexToView(int modelColumnIndex)
	{
		getModel().addNeededColumns(modelColumnIndex);
		return super.convertColumnIndexToView(modelColumnIndex);
	}
	
	@Override
	public int convertRowIndexToModel(int viewRowIndex)
	{
		getModel().addNeededRows(viewRowIndex);
		return super.convertRowIndexToModel(viewRowIndex);
	}
	
	@Override
	public int convertRowIndexToView(int modelRowIndex)
	{
		getModel().addNeededRows(modelRowIndex);
		return super.convertRowIndexToView(modelRowIndex);
	}
	
	// editable flag
	
	private boolean iEditable = true;
	
	public boolean isEditable()
	{
		return iEditable;
	}
	
	public void setEditable(boolean editable)
	{
		iEditable = editable;
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// The table-wide flag can only restrict editing; when it is true, JTable and the model
		// decide per cell.
		if (isEditable()) return super.isCellEditable(row, column);
		else return false;
	}
	
	public boolean isCurrent()
	{
		// TODO: provide sophisticated selection here - just return true for the moment
		return true;
	}

	public void refresh()
	{
	}

	// this Object acts as a dispatcher, client needs not handle Refresh Events
	
	public void addRefreshListener(SRefreshListener l)
	{
		this.getRefreshManager().addRefreshListener(l);
	}

	
	public void fireRefreshEvent(SRefreshEvent evt)
	{
		this.getRefreshManager().fireRefreshEvent(evt);
	}

	public void removeRefreshListener(SRefreshListener l)
	{
		this.getRefreshManager().removeRefreshListener(l);
	}
	
	private SRefreshManager iRefreshManager = null;
	
	@SuppressWarnings("deprecation")
	public SRefreshManager getRefreshManager()
	{
		if (iRefreshManager == null)
		{
			// Created on first use; initialize calls this from every constructor, so the manager
			// exists once construction ends.
			iRefreshManager = new SRefreshManager(this, SRefreshManager.Method.SWINGWORKER,1000, 10000);
		}
		return iRefreshManager;
	}

	@Override
	public void dispatchRefreshEvent(SRefreshEvent evt)
	{
		// EXEC_COMMAND carries a command; BEGIN_REFRESH disables the table with a wait cursor, and
		// END_REFRESH restores the saved enabled state.
		if (evt.getMode() == SRefreshEvent.EXEC_COMMAND) // command mode
		{
			switch (evt.getCommand())
			{
				case SET_SORTING_ENABLED:
				{
					// data1 must be a Boolean; the event carries the new sorting state.
					this.setSortingEnabled((Boolean)evt.getData1());
					break;
				}
				case CLEAR_TABLE_MODEL:
				{
					SDefaultTableModel tm = this.getModel();
					try 
					{
						// Selection and any active edit are dropped before the rows are removed,
						// so neither refers to a row that no longer exists.
						this.clearSelection();
						CellEditor ce = this.getCellEditor(); 
						if (ce != null) ce.cancelCellEditing();
						this.getModel().setRowCount(0);
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						// The failure is only printed with the model and view row counts; the
						// event is otherwise treated as handled.
						System.out.println("Exception while setting row count: Rows in Table Model:"+tm.getRowCount()+", Rows in Table:"+this.getRowCount());
					}
					break;
				}
				case SET_VALUE_AT:
				{
					SPair aPair = (SPair)evt.getData1();
					// data1 is an SPair of row and column in model coordinates, and data2 is the
					// value to store.
					this.getModel().setValueAt(evt.getData2(),aPair.getValue1(), aPair.getValue2());
					break;
				}
				case SET_ROW_VALUES:
				{
					int r = ((Integer)evt.getData1()).intValue();
					@SuppressWarnings("unchecked")
					List<Object> lst = (List<Object>)evt.getData2();
					for (int c=0;c<lst.size();c++)
					{
						// Element c of the list goes to model column c of row r, so the list runs
						// in model column order starting at column 0.
						this.getModel().setValueAt(lst.get(c), r, c);
					}
					break;
				}
                case REVALIDATE:
                {
                	this.revalidate();
                	break;
                }
                case REPAINT:
                {
                	this.repaint();
                	break;
                }
                default:
                	break;
			}
		}
		else if (evt.getMode() == SRefreshEvent.BEGIN_REFRESH) // start of temporary disabling
		{
			// save enabled state and set a wait-cursor
			bTableEnabled = this.isEnabled();
			// BEGIN and END must alternate: a second BEGIN before END would save the already
			// disabled state, and END would then leave the table disabled.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.setEnabled(false);
		}
		else if (evt.getMode() == SRefreshEvent.END_REFRESH) // temporary disabling finished
		{
			this.setEnabled(bTableEnabled);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Each table keeps its own saved state; END_REFRESH restores what this table's BEGIN_REFRESH
	 * stored.
	 */
	boolean bTableEnabled = true;

}
