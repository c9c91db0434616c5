package tordetro;

import prefs.SPreferences;

/**
 * readState must accept a missing section and read back whatever writeState stored under the same
 * section name.
 */
public interface SWindowStateRWInterface {


  /**
   * Write the current state information of the object to the preferences,
   * i.e. for beeing able to restore this state in
   * the next {@link #readState(SPreferences, String) readState} call.
   */
  void writeState(SPreferences pre, String section);


 /**
  * Read and restore a state of the object, so its as on previous
  * successful
  * {@link #writeState(SPreferences, String) writeState} call.
  * This method can be called safely if section does not yet exist (blank
  * preferences)..
  */
  void readState(SPreferences pre, String section);

}
