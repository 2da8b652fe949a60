// Stand-in for ML Kit's internal class zzl (com.google.mlkit:text-recognition), which no registry here serves.
// A piece of text the recognizer found: its box zzb, its text zze, its confidence zzf, its
// language zzg, the index zzj of the line it belongs to and its index zzk within that line.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzl {

    public final zzf zzb;
    public final String zze;
    public final float zzf;
    public final String zzg;
    public final int zzj;
    public final int zzk;

    public zzl(zzf box, String text, float confidence, String language, int lineIndex, int indexInLine) {
        this.zzb = box;
        this.zze = text;
        this.zzf = confidence;
        this.zzg = language;
        this.zzj = lineIndex;
        this.zzk = indexInLine;
    }
}
