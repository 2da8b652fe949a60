/*
 * Source of elements that AbstractCollector.collect walks through a plain Iterator.
 */
package app.flow.collect;

import java.util.Iterator;

public interface ElementIterable {
    Iterator iterator();
}
