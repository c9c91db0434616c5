/*
 * Keeps the hide/show wrappers of table columns in a concurrent sorted set ordered by the
 * wrappers' compareTo. Lookups, the existence check and removal by column all go through a linear
 * scan that matches the wrapped column by reference.
 */
package galdadex.table;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.table.TableColumn;

//package-local class
class __STableColumnDataStorage
{
    ConcurrentSkipListSet<__STableColumnData> iColumnData = new ConcurrentSkipListSet<__STableColumnData>();
    
    /**
     * Returns null when no wrapper holds this exact column instance.
     */
    __STableColumnData getColumnData(TableColumn column) {
        __STableColumnData d;
        Iterator<__STableColumnData> i = iColumnData.iterator();
        while(i.hasNext()) {
            d = i.next();
            if(d.iColumn == column) {
                return d;
            }
        }
        return null;
    }
    
    boolean containsDataForColumn(TableColumn column) {
        if(getColumnData(column) != null) return true;
        return false;
    }
    
    void addColumnData(__STableColumnData data) {
        // compareTo gives 0 for a wrapper of the same column, so the set does not add a second
        // wrapper for a column already stored.
        iColumnData.add(data);
    }
    
    
    __STableColumnData addColumnData(TableColumn column) {
        __STableColumnData d = new __STableColumnData(column);
        addColumnData(d);
        return d;
    }
    
    void removeColumnData(__STableColumnData data) {
        if(data!=null) 
            iColumnData.remove(data);
    }
    
    void removeColumnData(TableColumn column) {
        // For a column without a wrapper, the lookup gives null and nothing is removed.
        removeColumnData(getColumnData(column));
    }    
}

/*eof*/
