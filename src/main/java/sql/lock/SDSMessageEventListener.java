package sql.lock;

import java.util.EventListener;

/**
 * Callback through which SDSMessageSnooper hands each unacknowledged message to its listeners.
 */
public interface SDSMessageEventListener extends EventListener
{
void messageEventDispatched(SDSMessageEvent evt);
}
