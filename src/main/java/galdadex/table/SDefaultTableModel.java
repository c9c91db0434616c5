/*
 * A DefaultTableModel that grows its rows and columns to fit out-of-range requests when the
 * AUTO_APPEND_ROWS flag is set, which is the default. It keeps per-column data in a parallel
 * array: a class, from and to filter texts with their compiled values, a display format and an
 * alignment. Each column-count change goes through initColumnAttributes, which resizes that array
 * to the column count. setValueAt sets a column's class from the values written to it, and that
 * class decides how filters compile and which display format is built. Filter changes reach
 * SDefaultTableModelListener objects kept in the same listener list as ordinary table listeners.
 */
package galdadex.table;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import lang.SString;

public class SDefaultTableModel extends DefaultTableModel {
  /**
   * Entry c holds the data for model column c, so after each column change the array length equals
   * the column count.
   */
  private __SDefaultTableModelColumnData[] iColumnData    = new __SDefaultTableModelColumnData[0];
  private static final long serialVersionUID = 1L;

  public static final long AUTO_APPEND_ROWS         = 1;
  
  /**
   * Constructors without a flags argument keep AUTO_APPEND_ROWS.
   */
  private long                            iFlags = AUTO_APPEND_ROWS;
  
  public SDefaultTableModel() {
  }
  
  public SDefaultTableModel(int rowCount, int columnCount) {
    super(rowCount, columnCount);
  }
  
  public SDefaultTableModel(Object[] columnNames, int rowCount) {
    super(columnNames, rowCount);
  }
  
  public SDefaultTableModel(Object[][] data, Object[] columnNames) {
    super(data, columnNames);
  }
  
  public SDefaultTableModel(Vector columnNames, int rowCount) {
    super(columnNames, rowCount);
  }
  
  public SDefaultTableModel(Vector data, Vector columnNames) {
    super(data, columnNames);
  }
  
  public SDefaultTableModel(long flags) {
    iFlags = flags;
  }
  
  public SDefaultTableModel(long flags, int rowCount, int columnCount) {
    super(rowCount, columnCount);
    iFlags = flags;
  }
  
  public SDefaultTableModel(long flags, Object[] columnNames, int rowCount) {
    super(columnNames, rowCount);
    iFlags = flags;
  }
  
  public SDefaultTableModel(long flags, Object[][] data, Object[] columnNames) {
    super(data, columnNames);
    iFlags = flags;
  }
  
  public SDefaultTableModel(long flags, Vector columnNames, int rowCount) {
    super(columnNames, rowCount);
    iFlags = flags;
  }
  
  public SDefaultTableModel(long flags, Vector data, Vector columnNames) {
    super(data, columnNames);
    iFlags = flags;
  }
  
  /**
   * The AUTO_APPEND_ROWS flag also governs columns: index 5 on a 3-column model sets the count to
   * 6. The per-column array is grown even without the flag, but only up to the current column
   * count, so indexing past the count still fails.
   */
  public void addNeededColumns(int column) {
    if ((iFlags & AUTO_APPEND_ROWS) == AUTO_APPEND_ROWS)
      if (column >= getColumnCount())
        setColumnCount(column + 1);
    if (iColumnData.length < (column + 1))
      initColumnAttributes();
  }
  
  /**
   * For example, row 9 on a 4-row model calls setRowCount(10).
   */
  public void addNeededRows(int row) {
    if ((iFlags & AUTO_APPEND_ROWS) == AUTO_APPEND_ROWS)
      if (row >= getRowCount())
        setRowCount(row + 1);
  }
  
  /**
   * With the flag set, the model is grown before the write. If the write still goes out of bounds,
   * it is grown once more and retried, and a second failure propagates. Without the flag,
   * out-of-range writes throw from the superclass.
   */
  @Override
  public void setValueAt(Object value, int row, int column) {
    if ((iFlags & AUTO_APPEND_ROWS) == AUTO_APPEND_ROWS) {
      addNeededColumns(column);
      addNeededRows(row);
    }

    if ((iFlags & AUTO_APPEND_ROWS) == AUTO_APPEND_ROWS) {
      try { super.setValueAt(value, row, column); }
      catch (ArrayIndexOutOfBoundsException e) {
        addNeededColumns(column);
        addNeededRows(row);
        super.setValueAt(value, row, column);
      }
    } else
      super.setValueAt(value, row, column);

    // The column class follows the last non-null value written. Numbers keep their concrete class,
    // Boolean and the four date and time classes are kept as they are, and anything else makes the
    // column String. Writing an Integer and then "x" leaves String; writing null leaves the class
    // unchanged.
    if (value != null) {
      Class cls = value.getClass();

      if (value instanceof Number)
        setColumnClass(column, value.getClass());
      else if (value instanceof Boolean)
        setColumnClass(column, Boolean.class);
      else if (cls == Time.class || cls == Timestamp.class || cls == Date.class || cls == java.util.Date.class)
        setColumnClass(column, cls);
      else
        setColumnClass(column, String.class);
    }
  }
  
  /**
   * The loop adds columns named by their index until the count passes the request, and then the
   * superclass trims back. Going from 2 to 4 adds "2", "3" and "4" (5 columns), and super sets 4.
   * Shrinking skips the loop.
   */
  @Override
  public void setColumnCount(int columnCount) {
    // Since at some point the super class' columnCount will become >= columnCount, we won't have to worry about the loop being infinite
    while (columnCount >= getColumnCount()) {
      addColumn("" + getColumnCount());
    }
    super.setColumnCount(columnCount);
    initColumnAttributes();
  }

  /**
   * Each addColumn variant resizes the per-column data after the superclass has added the column.
   */
  @Override
  public void addColumn(Object columnName, Object[] columnData) {
    super.addColumn(columnName, columnData);
    initColumnAttributes();
  }

  @Override
  public void addColumn(Object columnName, Vector columnData) {
    super.addColumn(columnName, columnData);    
    initColumnAttributes();
  }

  @Override
  public void addColumn(Object columnName) {
    super.addColumn(columnName);
    initColumnAttributes();
  }

  /**
   * Listeners are notified once, by the superclass, after the row has left the data.
   */
  @Override
  public void removeRow(int row) {
    super.removeRow(row);
  }

  /**
   * Both ends are included and may come in either order: removeRows(5, 2) removes 5, 4, 3 and 2.
   */
  public void removeRows(int startRow, int endRow) {
    int minRow = Math.min(startRow, endRow);
    int maxRow = Math.max(startRow, endRow);
    
    // Remove from the end so the remaining indices stay valid
    for (int r = maxRow; r >= minRow; r--)
      removeRow(r);
  }

  public void removeAllRows() {
    setRowCount(0);
  }
  
  /**
   * With the flag set, growing adds rows of empty strings, one per column, and shrinking removes
   * the last row repeatedly, one listener event per row. The superclass call then finds the count
   * already matching. Without the flag, the superclass alone sizes the rows.
   */
  @Override
  public void setRowCount(int rowCount) {
    if ((iFlags & AUTO_APPEND_ROWS) == AUTO_APPEND_ROWS) {
      if (rowCount > getRowCount())
        while (rowCount > getRowCount()) {
          Vector<String>        v = new Vector<String>();
          for (int c = 0; c < getColumnCount(); c++)
            v.add("");
          addRow(v);
        }
      while (rowCount < getRowCount())
        removeRow(getRowCount() - 1);
    }
    super.setRowCount(rowCount);
  }
  
  /**
   * Copies into an array sized to the column count. Existing entries keep their index, entries
   * past a smaller count are dropped, and only the new indices get fresh data.
   */
  private void initColumnAttributes() {
    int cc = this.getColumnCount();

    if (this.iColumnData.length == cc) // No changes
      return;

    int c = iColumnData.length;
    this.iColumnData = Arrays.copyOf(iColumnData, getColumnCount());
    
    for (; c < this.getColumnCount(); c++)
      this.iColumnData[c] = new __SDefaultTableModelColumnData();
  }

  /**
   * Indices at or past the column count are ignored, and setting the same class again does
   * nothing. Right alignment is set only for exactly Number.class, not for subclasses such as
   * Integer, and is never reset when the class changes.
   */
  public void setColumnClass(int columnIndex, Class<?> cls) {
    if (columnIndex >= this.getColumnCount())
      return;
    // Columns given to a constructor have no per-column data yet.
    addNeededColumns(columnIndex);
    
    if (iColumnData[columnIndex].cls == cls)
      return;
    
    iColumnData[columnIndex].cls = cls;

    if (cls == Number.class)
      this.setHorizontalAlignment(columnIndex, SwingConstants.RIGHT);
  }
  
  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Indices without per-column data or a class, such as a column not yet written, fall back to
    // the superclass; a row sorter needs a class for every column.
    if (iColumnData.length > columnIndex && iColumnData[columnIndex].cls != null)
      return iColumnData[columnIndex].cls;
    else
      return super.getColumnClass(columnIndex);
  }

  public void setColumnFilters(int columnIndex, String filterFrom, String filterTo) {
    setColumnFilter(columnIndex, filterFrom, true);
    setColumnFilter(columnIndex, filterTo, false);
  }
  
  /**
   * Date, time and Boolean filters are converted through SString into a value of the column class.
   * Any other class, including numbers and String, and null or empty text give null.
   */
  private static Object compileFilter(String filter, Class cls) {
    Object      o = null;
    
    if (filter != null && filter.length() > 0) {
      if (cls == Time.class)
        o = SString.convertToTime(filter);
      else if (cls == Date.class)
        o = SString.convertToSqlDate(filter);
      else if (cls == java.util.Date.class)
        o = SString.convertToDate(filter);
      else if (cls == Timestamp.class)
        o = SString.convertToTimestamp(filter);
      else if (cls == Boolean.class)
        o = SString.convertToBoolean(filter);
    }
    return o;
  }
  
  /**
   * Compiles with the column's class at the time of the call; a later class change doesn't
   * recompile the stored filter.
   */
  private void recompileFilter(int columnIndex, String filter, boolean isFrom) {
    Object      o = compileFilter(filter, iColumnData[columnIndex].cls);
    if (isFrom)
      iColumnData[columnIndex].compiledFilterFrom = o;
    else
      iColumnData[columnIndex].compiledFilterTo = o;
  }

  /**
   * Unlike the other accessors, this doesn't grow the per-column data, so the index must already
   * have an entry.
   */
  public Object getColumnCompiledFilter(int columnIndex, boolean isFrom) {
    if (isFrom)
      return iColumnData[columnIndex].compiledFilterFrom;
    else
      return iColumnData[columnIndex].compiledFilterTo;
  }
  
  /**
   * The filter is recompiled even when its text is unchanged, but listeners are told only when the
   * text changed. The index must be below the column count unless the flag lets the model grow.
   */
  public void setColumnFilter(int columnIndex, String filter, boolean isFrom) {
    boolean     changed = false;
    // null clears the filter, as an empty text does.
    if (filter == null) filter = "";
    addNeededColumns(columnIndex);
    if (isFrom) {
      if (!(iColumnData[columnIndex].filterFrom.equals(filter))) {
        iColumnData[columnIndex].filterFrom = filter;
        changed = true;
      }
    } else {
      if (!(iColumnData[columnIndex].filterTo.equals(filter))) {
        iColumnData[columnIndex].filterTo = filter;
        changed = true;
      }
    }
    recompileFilter(columnIndex, filter, isFrom);
    if (changed)
      fireTableFilterChanged(columnIndex, isFrom);
  }

  public String getColumnFilter(int columnIndex, boolean isFrom) {
    addNeededColumns(columnIndex);
    if (isFrom)
      return iColumnData[columnIndex].filterFrom;
    else
      return iColumnData[columnIndex].filterTo;
  }
  
  public boolean hasColumnFilter(int columnIndex, boolean isFrom) {
    addNeededColumns(columnIndex);
    if (isFrom) {
      if (iColumnData[columnIndex].filterFrom.length() > 0)
        return true;
      else
        return false;
    }
    else {
      if (iColumnData[columnIndex].filterTo.length() > 0)
        return true;
      else
        return false;
    }
  }
  
  public boolean hasColumnFilter(int columnIndex) {
    addNeededColumns(columnIndex);
    if (iColumnData[columnIndex].filterFrom.length() > 0 || iColumnData[columnIndex].filterTo.length() > 0)
      return true;
    else
      return false;
  }

  /**
   * A Format set here stays until a different pattern is set through the String overload.
   */
  public void setColumnDisplayFormat(int columnIndex, Format format) {
    addNeededColumns(columnIndex);
    iColumnData[columnIndex].displayFormat = format;
  }

  /**
   * Setting a new pattern drops the built format so that getColumnDisplayFormat rebuilds it from
   * the pattern on the next call.
   */
  public void setColumnDisplayFormat(int columnIndex, String format) {
    addNeededColumns(columnIndex);
    if (iColumnData[columnIndex].displayFormatPattern != null && 
        iColumnData[columnIndex].displayFormatPattern.equals(format))
      return; // To avoid resetting iColumnData[columnIndex].displayFormat to null
    iColumnData[columnIndex].displayFormatPattern = format;
    iColumnData[columnIndex].displayFormat = null;
  }
  
  /**
   * Built lazily and cached. Without a pattern, the locale's default format for the column class
   * is used; with a pattern, SimpleDateFormat serves the date and time classes and DecimalFormat
   * serves Number and Boolean. Other classes, including Integer and String, give null and are
   * checked again on every call. An invalid pattern throws IllegalArgumentException here rather
   * than at set time.
   */
  public Format getColumnDisplayFormat(int columnIndex) {
    addNeededColumns(columnIndex);
    if (iColumnData[columnIndex].displayFormat == null) {
      Class<?>    cls = iColumnData[columnIndex].cls;
      if (iColumnData[columnIndex].displayFormatPattern == null) {
        if (cls == Timestamp.class)
          iColumnData[columnIndex].displayFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        else if (cls == Time.class)
          iColumnData[columnIndex].displayFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        else if (cls == Date.class)
          iColumnData[columnIndex].displayFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        else if (cls == java.util.Date.class)
          iColumnData[columnIndex].displayFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        else if (cls == Number.class)
          iColumnData[columnIndex].displayFormat = NumberFormat.getNumberInstance();
        else if (cls == Boolean.class)
          iColumnData[columnIndex].displayFormat = NumberFormat.getIntegerInstance();
      } else {
        if (cls == Timestamp.class)
          iColumnData[columnIndex].displayFormat = new SimpleDateFormat(iColumnData[columnIndex].displayFormatPattern);
        else if (cls == Time.class)
          iColumnData[columnIndex].displayFormat = new SimpleDateFormat(iColumnData[columnIndex].displayFormatPattern);
        else if (cls == Date.class)
          iColumnData[columnIndex].displayFormat = new SimpleDateFormat(iColumnData[columnIndex].displayFormatPattern);
        else if (cls == java.util.Date.class)
          iColumnData[columnIndex].displayFormat = new SimpleDateFormat(iColumnData[columnIndex].displayFormatPattern);
        else if (cls == Number.class)
          iColumnData[columnIndex].displayFormat = new DecimalFormat(iColumnData[columnIndex].displayFormatPattern);
        else if (cls == Boolean.class)
          iColumnData[columnIndex].displayFormat = new DecimalFormat(iColumnData[columnIndex].displayFormatPattern);
      }
    }
    return iColumnData[columnIndex].displayFormat;
  }
  
  public void setHorizontalAlignment(int columnIndex, int alignment) {
    addNeededColumns(columnIndex);
    iColumnData[columnIndex].horizontalAlignment = alignment;
  }
  
  public int getHorizontalAlignment(int columnIndex) {
    addNeededColumns(columnIndex);
    return iColumnData[columnIndex].horizontalAlignment;
  }

  public long getFlags() {
    return iFlags;
  }

  public void setFlags(long flags) {
    this.iFlags = flags;
  }

  /**
   * The listener list stores (class, listener) pairs, so the loop steps back by two, calls only
   * the filter listeners, and notifies the most recently added first.
   */
  public void fireTableFilterChanged(SDefaultTableModelFilterEvent e) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SDefaultTableModelListener.class)
        ((SDefaultTableModelListener)listeners[i+1]).tableFilterChanged(e);
    }
  }

  public void fireTableFilterChanged(int column, boolean isFrom) {
    fireTableFilterChanged(new SDefaultTableModelFilterEvent(this, column, isFrom));
  }

  public void addTableModelFilterListener(SDefaultTableModelListener l) {
    listenerList.add(SDefaultTableModelListener.class, l);
  }
  
  public void removeTableModelFilterListener(SDefaultTableModelListener l) {
    listenerList.remove(SDefaultTableModelListener.class, l);
  }
  
}
