/*
 * A table that persists its per-column from/to filters in preferences alongside the state STable
 * saves. writeState encodes each bound as a string like "(0=abc);(3=x\;y)", escaping the
 * separators inside values, and stores it under the component's section key, deleting the key when
 * no filter is set. readState reads both strings back after the base state, and parseFilter splits
 * them into setColumnFilter calls. The column-filter accessors take view indexes and convert them
 * to model indexes before touching the model.
 */
package galdadex.table;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import prefs.SPreferences;

import galdadex.SWindowPreferences;


//*****************************************************
/**
 * SFilteredTable.java -	
 * 
 * Table with column filters that are stored in and restored from the preferences.
 * 
 */
public class SFilteredTable extends STable {

  //*****************************************************
  private static final long serialVersionUID = 1L;

//********************************************************
	/**
	 * SFilteredTable.initialize - 
	 *
	 *******************************************************/
	private void initialize() {
    getRowFilter();
	}


//******************************************************
public SFilteredTable() {
	super();
  initialize();
}

public SFilteredTable(int numRows, int numColumns) {
	super( numRows, numColumns);
  initialize();
}

public SFilteredTable(Object[][] rowData, Object[] columnNames) {
	super( rowData, columnNames);
  initialize();
}

public SFilteredTable(SDefaultTableModel dm, TableColumnModel cm, ListSelectionModel sm) {
	super( dm, cm, sm);
  initialize();
}

public SFilteredTable(SDefaultTableModel dm, TableColumnModel cm) {
	super( dm, cm);
  initialize();
}

public SFilteredTable(SDefaultTableModel dm) {
	super( dm);
  initialize();
}

public SFilteredTable(Vector rowData, Vector columnNames) {
	super( rowData, columnNames);
  initialize();
}

  //*****************************************************
  public void setColumnFilters( int columnIndex, String filterFrom, String filterTo) {
	  getModel().setColumnFilters( convertColumnIndexToModel( columnIndex), filterFrom, filterTo);
  }

  //*****************************************************
  public void setColumnFilter( int columnIndex, String filter, boolean from) {
    getModel().setColumnFilter( convertColumnIndexToModel( columnIndex), filter, from);
  }

  //*****************************************************
  public String getColumnFilter( int columnIndex, boolean from) {
    return getModel().getColumnFilter( convertColumnIndexToModel( columnIndex), from);
  }


  //********************************************************
	/**
	 * SFilteredTable.parseFilter - 
	 * 
	 * Parses a filter string of the form "(column=value);(column=value)"
	 * with escaped "(", ")", ";" and "=" in the values.
	 *
	 * @param filter
	 * @param from
	 * 
	 *******************************************************/
	private void parseFilter( String filter, boolean from) {
		String f;
		int    columnIndex;
		
		if( filter.length() > 0) {
			// A trailing ";" is appended because writeState strips the last one, so every entry
			// ends in ");"; e.g. "(2=abc);(5=x\;y)" becomes "(2=abc);(5=x\;y);" and yields column
			// 2 filter "abc", then column 5 filter "x;y".
			filter += ";" ;
			while( filter.indexOf( ");") > 0) {
				columnIndex = Integer.parseInt( filter.substring( 1, filter.indexOf( "=")));
				f = filter.substring( filter.indexOf( "=") + 1, filter.indexOf( ");"));
			  f = f.replace( "\\(", "(").replace( "\\)", ")").replace( "\\;", ";").replace( "\\=", "=");
				// Drop the consumed entry so the next pass finds the following "(" at index 0; the
				// loop ends once no ");" remains.
				filter = filter.substring( filter.indexOf( ");") + 2);
				// The stored index is passed as a view index, matching how writeState collected
				// it.
				setColumnFilter( columnIndex, f, from);
			}
		}
	}

  //********************************************************
	/**
	 * SFilteredTable.readState - 
	 * 
	 * @param prefs
	 * @param section
	 * 
	 *******************************************************/
	@Override
	public void readState( SPreferences prefs, String section) {
		String filterFrom;
		String filterTo;

 	    	// Base state is restored first, so filters are applied to the column layout it leaves.
 	    	super.readState( prefs, section);
    	    
 	    	// set Filters
 	    	String key = SWindowPreferences.suggestSectionNameForComponent( this);
			// Missing keys yield empty strings, which skip parsing and leave existing filters
			// untouched.
			filterFrom = prefs.tryGet( key + ".filterFrom", "", section);
			filterTo = prefs.tryGet( key + ".filterTo", "", section);
			
			if( filterFrom.length() > 0) this.parseFilter( filterFrom, true);
			if( filterTo.length() > 0)   this.parseFilter( filterTo, false);
        
	}


  //********************************************************
	/**
	 * SFilteredTable.writeState - 
	 * 
	 * @param prefs
	 * @param section
	 * 
	 *******************************************************/
	@Override
	public void writeState( SPreferences prefs, String section) {
		String key, filterFrom, filterTo;
		String ff, ft;
		String cmnkey;

      super.writeState( prefs, section);
      
      filterFrom = "";
      filterTo = "";
      
      // store filters if any
      cmnkey = SWindowPreferences.suggestSectionNameForComponent( this);
      // Iterates view columns; getColumnFilter maps each one to its model column.
      for (int c = 0; c < getColumnCount(); c++) {
        ff = getColumnFilter( c, true);
        ft = getColumnFilter( c, false);
        
        // Escaping "(", ")", ";" and "=" keeps filter values from being read as separators;
        // parseFilter undoes the escapes.
        ff = ff.replace( "(", "\\(").replace( ")", "\\)").replace( ";", "\\;").replace( "=", "\\=");
        ft = ft.replace( "(", "\\(").replace( ")", "\\)").replace( ";", "\\;").replace( "=", "\\=");
        
        if( ff.length() > 0) filterFrom += "(" + c + "=" + ff + ");";
        if( ft.length() > 0) filterTo += "(" + c + "=" + ft + ");";
      }
      key = cmnkey + ".filterFrom"; 
      // With no from filter the key is deleted, so an older saved filter is not restored later.
      if( filterFrom.length() > 0) {
      	// Remove the trailing ";" of the last entry; readState's parser adds it back.
      	filterFrom = filterFrom.substring( 0, filterFrom.length() - 1);
	      prefs.tryPut( key, filterFrom, section);
      } 
	  else prefs.tryDelKey( key, section);
      key = cmnkey + ".filterTo"; 
      if( filterTo.length() > 0) {
      	filterTo = filterTo.substring( 0, filterTo.length() - 1);
	    	prefs.tryPut( key, filterTo, section);
      } 
	  else prefs.tryDelKey( key, section);
	    
	}

}
