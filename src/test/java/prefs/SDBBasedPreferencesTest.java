/*
 * Checks preferences kept in a database table. The first tryToGetPreferences call creates the
 * table and tags it with the comment "V1.0.0". The user (true) and system (false) views share one
 * table but keep separate values, and deleting from one leaves the other alone.
 * SPrefs.getPreferencesInstance tries the storages named in its flags in order and throws when
 * none yields preferences.
 */
package prefs;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.SConnection;
import sql.SSQLTable;
import support.Support;

/** J3: database preferences. */
public class SDBBasedPreferencesTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		con = Support.freshConnection("j3");
	}

	@Test
	public void j3_tableIsMadeOnFirstUseAndValuesAreStoredPerNode() throws Exception {
		// true asks for the user view and false, further down, for the system view of the same
		// table.
		SPreferences user = SDBBasedPreferences.tryToGetPreferences(con, "APP_PREFS", true);
		assertEquals("V1.0.0", SSQLTable.readCommentFromConnection("APP_PREFS", con));
		user.put("width", 640, "win");
		user.put("width", 800, "win");
		// A value with a quote is stored and read back intact.
		user.put("title", "it's", "win");
		assertEquals(800, user.getInt("width", "win"));
		assertEquals("it's", user.get("title", "win"));
		// Keys come back as title, width, though width was put first.
		assertEquals(Arrays.asList("title", "width"), user.keyList("win"));

		SPreferences system = SDBBasedPreferences.tryToGetPreferences(con, "APP_PREFS", false);
		system.put("color", "red", "win");
		assertEquals(Collections.singletonList("color"), system.keyList("win"));
		// The system view does not see the user's width, and after both views set it each keeps
		// its own value (1024 against 800).
		assertEquals("none", system.tryGet("width", "none", "win"));
		assertEquals(Collections.singletonList("win"), system.sectionList());
		system.put("width", 1024, "win");
		assertEquals(1024, system.getInt("width", "win"));
		assertEquals(800, user.getInt("width", "win"));

		user.delKey("title", "win");
		assertEquals(Collections.singletonList("width"), user.keyList("win"));
		// Deleting the user's section empties only the user's keys; the system's "color" is still
		// there.
		user.delSection("win");
		assertTrue(user.keyList("win").isEmpty());
		assertEquals("red", system.get("color", "win"));
		try {
			// A plain get on a deleted key throws, where tryGet would return the default.
			user.get("width", "win");
			fail("a deleted key is gone");
		} catch (SPreferencesException expected) {}
	}

	@Test
	public void j3_storageChoicesAreTriedInOrder() throws Exception {
		// The flags are OR'd bits: user preferences, the registry tried first, the database
		// second.
		int dbAfterRegistry = SPrefs.USR_PREF | SPrefs.TRY_WINREG_FIRST | SPrefs.TRY_DB_SECOND;
		SPreferences p = SPrefs.getPreferencesInstance("ORDER_PREFS", dbAfterRegistry);
		assertTrue(p instanceof SDBBasedPreferences);
		// The fallback creates its table on this test's connection.
		assertEquals("V1.0.0", SSQLTable.readCommentFromConnection("ORDER_PREFS", con));
		// With the registry as the only choice, tryToCreate returns null and
		// getPreferencesInstance throws.
		assertNull(SPrefs.tryToCreate("ORDER_PREFS", SPrefs.TRY_WINREG_FIRST));
		try {
			SPrefs.getPreferencesInstance("ORDER_PREFS", SPrefs.TRY_WINREG_FIRST);
			fail("the registry gives no preferences");
		} catch (SPreferencesException expected) {}
	}
}
