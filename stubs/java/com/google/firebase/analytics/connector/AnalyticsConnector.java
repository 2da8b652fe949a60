// Stand-in for Firebase Analytics' AnalyticsConnector (com.google.firebase:firebase-analytics), which
// no registry here serves: only its listener, which other Firebase parts are handed messages through.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {

    interface AnalyticsConnectorListener {
        void onMessageTriggered(int id, Bundle extras);
    }
}
