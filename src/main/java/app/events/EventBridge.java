/*
 * Connects a measurement SDK to an analytics connector listener. The constructor builds an
 * EventForwarder that points back at this bridge and registers it with the SDK. From then on,
 * events reach the forwarder, which reads the filter and the listener from this bridge.
 */
package app.events;

import java.util.HashSet;
import java.util.Set;

public final class EventBridge
{
    public com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener listener;
    public com.google.android.gms.measurement.api.AppMeasurementSdk connector;
    public EventForwarder forwarder;
    public Set allowedNames;

    public EventBridge(com.google.android.gms.measurement.api.AppMeasurementSdk connector, com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener listener)
    {
        this.listener = listener;
        this.connector = connector;
        forwarder = new EventForwarder(this);
        connector.registerOnMeasurementEventListener(forwarder);
        // This set starts empty, so EventForwarder passes no event on until names are added to it.
        allowedNames = new HashSet();
    }

    public static com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener getListener(EventBridge e) {
        return e.listener;
    }
}
