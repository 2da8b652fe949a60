package app.events;

public final class NamedEventBridge
{

    public v9.a_2.b_2 listener;
    public z7.a_2 connector;
    public NamedEventForwarder forwarder;

    /**
     * Registers the forwarder on the connector at construction; unlike EventBridge, no
     * allowed-name set applies here.
     */
    public NamedEventBridge(z7.a_2 connector, v9.a_2.b_2 listener)
    {
        this.listener = listener;
        this.connector = connector;
        forwarder = new NamedEventForwarder(this);
        connector.b(forwarder);
    }


    public static v9.a_2.b_2 getListener(NamedEventBridge bridge)
    {
        return bridge.listener;
    }
}
