/*
 * Contract through which a SDefaultTableModel's filter changes reach observers; each call receives
 * the event naming the column and bound.
 */
package galdadex.table;

import java.util.EventListener;

public interface SDefaultTableModelListener extends EventListener {

    //********************************************************
	/**
	 * SDefaultTableModelListener.tableFilterChanged - 
	 * 
	 * @param evt
	 * 
	 *******************************************************/
    public void tableFilterChanged( SDefaultTableModelFilterEvent evt);
}
