/*
 * Keeps refresh listeners in an EventListenerList and delivers each event to them on the Swing
 * event thread. When fired from another thread, it reposts the same call through invokeLater.
 */
package tordetro;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class SDefaultRefreshBroadcaster implements SRefreshBroadcaster
{
	private EventListenerList listenerList = new EventListenerList();

	public void addRefreshListener(SRefreshListener l)
	{
		listenerList.add(SRefreshListener.class, l);
	}

	public void removeRefreshListener(SRefreshListener l)
	{
		listenerList.remove(SRefreshListener.class, l);
	}

	public void fireRefreshEvent(SRefreshEvent evt)
	{
		if (SwingUtilities.isEventDispatchThread()) {
			// The array alternates class and listener, so stepping by two from length-2 notifies
			// listeners in reverse order of addition.
			Object[] listeners = listenerList.getListenerList();

			// backwards loop over the class/listener pairs
			for (int i=listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==SRefreshListener.class) {
					((SRefreshListener)listeners[i+1]).dispatchRefreshEvent(evt);
				}
			}
		} else {
			SwingUtilities.invokeLater (new Runnable () {
					public void run()
					{
						fireRefreshEvent(evt);
					}
				});
		}
	}
}
