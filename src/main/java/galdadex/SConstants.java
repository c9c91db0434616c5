package galdadex;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * This class contains the SWI specific constants.
 */
public class SConstants {

	/**
	 * The classToTypeNumber methods return values from the second group (UNKNOWN..CALENDAR), not
	 * these TYPE_ values.
	 */
	static public final int TYPE_STRING = 1;
	static public final int TYPE_NUMBER = 2;
	static public final int TYPE_DATE = 3;
	static public final int TYPE_TIME = 4;
	static public final int TYPE_TIMESTAMP = 5;

	static public final int UNKNOWN = 0;
	static public final int STRING = 1;
	
	static public final int LSTRING = 2; 
		// This type should be used for character based data
		// which can be of almost any length which is not known in 
		// advance or has unlimited length.

	static public final int INTEGER = 11;
	static public final int NUMBER = 12;
	static public final int CURRENCY = 13;
	static public final int PERCENT = 14;
	
	static public final int DATE = 21;
	static public final int TIME = 22;
	static public final int TIMESTAMP = 23;
	static public final int CALENDAR = 24;
	
	static public int classToTypeNumber(Object o) {
		// A null value has no class, so it maps to UNKNOWN.
		if (o==null) {
			return UNKNOWN;
		}
		return classTypeToTypeNumber(o.getClass());
	}
	
	static public int classTypeToTypeNumber(Class<?> cls) {
		int cn = UNKNOWN;
		// Walks up the superclass chain until it reaches Object, or its end for primitive and
		// interface types. BigDecimal finds no match itself, so its superclass Number gives
		// NUMBER. Interfaces are not checked.
		while (cls!=null && cls!=Object.class) {
			cn = _classTypeToTypeNumber(cls);
			if (cn!=UNKNOWN){
				return cn;
			}
			cls = cls.getSuperclass();
		}
		return cn;
	}

	/**
	 * Matches exact classes only. Byte maps to NUMBER, while Short, Integer and Long map to
	 * INTEGER.
	 */
	static protected int _classTypeToTypeNumber(Class<?> cls) {
		if (cls==Byte.class) { return NUMBER; }
		if (cls==Number.class) { return NUMBER; }
		if (cls==Float.class) { return NUMBER; }
		if (cls==float.class) { return NUMBER; }
		if (cls==Double.class) { return NUMBER; }
		if (cls==double.class) { return NUMBER; }
		
		if (cls==Integer.class) { return INTEGER; }
		if (cls==int.class) { return INTEGER; }
		if (cls==Long.class) { return INTEGER; }
		if (cls==long.class) { return INTEGER; }
		if (cls==Short.class) { return INTEGER; }
		if (cls==short.class) { return INTEGER; }
		
		if (cls==String.class) { return STRING; }
		if (cls==StringBuffer.class) { return STRING; }
		if (cls==StringBuilder.class) { return STRING; }
		
		if (cls==Time.class) { return TIME; }
		if (cls==Timestamp.class) { return TIMESTAMP; }
		if (cls==Date.class) { return DATE; }
		if (cls==java.util.Date.class) { return DATE; }
		if (cls==Calendar.class) { return CALENDAR; }
		return UNKNOWN;
	}


}
