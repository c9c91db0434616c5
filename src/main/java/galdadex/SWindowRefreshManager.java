package galdadex;

import tordetro.SRefreshManager;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Refresh manager for windows.
 * 
 * <p>Listens for window closing events to
 *    cancel all updates in background when the window is done.
 *    </p>
 */
public class SWindowRefreshManager extends SRefreshManager
{
    /**
     * Creates necessary event listeners to manage the input window.
     * @param win Window.
     */
    protected void _initialize(Window win)
    {
        // Constructors call this after super(), so the listener is added once per manager.
        // Subclasses that override it must still register for close events, or background updates
        // keep running.
        win.addWindowListener(new
                WindowAdapter()
                {
                    @Override
                    public void windowClosed(WindowEvent e)
                    {
                        // Disposing a window without a user close request fires only windowClosed.
                        // A user close fires windowClosing first. Cancelling on both covers either
                        // path.
                        cancel();
                    }
                    @Override
                    public void windowClosing(WindowEvent e)
                    {
                        cancel();
                    }
                }
        );
    }
    
    /** Creates a refresh manager for a frame.
     * @param refreshableFrame The frame to manage.
     * @param delay Initial delay before refresh.
     */
    public SWindowRefreshManager(SFrame refreshableFrame, int delay)
    {
        // Every constructor uses the SwingWorker method. Only the delay and the optional repeat
        // interval differ.
        super(refreshableFrame, SRefreshManager.Method.SWINGWORKER, delay);
        _initialize(refreshableFrame);
    }
    
    /** Creates a repeating refresh manager for a frame.
     * @param refreshableFrame The frame to manage.
     * @param delay Initial delay before refresh.
     * @param interval Interval repeat refresh interval.
     */
    public SWindowRefreshManager(SFrame refreshableFrame, int delay, int interval)
    {
        super(refreshableFrame, SRefreshManager.Method.SWINGWORKER, delay, interval);
        _initialize(refreshableFrame);
    }
    
    /**
     * Creates a refresh manager for a dialog.
     * @param refreshableDialog The dialog to manage.
     * @param delay Initial delay before refresh.
     */
    public SWindowRefreshManager(SDialog refreshableDialog, int delay)
    {
        super(refreshableDialog, SRefreshManager.Method.SWINGWORKER, delay);
        _initialize(refreshableDialog);
    }

    /** Creates a repeating refresh manager for a dialog.
     * @param refreshableDialog The dialog to manage.
     * @param delay Initial delay before refresh.
     * @param interval Interval repeat refresh interval.
     */
    public SWindowRefreshManager(SDialog refreshableDialog, int delay, int interval)
    {
        super(refreshableDialog, SRefreshManager.Method.SWINGWORKER, delay, interval);
        _initialize(refreshableDialog);
    }

}
