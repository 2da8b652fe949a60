// Stand-in for ML Kit's internal class zzvf (com.google.mlkit:text-recognition), which no registry here serves.
// The recognizer's whole result: its text and its blocks (zzuz).
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.List;

public final class zzvf {

    private final String text;
    private final List<zzuz> blocks;

    public zzvf(String text, List<zzuz> blocks) {
        this.text = text;
        this.blocks = blocks;
    }

    public final String zza() {
        return text;
    }

    public final List<zzuz> zzb() {
        return blocks;
    }
}
