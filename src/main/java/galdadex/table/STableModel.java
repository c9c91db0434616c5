package galdadex.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The row and column counts are stored, not derived from data. Subclasses keep them current
 * through the setters, which fire no events.
 */
public abstract class STableModel extends AbstractTableModel
{
    
    private static final long serialVersionUID = 1L;

    private int iRowCount    = 0;
	private int iColumnCount = 0;
    
    @Override
	public int getColumnCount()
	{
		return iColumnCount;
	}

	@Override
	public int getRowCount()
	{
		return iRowCount;
	}

	public void setRowCount(int rowCount)
	{
		this.iRowCount = rowCount;
	}
	
	public void setColumnCount(int columnCount)
	{
		this.iColumnCount = columnCount;
	}
	
	/**
	 * Adds a column to the model. The new column will have the identifier columnName.  
	 * columnName may be null.
	 */
	public abstract void addColumn(Object columnName);
	
	/**
	 * Adds a column to the model. The new column will have the identifier 
	 * columnName which may be null. 
	 * columnData is the optional array of data for the cells of the added column. 
	 */
	public void addColumn(Object columnName, Object[] columnData)
	{
		// The data goes into getColumnCount()-1, so addColumn must have raised the column count.
		// Only min(rows, length) values are copied.
		addColumn(columnName);
		for(int i=0; (columnData!=null) && (i<getRowCount()) && (i<columnData.length) ; i++)
		{
			setValueAt(columnData[i], i, getColumnCount()-1);
		}
	}
	
	/**
	 * Adds a row to the end of the model. The new row will contain null values unless rowData specified. 
	 * Notification of the row being added will be generated.
	 */
	public abstract void addRow();
	
	/**
	 * Adds a row to the end of the model. The new row will contain null values unless rowData specified. 
	 * Notification of the row being added will be generated.
	 */
	public void addRow(Object[] rowData)
	{
		// addRow must have raised the row count. Extra values are ignored and missing cells are
		// left untouched.
		addRow();
		for(int i=0; (rowData!=null) && (i<getColumnCount()) && (i<rowData.length) ; i++)
		{
			setValueAt(rowData[i], getRowCount()-1, i);
		}
	}
	
	/**
	 * Adds a row to the end of the model. The new row will contain null values unless rowData specified. 
	 * Notification of the row being added will be generated.
	 */
	public void addRow(Vector vec)
	{
		addRow();
		final int r = getRowCount()-1;
		for(int i=0; (i<getColumnCount()) && (i<vec.size()); i++)
		{
			setValueAt(vec.get(i), r, i);
		}
	}

}
