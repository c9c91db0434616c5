/*
 * Receives every preferences event through one method, which may throw SPreferencesException.
 */
package prefs;

import java.util.EventListener;

public interface SPreferencesListener extends EventListener{
  void dispatchEvent(SPreferencesEvent pEvt) throws SPreferencesException;
}
