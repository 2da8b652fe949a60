// Stand-in for ML Kit's internal class zzrw (com.google.mlkit:text-recognition), which no registry here serves.
// The logged recognizer options, as built by zzru.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzrw {

    private final zzou options;

    zzrw(zzou options) {
        this.options = options;
    }

    public final zzou zza() {
        return options;
    }
}
