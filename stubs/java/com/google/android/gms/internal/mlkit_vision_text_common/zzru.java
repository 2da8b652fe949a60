// Stand-in for ML Kit's internal class zzru (com.google.mlkit:text-recognition), which no registry here serves.
// Builder of the logged recognizer options (zzrw): zzb sets them, zzc builds.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzru {

    private zzou options;

    public final zzru zzb(zzou options) {
        this.options = options;
        return this;
    }

    public final zzrw zzc() {
        return new zzrw(options);
    }
}
