package galdadex;

import tordetro.SContainedWindowOCCRouter;
import tordetro.SDefaultRefreshBroadcaster;
import tordetro.SRefreshBroadcaster;
import tordetro.SRefreshEvent;
import tordetro.SRefreshListener;
import tordetro.SRefreshable;
import tordetro.SSubWindowOCCHandler;
import tordetro.SWindowStateRWInterface;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.JDialog;

import prefs.SPreferences;
import prefs.SPreferencesContainer;

/**
 * JDialog with window preferences, subwindow tracking, cyclic refresh and refresh broadcasting.
 * Every constructor calls _initialize after super(...).
 */
public class SDialog extends JDialog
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
		 * Does nothing here; override to store the dialog's own state.
		 */
		@Override
		public void writeState(SPreferences prefs, String section) {
		
		}

		/**
		 * Does nothing here; override to restore what writeState stored.
		 */
		@Override
		public void readState(SPreferences prefs, String section) {
		
		}
		
    	/**
    	 * Final so subclasses cannot replace it. It must run in every constructor, because
    	 * getPreferences, the subwindow methods and setVisible use the fields it sets.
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

    public SDialog() {
        super();
        _initialize();
    }
    
    public SDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        _initialize();
    }
    
    public SDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        _initialize();
    }
    
    public SDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        _initialize();
    }
    
    public SDialog(Dialog owner, String title) {
        super(owner, title);
        _initialize();
    }
    
    public SDialog(Dialog owner) {
        super(owner);
        _initialize();
    }
    
    public SDialog(Frame owner, boolean modal) {
        super(owner, modal);
        _initialize();
    }
    
    public SDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        _initialize();
    }
    
    public SDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        _initialize();
    }
    
    public SDialog(Frame owner, String title) {
        super(owner, title);
        _initialize();
    }
    
    public SDialog(Frame owner) {
        super(owner);
        _initialize();
    }
    
    public SDialog(Window owner, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        _initialize();
    }
    
    public SDialog(Window owner, String title, Dialog.ModalityType modalityType, GraphicsConfiguration gc) {
        super(owner, title, modalityType, gc);
        _initialize();
    }
    
    public SDialog(Window owner, String title, Dialog.ModalityType modalityType) {
        super(owner, title, modalityType);
        _initialize();
    }
    
    public SDialog(Window owner, String title) {
        super(owner, title);
        _initialize();
    }
    
    public SDialog(Window owner) {
        super(owner);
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
		// Stops any running manager first, so at most one schedule drives refresh() and a second
		// call replaces the first.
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
	 * Finds a subwindow with the given name.
	 */
	public Window findSubWindow(String name) {
		return iSubWindowHandler.findSubWindow(name);
	}

	/**
	 * Finds a suitable window for the given parameters.
	 */

	public <T extends Window> Window findSubWindow(String name, Class<T> cls, int flags) {
		return iSubWindowHandler.findSubWindow(name, cls, flags);
	}

	/**
	 * Returns true if the window is a subwindow of this dialog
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
	 * This field initializer runs after the JDialog constructor returns, so the broadcaster is
	 * still null during super(...).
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
			// Bounds from the preferences are applied only when iPrefs reports no position set,
			// and before the window becomes visible.
			if (!iPrefs.isPositionSet()) {
				iPrefs.setWindowBoundsFromPrefs();
			}
		}
		super.setVisible(b);
	}
	
}
