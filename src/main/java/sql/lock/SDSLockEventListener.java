/*
 * Callback through which SDSLockManager.fireSDSEvent hands lock events to listeners.
 */
package sql.lock;

import java.util.EventListener;

public interface SDSLockEventListener extends EventListener {

	public void lockEventDispatched(SDSLockEvent evt);

}
