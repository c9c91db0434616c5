/*
 * Wraps the filtered table in a scroll pane inside a BorderLayout panel, which callers place on
 * screen through getTopControl. An optional STableFilterPanel can sit above the scroll pane, kept
 * aligned by rebuilding its cells whenever the horizontal scrollbar moves, and an optional JList
 * row header sits beside the rows. Both add methods do nothing if the part already exists, and the
 * remove methods undo them.
 */
package galdadex.table;

import tordetro.SRefreshEvent;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public class SScrollPaneTable extends SFilteredTable {

  //*****************************************************
  private static final long serialVersionUID = 1L;

  //*****************************************************
  private JScrollPane iScrollPane;
  private JPanel      iPanel;
  private STableFilterPanel iFilterPanel = null;
  private AdjustmentListener iScrollListener = null;
  
//********************************************************
/**
 * SScrollPaneTable.initialize - 
 *
 *******************************************************/
private void initialize() {
  // iScrollPane has no initializer, so a pane assigned while the superclass constructor ran
  // survives and is reused here.
  if( iScrollPane == null) iScrollPane = new JScrollPane();
  iScrollPane.setViewportView( this);
  // Lets the table fill the viewport height even when it has few rows.
  setFillsViewportHeight( true);
  
  iPanel = new JPanel();
  iPanel.setLayout( new BorderLayout());
  iPanel.setOpaque( true);
  iPanel.add( iScrollPane, BorderLayout.CENTER);
}

//********************************************************
/**
 * SScrollPaneTable.addFilterControl - 
 * 
 * Adds the filter panel above the table and keeps it in sync with horizontal scrolling.
 *
 *******************************************************/
public void addFilterControl() {
  if( iFilterPanel == null) {
	iFilterPanel = new STableFilterPanel( this);
    iPanel.add( iFilterPanel, BorderLayout.NORTH);
    
    // removeFilterControl unregisters the listener again.
    JScrollBar bar = getScrollPane().getHorizontalScrollBar();
    bar.addAdjustmentListener( iScrollListener = new AdjustmentListener() {

      //********************************************************
      /**
       * SScrollPaneTable.adjustmentValueChanged - 
       * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent)
       * 
       * @param e
       * 
       *******************************************************/
      @Override
      public void adjustmentValueChanged(AdjustmentEvent e) {
        // Scrolling sideways shifts the columns, so the filter cells are rebuilt to sit over them;
        // the null check covers events arriving after removal.
        if( iFilterPanel != null) iFilterPanel.reBuildFilterCells();
      }
    });
    
  }
}

//********************************************************
/**
 * SScrollPaneTable.removeFilterControl - 
 *
 *******************************************************/
public void removeFilterControl() {
  // The panel is hidden as well as removed, and the field is cleared so addFilterControl can build
  // a fresh one.
  if( iFilterPanel != null) {
    iPanel.remove( iFilterPanel);
    getScrollPane().getHorizontalScrollBar().removeAdjustmentListener( iScrollListener);
    iFilterPanel.setVisible( false);
    iFilterPanel = null;
  }
}

  public SScrollPaneTable() {
    super();
    initialize();
  }

public SScrollPaneTable(int numRows, int numColumns) {
	super( numRows, numColumns);
  initialize();
}

public SScrollPaneTable(Object[][] rowData, Object[] columnNames) {
	super( rowData, columnNames);
  initialize();
}

public SScrollPaneTable(SDefaultTableModel dm, TableColumnModel cm, ListSelectionModel sm) {
	super( dm, cm, sm);
  initialize();
}

public SScrollPaneTable(SDefaultTableModel dm, TableColumnModel cm) {
	super( dm, cm);
  initialize();
}

public SScrollPaneTable(SDefaultTableModel dm) {
	super( dm);
  initialize();
}

public SScrollPaneTable(Vector rowData, Vector columnNames) {
	super( rowData, columnNames);
  initialize();
}


/**
 * This panel, not the table, is what must be added to a container for the scroll pane and filter
 * panel to show.
 */
public JComponent getTopControl() {
	return iPanel;
}

  public JScrollPane getScrollPane() {
	  return iScrollPane;
  }


  
  JList iRowHeader = null;
  
  public void addRowHeaders(boolean numberedRows) {
	  if (iRowHeader == null) {
	  iRowHeader = new JList(new __SScrollPaneTableListModel(this,numberedRows));
      iRowHeader.setFixedCellWidth(50);
      // Header rows take the table's row height once, when the header is built, so they line up
      // with the table rows.
      iRowHeader.setFixedCellHeight(getRowHeight());
      iRowHeader.setCellRenderer(new __SRowHeaderRenderer(this));
      getScrollPane().setRowHeaderView(iRowHeader);
	  }
  }

 
  public void addRowHeaders() {
	  addRowHeaders(false);
  }
  
  public void removeRowHeaders() {
	  if (iRowHeader != null) {
		  // Clearing the field first means the scroll pane's row header view is set to null, which
		  // removes the header.
		  iRowHeader = null;
		  getScrollPane().setRowHeaderView(iRowHeader);
	  }
  }
  
  public JList getRowHeader() {
	  return iRowHeader;
  }

  public int getRowHeaderWidth() {
	  if (iRowHeader != null) {
		  return iRowHeader.getWidth();
	  } else return 0;
  }
  
  
  @Override
  public void dispatchRefreshEvent(SRefreshEvent evt) {
	  // Only an EXEC_COMMAND event carrying INVALIDATE_ROW_HEADER repaints the header; every event
	  // is then passed on to the superclass.
	  if (evt.getMode() == SRefreshEvent.EXEC_COMMAND && evt.getCommand() == SRefreshEvent.EventCmd.INVALIDATE_ROW_HEADER) {
		  getRowHeader().invalidate();
		  getRowHeader().repaint();
	  }
	  super.dispatchRefreshEvent(evt);
  }

  
}
