package tordetro;

public interface SRefreshBroadcaster
{
	/**
	 * Adds a refresh listener to this automatically refreshing component
	 * @param l 
	 */
	public void addRefreshListener(SRefreshListener l);

	/**
	 * Removes a refresh listener from this automatically refreshing component
	 * @param l 
	 */
	public void removeRefreshListener(SRefreshListener l);

	/**
	 * Delivers evt to every listener added through addRefreshListener.
	 */
	public void fireRefreshEvent(SRefreshEvent evt);
}
