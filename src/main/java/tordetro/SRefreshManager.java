/*
 * Drives periodic refreshes of one SRefreshable from a Swing timer and relays refresh events to
 * listeners. Each tick, or a forced call, takes the single permit of a semaphore. It skips the
 * work when the target reports it is current, and otherwise runs refresh directly, via
 * invokeLater, on a new thread, or in a worker. Each branch of the switch frees the permit once
 * refresh ends, so ticks arriving while one runs are dropped. Events fired off the event thread
 * during a worker run go through the worker; others go to the default broadcaster.
 */
package tordetro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SRefreshManager implements PropertyChangeListener, SRefreshBroadcaster {

	public enum Method {
		DISABLED, DIRECT, INVOKELATER, THREADED, SWINGWORKER}

	private SRefreshable iRefreshable = null;
	
	private Method iMethod;
	
	private Timer iTimer;
	
	private final PropertyChangeSupport iPropertyChangeSupport;
	private _SSwingWorker<SRefreshEvent, SRefreshEvent> iCurrentWorker = null;
	/**
	 * One permit, held from the acquisition in run until refresh finishes; isRefreshing reports
	 * whether it is taken.
	 */
	private Semaphore iRefreshing = new Semaphore(1);

	private SRefreshBroadcaster iBroadcaster = new SDefaultRefreshBroadcaster();
	
	public SRefreshManager(SRefreshable refreshable, Method method, int delay) {
		super();
		setMethod(method);
		iPropertyChangeSupport = new PropertyChangeSupport(this);
		iRefreshable = refreshable;
		ActionListener al = new ActionListener () {
			public void actionPerformed(ActionEvent e)
			{
				run(true);
			}
		};
		// Repeats every 10000 ms after the given initial delay, with ticks arriving on the Swing
		// event thread. The timer starts at once, and coalescing merges ticks that queue up behind
		// a slow handler.
		iTimer = new Timer(10000, al);
		iTimer.setInitialDelay(delay);
		iTimer.setCoalesce(true);
		iTimer.start();
	}

	public SRefreshManager(SRefreshable refreshable, Method method, int delay, int interval) {
		super();
		setMethod(method);
		iPropertyChangeSupport = new PropertyChangeSupport(this);
		iRefreshable = refreshable;
		ActionListener al = new ActionListener () {
			public void actionPerformed(ActionEvent e)
			{
				run(true);
			}
		};
		iTimer = new Timer(interval, al);
		iTimer.setInitialDelay(delay);
		iTimer.setCoalesce(true);
		iTimer.start();
	}
	
	public boolean isRefreshing() {
		if (iRefreshing.availablePermits()<1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Releases in finally, so a refresh that throws still frees the permit for later ticks.
	 */
	private void runRefreshable() {
		try {
			iRefreshable.refresh();
		} finally {
			iRefreshing.release();
		}
	}

	/**
	 * Stops only timer ticks, so forceExceution can still run a refresh afterwards. A second call
	 * does nothing.
	 */
	public void cancel() {
		if (iTimer != null) {
			iTimer.stop();
			iTimer = null;
		}
	}
	
	private void runRefreshMethod () {
		switch (iMethod) {
			case DIRECT:
				runRefreshable();
				break;
			case INVOKELATER:
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						runRefreshable();
					}
				});
				break;
			case THREADED:
				final Thread t = new Thread() {
					public void run() {
						runRefreshable();
					}
				};
				t.start();
				break;
			case SWINGWORKER:
				// The worker is kept as current so fireRefreshEvent can route off-thread events
				// into it. Its property changes are relayed through propertyChange until
				// forwardSwingWorkerDoneFn removes this listener.
				iCurrentWorker = new _SSwingWorker<SRefreshEvent, SRefreshEvent> ()
				{
					public SRefreshEvent doInBackground()
					{
						runRefreshable();
						return new SRefreshEvent(this, SRefreshEvent.END_REFRESH);
					}

					protected void done()
					{
						SRefreshManager.this.forwardSwingWorkerDoneFn(this);
					}

					protected void process(List<SRefreshEvent> chunks)
					{
						SRefreshManager.this.forwardSwingWorkerProcessFn(chunks);
					}

				};
				
				iCurrentWorker.addPropertyChangeListener(this);
				iCurrentWorker.execute();
				break;
			// No refresh runs, but the permit taken in run must still be released, or every later
			// tick would be skipped.
			case DISABLED:
			default:
				iRefreshing.release();
				break;
		}

	}

	private void forwardSwingWorkerProcessFn(List<SRefreshEvent> chunks)
	{
		Iterator<SRefreshEvent > i = chunks.iterator();
		while (i.hasNext()) {
			fireRefreshEvent(i.next());
		}
	}
	
	/**
	 * Clearing the worker makes later fireRefreshEvent calls go straight to the broadcaster. A
	 * worker started meanwhile stays current.
	 */
	private void forwardSwingWorkerDoneFn(_SSwingWorker<SRefreshEvent, SRefreshEvent> worker)
	{
		fireRefreshEvent(new SRefreshEvent(this, SRefreshEvent.END_REFRESH));
		worker.removePropertyChangeListener(this);
		if (iCurrentWorker==worker) iCurrentWorker=null;
	}
	

	
	/**
	 * callIsCurrent is true for timer ticks and false for forceExceution, so a forced run
	 * refreshes even when isCurrent says no refresh is needed. If tryAcquire fails, a refresh is
	 * already in progress and the call returns without queuing another.
	 */
	private void run(boolean callIsCurrent) {
		if (iRefreshable==null) {
			return;
		}
		if (iRefreshing.tryAcquire()) {
			if (callIsCurrent && iRefreshable.isCurrent()) {
				iRefreshing.release();
			} else {
				runRefreshMethod ();
			}
		}
	}
	
	public void forceExceution () {
		run(false);
	}

	
	public boolean isDelayedRefreshInvokation() {
		if (iMethod == Method.INVOKELATER) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isThreadedRefreshInvokation() {
		if (iMethod == Method.THREADED) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSwingWorkerInvokation() {
		if (iMethod == Method.SWINGWORKER) {
			return true;
		} else {
			return false;
		}
	}

	public void setInvokationMethod(Method method) {
		this.iMethod = method;
	}
	
	public Method getInvokationMethod() {
		return iMethod;
	}


    public PropertyChangeSupport getPropertyChangeSupport()
    {
        return iPropertyChangeSupport;
    }
	
    
	public void propertyChange(PropertyChangeEvent evt)
	{
		getPropertyChangeSupport().firePropertyChange(evt);
	}

	public void addRefreshListener(SRefreshListener l) {
		iBroadcaster.addRefreshListener(l);
	}

	public void fireRefreshEvent(SRefreshEvent evt) {
		// On the event thread, or with no worker current, events go to the broadcaster directly.
		if (!SwingUtilities.isEventDispatchThread() && iCurrentWorker!=null) {
			iCurrentWorker.doPublish(evt);
		} else {
			iBroadcaster.fireRefreshEvent(evt);
		}
	}

	public void removeRefreshListener(SRefreshListener l) {
		iBroadcaster.removeRefreshListener(l);
	}

	public Method getMethod() {
		return iMethod;
	}

	public void setMethod(Method method) {
		this.iMethod = method;
	}
	
}
