package androidx.lifecycle;

import java.util.Map;

import androidx.arch.core.internal.SafeIterableMap;

public class q_2 extends MutableLiveData {

    public SafeIterableMap l = new SafeIterableMap();

    /** Passes changes of a source LiveData on to its observer, once per source version. */
    public static class a_2 implements Observer {
        /**
         * Holds the last a.getVersion() value forwarded. Starting at -1 lets the first call through unless
         * a.getVersion() returns -1.
         */
        public int c = -1;
        public final LiveData a;
        public final Observer b;

        public a_2(LiveData source, Observer observer) {
            a = source;
            b = observer;
        }

        // starts observing the source
        public void a() {
            a.observeForever(this);
        }

        // stops observing the source
        public void b() {
            a.removeObserver(this);
        }

        @Override
        public void onChanged(Object value) {
            // Calls repeated while a.getVersion() is unchanged are dropped.
            if (c != a.getVersion()) {
                c = a.getVersion();
                b.onChanged(value);
            }
        }
    }

    @Override
    public void onActive() {
        // Applies a() to every entry p has stored; onInactive() undoes it with b().
        for (Map.Entry source : (Iterable<Map.Entry>) l) {
            ((a_2) source.getValue()).a();
        }
    }

    @Override
    public void onInactive() {
        for (Map.Entry source : (Iterable<Map.Entry>) l) {
            ((a_2) source.getValue()).b();
        }
    }

    /**
     * Starts to listen to the given {@code source}; {@code onChanged} is called when its value changes.
     * A source that was already added with a different observer is rejected.
     */
    public void p(LiveData source, Observer onChanged) {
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
        // When hasActiveObservers() is false, the entry waits for the next onActive() call, which covers every stored
        // entry.
        if (hasActiveObservers()) {
            e.a();
        }
    }

}
