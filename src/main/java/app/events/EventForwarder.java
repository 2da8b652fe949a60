package app.events;

import android.os.Bundle;

public final class EventForwarder implements z7.a_2.a_3
{
    public final EventBridge bridge;

    public EventForwarder(EventBridge bridge)
    {
        this.bridge = bridge;
    }

    /**
     * Only names already in the bridge's allowedNames are forwarded, under code 2; other events
     * are dropped silently.
     */
    @Override
    public final void a(String category, String name, Bundle params, long timestampInMillis)
    {
        if(bridge.allowedNames.contains(name)) {
            Bundle bundle = new Bundle();
            bundle.putString("events", w9.a_2.a(name));
            EventBridge.getListener(bridge).a(2, bundle);
        }
    }
}
