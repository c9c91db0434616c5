package tordetro;

/**
 * Interface for windows that are notified about the opening and
 * closing of a main window.
 */
public interface SWindowOOCInterface
{


  /**
   * Called when the main window has been opened.
   *
   * @param evt The event containing the handle to the
   * window that just was opened.
   */
  void mainWindowOpened(SWindowEvent evt);


 /**
  * Called when the main window is closing.
  */
  void mainWindowClosing(SWindowEvent evt);


 /**
  * Called when the main window has been closed.
  */
  void mainWindowClosed(SWindowEvent evt);

}
