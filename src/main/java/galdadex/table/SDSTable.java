/*
 * Shows the rows of an SQL query in a scrolling Swing table. The query is built from separate
 * select, from, where and additions parts. setSQL stores the parts, derives a row-count query, and
 * reads column labels and classes by preparing a variant that can match no row. refresh runs the
 * count query and then the full query, and sends every step as an SRefreshEvent through
 * fireRefreshEvent: sorting off, clear, one event per row, progress, sorting restored, repaint.
 * isCurrent compares a count query's result with the count remembered from the last refresh or
 * check, so callers can poll it before refreshing.
 */
package galdadex.table;

import tordetro.SRefreshEvent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sql.SConnection;
import sql.SStatement;

public class SDSTable extends SScrollPaneTable {
  private static final long     serialVersionUID  = 1L;
  /**
   * The getters join these parts with single spaces, so each part must carry its own keyword
   * (FROM, WHERE, ORDER BY and so on); setSQL keeps every part non-null.
   */
  private        String         iSQLSelect        = "";
  private        String         iSQLFrom          = "";
  private        String         iSQLWhere         = "";
  private        String         iSQLAdditions     = "";
  /**
   * Cached count query; an empty value makes getSQLResultCountSelect rebuild it from the current
   * parts.
   */
  private        String         iSQLResultCountSelect     = "";
  /**
   * Empty means getSQLUpdateCheck derives a COUNT(*) query from the current parts.
   */
  private        String         iSQLUpdateCheck           = "";
  /**
   * Null means getConnection falls back to the application default connection.
   */
  private        SConnection    iConnection       = null;
  /**
   * Keyed by the column's toString text; the map accepts neither null keys nor null values, so a
   * null title passed to setHeaderTitle throws NullPointerException.
   */
  private AbstractMap<String, String> iHeaderTitles = new ConcurrentSkipListMap<String, String>();

  /**
   * Fills in only a title not stored before, so a title set by the caller wins over the metadata
   * labels that refreshColumnHeaders passes here.
   */
  public void setHeaderTitleWhenNull(TableColumn aCol, String aTitle) {
    if (getHeaderTitle(aCol) == null)
      setHeaderTitle(aCol, aTitle);
  }

  public void setHeaderTitle(TableColumn aCol, String aTitle) {
    iHeaderTitles.put(aCol.toString(), aTitle);
    aCol.setHeaderValue(aTitle);
  }

  public String getHeaderTitle(TableColumn aCol) {
    return iHeaderTitles.get(aCol.toString());
  }

  public String getHeaderTitle(TableColumn aCol, String defVal) {
    String ht = getHeaderTitle(aCol);
    if (ht != null)
      return ht;
    return defVal;
  }

  /**
   * Starts at -1, which no COUNT result can equal, so the first isCurrent call whose query returns
   * a row reports false.
   */
  private int                   iLastResultCount              = -1;                           
  /**
   * Returns false when the first column of the check query's first row differs from the remembered
   * count, and stores the new value, so a repeat call with unchanged data returns true. For
   * example, if the last refresh loaded 10 rows and the count is now 12, the result is false and
   * 12 is stored. A failing query, or one with no row, reports true.
   */
  public  boolean               isCurrent() {
    boolean     rc        = true;
    SConnection con       = getConnection();
    SStatement  stmt      = null;
    try {
      stmt = con.getStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = stmt.executeQuery(getSQLUpdateCheck());
      if (rs.next()) {
        int lastResult = rs.getInt(1);
        if (lastResult != iLastResultCount) {
          rc = false;
          iLastResultCount = lastResult;
        }
      }
    }
    catch (SQLException e) {
    }
    finally {
      // The statement goes back to the connection whether or not the query succeeded.
      con.releaseStatement(stmt);
    }
    return rc;
  }

  private void refreshColumnHeaders() {
    // The null-result query keeps the full select and from parts, so the prepared statement's
    // metadata matches the real query's columns.
    refreshColumnHeaders(getSQLNullResult());
  }
  
  /**
   * The statement is only prepared, never executed; the column metadata comes from the prepared
   * statement, which is closed afterwards.
   */
  private void refreshColumnHeaders(String sql) {
    Connection            con = getConnection().getConnection();
    PreparedStatement     stmt = null;
    ResultSetMetaData     rsm = null;
    
    try {
      stmt = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rsm = stmt.getMetaData();
      refreshColumnHeaders(rsm);
    } catch (SQLException e) {
      // On failure the columns keep their previous count, classes and titles; the error is only
      // logged.
      System.out.println("Unable to fetch column headers with statement " + sql);
      e.printStackTrace();
    } finally {
      try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
    }
  }
  
  private void refreshColumnHeaders(ResultSetMetaData rsm) {
    try {
      // Both the table's model and the row sorter's model are sized to the result. The sorter's
      // model is cast to SDefaultTableModel, so a sorter over that type must be installed before
      // this runs.
      getModel().setColumnCount(rsm.getColumnCount());
      TableColumnModel tcm = getColumnModel();
      ((SDefaultTableModel)getRowSorter().getModel()).setColumnCount(rsm.getColumnCount());
      
      // JDBC columns are numbered from 1 and table columns from 0, hence i + 1.
      for (int i = 0; i < rsm.getColumnCount(); i++) {
        Class cls = null;
        try {
          // A class name the driver reports but the class loader can't find makes the column a
          // String column.
          cls = Class.forName(rsm.getColumnClassName(i + 1));
        } catch (ClassNotFoundException e) {
          cls = String.class;
        }
        // getColumn(i) throws when the column model holds fewer columns than the result.
        TableColumn tc = tcm.getColumn(i);
        setHeaderTitleWhenNull(tc, rsm.getColumnLabel(i + 1));
        getModel().setColumnClass(i, cls);
      }
      
    } catch (SQLException e) {
    }
  }
  
  /**
   * Builds the text one byte at a time, each byte taken as one char. A column that can't be opened
   * as a stream gives "", and a read error keeps the text read so far.
   */
  private String readStringFromRs(ResultSet rs, int col) {
    String s = "";
    try {
      InputStream is = rs.getAsciiStream(col);
      try {
        for (int ch = is.read(); ch >= 0; ch = is.read())
          s += (char)ch;
      } catch (IOException e1) {
      }
    } catch (SQLException e) {
    } 
    return s;
  }
  
  /**
   * Sorting is switched off and the model cleared before rows arrive, and sorting returns to its
   * earlier state even if the query fails. Progress events (REFRESH_STEP) carry the current row
   * index and the expected total.
   */
  private void refreshTableFromSql(String sql, String getResultCountSql) {
    SConnection             con = getConnection();
    SStatement              stmt = null;
    SRefreshEvent           evt = null;
    boolean                 soe = isSortingEnabled();
    
    evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, false, null);
    fireRefreshEvent(evt);
    
    evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.CLEAR_TABLE_MODEL);
    fireRefreshEvent(evt);
    evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.INVALIDATE_ROW_HEADER);
    fireRefreshEvent(evt);

    int      mc = 0;
    // The 50 ms pause happens only off the event dispatch thread, so the UI thread itself is never
    // made to sleep.
    if (!SwingUtilities.isEventDispatchThread())
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    // The count query's first column becomes the expected total mc for progress events. A failing
    // count makes mc Integer.MAX_VALUE, and a count with no row leaves it 0.
    try {
      stmt = con.getStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = stmt.executeQuery(getResultCountSql);
      if (rs.next())
        mc = rs.getInt(1);
    }
    catch (SQLException e) {
      mc = Integer.MAX_VALUE;
    }
    
    try {
      int                     r = 0;
      fireRefreshEvent(new SRefreshEvent(this, SRefreshEvent.REFRESH_STEP, r, mc));
      // stmt is null here only when getStatement failed during the count step; otherwise the count
      // statement is reused for the main query.
      if (stmt == null)
        stmt = con.getStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet               rs = stmt.executeQuery(sql);
      ResultSetMetaData       rsm = rs.getMetaData();
      int                     c;
      int                     rc = 0;
      while (rs.next()) {
        List<Object>          lst = new ArrayList<Object>();
        // Each row becomes a list in column order, so the SET_ROW_VALUES event for row r carries
        // the full row.
        for (c = 0; c < rsm.getColumnCount(); c++) {
          try {
            lst.add(rs.getObject(c + 1));
          } catch (SQLException e) {
            // Fall back to reading the raw value, e.g. for zero timestamps the driver can't convert
            try {
              // Only TIMESTAMP columns are reread as raw text. The all-zero date text becomes null
              // and any other text stays a String, so such a column can mix Timestamp and String
              // values. Other types fall back to getString, and a second failure stores null.
              int ct = rsm.getColumnType(c + 1);
              if (ct == Types.TIMESTAMP) {
                String s = readStringFromRs(rs, c + 1);
                if (s.equals("0000-00-00 00:00:00"))
                  lst.add(null);
                else
                  lst.add(s);
              } else
                lst.add(rs.getString(c + 1));
            } catch (SQLException ei) {
              lst.add(null);
            }
          }
        }
        evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.SET_ROW_VALUES, r, lst);
        fireRefreshEvent(evt);
        // rc counts rows since the last progress event and resets at 2, so REFRESH_STEP fires on
        // every second row: rows 0 to 4 send events carrying r = 1 and r = 3.
        rc++;
        if (rc > 1) {
          try {
            fireRefreshEvent(new SRefreshEvent(this, SRefreshEvent.REFRESH_STEP, r, mc));
            if (!SwingUtilities.isEventDispatchThread())
              Thread.sleep(1);
          } catch (InterruptedException e) {
          }
          rc = 0;
        }
        r++;
      }
      // The loaded row count becomes the baseline that isCurrent compares the check query against.
      iLastResultCount = r;
      evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.INVALIDATE_ROW_HEADER);
      fireRefreshEvent(evt);
    } catch (SQLException e) {
        e.printStackTrace();
    } finally {
      // Runs in finally, so sorting returns to the state saved in soe even when the main query
      // fails.
      evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.SET_SORTING_ENABLED, soe);
      fireRefreshEvent(evt);
    }
    con.releaseStatement(stmt);
    
    evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.REVALIDATE);
    fireRefreshEvent(evt);
    evt = new SRefreshEvent(this, SRefreshEvent.EventCmd.REPAINT);
    fireRefreshEvent(evt);
  }
  
  private static String toNotNullString(String str) {
    return (str == null ? "" : str);
  }
  
  /**
   * @param updateCheck the update check statement to set
   */
  public void setSQLUpdateCheck(String updateCheck) {
    iSQLUpdateCheck = updateCheck;
  }
  
  /**
   * A null or empty select becomes "SELECT *", and a null part becomes "". Because the column
   * headers are read at once, a working connection is needed when this is called.
   */
  public void     setSQL(String select, String from, String where, String additions) {
    if (select == null || select.length() == 0)
      iSQLSelect = "SELECT *";
    else
      iSQLSelect = select;
    iSQLFrom = toNotNullString(from);
    iSQLWhere = toNotNullString(where);
    iSQLAdditions = toNotNullString(additions);
    // Cleared first so getSQLResultCountSelect rebuilds the count from the new parts; this also
    // drops any count set earlier through setSQLResultCountSelect.
    iSQLResultCountSelect = "";

    iSQLResultCountSelect = getSQLResultCountSelect();
    refreshColumnHeaders();  
  }
  
  public void     setSQL(String select, String from, String where) {
    setSQL(select, from, where, "");
  }
  
  public void     setSQL(String select, String from) {
    setSQL(select, from, "", "");
  }
  public void     setSQL(String from) {
    setSQL("", from, "", "");
  }
  
  /**
   * With empty where and additions parts the spaces remain: setSQL("FROM t") gives "SELECT * FROM
   * t  ".
   */
  public String   getSQLUpdate() {
    return getSQLSelect() + " " + getSQLFrom() + " " + getSQLWhere() + " " + getSQLAdditions();
  }
  
  /**
   * The derived count keeps the additions part, so an ORDER BY or similar clause there also ends
   * up in the count query.
   */
  public String   getSQLUpdateCheck() {
    if (iSQLUpdateCheck.length() <= 0)
      return "SELECT COUNT(*) " + getSQLFrom() + " " + getSQLWhere() + " " + getSQLAdditions();
    else
      return iSQLUpdateCheck;
  }
  
  /**
   * With where "" this gives "SELECT * FROM t  WHERE 1=2 "; with where "WHERE a>0" the where part
   * becomes "WHERE a>0 AND 1=2".
   */
  public String   getSQLNullResult() {
    String where = getSQLWhere();
    if (where.length() == 0)
      where = " WHERE 1=2";
    else
      where += " AND 1=2";
    return getSQLSelect() + " " + getSQLFrom() + " " + where + " " + getSQLAdditions();
  }
  public String   getSQLSelect() {
    return iSQLSelect;
  }

  public String getSQLFrom() {
    return iSQLFrom;
  }

  public String getSQLWhere() {
    return iSQLWhere;
  }

  public String getSQLAdditions() {
    return iSQLAdditions;
  }

  /**
   * Built lazily and cached; a null or empty stored value triggers a rebuild from the current
   * parts.
   */
  public String getSQLResultCountSelect() {
    if (iSQLResultCountSelect == null || "".equals(iSQLResultCountSelect)) {
      String sql = "SELECT COUNT(*) " + getSQLFrom() + " " + getSQLWhere() + " " + getSQLAdditions();
      setSQLResultCountSelect(sql);
    }
    return iSQLResultCountSelect;
  }
  
  public void setSQLResultCountSelect(String resultCountSelect) {
    iSQLResultCountSelect = resultCountSelect;
  }
  
  public SDSTable() {
    initialize();
  }
  
  /**
   * With auto-resize off, columns keep their own widths instead of being squeezed to the view
   * width.
   */
  private void initialize() {
    setEditable(false);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setModel(new SHashTableModel());
    setColumnModel(new DefaultTableColumnModel());
  }
    
  /**
   * The default is looked up on every call, so while no connection of its own is set, a changed
   * application default takes effect.
   */
  public SConnection getConnection() {
    if (iConnection == null)
      return SConnection.getApplicationDefault();
    else
      return iConnection;
  }
  
  public void setConnection(SConnection value) {
    iConnection = value;
  }
  
  /**
   * BEGIN_REFRESH fires before the reload and END_REFRESH after it.
   */
  public void refresh() {
    fireRefreshEvent(new SRefreshEvent(this, SRefreshEvent.BEGIN_REFRESH));
    // Uses the cached count query, so a count set through setSQLResultCountSelect applies until
    // the next setSQL.
    refreshTableFromSql(getSQLUpdate(), getSQLResultCountSelect());
    fireRefreshEvent(new SRefreshEvent(this, SRefreshEvent.END_REFRESH));
  }
}
