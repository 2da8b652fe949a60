/*
 * Declares six LifecycleObserver callbacks, each receiving a LifecycleOwner, with no default
 * bodies.
 */
package androidx.lifecycle;

public interface d_2 extends LifecycleObserver {

    void g(LifecycleOwner owner);

    void h(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);

    void onStart(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void t(LifecycleOwner owner);
}
