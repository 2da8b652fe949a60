// Stand-in for ML Kit's internal class zzou (com.google.mlkit:text-recognition), which no registry here serves.
// The recognizer's options as they are logged: the language tag of the script it reads.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzou {

    private final String languageTag;

    public zzou(String languageTag) {
        this.languageTag = languageTag;
    }

    public final String zza() {
        return languageTag;
    }
}
