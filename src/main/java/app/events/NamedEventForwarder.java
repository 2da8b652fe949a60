package app.events;

import android.os.Bundle;

public final class NamedEventForwarder implements z7.a_2.a_3
{
    public final NamedEventBridge bridge;

    public NamedEventForwarder(NamedEventBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Drops events with a null category or a name rejected by w9.a_2.f; the rest go out under code
     * 3.
     */
    @Override
    public final void a(String category, String name, Bundle params, long timestamp) {
        if(category == null || !w9.a_2.f(name))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putLong("timestampInMillis", timestamp);
        bundle.putBundle("params", params);
        NamedEventBridge.getListener(bridge).a(3, bundle);
    }
}
