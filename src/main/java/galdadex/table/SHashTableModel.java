/*
 * A sparse table model that stores only non-empty String cells in a hashtable keyed by row and
 * column. Reads of absent cells return "-", writing an empty string deletes the entry, and writing
 * beyond the current size enlarges the inherited row and column counts so the new cell is within
 * bounds.
 */
package galdadex.table;

import java.util.Hashtable;

//*****************************************************
  public class SHashTableModel extends STableModel {
  
    //*****************************************************
    private static final long serialVersionUID = 1L;

    //*****************************************************
    private Hashtable<String, String> iData;

    //*****************************************************
    public SHashTableModel() {
      super();
      iData = new Hashtable<String, String>();
    }
    
    //********************************************************
    /**
     * SHashTableModel.getValueAt - 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     * 
     * @param rowIndex
     * @param columnIndex
     * @return the stored value or "-" if none
     * 
     *******************************************************/
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      String key, v;
      
      key = buildKeyString( rowIndex, columnIndex);
      v = iData.get( key);
      // Absent cells, including those outside the current size, read as "-", never null.
      if( v == null) v = "-";
  
      return v;
    }
  
    
    //********************************************************
    /**
     * SHashTableModel.setValueAt - 
     * 
     * An empty value removes the cell; the model grows as needed.
     * 
     * @param value
     * @param rowIndex
     * @param columnIndex
     * 
     *******************************************************/
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        String key; 
        String v;
        
        key = buildKeyString( rowIndex, columnIndex);
        // Only String values are accepted: other types fail this cast, and null fails the length
        // check below.
        v = (String)value;
        if( v.length() <= 0) iData.remove( key);
        else iData.put( key, v);
  
        // Counts grow to cover the cell, e.g. writing row 9 on a 5-row model sets the row count to
        // 10; they never shrink here.
        if( rowIndex + 1 > getRowCount()) setRowCount( rowIndex + 1);
        if( columnIndex + 1 > getColumnCount()) setColumnCount( columnIndex + 1);
    }  
  
  
    //********************************************************
    private String buildKeyString( int rowIndex, int columnIndex) {
      // Row 3, column 1 gives key "3;1"; the separator keeps row 31 column 1 apart from row 3
      // column 11.
      return rowIndex + ";" + columnIndex;
    }
  
    
    //********************************************************
    /**
     * SHashTableModel.addRow - 
     * 
     *******************************************************/
    @Override
    public void addRow() {
    }
  
    //********************************************************
    /**
     * SHashTableModel.addColumn - 
     * 
     *******************************************************/
    @Override
    public void addColumn( Object arg) {
    }
  
  }
