// Stand-in for ML Kit digital ink's internal immutable list (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. A list fixed at build time: it can be read, never changed.
package com.google.android.gms.internal.mlkit_vision_digital_ink;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class zzalz<E> extends AbstractList<E> implements RandomAccess {

    // How many elements a new builder (zzalv) makes room for before it has to grow.
    public static final int zzd = 4;

    private final Object[] elements;

    zzalz(Object[] elements) {
        this.elements = elements;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
