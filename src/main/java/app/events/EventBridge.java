package app.events;

import java.util.HashSet;
import java.util.Set;

public final class EventBridge
{
    public v9.a_2.b_2 listener;
    public z7.a_2 connector;
    public EventForwarder forwarder;
    public Set allowedNames;

    /**
     * Registers its forwarder on the connector; allowedNames starts empty, so nothing is forwarded
     * until names are added.
     */
    public EventBridge(z7.a_2 connector, v9.a_2.b_2 listener)
    {
        this.listener = listener;
        this.connector = connector;
        forwarder = new EventForwarder(this);
        connector.b(forwarder);
        allowedNames = new HashSet();
    }

    public static v9.a_2.b_2 getListener(EventBridge e) {
        return e.listener;
    }
}
