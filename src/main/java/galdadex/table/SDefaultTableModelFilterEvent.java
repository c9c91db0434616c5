package galdadex.table;

import java.util.EventObject;

/********************************************************

Event fired when a column filter of a SDefaultTableModel changes.

*/
public class SDefaultTableModelFilterEvent extends EventObject {
    //*****************************************************
    private static final long serialVersionUID = 1L;

    //*****************************************************
    private boolean iFrom              = true;
    /**
     * Without an isFrom argument this stays true, so the two-argument constructor reports a change
     * of the "from" filter.
     */
    private int iColumnIndex         =   0;

    //*****************************************************
	/**
	 * SDefaultTableModelFilterEvent - 
	 * 
	 * @param table       the model whose filter changed
	 * @param columnIndex the filtered column
	 * @param isFrom      true for the "from" filter, false for the "to" filter
	 *
	 *******************************************************/
	public SDefaultTableModelFilterEvent( SDefaultTableModel table, int columnIndex) {
      super( table);
      iColumnIndex = columnIndex;
	}
	public SDefaultTableModelFilterEvent( SDefaultTableModel table, int columnIndex, boolean isFrom) {
      super( table);
      iColumnIndex = columnIndex;
      iFrom = isFrom;
	}

    //*****************************************************
    public SDefaultTableModel getModel() {
      // The cast holds because both constructors accept only an SDefaultTableModel as source.
      return (SDefaultTableModel)getSource();
    }

    //*****************************************************
    public boolean isFrom() {
      return iFrom;
    }

    //*****************************************************
    public int getColumnIndex() {
      return iColumnIndex;
    }

    public int getColumn() {
      return getColumnIndex();
    }

    //*****************************************************
    public String getFilterString() {
      // Reads the model's filter text at call time, so a later change to the filter shows up here
      // too.
      return getModel().getColumnFilter(iColumnIndex, isFrom());
    }
}
