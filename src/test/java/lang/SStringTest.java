/*
 * Checks value helpers. SString turns text in the default locale's formats into a timestamp, time
 * or date, and yields null for text it cannot read. It also maps yes/no words to booleans, matches
 * '*' and '?' patterns, and compares with locale collation instead of raw code units. SPair writes
 * text that reads back and rejects text with a different prefix. SConstants maps objects and
 * classes to type numbers.
 */
package lang;

import static org.junit.Assert.*;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import galdadex.SConstants;
import tordetro.SPair;

/** J22: strings and values. */
public class SStringTest {

	@Test
	public void j22_datesTimesTimestampsAndBooleansAreParsed() {
		Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15);
		// The text is made with the same locale's format that the parser expects; a SHORT date
		// with a MEDIUM time keeps the seconds, and the calendar was built with zero milliseconds,
		// so the parsed time must match exactly.
		String ts = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(c.getTime());
		Timestamp t = SString.convertToTimestamp(ts);
		assertEquals(c.getTimeInMillis(), t.getTime());

		Time time = SString.convertToTime(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(c.getTime()));
		assertEquals("14:30:15", time.toString());

		java.sql.Date d = SString.convertToSqlDate(DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime()));
		assertEquals("2024-03-05", d.toString());
		// Unreadable text yields null, not an exception.
		assertNull(SString.convertToTimestamp("no date"));
		assertNull(SString.convertToDate("no date"));

		// Case is mixed on purpose: "X", "y", "TRUE" and "yes" all count as true, while the empty
		// string and "false" count as false.
		for (String yes : new String[] {"X", "y", "J", "1", "TRUE", "yes", "ja"}) assertTrue(yes, SString.convertToBoolean(yes));
		for (String no : new String[] {"", "0", "no", "nein", "false"}) assertFalse(no, SString.convertToBoolean(no));
	}

	@Test
	public void j22_isLikeMatchesStarAndQuestionMark() {
		// '*' matches any run and '?' exactly one character; "*abd" against "abcabd" needs the
		// match to retry past the first "ab".
		assertTrue(SString.isLike("report.txt", "*.txt"));
		assertTrue(SString.isLike("Berlin", "B?rl*"));
		assertTrue(SString.isLike("abcabd", "*abd"));
		assertTrue(SString.isLike("anything", ""));
		// The whole text must match, so "a?" fails on "abc" and "abc" fails on the shorter "ab",
		// while an empty pattern matches anything.
		assertFalse(SString.isLike("abc", "a?"));
		assertFalse(SString.isLike("report.doc", "*.txt"));
		assertFalse(SString.isLike("ab", "abc"));
	}

	@Test
	public void j22_compareUsesTheLocalesCollation() {
		assertTrue(SString.compare("apple", "Banana") < 0);
		// Raw compareTo puts "Banana" first because 'B' (66) sorts below 'a' (97), whereas
		// collation puts "apple" first.
		assertTrue("apple".compareTo("Banana") > 0);
		assertEquals(0, SString.compare("same", "same"));
	}

	@Test
	public void j22_pairTextRoundTripsAndRejectsOtherText() {
		SPair p = new SPair(3, -4);
		// The text form is the class name with the two values between brackets and separated by
		// ';', which parsePair reads back.
		assertEquals("SPair[3;-4]", p.toString());
		SPair back = SPair.parsePair(p.toString());
		assertEquals(3, back.getX());
		assertEquals(-4, back.getHeight());
		try {
			// Any other prefix makes parsePair throw NumberFormatException.
			SPair.parsePair("Point[3;-4]");
			fail();
		} catch (NumberFormatException expected) {}
	}

	@Test
	public void j22_classesMapToTypeNumbers() {
		// A boxed int and the long primitive class both map to INTEGER, and a BigDecimal maps to
		// NUMBER.
		assertEquals(SConstants.INTEGER, SConstants.classToTypeNumber(42));
		assertEquals(SConstants.INTEGER, SConstants.classTypeToTypeNumber(long.class));
		assertEquals(SConstants.NUMBER, SConstants.classToTypeNumber(new java.math.BigDecimal("1.5")));
		assertEquals(SConstants.STRING, SConstants.classToTypeNumber(new StringBuilder()));
		// A Timestamp, though it extends java.util.Date, gets TIMESTAMP, while a plain Date gets
		// DATE.
		assertEquals(SConstants.TIMESTAMP, SConstants.classToTypeNumber(new Timestamp(0)));
		assertEquals(SConstants.DATE, SConstants.classToTypeNumber(new java.util.Date()));
		assertEquals(SConstants.CALENDAR, SConstants.classTypeToTypeNumber(Calendar.class));
		// null, a bare Object, boolean.class and an interface all fall back to UNKNOWN.
		assertEquals(SConstants.UNKNOWN, SConstants.classToTypeNumber(null));
		assertEquals(SConstants.UNKNOWN, SConstants.classToTypeNumber(new Object()));
		assertEquals(SConstants.UNKNOWN, SConstants.classTypeToTypeNumber(boolean.class));
		assertEquals(SConstants.UNKNOWN, SConstants.classTypeToTypeNumber(Runnable.class));
	}
}
