package androidx.lifecycle;

import kotlinx.coroutines.CoroutineScope;

/**
 * Declares no members of its own; everything comes from CoroutineScope.
 */
public abstract class i_2 implements CoroutineScope {
}
