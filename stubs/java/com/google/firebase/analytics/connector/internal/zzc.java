// Stand-in for Firebase Analytics' com.google.firebase.analytics.connector.internal.zzc
// (com.google.firebase:firebase-analytics), which no registry here serves: the connector's checks on
// event names.
package com.google.firebase.analytics.connector.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzc {

    // Internal events that are not handed on to the connector's listeners.
    private static final Set<String> unreportedEvents = new HashSet<>(Arrays.asList(
            "_in", "_ug", "_iapx", "_exp_set", "_exp_clear", "_exp_activate", "_exp_timeout", "_exp_expire"));

    // Short internal event names and the public names they stand for.
    private static final Map<String, String> publicNames = new HashMap<>();

    static {
        publicNames.put("_ae", "app_exception");
        publicNames.put("_s", "session_start");
        publicNames.put("_e", "user_engagement");
        publicNames.put("_f", "first_open");
        publicNames.put("_v", "first_visit");
        publicNames.put("_iap", "in_app_purchase");
        publicNames.put("_au", "app_update");
        publicNames.put("_ui", "app_remove");
        publicNames.put("_ou", "os_update");
        publicNames.put("_cd", "app_clear_data");
        publicNames.put("_vs", "screen_view");
        publicNames.put("_cmp", "campaign_details");
        publicNames.put("_nr", "notification_receive");
        publicNames.put("_no", "notification_open");
        publicNames.put("_nd", "notification_dismiss");
        publicNames.put("_nf", "notification_foreground");
    }

    /** Whether an event of this name may be handed on to listeners. */
    public static boolean zzc(String name) {
        return !unreportedEvents.contains(name);
    }

    /** The public name of an event, or the name itself when it has no other. */
    public static String zzk(String name) {
        String publicName = publicNames.get(name);
        return publicName != null ? publicName : name;
    }
}
