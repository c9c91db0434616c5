/*
 * Supplies row header entries for a scrolling table: the size follows the table model's row count,
 * and each entry is either its row number or an empty string.
 */
package galdadex.table;

import javax.swing.AbstractListModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

//package-local class:
class __SScrollPaneTableListModel extends AbstractListModel
{
    private SScrollPaneTable iTable;
    
    public static final int NUMBERED_ROWS = 1;
    private int iRowHeaderMode = 0;
   		
	public __SScrollPaneTableListModel(SScrollPaneTable table) {
		iTable = table;
	}
	
	public __SScrollPaneTableListModel(SScrollPaneTable table, boolean numberedRows) {
		iTable = table;
		if(numberedRows)
			iRowHeaderMode = NUMBERED_ROWS;		
	}
    
	@Override
	public Object getElementAt(int index)
	{
		// Numbers start at 0, so the first row shows "0".
		if(iRowHeaderMode==NUMBERED_ROWS) return index + "";	
		return "";
	}
	
	@Override
	public int getSize()
	{
		// The size is only known for a DefaultTableModel or an SHashTableModel; any other model
		// type, or no table, gives an empty list.
		if(iTable!=null) {
		    AbstractTableModel tm = iTable.getModel();
		    if(tm instanceof DefaultTableModel) {
	            return ((DefaultTableModel) tm).getRowCount();		    	
		    }
		    if(tm instanceof SHashTableModel) {
		    	return ((SHashTableModel) tm).getRowCount();
		    }
		}
		return 0;
	}

}

/*eof*/
