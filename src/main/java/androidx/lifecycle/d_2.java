package androidx.lifecycle;

/**
 * Declares six callbacks with no default bodies, so implementers must supply all of them.
 */
public interface d_2 extends l_2 {

    void g(m_2 owner);

    void h(m_2 owner);

    void onDestroy(m_2 owner);

    void onStart(m_2 owner);

    void onStop(m_2 owner);

    void t(m_2 owner);
}
