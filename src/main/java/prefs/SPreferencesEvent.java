package prefs;

import java.util.EventObject;

/**
 * Ensemble d'action à faire lorsque la préférence est modifiée, getter, setter,
 * droit d'annuler l'action
 *
 */
public class SPreferencesEvent extends EventObject {
  private static final long serialVersionUID = 1L;
  public static final int NAME_CHANGE = 1;
  public static final int SECTION_CHANGE = 2;
  public static final int KEY_REQUEST = 3;
  public static final int KEY_CHANGE = 4;
  public static final int SECTIONLIST_REQUEST = 5;
  public static final int KEYLIST_REQUEST = 6;
  public static final int KEY_DELETE = 7;
  public static final int SECTION_DELETE = 8;

  public static final int ABOUT_TO = 1;
  public static final int DONE = 2;

  /**
   * 0 matches no action constant, so an event left with it reaches no adapter handler.
   */
  private int iAction = 0;
  /**
   * Events start as DONE unless the five-argument constructor or setMode says otherwise.
   */
  private int iMode = DONE;
  /**
   * Starts false; setAbort is how a listener flags the action to be cancelled.
   */
  private boolean iAbort = false;
  /**
   * Values travel as Strings whatever type was stored, and either may be null.
   */
  private String iOldValue = null;
  private String iNewValue = null;

  /**
   * Constructeur par défaut, le mode est DONE
   */
  public SPreferencesEvent(Object pSource, int pId, String pOldV, String pNewV) {
    super(pSource);
    setAction(pId);
    setOldValue(pOldV);
    setNewValue(pNewV);
  }

  /**
   * pId and pMode are stored unchecked, so any int is accepted.
   */
  public SPreferencesEvent(Object pSource, int pId, int pMode, String pOldV, String pNewV) {
    super(pSource);
    setAction(pId);
    setMode(pMode);
    setOldValue(pOldV);
    setNewValue(pNewV);
  }

  /**
   * @return the iAction
   */
  public int getAction() {
    return iAction;
  }

  /**
   * @param pAction the iAction to set
   */
  public void setAction(int pAction) {
    this.iAction = pAction;
  }

  /**
   * @return the iMode
   */
  public int getMode() {
    return iMode;
  }

  /**
   * @param pMode the iMode to set
   */
  public void setMode(int pMode) {
    this.iMode = pMode;
  }

  /**
   * @return the iAbort
   */
  public boolean isAbort() {
    return iAbort;
  }

  /**
   * @param pAbort the iAbort to set
   */
  public void setAbort(boolean pAbort) {
    this.iAbort = pAbort;
  }

  /**
   * @return the iOldValue
   */
  public String getOldValue() {
    return iOldValue;
  }

  /**
   * @param pOldValue the iOldValue to set
   */
  public void setOldValue(String pOldValue) {
    this.iOldValue = pOldValue;
  }

  /**
   * @return the iNewValue
   */
  public String getNewValue() {
    return iNewValue;
  }

  /**
   * @param pNewValue the iNewValue to set
   */
  public void setNewValue(String pNewValue) {
    this.iNewValue = pNewValue;
  }
}
