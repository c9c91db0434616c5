/*
 * Wraps an AWT WindowEvent so main window events can also supply preferences; the accessors,
 * equals, hashCode and toString all forward to the wrapped event. Preferences come from the
 * event's window only when that window is itself an SPreferencesContainer, and the section name is
 * derived from the event's component.
 */
package tordetro;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;

import prefs.SPreferences;
import prefs.SPreferencesContainer;

import galdadex.SWindowPreferences;

@SuppressWarnings("serial")
public class SWindowEvent implements SPreferencesContainer {

  private WindowEvent iEvent;


  public SWindowEvent(WindowEvent evt)
  {
     iEvent = evt;
  }

  public SPreferences getPreferences()
  {
    // Any window that is not an SPreferencesContainer, including a null window, yields null here.
    if (getWindow() instanceof SPreferencesContainer)
      return  ((SPreferencesContainer) getWindow()).getPreferences();
    return null;
  }


  public String getPreferencesSection()
  {
    return SWindowPreferences.suggestSectionNameForComponent(getComponent());
  }



/**
 * Delegates to the wrapped event. An SWindowEvent therefore compares and hashes like the raw
 * WindowEvent, and like another wrapper of the same event.
 */
public boolean equals(Object obj) {
	return iEvent.equals((obj instanceof SWindowEvent) ? ((SWindowEvent)obj).iEvent : obj);
}



public Component getComponent() {
	return iEvent.getComponent();
}



public int getID() {
	return iEvent.getID();
}



public int getNewState() {
	return iEvent.getNewState();
}



public int getOldState() {
	return iEvent.getOldState();
}



public Window getOppositeWindow() {
	return iEvent.getOppositeWindow();
}



public Object getSource() {
	return iEvent.getSource();
}



public Window getWindow() {
	return iEvent.getWindow();
}



public int hashCode() {
	return iEvent.hashCode();
}



public String paramString() {
	return iEvent.paramString();
}



/**
 * Sets the source on the wrapped event itself, so the raw event and every other wrapper of it see
 * the new source.
 */
public void setSource(Object newSource) {
	iEvent.setSource(newSource);
}



public String toString() {
	return iEvent.toString();
}

}
