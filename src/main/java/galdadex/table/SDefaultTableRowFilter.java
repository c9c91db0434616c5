/*
 * Decides which rows of a SDefaultTableModel stay visible by testing each cell against its
 * column's from and to filter texts. With only one bound set, the cell text is matched as a
 * pattern through SString.isLike. With both set, the value must lie in the range: date and time
 * columns compare as dates and other columns by locale collation, while Boolean columns need equal
 * bounds that match the converted cell. A row survives only if every filtered column passes, and a
 * filtered column with an empty cell rejects the row.
 */
package galdadex.table;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.Date;

import javax.swing.RowFilter;

import lang.SString;

/**
 * SDefaultTableRowFilter.java -	
 * 
 * Row filter evaluating the column filters of a SDefaultTableModel.
 * 
 */
//*****************************************************
public class SDefaultTableRowFilter extends RowFilter<Object, Integer> {

  //*****************************************************
  private Collator iCollator = null;

  //********************************************************
/**
 * SDefaultTableRowFilter.compare -
 
 * @param s1
 * @param s2
 * @return
 * 
 *******************************************************/
	private int compare( String s1, String s2) {
	  // The collator for the default locale is created on the first comparison and reused for all
	  // later rows.
	  if( iCollator == null) iCollator = Collator.getInstance();
	  return iCollator.compare( s1, s2);
	}

  //********************************************************
	/**
	 * SDefaultTableRowFilter.include - 
	 * @see javax.swing.RowFilter#include(javax.swing.RowFilter.Entry)
	 * 
	 * @param entry
	 * @return
	 * 
    *
   *******************************************************/
  @Override
	public boolean include(	RowFilter.Entry<? extends Object, ? extends Integer> entry) {
	  // Stays true while columns pass; a failing column returns at once, so each column starts its
	  // check with true.
	  boolean rc = true;
    boolean hff, hft;

    // Rows of any other model are never filtered out.
    if( entry.getModel() instanceof SDefaultTableModel) {
	    int row = entry.getIdentifier();
	    SDefaultTableModel tm = (SDefaultTableModel)entry.getModel();
	    for (int c = 0; c < tm.getColumnCount(); c++) {
	      if( tm.hasColumnFilter( c)) {
    	    Object o = tm.getValueAt( row, c);
    	    String s;
    	    if( o == null) s = null;
    	    else s = o.toString();
    	    // A null or empty cell in a filtered column rejects the row.
    	    if( (s != null) && (s.length() > 0)) {
      	    hff = tm.hasColumnFilter( c, true);
      	    hft = tm.hasColumnFilter( c, false);
  	        Class cls = tm.getColumnClass( c);
          	    if( cls == Boolean.class) {
                rc = false;
                // Exactly one bound set: the converted cell must equal that bound's compiled
                // filter, which is cast to Boolean.
                if( hff != hft) {
                  rc = SString.convertToBoolean( s) == ((Boolean)tm.getColumnCompiledFilter( c, hff)).booleanValue();
                } 
                else {
            	    // Both bounds in the same state: the row passes only when the two filter texts
            	    // are equal and the cell converts to the same Boolean as that text.
            	    String ff = tm.getColumnFilter( c, true);
            	    String ft = tm.getColumnFilter( c, false);
                  if( ff.equals( ft)) {
                    rc = SString.convertToBoolean( s) == SString.convertToBoolean( ff);
                  }
                }
          	    } 
          	    else if( (cls == Time.class)  ||
  		                   (cls == Timestamp.class) || 
  		                   (cls == Date.class) || 
  		                   (cls == java.sql.Date.class)) {
    	          // A single bound is treated as a pattern on the cell text rather than as a date
    	          // range.
    	          if( hff != hft) {
    	            rc = SString.isLike( s, tm.getColumnFilter( c, hff));
    	          } 
    	          else {
                  // The value itself is compared: its JDBC text form is not one the locale's
                  // formats read back.
      	          Date v = (Date)o;
                  Date off = (Date)tm.getColumnCompiledFilter( c, true);
                  Date oft = (Date)tm.getColumnCompiledFilter( c, false);
      	          // Both bounds are inclusive: a date equal to either bound is kept. If a bound is no
      	          // date, the texts are compared instead.
      	          if( (v != null) && (off != null) && (oft != null)) {
      	            if( v.before( off) || v.after( oft)) {
        	            rc = false;
      	            }
      	          }
      	          // fall back to a textual range check
      	          else if( (compare( s, tm.getColumnFilter( c, true)) < 0) ||
      	                   (compare( s, tm.getColumnFilter( c, false)) > 0)) {
        	          rc = false;
      	          }
    	          }
              } 
          	    else {
  		            // One bound only gives a pattern match; with both, the text must sort between
  		            // from and to by the collator, e.g. from "b" and to "d" keep "c" and drop "e".
  		            if( hff != hft) {
      	          rc = SString.isLike( s, tm.getColumnFilter( c, hff));
      	        } 
      	        else if( (compare( s, tm.getColumnFilter( c, true)) < 0) ||
      	                 (compare( s, tm.getColumnFilter( c, false)) > 0)) {
      	          rc = false;
      	        }
          	    }
              // Stop at the first failing column; later columns are not read.
              if( !rc) return rc;
    	    }
    	    else return false;
	      }
	    }
    }

    // Reached with true when every filtered column passed, no column is filtered, or the model is
    // not a SDefaultTableModel.
    return rc;
  }

}
