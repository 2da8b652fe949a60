/*
 * Extends ElementIterable with drop, which returns another ElementIterable from an int argument.
 */
package app.flow.collect;

public interface IndexedIterable extends ElementIterable {
    ElementIterable drop(int i);
}
