package tordetro;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <p>
 * A helper class for managing subwindows, i.e. if the main or parent
 * window is opened, closing or closed, all subwindows will be notified through
 * their {@link SSubWindowOCCInterface SSubWindowOCCInterface}
 * methods.
 * </p>
 *
 * <p>This class provides helper methods for managing subwindows on
 * your own, e.g., even for dialogs instead of frames.</p>
 *
 * <p>
 * You can use:<br>
 *
 * <ul>
 * <li>
 * <b>{@link #addSubWindow(Window) addSubWindow(Window)}</b> </br>
 * if you have explicitly created the window.
 * </li>
 *
 * <li>
 * <b>{@link #findSubWindow(String,Class,int) findSubWindow (String,Class,int)}</b> </br>
 * if you want to lookup (or create on demand, if you
 * requested it properly), and then make sure the window is
 * visible and raised.
 * </li>
 * </ul>
 * <br>
 * A subwindow is removed from the managed subwindows automatically
 * once it has been closed, or explicitly by calling
 * {@link #removeSubWindow(Window)}.
 *
 * </br>
 * </p>
*/
@SuppressWarnings("serial")
public class SSubWindowOCCHandler extends SAbstractWindowOCCHandler
{

  // this helper holds our subwindows
  private SWindowList iWindowList = new SWindowList();

// ---------- SubWindow controll ------------------------------------------------

  /**
   * <p>Check if the given window is a known subwindow.</p>
   *
   * @param win The subwindow, or other <TT>Window</TT> to check if it is
   * known to this subwindow collector.
   *
   * @return <TT>true</TT> if the window is a subwindow, otherwise <TT>false</TT>.
   */
  public boolean isSubWindow(Window win)
  {
    // Compares by equals against each registered window, so a null or unregistered window gives
    // false.
    return iWindowList.contains(win);
  }

   /**
    * <p>Try to find a subwindow by given name.</p>
    *
    * @param name Name of the window.
    *
    * @return <TT>null</TT> or an instance of the requested
    * {@link java.awt.Window Window} subclass (often a
    * {@link java.awt.Frame Frame}).
    *
    * @see #addSubWindow(Window)
    */
  public Window findSubWindow(String name)
  {
    // The first registered window whose name equals the given one wins. Unnamed windows never
    // match, so a null name finds nothing.
    return iWindowList.findByName(name);
  }


  /**
   * Lookup flags are single bits and can be ORed together. For example, CREATE_IF_NOT_FOUND |
   * MAKE_VISIBLE_IF_NEW = 1 | 8 = 9.
   */
  public static final int CREATE_IF_NOT_FOUND    =  1;
  public static final int SET_NAME_IF_NEW        =  2;
  public static final int MAKE_VISIBLE_IF_EXISTS =  4;
  public static final int MAKE_VISIBLE_IF_NEW    =  8;
  public static final int TO_FRONT               = 16;
  /**
   * Only checked when the window is a Frame; other windows ignore this bit.
   */
  public static final int RESTORE_IF_ICONIFIED   = 32;       /* applies only to frames */

  /**
   * 4 | 8 = 12: shows the window whether it was found or newly created.
   */
  public static final int MAKE_VISIBLE = MAKE_VISIBLE_IF_EXISTS | MAKE_VISIBLE_IF_NEW;

  /**
   * FULL_CREATE_FLAGS = 1|2|12|16 = 31. FULL_FLAGS adds RESTORE_IF_ICONIFIED, giving 63.
   */
  public static final int FULL_CREATE_FLAGS = CREATE_IF_NOT_FOUND | SET_NAME_IF_NEW | MAKE_VISIBLE | TO_FRONT;
  public static final int FULL_FLAGS        = CREATE_IF_NOT_FOUND | SET_NAME_IF_NEW | MAKE_VISIBLE | TO_FRONT | RESTORE_IF_ICONIFIED;

 /**
  * Behaviour bit: dispose all managed subwindows when the main
  * window is closing.
  */
  public static final int DISPOSE_ON_MAINWINDOW_CLOSING = 0x0001;

 /**
  * Behaviour bit: dispose all managed subwindows when the main
  * window has been closed.
  * @see #DISPOSE_ON_MAINWINDOW_CLOSING
  */
  public static final int DISPOSE_ON_MAINWINDOW_CLOSED  = 0x0002;


 /**
  * Find or create a Subwindow. This can be very helpful if you
  * use a main frame toolbar for allowing access to the subwindows.
  * It ensures your subwindow is only created on demand and not
  * multiple times. Each time you call it the subwindow (new
  * or existing) is returned and, depending on the flags, made visible,
  * moved to front and restored if iconified.
  *
  * @param name A unique name used to find it. If already in use, the found
  * window will be returned by this method (no matter if the
  * requested class is a mismatch!).
  * @param cls A class object that extends <TT>Window</TT> (i.e. a
  * <TT>Frame</TT>) to allow allocating a new instance.
  * @param flags Behaviour bits, e.g. {@link #FULL_FLAGS FULL_FLAGS}.
  *
  * @return The subwindow found, or created on demand, or <TT>null</TT> if not
  * created on demand.
  */
  public <T extends Window> Window findSubWindow(String name, Class<T> cls, int flags)
  {
    // try to find by name
    Window win = findSubWindow(name);

    // create on demand
    if (win == null && (flags & CREATE_IF_NOT_FOUND) == CREATE_IF_NOT_FOUND)
    {
      try
      {
        // Needs an accessible no-argument constructor. If it is missing or inaccessible, the
        // exception is printed, win stays null and null is returned.
        win = cls.newInstance();
        if ((flags & SET_NAME_IF_NEW) == SET_NAME_IF_NEW)
          win.setName(name);
        // A new window is also shown by the MAKE_VISIBLE_IF_EXISTS check below. So either bit
        // alone makes a freshly created window visible.
        if ((flags & MAKE_VISIBLE_IF_NEW) == MAKE_VISIBLE_IF_NEW)
          win.setVisible(true);
        // Registering the window makes it receive main window events and removes it again
        // automatically when it is closed.
        addSubWindow(win);
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
    }


    // This applies to found windows and to newly created ones alike.
    if (win != null)
    {
      if ((flags & MAKE_VISIBLE_IF_EXISTS) == MAKE_VISIBLE_IF_EXISTS)
        win.setVisible(true);
      if ((flags & TO_FRONT) == TO_FRONT)
        win.toFront();
      // if is a "Frame" and iconified, restore
      if (win instanceof Frame)
      {
        Frame frame = (Frame)win;
        // Setting the state to Frame.NORMAL clears iconified and any maximized bits together.
        if ((flags & RESTORE_IF_ICONIFIED) == RESTORE_IF_ICONIFIED && (frame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED)
          frame.setExtendedState(Frame.NORMAL); // undo iconify
      }
    }
    return win;
  }


    // the listener to allow automatic subwindow management
    private WindowAdapter iWindowAdapter = new WindowAdapter()
    {
      /**
       * gets called after the subwindow has been closed.
       * detaches the closed subwindow
       */
    public void windowClosed(WindowEvent e)
      {
        // Detaching on close drops the listener and the list entry, so a later findSubWindow by
        // the same name can create a fresh window.
        removeSubWindow(e.getWindow());
      }
    };


  /**
   * Add a subwindow. Subwindows implementing {@link SSubWindowOCCInterface}
   * are notified about the main window events.
   *
   * @param win Any non null subwindow to allow being notified by the parent
   * main window.
   *
   * @see #removeSubWindow(Window)
   */
  public void addSubWindow(Window win)
  {
    // add rejects null and windows already registered. The listener is therefore attached at most
    // once per window.
    if (iWindowList.add(win))
      win.addWindowListener(iWindowAdapter);
  }


  /**
   * Remove a given subwindow.
   *
   * @param win A non null subwindow that gets removed. Should be a known subwindow
   * listening for main window closing events.
   */
  public void removeSubWindow(Window win)
  {
    // Only a window that was actually registered loses the listener; null or unknown windows are
    // ignored.
    if (iWindowList.remove(win))
      win.removeWindowListener(iWindowAdapter);
  }


// ---------- Constructor and Listener ------------------------------------------------

  /**
   * Construct the managed subwindows.
   */
  public SSubWindowOCCHandler(Window window) {
    super(window);
  }


 /**
  * Default main window event listener. Notifies the subwindows and
  * disposes them if {@link #DISPOSE_ON_MAINWINDOW_CLOSED} is set.
  */
  protected void mainWindowClosed(SWindowEvent evt)
  {
    // The list array is replaced, never changed, on removal. So this snapshot stays valid while
    // disposing triggers removeSubWindow.
    Window[] list = iWindowList.getWindowList();
    for (Window element : list)
    {
       // Subwindows are notified before they are disposed, so they can still react while intact.
       if (element instanceof SSubWindowOCCInterface)
         ((SSubWindowOCCInterface)element).mainWindowClosed(evt);
       // This reads the dispose behaviour bits, a separate set from the lookup flags even though
       // the values 1 and 2 coincide.
       if ((iSubWindowBehaviour & DISPOSE_ON_MAINWINDOW_CLOSED) == DISPOSE_ON_MAINWINDOW_CLOSED)
         element.dispose();
    }
  }

 /**
  * Default main window event listener. Notifies the subwindows and
  * disposes them if {@link #DISPOSE_ON_MAINWINDOW_CLOSING} is set.
  */
  protected void mainWindowClosing(SWindowEvent evt)
  {
    Window[] list = iWindowList.getWindowList();
    for (Window element : list)
    {
       if (element instanceof SSubWindowOCCInterface)
         ((SSubWindowOCCInterface)element).mainWindowClosing(evt);
       if ((iSubWindowBehaviour & DISPOSE_ON_MAINWINDOW_CLOSING) == DISPOSE_ON_MAINWINDOW_CLOSING)
         element.dispose();
    }
  }

 /**
  * Default main window event listener. Notifies the subwindows.
  */
  protected void mainWindowOpened(SWindowEvent evt)
  {
    Window[] list = iWindowList.getWindowList();
    for (Window element : list)
       if (element instanceof SSubWindowOCCInterface)
         ((SSubWindowOCCInterface)element).mainWindowOpened(evt);
  }

  /**
   * Defaults to 1 | 2 = 3: subwindows are disposed on both closing and closed.
   */
  private int iSubWindowBehaviour = DISPOSE_ON_MAINWINDOW_CLOSED | DISPOSE_ON_MAINWINDOW_CLOSING;



  /**
   * Tell if this OCC handler disposes all subwindows on
   * main window closing or closed.
   * @return Bits detailing the dispose behaviour, see
   * {@link #DISPOSE_ON_MAINWINDOW_CLOSING DISPOSE_ON_MAINWINDOW_CLOSING} and
   * {@link #DISPOSE_ON_MAINWINDOW_CLOSED DISPOSE_ON_MAINWINDOW_CLOSED}.
   * @see #setSubWindowBehaviour(int)
   */
  public int getSubWindowBehaviour()
  {
    return iSubWindowBehaviour;
  }

  /**
   * Set if this OCC handler should dispose each
   * managed subwindow on main window closing or closed.
   * <p>
   * Defaults to both
   * {@link #DISPOSE_ON_MAINWINDOW_CLOSING DISPOSE_ON_MAINWINDOW_CLOSING} and
   * {@link #DISPOSE_ON_MAINWINDOW_CLOSED DISPOSE_ON_MAINWINDOW_CLOSED}.
   * </p>
   * @param subWindowBehaviour  Bits detailing the dispose behaviour.
   */
  public void setSubWindowBehaviour(int subWindowBehaviour)
  {
    // Any int is stored; only bits 0x0001 and 0x0002 are ever read.
    this.iSubWindowBehaviour = subWindowBehaviour;
  }
}
