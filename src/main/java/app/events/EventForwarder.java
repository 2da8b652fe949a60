/*
 * Receives measurement events and passes on only those whose name is in the bridge's allowedNames
 * set. Each one goes to the listener as message code 2, with zzc.zzk of the name stored under
 * "events".
 */
package app.events;

import android.os.Bundle;

public final class EventForwarder implements com.google.android.gms.measurement.api.AppMeasurementSdk.OnEventListener
{
    public final EventBridge bridge;

    public EventForwarder(EventBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public final void onEvent(String category, String name, Bundle params, long timestampInMillis)
    {
        // The name alone decides; category, params and timestamp are ignored.
        if(bridge.allowedNames.contains(name)) {
            Bundle bundle = new Bundle();
            bundle.putString("events", com.google.firebase.analytics.connector.internal.zzc.zzk(name));
            EventBridge.getListener(bridge).onMessageTriggered(2, bundle);
        }
    }
}
