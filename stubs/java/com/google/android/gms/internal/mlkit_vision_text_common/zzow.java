// Stand-in for ML Kit's internal class zzow (com.google.mlkit:text-recognition), which no registry here serves.
// Builder of a text recognizer log event: the recognizer type, its options, the recognition's
// details, the image's rotation in degrees and the kind of event.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzow {

    private zzot type;
    private zzrw options;
    private zzes details;
    private int rotationDegrees;
    private zznw event;

    public final zzow zze(zzot type) {
        this.type = type;
        return this;
    }

    public final zzow zzg(zzrw options) {
        this.options = options;
        return this;
    }

    public final zzow zzc(zzes details) {
        this.details = details;
        return this;
    }

    public final zzow zzd(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
        return this;
    }

    public final zzow zzb(zznw event) {
        this.event = event;
        return this;
    }

    public final zzot zza() {
        return type;
    }

    public final zzrw zzf() {
        return options;
    }

    public final zzes zzh() {
        return details;
    }

    public final int zzi() {
        return rotationDegrees;
    }

    public final zznw zzj() {
        return event;
    }
}
