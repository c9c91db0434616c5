/*
 * Holds one column's settings with no behaviour: the value class, the default, display, edit and
 * null formats, a display pattern, the from/to filter texts with their compiled forms, and the
 * horizontal alignment. Filter texts start as empty strings and alignment as left; every other
 * field starts null.
 */
package galdadex.table;

import java.text.Format;

import javax.swing.SwingConstants;

//package-local class:
class __SDefaultTableModelColumnData
{
	protected Class<?> cls						= null;                                                                 
	protected Format defaultFormat				= null;                                                                 
	protected Format displayFormat				= null;                                                                 
	protected Format editFormat					= null;                                                                 
	protected Format nullFormat					= null;                                                                 
	protected String  displayFormatPattern		= null;                                                                 
	protected String filterFrom					= "";                                                                   
	protected String filterTo					= "";                                                                   
	protected Object compiledFilterFrom			= null;
	protected Object compiledFilterTo			= null;
	protected int horizontalAlignment			= SwingConstants.LEFT;
}

/*eof*/
