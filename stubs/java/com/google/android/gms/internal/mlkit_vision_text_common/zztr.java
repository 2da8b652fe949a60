// Stand-in for ML Kit's internal class zztr (com.google.mlkit:text-recognition), which no registry here serves.
// A log event, made by zzuf from its builder (zzow).
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zztr {

    private final zzow event;

    zztr(zzow event) {
        this.event = event;
    }

    public final zzow zza() {
        return event;
    }
}
