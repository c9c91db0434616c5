package lang;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Date;

public class SString {
	  
	/**
	 * Tries date-time styles from SHORT to FULL in the default locale, then time-only, then
	 * date-only, and the first parse that succeeds wins. DateFormat.parse need not consume the
	 * whole string, so an earlier, shorter format can match first. A time-only match yields a date
	 * on the epoch day. Returns null if nothing parses.
	 */
	private static final Timestamp tryToConvertToTimestamp(String s) {
		DateFormat[] formats = {
				DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT),
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT),
				DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT),
				DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.SHORT),
				DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM),
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM),
				DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM),
				DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM),
				DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.LONG),
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.LONG),
				DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG),
				DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.LONG),
				DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.FULL),
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.FULL),
				DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.FULL),
				DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL),
				DateFormat.getTimeInstance(DateFormat.SHORT),				
				DateFormat.getTimeInstance(DateFormat.MEDIUM),				
				DateFormat.getTimeInstance(DateFormat.LONG),
				DateFormat.getTimeInstance(DateFormat.FULL),
				DateFormat.getDateInstance(DateFormat.SHORT),
				DateFormat.getDateInstance(DateFormat.MEDIUM),
				DateFormat.getDateInstance(DateFormat.LONG),
				DateFormat.getDateInstance(DateFormat.FULL)
				
		};
	
	    int i=0;
	    while (i<formats.length) {
	    	try {
	    			Date d = formats[i].parse(s);
	    		 	return new Timestamp(d.getTime());
	    		 	
	    	    		
	    	} catch (Exception e) {i++;}
	    }
		return null;
	}
	private static final java.sql.Time tryToConvertToTime(String s) {
		DateFormat[] formats = {
				DateFormat.getTimeInstance(DateFormat.SHORT),
				DateFormat.getTimeInstance(DateFormat.MEDIUM),
				DateFormat.getTimeInstance(DateFormat.LONG),
				DateFormat.getTimeInstance(DateFormat.FULL)
		};
	
	    int i=0;
	    while (i<formats.length) {
	    	try {
	    			Date d = formats[i].parse(s);
	    		 	return new Time(d.getTime());	    	    		
	    	} catch (Exception e) {i++;}
	    }
		return null;
	}
	private static final java.sql.Date tryToConvertToDate(String s) {
		DateFormat[] formats = {
				DateFormat.getDateInstance(DateFormat.SHORT),
				DateFormat.getDateInstance(DateFormat.MEDIUM),
				DateFormat.getDateInstance(DateFormat.LONG),
				DateFormat.getDateInstance(DateFormat.FULL)
		};
	
	    int i=0;
	    while (i<formats.length) {
	    	try {
	    		 return new java.sql.Date(formats[i].parse(s).getTime());	    	    		
	    	} catch (Exception e) {i++;}
	    }
		return null;
	}
	public static Timestamp convertToTimestamp(String s) {
		return tryToConvertToTimestamp(s);	
	}
	public static Time convertToTime(String s) {
		return tryToConvertToTime(s);	
	}	
	public static java.sql.Date convertToSqlDate(String s) {
		return tryToConvertToDate(s);	
	}	
	/**
	 * The java.sql.Date result is returned as its java.util.Date superclass.
	 */
	public static Date convertToDate(String s) {
		return tryToConvertToDate(s);	
	}		
	/**
	 * Case-insensitive. Only X, Y, J, 1, True, Yes and Ja give true; anything else, including an
	 * empty string, gives false. A null s throws NullPointerException.
	 */
	public static Boolean convertToBoolean(String s) {
		Boolean rc = false;
		if (s.equalsIgnoreCase("X") || s.equalsIgnoreCase("Y") 
			|| s.equalsIgnoreCase("J") || s.equalsIgnoreCase("1") 
			|| s.equalsIgnoreCase("True") ||  s.equalsIgnoreCase("Yes") 
			|| s.equalsIgnoreCase("Ja")) {
			rc = true;
		}
		return rc;
	}
	
	public  static int compare( final String s1, final String s2)
	{
	/** Compare with locale specific collation. */				
	  return Collator.getInstance().compare(s1, s2);   
	}
	
	/**
	 * '*' matches any run of characters, including none, and '?' matches exactly one; there is no
	 * escape. An empty pattern matches every string. Example: "*.txt" matches "report.txt", while
	 * "a?" fails on "abc".
	 */
	public static boolean isLike(String string, String pattern) {
	
		if (pattern.length() == 0 || pattern.equals(string)) {
			// pattern matches
			return true;
		}
		int patternLen = pattern.length();
		int patternIndex = 0;
		int lastStar = 0;
		int textIndex = 0;
		int len = string.length(); // Save text length.
		final char zeroOrMore = '*';
		final char anyChar = '?';
		// Match pattern.
		outer: while (patternIndex < patternLen) {
			char p = pattern.charAt(patternIndex++);
			if (p == zeroOrMore) {
				if (patternIndex >= patternLen) {
					// True if star is last char of pattern
					return true;
				}
				// Holds the index after the star, so 0 means no star has been seen; a star at
				// index 0 stores 1.
				lastStar = patternIndex; 	// remember last zeroOrMore in pattern.
				continue outer;
			}
			// Match pattern char with text char.
			if (textIndex >= len) {
				// No more text left to match pattern.
				return false;
			}
			char t = string.charAt(textIndex++);
			if (p == anyChar || p == t) {
				// Matches a char in the pattern.
				if (lastStar > 0 && patternIndex >= patternLen && textIndex < len)
				{
					// More string left, but pattern is exhausted.
					textIndex -= patternIndex - lastStar - 1;
					patternIndex = lastStar; // Continue matching
					
				}
				continue outer;
			}

			if (lastStar > 0) {
				// Resume pattern matching past the star that was last saved.
				// Restart the text one char after the previous attempt.
				textIndex -= patternIndex - lastStar - 1;
				patternIndex = lastStar;
			}
			else {
				// Pattern does not match.
				return false;
			}
		}

		if (textIndex >= len) {
			// Has reached the end of the text when patternIndex reached the end of pattern.
			return true;
		}
		else {
			// Has not yet reached the end of the text when patternIndex reached the end of pattern.
			return false;
		}
	}	
	

}
