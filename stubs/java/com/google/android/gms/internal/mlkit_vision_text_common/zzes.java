// Stand-in for ML Kit's internal class zzes (com.google.mlkit:text-recognition), which no registry here serves.
// What is logged about one recognition: how long it took and whether it gave a result.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzes {

    private final long durationMs;
    private final boolean succeeded;

    public zzes(long durationMs, boolean succeeded) {
        this.durationMs = durationMs;
        this.succeeded = succeeded;
    }

    public final long zza() {
        return durationMs;
    }

    public final boolean zzb() {
        return succeeded;
    }
}
