package tordetro;

import java.util.EventListener;

/**
 * Interface for refresh listeners
 *
 */
public interface SRefreshListener extends EventListener
{

	/**
	 * Dispatches the refresh event to the generator supplied Listener.
	 *
	 */
	public abstract void dispatchRefreshEvent(SRefreshEvent evt);

}
