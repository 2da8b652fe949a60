// Stand-in for ML Kit's internal class zzf (com.google.mlkit:text-recognition), which no registry here serves.
// A box found by the recognizer: its top-left corner (zza, zzb), width zzc, height zzd, and the
// angle zze in degrees it is turned by about that corner.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzf {

    public final int zza;
    public final int zzb;
    public final int zzc;
    public final int zzd;
    public final float zze;

    public zzf(int left, int top, int width, int height, float angle) {
        this.zza = left;
        this.zzb = top;
        this.zzc = width;
        this.zzd = height;
        this.zze = angle;
    }
}
