package galdadex;

import tordetro.SContainedWindowOCCRouter;
import tordetro.SDefaultRefreshBroadcaster;
import tordetro.SRefreshBroadcaster;
import tordetro.SRefreshEvent;
import tordetro.SRefreshListener;
import tordetro.SRefreshable;
import tordetro.SSubWindowOCCHandler;
import tordetro.SWindowStateRWInterface;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JFrame;

import prefs.SPreferences;
import prefs.SPreferencesContainer;

/**
 * JFrame with window preferences, subwindow tracking, cyclic refresh and refresh broadcasting.
 * Every constructor calls _initialize after super(...).
 */
public class SFrame extends JFrame 
implements 
SRefreshable,
SPreferencesContainer,
SWindowStateRWInterface,
SRefreshBroadcaster,
Comparable<Window>
{

	private static final long serialVersionUID = 1L;

	private SWindowPreferences iPrefs = null;
    private SWindowRefreshManager iRefreshManager = null;
	private SSubWindowOCCHandler iSubWindowHandler= null;		

	/**
	 * Does nothing here; override to store the frame's own state.
	 */
	@Override
	public void writeState(SPreferences prefs, String section) {
	
	}

	@Override
	public void readState(SPreferences prefs, String section) {
	
	}
	
	/**
	 * Final, and required in every constructor, because getPreferences, the subwindow methods and
	 * setVisible use the fields it sets.
	 */
	protected final void _initialize() {
        iPrefs = new SWindowPreferences(this);
		new SContainedWindowOCCRouter(this);
		iSubWindowHandler = new SSubWindowOCCHandler(this);
	}
	
	@Override
	public final SPreferences getPreferences() {
		return iPrefs.getPreferences();
	}

	
    /**
     * @throws java.awt.HeadlessException
     */  
    public SFrame() throws HeadlessException {
    	super();
        _initialize();
    }
    
    public SFrame(GraphicsConfiguration gc) {
        super(gc);
        _initialize();
    }
    
    public SFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        _initialize();
    }
    
    /**
     * @throws java.awt.HeadlessException
     */
    public SFrame(String title) throws HeadlessException {
        super(title);
        _initialize();
    }
    
        
	/**
	 * @return true, if this view is the current one.
	 */
	public boolean isCurrent() {
		// Always true in this class.
		return true;
	}

	/**
	 * The default action is to do nothing. 
	 * Override this method to implement desired cyclic actions. 
	 */
	public void refresh() {
	}

	/**
	 * Starts the cyclic call of the refresh() method after the delayTime
	 * with the given interval.
	 * @param delayTime
	 * @param interval
	 */
	public void startCyclicRefresh(int delayTime, int interval) {
		// Stops any running manager first, so at most one schedule drives refresh().
		stopCyclicRefresh();
		iRefreshManager = new SWindowRefreshManager(this, delayTime, interval);
	}
	
	/**
	 * Stops the call to the refresh() method by the SWindowRefreshManager. 
	 */
	public void stopCyclicRefresh() {
		if (iRefreshManager!=null) {
			iRefreshManager.cancel();
		}
		// May be called when no refresh was started.
		iRefreshManager = null;
	}

	/**
	 * Adds a subwindow to the internal cache.
	 */
	public void addSubWindow(Window win) {
		iSubWindowHandler.addSubWindow(win);
	}

	/**
	 * Finds an existing subwindow with the given name.
	 */
	public Window findSubWindow(String name) {
		return iSubWindowHandler.findSubWindow(name);
	}

	/**
	 * Finds an existing subwindow for the given parameters.
	 */

	public <T extends Window> Window findSubWindow(String name, Class<T> cls, int flags) {
		return iSubWindowHandler.findSubWindow(name, cls, flags);
	}

	/**
	 * Returns true if the window is a subwindow of this frame
	 */
	public boolean isSubWindow(Window win) {
		return iSubWindowHandler.isSubWindow(win);
	}

	/**
	 * Removes a subwindow from the internal cache.
	 */
	public void removeSubWindow(Window win) {
		iSubWindowHandler.removeSubWindow(win);
	}


	/**
	 * Still null while the JFrame constructor runs, because field initializers run after
	 * super(...).
	 */
	private SDefaultRefreshBroadcaster iRefreshBroadcaster = new SDefaultRefreshBroadcaster(); 
	
	/**
	 * Adds a refresh listener.
	 * @param l
	 */
	public void addRefreshListener(SRefreshListener l) {
		iRefreshBroadcaster.addRefreshListener(l);
	}
	
	/**
	 * Fires a refresh event to all refresh listeners.
	 * @param evt
	 */
	public void fireRefreshEvent(SRefreshEvent evt) {
		iRefreshBroadcaster.fireRefreshEvent(evt);
	}
	
	/**
	 * Removes a refresh listener.
	 * @param l
	 */
	public void removeRefreshListener(SRefreshListener l) {
		iRefreshBroadcaster.removeRefreshListener(l);
	}

	@Override
	public int compareTo(Window o) {
		// Only the same instance compares as 0; other windows are ordered by identity hash, the
		// same both ways round.
		if (this==o) {
			return 0;
		}
		int c = Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
		return (c != 0) ? c : -1;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Saved bounds are applied only when iPrefs reports no position set, and before
			// showing.
			if (!iPrefs.isPositionSet()) {
				iPrefs.setWindowBoundsFromPrefs();
			}
		}
		super.setVisible(b);
	}

	
}
