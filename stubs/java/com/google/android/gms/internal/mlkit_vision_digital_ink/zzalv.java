// Stand-in for ML Kit digital ink's internal immutable list builder (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. Collects elements in order (nulls refused); zzi builds the immutable list
// (zzalz) of what was added so far, and the builder can go on adding after that.
package com.google.android.gms.internal.mlkit_vision_digital_ink;

import java.util.Arrays;

public final class zzalv<E> {

    private Object[] contents;
    private int size;

    public zzalv() {
        this.contents = new Object[zzalz.zzd];
    }

    public zzalv<E> zzf(E element) {
        if (element == null) {
            throw new NullPointerException("at index " + size);
        }
        if (size == contents.length) {
            contents = Arrays.copyOf(contents, Math.max(size * 2, zzalz.zzd));
        }
        contents[size++] = element;
        return this;
    }

    public zzalz<E> zzi() {
        return new zzalz<E>(Arrays.copyOf(contents, size));
    }
}
