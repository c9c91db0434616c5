/*
 * Builds SPreferences instances from a packed int flag and holds the process-wide default user and
 * system instances. The flag is made of 4-bit fields: bits 0-3 hold the type (USR_PREF or
 * SYS_PREF), bits 4-7 the first storage choice, bits 8-11 the second and bits 12-15 the third.
 * getPreferencesInstance shifts each choice into the first slot and passes it to tryToCreate,
 * which reads only that slot. The default getters create their instance lazily, and the setters
 * flush the instance they replace.
 */
package prefs;

public final class SPrefs {

  public static final int TRY_FILE = 1;
  public static final int TRY_WINREG = 2;
  public static final int TRY_DB = 3;

  public static final int USR_PREF = 0;
  public static final int SYS_PREF = 1;

  public static final int BITS = 4;
  private SPrefs() {}

  /**
   * With BITS = 4, MASK is 2^4 - 1 = 15 (0xF), the width of one field; the shifted copies below
   * each select one field.
   */
  public static final int MASK = (int)Math.pow(2, BITS)-1;

  public static final int TYPE_SHIFT = 0;
  public static final int TRY_FIRST_SHIFT = BITS;
  public static final int TRY_SECOND_SHIFT = 2*BITS;
  public static final int TRY_THIRD_SHIFT = 3*BITS;
  public static final int TRY_FOURTH_SHIFT = 4*BITS;

  public static final int TRY_FILE_FIRST = (TRY_FILE << TRY_FIRST_SHIFT);
  public static final int TRY_WINREG_FIRST = (TRY_WINREG << TRY_FIRST_SHIFT);
  public static final int TRY_DB_FIRST = (TRY_DB << TRY_FIRST_SHIFT);

  public static final int TRY_FILE_SECOND = (TRY_FILE << TRY_SECOND_SHIFT);
  public static final int TRY_WINREG_SECOND = (TRY_WINREG << TRY_SECOND_SHIFT);
  public static final int TRY_DB_SECOND = (TRY_DB << TRY_SECOND_SHIFT);

  public static final int TRY_FILE_THIRD = (TRY_FILE << TRY_THIRD_SHIFT);
  public static final int TRY_WINREG_THIRD = (TRY_WINREG << TRY_THIRD_SHIFT);
  public static final int TRY_DB_THIRD = (TRY_DB << TRY_THIRD_SHIFT);

  public static final int TYPE_MASK = (MASK << TYPE_SHIFT);
  public static final int TRY_FIRST_MASK = (MASK << TRY_FIRST_SHIFT);
  public static final int TRY_SECOND_MASK = (MASK << TRY_SECOND_SHIFT);
  public static final int TRY_THIRD_MASK = (MASK << TRY_THIRD_SHIFT);
  public static final int TRY_FOURTH_MASK = (MASK << TRY_FOURTH_SHIFT);
  public static final int TRY_MASK_ALL = TRY_FIRST_MASK | TRY_SECOND_MASK | TRY_THIRD_MASK | TRY_FOURTH_MASK;

  /**
   * Both defaults put the file backend first; for example, TRY_DEFAULT_USR | TRY_WINREG_SECOND is
   * 0 | 1<<4 | 2<<8 = 0x210.
   */
  public static final int TRY_DEFAULT_SYS = (SYS_PREF<<TYPE_SHIFT) | TRY_FILE_FIRST;
  public static final int TRY_DEFAULT_USR = (USR_PREF<<TYPE_SHIFT) | TRY_FILE_FIRST;

  private static SPreferences gDefaultUserPreferences = null;
  private static SPreferences gDefaultSystemPreferences = null;



  /**
   * One instance becomes both defaults. If creation throws, neither default changes; otherwise
   * each previous default is flushed before it is replaced.
   */
  public static final void initSysAndUsrPrefsWithName(final String pName, final int pFlags) throws SPreferencesException {
      SPreferences p = SPrefs.getPreferencesInstance(pName, pFlags);
      SPrefs.setDefaultSystemPreferences(p);
      SPrefs.setDefaultUserPreferences(p);
  }


  /**
   * Only the first storage choice of the flag is tried.
   * @return an instance of a SPreferences, or null if none could be created
   */
  public static final SPreferences tryToCreate(final String pName, final int pFlag) {
    // Any nonzero type field counts as system preferences, not only SYS_PREF.
    boolean user = (pFlag & TYPE_MASK) == USR_PREF;
    switch ((pFlag & TRY_FIRST_MASK) >> TRY_FIRST_SHIFT) {
      case TRY_FILE:
        return SFileBasedPreferences.tryToGetPreferences(pName, user);
      case TRY_DB:
        return SDBBasedPreferences.tryToGetPreferences(pName, user);
      // No registry backend is created here, so a winreg choice, an empty slot (0) or an unknown
      // code all yield null.
      case TRY_WINREG:
      default:
        return null;
    }
  }

  /**
   * Try the first, then the second, then the third storage choice of the flag.
   */
  public static final SPreferences getPreferencesInstance(final String pName, final int pFlag) throws SPreferencesException {
      SPreferences p = null;
      int type = (pFlag & TYPE_MASK);
      p = tryToCreate(pName, type | (pFlag & TRY_FIRST_MASK));
      if (p == null) {
          // Shifting right by one field moves the second choice into the first slot before
          // masking: for 0x210, 0x210 >> 4 = 0x21, and 0x21 & 0xF0 = 0x20, which is the registry
          // and gives null.
          p = tryToCreate(pName, type | ((pFlag >> TRY_FIRST_SHIFT) & TRY_FIRST_MASK));
          if (p == null) {
              // Shifting by two fields brings the third choice forward; for 0x210 this gives 0, so
              // the result is null and the exception below follows. The fourth field is never
              // tried.
              p = tryToCreate(pName, type | ((pFlag >> TRY_SECOND_SHIFT) & TRY_FIRST_MASK));
          }
      }
      if (p == null) {
          throw new SPreferencesException("Unable to create a preferences instance");
      }
      return p;
  }


  /**
   * Create or get the default user preferences
   */
  public static SPreferences getDefaultUserPreferences() {
    if (gDefaultUserPreferences == null) {
      // The flag names the registry second, but tryToCreate reads only the first slot, so this
      // yields the file backend or null; a null result leaves the field null, and the next call
      // tries again.
      gDefaultUserPreferences = SPrefs.tryToCreate("StF Applications.ini", TRY_DEFAULT_USR | TRY_WINREG_SECOND);
    }
    return gDefaultUserPreferences;
  }

  /**
   * Set the default user preferences.
   * Current infos are flushed.
   */
  public static void setDefaultUserPreferences(SPreferences pDefaultUserPreferences) {
    if (gDefaultUserPreferences != null) {
      // Flush failures are swallowed so the swap still happens; passing null makes the next getter
      // create a fresh instance.
      try { gDefaultUserPreferences.flush(); } catch (SPreferencesException ignore) {}
    }
    gDefaultUserPreferences = pDefaultUserPreferences;
  }

  /**
   * Create or get the default system preferences
   */
  public static SPreferences getDefaultSystemPreferences() {
    if (gDefaultSystemPreferences == null) {
      gDefaultSystemPreferences = SPrefs.tryToCreate("StF Applications.ini", TRY_DEFAULT_SYS | TRY_WINREG_SECOND);
    }
    return gDefaultSystemPreferences;
  }

  /**
   * Set the default system preferences.
   * Current infos are flushed.
   */
  public static void setDefaultSystemPreferences(SPreferences pDefaultSystemPreferences) {
    if (gDefaultSystemPreferences != null) {
      try { gDefaultSystemPreferences.flush(); } catch (SPreferencesException ignore) {}
    }
    gDefaultSystemPreferences = pDefaultSystemPreferences;
  }

}
