/*
 * Wires the SDK the same way as EventBridge but with no name filter. The constructor creates a
 * NamedEventForwarder tied to this bridge and registers it. The forwarder then gets the listener
 * back through the static getListener.
 */
package app.events;

public final class NamedEventBridge
{

    public com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener listener;
    public com.google.android.gms.measurement.api.AppMeasurementSdk connector;
    public NamedEventForwarder forwarder;

    public NamedEventBridge(com.google.android.gms.measurement.api.AppMeasurementSdk connector, com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener listener)
    {
        this.listener = listener;
        this.connector = connector;
        // The forwarder is built before registration, so the SDK is handed a fully made object.
        forwarder = new NamedEventForwarder(this);
        connector.registerOnMeasurementEventListener(forwarder);
    }


    public static com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener getListener(NamedEventBridge bridge)
    {
        return bridge.listener;
    }
}
