/*
 * Checks the listener events of the preferences. Recorder logs each handler call as
 * "name:newValue", but only calls made on the thread that built it, so the flusher's own calls are
 * left out. It can also set abort on the event named in abortOn. The first test checks that each
 * operation gives an about-to event followed by a done event, and that a removed listener hears
 * nothing more. The second checks that an abort in an about-to event stops a put or a rename.
 */
package prefs;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import support.Support;

/** J2: preference events. */
public class SPreferencesEventsTest {

	/**
	 * Records every handler call of the test's thread as "name:new" (the periodic flusher's flush
	 * lists the sections too); aborts the one named in abortOn.
	 */
	static class Recorder extends SPreferencesAdapter {
		final List<String> calls = new ArrayList<>();
		/**
		 * Captured when the Recorder is built, which is on the test's thread.
		 */
		final Thread thread = Thread.currentThread();
		/**
		 * The empty name matches no handler, so nothing is aborted until a test sets one.
		 */
		String abortOn = "";
		private void rec(String name, SPreferencesEvent e) {
			if (Thread.currentThread() != thread) return;
			calls.add(name + ":" + e.getNewValue());
			// Setting abort in an about-to handler is what stops the operation.
			if (name.equals(abortOn)) e.setAbort(true);
		}
		public void nameAboutToChange(SPreferencesEvent e) { rec("nameAboutToChange", e); }
		public void nameChanged(SPreferencesEvent e) { rec("nameChanged", e); }
		public void sectionAboutToChange(SPreferencesEvent e) { rec("sectionAboutToChange", e); }
		public void sectionChanged(SPreferencesEvent e) { rec("sectionChanged", e); }
		public void keyAboutToRequest(SPreferencesEvent e) { rec("keyAboutToRequest", e); }
		public void keyRequested(SPreferencesEvent e) { rec("keyRequested", e); }
		public void keyAboutToChange(SPreferencesEvent e) { rec("keyAboutToChange", e); }
		public void keyChanged(SPreferencesEvent e) { rec("keyChanged", e); }
		public void sectionListAboutToRequest(SPreferencesEvent e) { rec("sectionListAboutToRequest", e); }
		public void sectionListRequested(SPreferencesEvent e) { rec("sectionListRequested", e); }
		public void keyListAboutToRequest(SPreferencesEvent e) { rec("keyListAboutToRequest", e); }
		public void keyListRequested(SPreferencesEvent e) { rec("keyListRequested", e); }
		public void keyAboutToDelete(SPreferencesEvent e) { rec("keyAboutToDelete", e); }
		public void keyDeleted(SPreferencesEvent e) { rec("keyDeleted", e); }
		public void sectionAboutToDelete(SPreferencesEvent e) { rec("sectionAboutToDelete", e); }
		public void sectionDeleted(SPreferencesEvent e) { rec("sectionDeleted", e); }
	}

	private static SAbstractPreferences prefs(String name) {
		// Each test gets its own fresh folder and file, so events from other tests do not mix in.
		return (SAbstractPreferences)SFileBasedPreferences.tryToGetPreferences(new File(Support.tempDir(name), "e.ini").getPath(), true);
	}

	@Test
	public void j2_listenersGetAboutToAndDonePerOperation() throws Exception {
		SAbstractPreferences p = prefs("j2");
		Recorder r = new Recorder();
		p.addListener(r);
		p.put("k", 7, "s");
		p.get("k", "s");
		p.keyList("s");
		p.sectionList();
		p.delKey("k", "s");
		p.delSection("s");
		// Key events carry the key name "k" and section events the section name "s"; every done
		// event follows its about-to event.
		assertEquals(Arrays.asList("keyAboutToChange:k", "keyChanged:k", "keyAboutToRequest:k", "keyRequested:k",
				"keyListAboutToRequest:s", "keyListRequested:s", "sectionListAboutToRequest:", "sectionListRequested:",
				"keyAboutToDelete:k", "keyDeleted:k", "sectionAboutToDelete:s", "sectionDeleted:s"), r.calls);
		p.removeListener(r);
		p.tryGet("missing", "x", "s");
		// After removeListener, the tryGet adds no calls, so the count stays at 12.
		assertEquals(12, r.calls.size());
	}

	@Test
	public void j2_anAbortInAboutToStopsTheOperation() throws Exception {
		SAbstractPreferences p = prefs("j2abort");
		Recorder r = new Recorder();
		p.addListener(r);
		r.abortOn = "keyAboutToChange";
		try {
			p.put("k", "v", "s");
			fail("an aborted put throws");
		} catch (SPreferencesException e) {
			// An aborted put throws, with a message starting with ABORTED, and keyChanged never
			// fires.
			assertTrue(e.getMessage().startsWith(SAbstractPreferences.ABORTED));
		}
		assertFalse(r.calls.contains("keyChanged:k"));
		// tryPut reports the same abort as false instead of throwing.
		assertFalse(p.tryPut("k", "v", "s"));
		r.abortOn = "";
		// With aborts off again, the key is absent because both puts were stopped.
		assertEquals("none", p.tryGet("k", "none", "s"));
		r.abortOn = "nameAboutToChange";
		try {
			p.setName("other.ini");
			fail("an aborted rename throws");
		} catch (SPreferencesException expected) {}
		// The aborted rename throws and the name stays on the original file.
		assertTrue(p.getName().endsWith("e.ini"));
	}
}
