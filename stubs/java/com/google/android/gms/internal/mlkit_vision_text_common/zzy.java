// Stand-in for ML Kit's internal class zzy (com.google.mlkit:text-recognition), which no registry here serves.
// String helpers.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzy {

    private zzy() {
    }

    /** Whether the string is null or empty. */
    public static boolean zzb(String string) {
        return string == null || string.isEmpty();
    }
}
