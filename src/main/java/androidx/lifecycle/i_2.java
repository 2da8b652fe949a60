package androidx.lifecycle;

import scope.Scope;

/**
 * Declares no members of its own; everything comes from Scope.
 */
public abstract class i_2 implements Scope {
}
