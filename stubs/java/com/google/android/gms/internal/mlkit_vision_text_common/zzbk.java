// Stand-in for ML Kit's internal class zzbk (com.google.mlkit:text-recognition), which no registry here serves.
// A list that cannot be changed once built (see zzbh).
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class zzbk extends AbstractList {

    private final Object[] items;

    zzbk(List items) {
        this.items = new ArrayList(items).toArray();
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= items.length) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + items.length);
        }
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
