/*
 * Lets a table column be hidden by squeezing it to zero width and shown again with its earlier
 * widths restored. While the column is hidden, the getters report the saved widths instead of the
 * column's current ones.
 */
package galdadex.table;

import javax.swing.table.TableColumn;

//package local class:
class __STableColumnData implements Comparable
{
    TableColumn iColumn;
    boolean iVisible = true;
    int iSavedMinWidth;
    int iSavedMaxWidth;
    int iSavedPreferredWidth;
    int iSavedWidth;

    __STableColumnData(TableColumn column) {
        iColumn = column;
        iSavedMinWidth = column.getMinWidth();
        iSavedMaxWidth = column.getMaxWidth();
        iSavedPreferredWidth = column.getPreferredWidth();
        iSavedWidth = column.getWidth();
    }

    public boolean isVisible() {
        return iVisible;
    }

    public void setVisible(boolean visible) {
        if(iVisible != visible) {
            // Hiding saves the current widths, then sets min and max to 0, which also shrinks the
            // width to 0.
            if(isVisible()) {
                iSavedMinWidth = iColumn.getMinWidth();
                iSavedMaxWidth = iColumn.getMaxWidth();
                iSavedPreferredWidth = iColumn.getPreferredWidth();
                iSavedWidth = iColumn.getWidth();
                
                iColumn.setMinWidth(0);
                iColumn.setMaxWidth(0);
            } else {
                // Max is restored before min because TableColumn clamps the min width to the max
                // width; with the order swapped, min would stay at 0. The width is restored from
                // the saved preferred width, not the saved width.
                iColumn.setMaxWidth(iSavedMaxWidth);
                iColumn.setMinWidth(iSavedMinWidth);
                iColumn.setPreferredWidth(iSavedPreferredWidth);
                iColumn.setWidth(iSavedPreferredWidth);
            }
            
            iVisible = visible;
        }
    }

    public int getMinWidth() {
        return isVisible() ? iColumn.getMinWidth() : iSavedMinWidth;
    }

    public int getSavedMaxWidth() {
        return isVisible() ? iColumn.getMaxWidth() : iSavedMaxWidth;
    }

    public int getSavedPreferredWidth() {
        return isVisible() ? iColumn.getPreferredWidth() : iSavedPreferredWidth;
    }

    public int getSavedWidth() {
        return isVisible() ? iColumn.getWidth() : iSavedWidth;
    }

    @Override
    public int compareTo(Object o) {
        // Gives 0 only for the same wrapped TableColumn instance, wrapped or bare. Others are
        // ordered by the column's identity hash, so the storage's set finds an entry again.
        if(o instanceof __STableColumnData || o instanceof TableColumn) {
            if(o instanceof __STableColumnData && ((__STableColumnData)o).iColumn == iColumn) return 0;
            if(o instanceof TableColumn && o == iColumn) return 0;
        }
        Object c = (o instanceof __STableColumnData) ? ((__STableColumnData)o).iColumn : o;
        int r = Integer.compare(System.identityHashCode(iColumn), System.identityHashCode(c));
        // Two different columns sharing an identity hash give -1 rather than 0, so a sorted set
        // keeps both.
        return (r != 0) ? r : -1;
    } 
}

/*eof*/
