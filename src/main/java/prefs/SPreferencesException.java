/*
 * The failure type declared throughout the preferences API; each of its four constructors passes
 * its message and cause straight to SException.
 */
package prefs;

import tordetro.SException;

public class SPreferencesException extends SException {
  private static final long serialVersionUID = 1L;

  public SPreferencesException() {
    super();
  }

  public SPreferencesException(final String pMessage, final Throwable pCause) {
    super(pMessage, pCause);
  }

  public SPreferencesException(final String pMessage) {
    super(pMessage);
  }

  public SPreferencesException(final Throwable pCause) {
    super(pCause);
  }

}
