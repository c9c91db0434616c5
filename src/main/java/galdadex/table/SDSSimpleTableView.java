package galdadex.table;

import tordetro.SRefreshEvent;
import tordetro.SRefreshListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import galdadex.SFrame;
import galdadex.windows.STableColumnDialog;

/**
 * Simple table view frame showing an {@link SDSTable} with a toolbar.
 * 
 */
public class SDSSimpleTableView extends SFrame implements SRefreshListener
{
    private static final long serialVersionUID = 1L;
    
    private JScrollPane scpneMainScrollPane = null;
    private JPanel  pnlContent = null;
    private JPanel  pnlClientArea = null;
    private JToolBar tbStandard = null;
    private JButton btnClose = null;
    private SDSTable tblTable = null;
    private JButton btnRefresh = null;
    /**
     * This method initializes 
     * 
     */
    public SDSSimpleTableView()
    {
        super();
        initialize();
    }
    private JButton btnColumns = null;
    private JProgressBar pgbProgress = null;
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize()
    {
        this.setSize(new Dimension(718,351));
        this.setTitle("<NoTitle>");
        // The toolbar sits inside the scrolled panel, so it scrolls with the table area.
        this.setContentPane(getScpneMainScrollPane());
        // getScpneMainScrollPane builds the whole component tree lazily. The table exists before
        // the listener is added because getPnlClientArea has already called getTable.
        getTable().addRefreshListener(this);
        
        
    }

    /**
     * This method initializes scpneMainScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    public JScrollPane getScpneMainScrollPane()
    {
        if (scpneMainScrollPane == null)
        {
            scpneMainScrollPane = new JScrollPane();
            scpneMainScrollPane.setViewportView(getPnlContent());
        
        }
        
        return scpneMainScrollPane;
    }

    /**
     * This method initializes pnlContent	
     * 	
     * @return javax.swing.JPanel	
     */
    public JPanel getPnlContent()
    {
        if (pnlContent == null)
        {
            pnlContent = new JPanel();
            pnlContent.setLayout(new BorderLayout());
            pnlContent.add(getPnlClientArea(), BorderLayout.CENTER);
            pnlContent.add(getTbStandard(), BorderLayout.SOUTH);
        }
        
        return pnlContent;
    }

    /**
     * This method initializes pnlClientArea	
     * 	
     * @return javax.swing.JPanel	
     */
    public JPanel getPnlClientArea()
    {
        if(pnlClientArea == null)
        {
            pnlClientArea = new JPanel();
            pnlClientArea.setLayout(new BorderLayout());
            pnlClientArea.setSize(new Dimension(91,69));
            pnlClientArea.add(getTable().getTopControl());
        }
        
        return pnlClientArea;
    }

    /**
     * This method initializes tbStandard	
     * 	
     * @return javax.swing.JToolBar	
     */
    public JToolBar getTbStandard()
    {
        if (tbStandard == null)
        {
            tbStandard = new JToolBar();
            tbStandard.add(getBtnClose());
            tbStandard.add(getBtnColumns());
            tbStandard.add(getBtnRefresh());
        }
        
        return tbStandard;
    }

    /**
     * This method initializes btnClose	
     * 	
     * @return javax.swing.JButton	
     */
    public JButton getBtnClose()
    {
        if (btnClose == null)
        {
            btnClose = new JButton();
            btnClose.setText("Close");
            btnClose.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Disposing fires windowClosed, which cancels refreshes managed by an
                    // SWindowRefreshManager on this frame.
                    dispose();
                }
            });
        }
        
        return btnClose;
    }

    /**
     * This method initializes tblTable	
     * 	
     * @return galdadex.table.SDSTable	
     */
    public SDSTable getTable()
    {
        if (tblTable == null)
        {
            tblTable = new SDSTable();
            // addRowHeaders adds row numbers. getPnlClientArea shows getTopControl rather than the
            // bare table.
            tblTable.setName("UserTable");
            // Add row numbers
            tblTable.addRowHeaders();
        }
        
        return tblTable;
    }

    /**
     * This method initializes btnRefresh	
     * 	
     * @return javax.swing.JButton	
     */
    public JButton getBtnRefresh()
    {
        if (btnRefresh == null)
        {
            btnRefresh = new JButton();
            btnRefresh.setText("Refresh");
            btnRefresh.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // This triggers the table's refresh manager directly. Progress then arrives
                    // through dispatchRefreshEvent.
                    getTable().getRefreshManager().forceExceution();
                }
            });
        }
        
        return btnRefresh;
    }

    /**
     * Opens the table column settings dialog, or brings an open one to front.
     */
    public void showNewColumnOrderDialog()
    {
        // The dialog name comes from the frame title, so findSubWindow can locate an open dialog
        // and no second one is created for the same title.
        String name = (getTitle() + ": Table column settings");
        Window w = findSubWindow(name);
        
        if (w == null)
        {
            STableColumnDialog dlg = new STableColumnDialog(this);
            dlg.setName(name);
            dlg.setVisible(true);
            dlg.setTable(getTable());
            
            addSubWindow(dlg);
        }
        
        // This runs for both a new and an existing dialog, bringing whichever one is found to the
        // front.
        if ((w = findSubWindow(name)) != null)
        {
            w.setVisible(true);
            w.toFront();
        }
    }
    
    /**
     * This method initializes btnColumns	
     * 	
     * @return javax.swing.JButton	
     */
    public JButton getBtnColumns()
    {
        if (btnColumns == null)
        {
            btnColumns = new JButton();
            btnColumns.setText("Columns...");
            btnColumns.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    showNewColumnOrderDialog();
                }
            });
        }
        
        return btnColumns;
    }
    /**
     * This method initializes pgbProgress	
     * 	
     * @return javax.swing.JProgressBar	
     */
    public JProgressBar getPgbProgress()
    {
        if (pgbProgress == null)
        {
            pgbProgress = new JProgressBar();
        }
        
        return pgbProgress;
    }
    
    @Override
    public void dispatchRefreshEvent(SRefreshEvent e)
    {
        switch(e.getMode())
        {
        // Refresh begins
        case SRefreshEvent.BEGIN_REFRESH:
            // Refresh stays disabled until END_REFRESH arrives, so a second refresh cannot start
            // from the button while one is running. The progress bar is added to the toolbar for
            // the duration of the refresh only.
            getBtnRefresh().setEnabled(false);
            getTbStandard().add(getPgbProgress());
            getPgbProgress().setIndeterminate(true);
            getPgbProgress().setValue(0);
            getPgbProgress().setMinimum(0);
            getPgbProgress().setMaximum(100);
            getPgbProgress().setStringPainted(true);
            getPgbProgress().setString("Retrieving rows from database...");
            getPgbProgress().setIndeterminate(false);
            getPgbProgress().setVisible(true);
            break;
        
        // Refresh ends
        case SRefreshEvent.END_REFRESH:
            // The bar is removed from the toolbar, and the toolbar is revalidated and repainted so
            // the freed space is laid out again.
            getBtnRefresh().setEnabled(true);
            getTbStandard().remove(getPgbProgress());
            invalidate();
            getTbStandard().revalidate();
            getTbStandard().repaint();
            
            break;
            
        // Refresh progress
        case SRefreshEvent.REFRESH_STEP:
            // A null string makes the progress bar paint its own percentage instead of the
            // retrieval message. The cast drops any fraction of the percentage.
            getPgbProgress().setString(null);
            getPgbProgress().setValue((int)e.getPercentReady());
            break;
        
        }
    }

}
