/*
 * Renders table cells as the default renderer does, but first passes the value through the display
 * format that an STable's model gives for the cell's column. Other tables, and values left
 * unformatted, render as they are.
 */
package galdadex.table;

import java.awt.Component;
import java.text.Format;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//package-local class:
class __STable_DefaultTableCellRenderer extends DefaultTableCellRenderer
  {

	private static final long serialVersionUID = 1L;

	protected int iColumnIndex = -1;
	
    public __STable_DefaultTableCellRenderer()
    {
      super();
    }

    @Override
	public Component getTableCellRendererComponent(
                                                JTable table, 
                                                Object value,
                                                boolean isSelected,
                                                boolean hasFocus,
                                                int row,
                                                int column) {
    	if(table instanceof STable) {
    		// The view column is converted because display formats are looked up by model column
    		// index.
    		int coli = table.convertColumnIndexToModel(column);
    		Format fmt = ((STable)table).getModel().getColumnDisplayFormat(coli);
    		// Formatting is skipped when there is no format, the value is null, or its text is at
    		// most one character, e.g. the value 7 renders as "7" unformatted.
    		if(fmt!=null && value!=null && value.toString().length()>1) {
    		    try {
    		    	value = fmt.format(value);
    		    } catch(IllegalArgumentException e) {
    		    	e.printStackTrace();
    		    }
    		}
    	}
    	return super.getTableCellRendererComponent(
                                                      table, 
                                                      value, 
                                                      isSelected, 
                                                      hasFocus, 
                                                      row, 
                                                      column);    	
    }

}

/*eof*/
