package app.events;

import android.os.Bundle;

public final class NamedEventForwarder implements com.google.android.gms.measurement.api.AppMeasurementSdk.OnEventListener
{
    public final NamedEventBridge bridge;

    public NamedEventForwarder(NamedEventBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Drops events with a null category or a name rejected by zzc.zzc; the rest go out under code
     * 3.
     */
    @Override
    public final void onEvent(String category, String name, Bundle params, long timestamp) {
        if(category == null || !com.google.firebase.analytics.connector.internal.zzc.zzc(name))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putLong("timestampInMillis", timestamp);
        bundle.putBundle("params", params);
        NamedEventBridge.getListener(bridge).onMessageTriggered(3, bundle);
    }
}
