// Stand-in for Google Analytics' AppMeasurementSdk (com.google.android.gms:play-services-measurement-api),
// which no registry here serves. It keeps its event listeners and hands each logged event to all of
// them; nothing is sent anywhere.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurementSdk {

    private final List<OnEventListener> eventListeners = new CopyOnWriteArrayList<>();

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void logEvent(String origin, String name, Bundle params) {
        long timestampInMillis = System.currentTimeMillis();
        for (OnEventListener listener : eventListeners) {
            listener.onEvent(origin, name, params, timestampInMillis);
        }
    }

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestampInMillis);
    }
}
