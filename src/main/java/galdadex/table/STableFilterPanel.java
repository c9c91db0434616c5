/*
 * Shows a strip of text filter controls above a scrolling table, one "from" and one "to" control
 * per column, and pushes their text into the table as column filters. Controls are kept in a list
 * keyed by model column index and the from/to flag, created on first lookup and placed by absolute
 * coordinates over their column's on-screen position. Column-model events queue a single layout
 * rebuild on the event thread. Filter edits restart a 500 ms one-shot timer whose tick copies
 * every filter text to the table and re-sorts the rows, while the end of a table refresh applies
 * them at once. Filters set on the model flow back into the controls, and a custom focus policy
 * moves Tab through from, to, the next column's controls and then the table.
 */
package galdadex.table;

import tordetro.SActiveColorManager;
import tordetro.SRefreshEvent;
import tordetro.SRefreshListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultRowSorter;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import galdadex.SAnimatedComponent;

public class STableFilterPanel extends JPanel implements SDefaultTableModelListener, TableColumnModelListener, SRefreshListener
{
    private static final long serialVersionUID = 1L;

    
    //
    // Table handling:
    //
    
	private SScrollPaneTable iTable = null;
    /**
     * Lookups scan this list linearly. At most one control exists per (model column, isFrom) pair,
     * because getControlForColumn adds one only after a failed lookup.
     */
    private List<SFilterControl> iControls = new CopyOnWriteArrayList<SFilterControl>(); // thread safe
    
    @Override
    public void tableFilterChanged(SDefaultTableModelFilterEvent e)
    {
    	// Creates the control if the column has none yet. setText is only called when the text
    	// differs, so an event carrying the control's current text changes nothing.
    	SFilterControl cntrl = getControlForColumn(e.getColumn(), e.isFrom());
    	final String fltr = e.getFilterString();
    	if (!cntrl.getText().equals(fltr)) { 
    		cntrl.setText(fltr);
    	}
    }
    
	public SScrollPaneTable getTable() {
		return iTable;
	}
	
	/**
	 * Detaches all four listeners from the previous table before attaching to the new one, so
	 * events from two tables never mix; passing null only detaches. The animated panel is only
	 * attached here if it already exists, since addAnimatedPanel registers it itself when it
	 * creates it.
	 */
	public void setTable(SScrollPaneTable table) {
		if (iTable!=null) {
			iTable.getRefreshManager().removeRefreshListener(this);
			iTable.getModel().removeTableModelFilterListener(this);
			iTable.getColumnModel().removeColumnModelListener(this);
			if (iAnimatedPanel!=null) iTable.removeRefreshListener(iAnimatedPanel);
		}
		iTable = table;
		if (iTable!=null) {
			iTable.getRefreshManager().addRefreshListener(this);
			iTable.getModel().addTableModelFilterListener(this);
			iTable.getColumnModel().addColumnModelListener(this);
			if (iAnimatedPanel!=null) iTable.addRefreshListener(iAnimatedPanel);
		}
	}
    
    
    /**
     * Leaves the table and timer null; iTimer is only created by initialize, which this
     * constructor does not call.
     */
    protected STableFilterPanel()
    {
    }
    
    public STableFilterPanel(SScrollPaneTable table)
    {
        super();
        // setTable must run before initialize, because addAnimatedPanel reads the table's row
        // header width and row height and registers with getTable().
        setTable(table);
        initialize();
    }
    
    public String getFilterForColumn(int colIndex, boolean isFrom)
    {
    	// Asking for a column that has no control yet creates and adds an empty control as a side
    	// effect.
    	SFilterControl fcnt = getControlForColumn(colIndex, isFrom);
        return fcnt.getText();
    }
    
    public String getFilterForColumn(TableColumn tc, boolean isFrom)
    {
    	// Converts to the model index, which is the key under which controls are stored.
    	return getFilterForColumn(tc.getModelIndex(), isFrom);
    }
    
    public void setFilterForColumn(int colIndex, boolean isFrom, String filter)
    {
    	SFilterControl fcnt = getControlForColumn(colIndex, isFrom);
    	fcnt.setText(filter);
    }

    public void setFilterForColumn(TableColumn tc, boolean isFrom, String filter)
    {
    	setFilterForColumn(tc.getModelIndex(), isFrom, filter);
    }
    
    //
    // Focus traversal handling:
    //
    
    private void updateFocusTraversalPolicy()
    {
    	// A panel that is not yet a focus cycle root returns null here, so the policy is installed
    	// on the first control creation and later calls keep it.
    	FocusTraversalPolicy pol = getFocusTraversalPolicy();
    	if (pol==null) {
	    	pol = new DefaultFocusTraversalPolicy()
	    	{
                @Override
                public Component getComponentAfter(Container container, Component component) {
                	
                	Component c = null;
                	if (container instanceof STableFilterPanel) {
                		// Uses the panel's column-order navigation and falls back to the default
                		// order whenever that gives null, e.g. for components that are neither
                		// filter controls nor the table.
                		c = ((STableFilterPanel)container).getNextFilterControl(component);
                	}
                	if (c!=null) return c;
                    return super.getComponentAfter(container, component);
                }
                @Override
                public Component getComponentBefore(Container container, Component component) {
                	Component c = null;
                	if (container instanceof STableFilterPanel) {
	                	c = ((STableFilterPanel)container).getPrevFilterControl(component);
                	}
                	if (c!=null) return c;
	                return super.getComponentBefore(container, component);
                }
                
            };
        	
        	setFocusTraversalPolicy(pol);
        	// Making the panel a focus cycle root is what makes AWT consult this policy for its
        	// children.
        	setFocusCycleRoot(true);
    	}
    }

    // 
    // Get filter controls
    //
    
	private SFilterControl getControlForColumnNoCreate(int colIndex, boolean isFrom) {
	    SFilterControl fcnt = null;
    	Iterator<SFilterControl> i = iControls.iterator();
    	while (i.hasNext()) {
    		fcnt = i.next();
    		if (fcnt.getColumnIndex() == colIndex && fcnt.isFrom()==isFrom) break;
    		// Resetting on each mismatch makes the method return null when nothing matches, rather
    		// than the last element scanned.
    		fcnt = null;
    	}
		return fcnt;
	}
    
    private SFilterControl getControlForColumn(int colIndex, boolean isFrom)
    {
    	SFilterControl fcnt = getControlForColumnNoCreate(colIndex, isFrom);
    	if (fcnt==null) {
        	// A new control is registered with the color manager, stored, added to the null-layout
        	// panel without a position (addToPanel places it later), and the focus policy is
        	// ensured.
        	fcnt = new SFilterControl(this, colIndex, isFrom);
        	SActiveColorManager.handleActiveColorFor(fcnt);
        	iControls.add(fcnt);
        	add(fcnt);
    		updateFocusTraversalPolicy();
    	}
    	
    	return fcnt;
    }

    protected Component getNextFilterControl(Component c)
    {
    	// Order is a column's from control, then its to control, then the from control of the
    	// column to its right in view order; past the last column focus goes to the table.
    	// Example: view order holds model columns 2, 0; from the to control of model 2 (view 0),
    	// view 1 exists, so the result is the from control of model 0. Returns null if the target
    	// control does not exist yet.
    	Component nc = null;
    	
    	if (c instanceof SFilterControl) {
    		SFilterControl fcnt = (SFilterControl)c;
    		final int colIndex = fcnt.getColumnIndex();
    		if (fcnt.isFrom()) {
    			nc = getControlForColumnNoCreate(colIndex, false);
    		} else {
    			// Goes through the view index because moved columns change which column is next on
    			// screen, while controls are keyed by model index.
    			int ccidx = iTable.convertColumnIndexToView(colIndex);
    			if (iTable.getColumnModel().getColumnCount() > ccidx+1) {
        			nc = getControlForColumnNoCreate(iTable.convertColumnIndexToModel(ccidx+1), true);
    			} else {
    				nc = iTable; // last filter control in last column => set the focus to the table
    			}
    		}
    	} else if (c == iTable) { // table has focus => set focus to the first filter control
    		// This is the from control of model column 0, whichever view position that column
    		// occupies.
    		nc = getControlForColumnNoCreate(0, true);    		
    	}
    	
    	return nc;
    }
    
    protected Component getPrevFilterControl(Component c)
    {
    	// Mirrors getNextFilterControl: a to control leads to its own from control, a from control
    	// to the to control of the column on its left, and the leftmost from control to the table.
    	Component nc = null;
    	
    	if (c instanceof SFilterControl) {
    		SFilterControl fcnt = (SFilterControl)c;
    		final int colIndex = fcnt.getColumnIndex();

    		if (!fcnt.isFrom()) {
    			nc = getControlForColumnNoCreate(colIndex, true);
    		} else {
                int ccidx = iTable.convertColumnIndexToView(colIndex);
                if (ccidx>0) {
                    nc =getControlForColumnNoCreate(iTable.convertColumnIndexToModel(ccidx-1), false);
                } else {
    				nc = iTable; // first filter control in first column => set the focus to the table
    			}
    		}
    	} else if (c==iTable) {
    		// Going backwards from the table lands on the to control of model column 0.
    		nc = getControlForColumnNoCreate(0, false);    		    		
    	}
    		
		return nc;
    }
    
    //
    // Update
    //
    
    private synchronized void delayedFilterChanged()
    {
    	if (iTable.getRefreshManager().isRefreshing()) {	// defer while the model is refreshing
    		// The deferral goes through filterChanged, so it restarts the 500 ms timer rather than
    		// retrying right away.
    		SwingUtilities.invokeLater(new Runnable() { public void run() { filterChanged(); } });
    		return;
    	}

        TableColumnModel tcm = iTable.getColumnModel();
        if (tcm!=null)
        {
        	// The loop walks the shown columns by view index, and setColumnFilters receives the
        	// view index; a column removed from the column model is skipped.
        	for(int i=0;i<tcm.getColumnCount();i++)
        	{
                TableColumn tc = tcm.getColumn(i);
                int c = tc.getModelIndex();
                // getControlForColumn creates any missing control here, so after this loop every
                // shown column has both controls.
                String f = getControlForColumn(c, true).getText();
                String t = getControlForColumn(c, false).getText();
                
                iTable.setColumnFilters(i, f, t);
        	}
        }
        iTable.revalidate();
        iTable.repaint();

        // apply new filter to table rows:
        if (iTable.getModel().getRowCount() > 0 && iTable.getRowSorter(true)!=null && iTable.getRowSorter(true) instanceof DefaultRowSorter) {
        	// Rows are only re-filtered when the model has rows and the sorter is a
        	// DefaultRowSorter.
        	DefaultRowSorter srtr = (DefaultRowSorter)iTable.getRowSorter(true);
        	if (srtr.getRowFilter()==null) srtr.setRowFilter(new SDefaultTableRowFilter()); // first time only
        	srtr.sort();  // apply filter
        }
    }

    protected void filterChanged()
    {
    	// Each call restarts the one-shot timer, so a burst gives one delayedFilterChanged 500 ms
    	// after the last call. Example: calls at 0, 300 and 600 ms apply the filters once, at 1100
    	// ms.
    	iTimer.restart();
    }
    
    private void addToPanel(SFilterControl cntrl, int colIndex, boolean isFrom, TableColumn tc)
    {
    	// The control covers its column: the column's width, one row tall, with from controls on
    	// the first row and to controls on the second.
    	int vidx = iTable.convertColumnIndexToView(colIndex);

     	cntrl.setSize(tc.getWidth(), iTable.getRowHeight());
     	int y = (isFrom ? 0 : iTable.getRowHeight());	// FIXME High DPI support
	    // The x is the column's left edge in table coordinates, moved right by the row header
	    // width and left by the horizontal scroll offset. Example: cell x 150, header 40, scrolled
	    // 100 gives x = 90.
	    int x = iTable.getCellRect(0, vidx, false).x + iTable.getRowHeaderWidth() - iTable.getVisibleRect().x;										// FIXME High DPI support
	    cntrl.setLocation(x,y);
	    // Controls scrolled into the row header area are hidden. Example: cell x 50, header 40,
	    // scrolled 100 gives x = -10, which is below 40, so the control is hidden.
	    cntrl.setVisible(x >= iTable.getRowHeaderWidth());
    }

    /**
     * Created once and kept in the top-left corner above the row header, two rows tall.
     */
    private SAnimatedComponent iAnimatedPanel = null;
    private void addAnimatedPanel()
    {
    	// Only the first call creates and registers it; later calls just reposition and resize it,
    	// e.g. after the row height changes.
    	if (iAnimatedPanel==null) {
    		iAnimatedPanel = new SAnimatedComponent();
    		add(iAnimatedPanel);
    		getTable().addRefreshListener(iAnimatedPanel);
    	}
    	iAnimatedPanel.setLocation(0,0);
    	iAnimatedPanel.setSize(iTable.getRowHeaderWidth(), iTable.getRowHeight()*2);           	
    	iAnimatedPanel.setVisible(true);    		
    }
    
    public void doReBuildFilterCells()
    {
    	// Runs on the event thread from reBuildFilterCells. It ensures and places both controls
    	// for every column in the column model, then sizes the panel.
    	int h = 0;
    	int w = 0;
    	
    	addAnimatedPanel();
    	
    	
 		// rebuild filter cell components
    	
    	Rectangle r = this.getBounds();
    	SFilterControl fcntFrom, fcntTo;
        TableColumnModel tcm = iTable.getColumnModel();
        h = iTable.getRowHeight();	// FIXME High DPI support
        if (tcm!=null)
        {
            Enumeration<TableColumn> en = tcm.getColumns();
        	while (en.hasMoreElements()) 
        	{
        		TableColumn tc = en.nextElement();
                int c = tc.getModelIndex();
                
                fcntFrom = getControlForColumn(c, true);
                fcntTo = getControlForColumn(c, false);
         
                addToPanel(fcntFrom, c, true,  tc);
                addToPanel(fcntTo, c, false,  tc);
        	}
        }
        
        r = iTable.getVisibleRect();
        w = r.width;
        h = iTable.getRowHeight()*2;	// FIXME High DPI support
        // Width follows the table's visible width and height is two rows, e.g. row height 20 gives
        // 40.
        setPreferredSize(new Dimension(w, h));
        repaint();
        
        // Resetting the counter lets the next reBuildFilterCells call schedule a new rebuild.
        iRebuildPendingCount=0;
    }
    
    /**
     * Counts rebuild requests since the last rebuild; only the step from 0 to 1 queues a runnable.
     * Example: three columnMoved events before the queued rebuild runs raise the count to 3 and
     * still cause one rebuild, which then resets it to 0.
     */
    int iRebuildPendingCount = 0;
    public void reBuildFilterCells()
    {
    	if (iRebuildPendingCount==0) {
    		SwingUtilities.invokeLater(new Runnable() { public void run() { doReBuildFilterCells(); } });
    	}
    	iRebuildPendingCount++;
    }
      
    protected void checkRebuildFilterCells() {
    	// Column-model events that arrive off the event dispatch thread request no rebuild.
    	if (SwingUtilities.isEventDispatchThread())
    		reBuildFilterCells();
    }
    
    private Timer iTimer = null;
    private void initialize()
    {
        // A null layout is needed because controls and the animated panel are placed by absolute
        // coordinates.
        setLayout(null);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delayedFilterChanged();
            }
        };
        iTimer = new Timer(500, al);
        iTimer.setCoalesce(true);
        iTimer.setRepeats(false);
        // The non-repeating timer is started once here, so the filters are also applied 500 ms
        // after construction.
        iTimer.start();
        addAnimatedPanel();
    }
    
    // TableColumnModelListener
	@Override
	public void columnAdded(TableColumnModelEvent e) {
		checkRebuildFilterCells();
	}
	@Override
	public void columnMarginChanged(ChangeEvent e) {
		checkRebuildFilterCells();
	}
	@Override
	public void columnMoved(TableColumnModelEvent e) {
		checkRebuildFilterCells();
	}
	@Override
	public void columnRemoved(TableColumnModelEvent e) {
    	// The event's from-index is the removed column's view index, while controls are kept by
    	// model index: the controls removed are those of the model column no longer shown.
    	int c = -1;
    	for (SFilterControl fc : iControls)
    		if (iTable.convertColumnIndexToView(fc.getColumnIndex()) < 0) c = fc.getColumnIndex();
    	SFilterControl fcntFrom = getControlForColumn(c, true);
    	SFilterControl fcntTo = getControlForColumn(c, false);
    	if (fcntFrom!=null) {
	    	// Each control is dropped from both the panel and the list, so later rebuilds and
	    	// lookups skip it; a later lookup for that column would create a new, empty control.
	    	remove(fcntFrom);
	    	iControls.remove(fcntFrom);
    	}
    	if (fcntTo!=null) {
	    	remove(fcntTo);
	    	iControls.remove(fcntTo);
    	}
		checkRebuildFilterCells();
	}
	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
		checkRebuildFilterCells();
	}

	@Override
	public void dispatchRefreshEvent(SRefreshEvent e) {
		// END_REFRESH applies the filters at once, bypassing the timer.
		if (e.getMode()==SRefreshEvent.END_REFRESH) 
			delayedFilterChanged();
	}

}
