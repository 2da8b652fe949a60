package androidx.lifecycle;

import java.util.Map;

import collection.IterableMap;

public class q_2 extends s_2 {

    public IterableMap l = new IterableMap();

    /** Passes changes of a source LiveData on to its observer, once per source version. */
    public static class a_2 implements t_2 {
        /**
         * Holds the last a.g() value forwarded. Starting at -1 lets the first call through unless
         * a.g() returns -1.
         */
        public int c = -1;
        public final LiveData a;
        public final t_2 b;

        public a_2(LiveData source, t_2 observer) {
            a = source;
            b = observer;
        }

        // starts observing the source
        public void a() {
            a.j(this);
        }

        // stops observing the source
        public void b() {
            a.n(this);
        }

        @Override
        public void onChanged(Object value) {
            // Calls repeated while a.g() is unchanged are dropped.
            if (c != a.g()) {
                c = a.g();
                b.onChanged(value);
            }
        }
    }

    @Override
    public void k() {
        // Applies a() to every entry p has stored; l() undoes it with b().
        for (Map.Entry source : (Iterable<Map.Entry>) l) {
            ((a_2) source.getValue()).a();
        }
    }

    @Override
    public void l() {
        for (Map.Entry source : (Iterable<Map.Entry>) l) {
            ((a_2) source.getValue()).b();
        }
    }

    /**
     * Starts to listen to the given {@code source}; {@code onChanged} is called when its value changes.
     * A source that was already added with a different observer is rejected.
     */
    public void p(LiveData source, t_2 onChanged) {
        if (source == null) {
            throw new NullPointerException("source cannot be null");
        }
        a_2 e = new a_2(source, onChanged);
        // On a duplicate source the stored entry is kept and e is discarded.
        a_2 existing =
                (a_2) l.putIfAbsent(source, e);
        if (existing != null && existing.b != onChanged) {
            throw new IllegalArgumentException(
                    "This source was already added with the different observer");
        }
        if (existing != null) {
            return;
        }
        // When h() is false, the entry waits for the next k() call, which covers every stored
        // entry.
        if (h()) {
            e.a();
        }
    }

}
