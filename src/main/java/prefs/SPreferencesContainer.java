/*
 * Lets an object expose an SPreferences instance through a single getter.
 */
package prefs;

public interface SPreferencesContainer {
  SPreferences getPreferences();
}
