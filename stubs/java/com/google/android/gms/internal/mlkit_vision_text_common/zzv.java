// Stand-in for ML Kit's internal class zzv (com.google.mlkit:text-recognition), which no registry here serves.
// Joins strings with a separator.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.Iterator;

public final class zzv {

    private final String separator;

    private zzv(String separator) {
        this.separator = separator;
    }

    public static zzv zza(String separator) {
        if (separator == null) {
            throw new NullPointerException();
        }
        return new zzv(separator);
    }

    /** The items' strings, with the separator between each two. */
    public final String zzb(Iterable parts) {
        StringBuilder joined = new StringBuilder();
        Iterator iterator = parts.iterator();
        while (iterator.hasNext()) {
            joined.append(iterator.next());
            if (iterator.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }
}
