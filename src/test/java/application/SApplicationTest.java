/*
 * Checks in one sequence how the application defaults fall back and get replaced: the name, the
 * default connection, and the system and user preference files. The preference files first sit
 * under the folders from two environment variables and then, after re-initialising with one named
 * file, that file serves both roles. The steps rely on running in this order with nothing set
 * before, since each reads what the one before left.
 */
package application;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import prefs.SFileBasedPreferences;
import prefs.SPreferences;
import prefs.SPrefs;
import sql.SConnection;
import support.Support;

/** J23: application defaults. */
public class SApplicationTest {

	@Test
	public void j23_defaultsFallBackToTheLibrarysUntilSet() throws Exception {
		assertEquals("SApplication", SApplication.getName());
		// An empty name counts as unset, so the library's own name still comes back.
		SApplication.setName("");
		assertEquals("SApplication", SApplication.getName());
		SApplication.setName("Demo");
		assertEquals("Demo", SApplication.getName());

		assertNull(SApplication.getDefaultConnection());
		// The first connection opened becomes the default, as assertSame shows.
		SConnection first = Support.freshConnection("j23");
		assertSame(first, SApplication.getDefaultConnection());

		SPreferences sys = SApplication.getSystemPrefs();
		assertSame(SPrefs.getDefaultSystemPreferences(), sys);
		assertEquals(new File(System.getenv("ALLUSERSPROFILE"), "StF/StF Applications.ini").getPath(),
				((SFileBasedPreferences)sys).getFileName());
		assertEquals(new File(System.getenv("APPDATA"), "StF/StF Applications.ini").getPath(),
				((SFileBasedPreferences)SApplication.getUserPrefs()).getFileName());

		String named = new File(Support.tempDir("j23"), "named.ini").getPath();
		// With TRY_DEFAULT_USR the named file serves as both system and user preferences, so both
		// getters return one object.
		SPrefs.initSysAndUsrPrefsWithName(named, SPrefs.TRY_DEFAULT_USR);
		assertSame(SPrefs.getDefaultSystemPreferences(), SApplication.getUserPrefs());
		assertSame(SApplication.getSystemPrefs(), SApplication.getUserPrefs());
		assertEquals(named, ((SFileBasedPreferences)SApplication.getSystemPrefs()).getFileName());

		SPreferences own = SFileBasedPreferences.tryToGetPreferences(named, true);
		// A preferences object set explicitly replaces the shared one as user preferences.
		SApplication.setUserPrefs(own);
		assertSame(own, SApplication.getUserPrefs());
	}
}
