// Stand-in for ML Kit's internal class zzuf (com.google.mlkit:text-recognition), which no registry here serves.
// Makes log events.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzuf {

    private zzuf() {
    }

    /** The log event of the given builder. */
    public static zztr zzf(zzow event) {
        if (event == null) {
            throw new NullPointerException("event");
        }
        return new zztr(event);
    }
}
