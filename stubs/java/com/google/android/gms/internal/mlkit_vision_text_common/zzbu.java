// Stand-in for ML Kit's internal class zzbu (com.google.mlkit:text-recognition), which no registry here serves.
// List helpers.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.ArrayList;
import java.util.List;

public final class zzbu {

    private zzbu() {
    }

    /** A new list holding the function's result for each item of the given list, in order. */
    public static List zza(List from, zzu function) {
        List to = new ArrayList(from.size());
        for (Object item : from) {
            to.add(function.zza(item));
        }
        return to;
    }
}
