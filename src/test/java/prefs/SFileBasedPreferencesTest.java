/*
 * Checks preferences kept in INI files. Values of many types are put with no explicit flush, and
 * the test waits for the background flusher to write them, then reads them back through a second
 * instance. Child processes started from main show that values pending at exit still reach the
 * file, even under a bare name with no location in the environment. Further tests cover a failing
 * write, malformed and missing values, deleting the first section, rereading a file changed by
 * another writer, and reads during a flush. They also cover the flat format marked by FLATMARKER,
 * switching files with setName, and the LOCATION_MARKER redirect.
 */
package prefs;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import support.Support;
import tordetro.SPair;

/** J1: INI-file preferences. */
public class SFileBasedPreferencesTest {

	/**
	 * A file that does not exist reads as the empty string, so the contains checks simply fail.
	 */
	private static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	@Test
	public void j1_typedValuesAreWrittenByTheFlusherAndReadBack() throws Exception {
		File dir = Support.tempDir("j1");
		File ini = new File(dir, "app.ini");
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		p.put("s", "text", "sec");
		p.put("i", 42, "sec");
		p.put("b", true, "sec");
		p.put("d", 2.5d, "sec");
		p.put("f", 1.5f, "sec");
		p.put("pair", new SPair(3, -4), "sec");
		p.put("pt", new Point(5, 6), "sec");
		p.put("dim", new Dimension(7, 8), "sec");
		p.put("rect", new Rectangle(1, 2, 3, 4), "sec");
		p.put("k", "v", "other");
		// No flush is called; the file only gets the last value's line,
		// "rect=SRectangle[SPair[1;2];SPair[3;4]]", when the flusher writes it, within 10 s.
		Support.waitFor("the flusher writing the file", () -> {
			try { return read(ini).contains("rect=SRectangle[SPair[1;2];SPair[3;4]]"); } catch (Exception e) { return false; }
		}, 10000);
		assertTrue(read(ini).contains("[sec]"));

		SPreferences q = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		assertEquals("text", q.get("s", "sec"));
		assertEquals(42, q.getInt("i", "sec"));
		assertTrue(q.getBoolean("b", "sec"));
		assertEquals(2.5d, q.getDouble("d", "sec"), 0);
		assertEquals(1.5f, q.getFloat("f", "sec"), 0);
		assertEquals(-4, q.getPair("pair", "sec").getY());
		assertEquals(new Point(5, 6), q.getPoint("pt", "sec"));
		assertEquals(new Dimension(7, 8), q.getDimension("dim", "sec"));
		assertEquals(new Rectangle(1, 2, 3, 4), q.getRectangle("rect", "sec"));
		assertEquals("dflt", q.tryGet("missing", "dflt", "sec"));
		// Both sections and keys come back in alphabetical order, whatever the order of the puts.
		assertEquals(Arrays.asList("other", "sec"), q.sectionList());
		// A missing section gives the default 9 instead of an exception.
		assertEquals(9, q.tryGetInt("missing", 9, "nosuchsection"));
		assertEquals(Arrays.asList("b", "d", "dim", "f", "i", "pair", "pt", "rect", "s"), q.keyList("sec"));

		q.copySection("sec", "copy");
		assertEquals("text", q.get("s", "copy"));
		q.delKey("s", "sec");
		assertFalse(q.containsKey("s", "sec"));
		q.delSection("other");
		assertFalse(q.containsSection("other"));
		// After the flush the file keeps the copied section and has lost the deleted one.
		q.flush();
		assertFalse(read(ini).contains("[other]"));
		assertTrue(read(ini).contains("[copy]"));
	}

	/** Child process: puts args[1]=args[2] into section s of the file args[0] (system preferences with a 4th argument) and exits at once. */
	public static void main(String[] args) throws Exception {
		// A fourth argument turns the second argument of tryToGetPreferences false, meaning system
		// preferences; the process exits right after the put, with no flush.
		SFileBasedPreferences.tryToGetPreferences(args[0], args.length < 4).put(args[1], args[2], "s");
		System.exit(0);
	}

	@Test
	public void j1_nothingIsLostWhenTheProgramExits() throws Exception {
		File ini = new File(Support.tempDir("j1exit"), "exit.ini");
		Process child = Support.child(System.getProperty("java.class.path"), getClass(), ini.getPath(), "last", "words").start();
		assertEquals(0, child.waitFor());
		// The value put just before exit must be in the file, as "[s]" followed by "last=words".
		assertTrue(read(ini), read(ini).contains("[s]\nlast=words"));

		File dir = Support.tempDir("j1nolocation");
		// The child runs in dir with the bare name "sys.ini" and without the three location
		// variables, so the file must land in dir under that name.
		ProcessBuilder noLocation = Support.child(System.getProperty("java.class.path"), getClass(), "sys.ini", "k", "v", "system").directory(dir);
		noLocation.environment().keySet().removeAll(Arrays.asList("ALLUSERSPROFILE", "HOMEDRIVE", "HOMEPATH"));
		assertEquals(0, noLocation.start().waitFor());
		assertTrue("without a location the name alone is used", read(new File(dir, "sys.ini")).contains("[s]\nk=v"));
	}

	@Test
	public void j1_aFailedWriteIsReported() throws Exception {
		File ini = new File(Support.tempDir("j1fail"), "f.ini");
		// A folder where the temporary file would go makes the write fail, and flush must throw.
		new File(ini.getPath() + SFileBasedPreferences.TMPEXTENSION).mkdir();
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		p.put("k", "v", "s");
		try {
			p.flush();
			fail("the temporary file is a folder");
		} catch (SPreferencesException expected) {}
	}

	@Test
	public void j1_malformedValuesAndMissingKeysFallBackOrThrow() throws Exception {
		File ini = new File(Support.tempDir("j1bad"), "bad.ini");
		// rect holds a single pair instead of two, and empty has a value of length zero.
		Files.write(ini.toPath(), "[w]\nrect=SPair[1;2]\nempty=\n".getBytes());
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		try {
			p.getRectangle("rect", "w");
			fail("a rectangle without two pairs is malformed");
		} catch (SPreferencesException e) {
			assertEquals("Malformed rectangle string", e.getMessage());
		}
		Rectangle dflt = new Rectangle(9, 9, 9, 9);
		// On a malformed value tryGetRectangle returns the very default object it was given.
		assertSame(dflt, p.tryGetRectangle("rect", dflt, "w"));
		// An empty value reads as "", while a missing key throws.
		assertEquals("", p.get("empty", "w"));
		try {
			p.get("nokey", "w");
			fail();
		} catch (SPreferencesException expected) {}
	}

	@Test
	public void j1_deletingASectionFirstKeepsTheRestOfTheFile() throws Exception {
		File ini = new File(Support.tempDir("j1del"), "d.ini");
		Files.write(ini.toPath(), "[a]\nk=1\n\n[b]\nk=2\n".getBytes());
		ini.setLastModified(ini.lastModified() - 60000);
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		// Deleting the first section must leave the following section "[b]" intact in the file.
		p.delSection("a");
		p.flush();
		assertTrue(read(ini), read(ini).contains("[b]\nk=2"));
		assertFalse(read(ini).contains("[a]"));
		p.put("k", "3", "c");
		p.flush();
		assertTrue(read(ini).contains("[c]"));
	}

	@Test
	public void j1_aFileChangedByAnotherWriterIsReadAgain() throws Exception {
		File ini = new File(Support.tempDir("j1change"), "c.ini");
		Files.write(ini.toPath(), "[a]\nk=1\n".getBytes());
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		assertEquals("1", p.get("k", "a"));
		Files.write(ini.toPath(), "[a]\nk=2\n".getBytes());
		// Moving the rewrite's time 5 s forward makes it differ from the one seen at the first
		// read, so the next get rereads the file and returns "2".
		ini.setLastModified(ini.lastModified() + 5000);
		assertEquals("2", p.get("k", "a"));
	}

	@Test
	public void j1_readsWhileTheFlusherWritesSeeTheValue() throws Exception {
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(new File(Support.tempDir("j1race"), "r.ini").getPath(), true);
		// Ten rounds, each followed by 100 ms of rereads; a missing or old value at any moment
		// fails the test.
		for (int i = 0; i < 10; i++) {
			p.put("k", "v" + i, "s");
			// the flusher writes the file about 50 ms after the put, while this thread rereads it
			for (long end = System.currentTimeMillis() + 100; System.currentTimeMillis() < end; )
				assertEquals("v" + i, p.tryGet("k", "missing", "s"));
		}
	}

	@Test
	public void j1_flatStructureFilesAreReadAndWrittenFlat() throws Exception {
		File ini = new File(Support.tempDir("j1flat"), "flat.ini");
		// In the flat format a doubled dot stands for a dot in a name and a single dot splits
		// section from key: "my..app.win..size" is key "win.size" in section "my.app".
		Files.write(ini.toPath(), (SFileBasedPreferences.FLATMARKER + "\nmy..app.win..size=10\n").getBytes());
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(ini.getPath(), true);
		assertEquals("10", p.get("win.size", "my.app"));
		p.put("x", "1", "my.app");
		p.flush();
		String text = read(ini);
		assertTrue(text, text.contains(SFileBasedPreferences.FLATMARKER));
		// The new key is written flat as "my..app.x=1", with the marker kept and no "[" section
		// headers.
		assertTrue(text, text.contains("my..app.x=1"));
		assertFalse(text, text.contains("["));
	}

	@Test
	public void j1_setNameSwitchesToTheNamedFileAndKeepsTheOldOne() throws Exception {
		File dir = Support.tempDir("j1name");
		File a = new File(dir, "a.ini");
		File b = new File(dir, "b.ini");
		Files.write(a.toPath(), "[colors]\nfg=black\n".getBytes());
		Files.write(b.toPath(), "[colors]\nfg=white\n".getBytes());
		SFileBasedPreferences p = (SFileBasedPreferences)SFileBasedPreferences.tryToGetPreferences(a.getPath(), true);
		assertEquals("black", p.get("fg", "colors"));
		// After setName, reads and writes go to b; a keeps its old content and never gets the new
		// section.
		p.setName(b.getPath());
		assertEquals(b.getPath(), p.getFileName());
		assertEquals("white", p.get("fg", "colors"));
		p.put("k", "v", "new");
		p.flush();
		assertTrue(read(a).contains("fg=black"));
		assertFalse(read(a).contains("[new]"));
		assertTrue(read(b).contains("fg=white") && read(b).contains("k=v"));
	}

	@Test
	public void j1_theLocationMarkerRedirectsReadsAndWrites() throws Exception {
		File dir = Support.tempDir("j1marker");
		File real = new File(dir, "real.ini");
		File marker = new File(dir, "marker.ini");
		Files.write(real.toPath(), "[colors]\nfg=black\n".getBytes());
		// The marker file holds LOCATION_MARKER followed by the path of the real file, and reads
		// go to that file.
		Files.write(marker.toPath(), (SFileBasedPreferences.LOCATION_MARKER + real.getPath() + "\n").getBytes());
		SPreferences p = SFileBasedPreferences.tryToGetPreferences(marker.getPath(), true);
		assertEquals("black", p.get("fg", "colors"));
		// a change as the first request after the redirect lands in the named file too
		SPreferences q = SFileBasedPreferences.tryToGetPreferences(marker.getPath(), true);
		q.put("bg", "white", "colors");
		q.flush();
		assertTrue(read(real).contains("fg=black") && read(real).contains("bg=white"));
		// The put lands in the real file and the marker file stays without it.
		assertFalse(read(marker).contains("bg=white"));
	}
}
