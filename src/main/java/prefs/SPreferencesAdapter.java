/*
 * Routes each preferences event to one of sixteen callbacks, chosen first by mode (ABOUT_TO or
 * DONE) and then by action code, so that a subclass handles named cases instead of switching on
 * codes itself. Every callback is abstract, so a concrete subclass must implement all of them,
 * even the ones it ignores.
 */
package prefs;

public abstract class SPreferencesAdapter implements SPreferencesListener {

  public SPreferencesAdapter() {
    super();
  }

  /**
   * An event whose mode is neither ABOUT_TO nor DONE, or whose action is not one of the eight
   * codes, falls through both switches and is silently ignored; nothing is thrown here, even
   * though the listener contract allows SPreferencesException.
   */
  public void dispatchEvent(SPreferencesEvent pEvt) {
    // The ABOUT_TO branch maps each action to its AboutTo callback; the event object it passes on
    // carries the setAbort flag, so a handler can mark it.
    if (pEvt.getMode() == SPreferencesEvent.ABOUT_TO) {
      switch (pEvt.getAction()) {
        case SPreferencesEvent.NAME_CHANGE:
          nameAboutToChange(pEvt);
          break;
        case SPreferencesEvent.SECTION_CHANGE:
          sectionAboutToChange(pEvt);
          break;
        case SPreferencesEvent.KEY_REQUEST:
          keyAboutToRequest(pEvt);
          break;
        case SPreferencesEvent.KEY_CHANGE:
          keyAboutToChange(pEvt);
          break;
        case SPreferencesEvent.SECTIONLIST_REQUEST:
          sectionListAboutToRequest(pEvt);
          break;
        case SPreferencesEvent.KEYLIST_REQUEST:
          keyListAboutToRequest(pEvt);
          break;
        case SPreferencesEvent.KEY_DELETE:
          keyAboutToDelete(pEvt);
          break;
        case SPreferencesEvent.SECTION_DELETE:
          sectionAboutToDelete(pEvt);
          break;
      }
    } else if (pEvt.getMode() == SPreferencesEvent.DONE) {
      switch (pEvt.getAction()) {
      case SPreferencesEvent.NAME_CHANGE:
        nameChanged(pEvt);
        break;
      case SPreferencesEvent.SECTION_CHANGE:
        sectionChanged(pEvt);
        break;
      case SPreferencesEvent.KEY_REQUEST:
        keyRequested(pEvt);
        break;
      case SPreferencesEvent.KEY_CHANGE:
        keyChanged(pEvt);
        break;
      case SPreferencesEvent.SECTIONLIST_REQUEST:
        sectionListRequested(pEvt);
        break;
      case SPreferencesEvent.KEYLIST_REQUEST:
        keyListRequested(pEvt);
        break;
      case SPreferencesEvent.KEY_DELETE:
        keyDeleted(pEvt);
        break;
      case SPreferencesEvent.SECTION_DELETE:
        sectionDeleted(pEvt);
        break;
      }
    }
  }

  public abstract void nameAboutToChange(SPreferencesEvent pEvt);

  public abstract void nameChanged(SPreferencesEvent pEvt);

  public abstract void sectionAboutToChange(SPreferencesEvent pEvt);

  public abstract void sectionChanged(SPreferencesEvent pEvt);

  public abstract void keyAboutToRequest(SPreferencesEvent pEvt);

  public abstract void keyRequested(SPreferencesEvent pEvt);

  public abstract void keyAboutToChange(SPreferencesEvent pEvt);

  public abstract void keyChanged(SPreferencesEvent pEvt);

  public abstract void keyAboutToDelete(SPreferencesEvent pEvt);

  public abstract void keyDeleted(SPreferencesEvent pEvt);

  public abstract void sectionAboutToDelete(SPreferencesEvent pEvt);

  public abstract void sectionDeleted(SPreferencesEvent pEvt);

  public abstract void keyListAboutToRequest(SPreferencesEvent pEvt);

  public abstract void keyListRequested(SPreferencesEvent pEvt);

  public abstract void sectionListAboutToRequest(SPreferencesEvent pEvt);

  public abstract void sectionListRequested(SPreferencesEvent pEvt);

}
