// Stand-in for ML Kit's internal class zzbh (com.google.mlkit:text-recognition), which no registry here serves.
// Builder of an unchangeable list (zzbk): zza adds an item, zzb builds the list.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.ArrayList;
import java.util.List;

public final class zzbh {

    private final List items = new ArrayList();

    public zzbh zza(Object item) {
        if (item == null) {
            throw new NullPointerException("at index " + items.size());
        }
        items.add(item);
        return this;
    }

    public zzbk zzb() {
        return new zzbk(items);
    }
}
