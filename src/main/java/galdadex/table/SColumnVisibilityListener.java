package galdadex.table;

import java.util.EventListener;

import javax.swing.table.TableColumn;

/**
 * Interfaces visibility on a table column.
 */
public interface SColumnVisibilityListener extends EventListener
{
    /**
     * An object may implement this and receive column visibility updates.
     */
    void columnVisibilityChanged(STable table, TableColumn column, boolean visibility);
}
