package sql.lock;

import sql.SConnection;

/**
 * Carries the lock involved and what happened to it. The event source is the connection and the id
 * is the lock's id.
 */
public class SDSLockEvent extends SDSEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * describes the mode for the event
	 * @see SDSLockEvent.Mode
	 * @see SDSLockEvent.getMode()
	 */
	public enum Mode {
		/**
		 * a lock is applied. Most event listeners should listen for APPLIED and RELEASED events.
		 * @see SDSLockEvent.Mode.RELEASED
		 * @see SDSLockEvent.Mode
		 * @see SDSLockEvent.getMode()
		 */		
		APPLIED,
		/**
		 * a lock is released. Most event listeners should listen for APPLIED and RELEASED events.
		 * @see SDSLockEvent.Mode.APPLIED
		 * @see SDSLockEvent.Mode
		 * @see SDSLockEvent.getMode()
		 */	
		RELEASED,
		/**
		 * did not succeed to apply a lock, because an other lock is active.
		 * Most event listeners should listen for APPLIED and RELEASED events.
		 * @see SDSLockEvent.Mode.APPLIED
		 * @see SDSLockEvent.Mode.RELEASED
		 * @see SDSLockEvent.Mode
		 * @see SDSLockEvent.getMode()
		 */	
		ALREADY_LOCKED,
		/**
		 * a threaded lock or unlock was canceled.
		 * @see SDSLockEvent.Mode.APPLIED
		 * @see SDSLockEvent.Mode.RELEASED
		 * @see SDSLockEvent.Mode
		 * @see SDSLockEvent.getMode()
		 * @see SDSLockManager.tryThreadedLock(SDSLockParameter lp, long timeout, int delay)
		 */	
		CANCELLED
	}
	private Mode iMode = Mode.APPLIED;
	
	private SDSLock iLock = null;

		
	/**
	 * create an event to inform the event listeners
	 * @param connection
	 * @param lock
	 * @param mode
	 */
	public SDSLockEvent(SConnection connection, SDSLock lock, Mode mode) {
		// lock must not be null: its id is read before anything else.
		super(connection, lock.getId());
		iLock = lock;
		// The mode replaces the APPLIED default.
		iMode = mode;
	}

	public Mode getMode() {
		return iMode;
	}
	
	public SDSLock getLock() {
		return iLock;
	}

}
