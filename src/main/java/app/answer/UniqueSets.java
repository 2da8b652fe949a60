/*
 * Copies an array into an unmodifiable set and requires every element to be non-null and distinct.
 */
package app.answer;

import java.util.Objects;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class UniqueSets {
    public static Set copyUnique(Object[] elements) {
        HashSet set = new HashSet(elements.length);
        Object[] array = elements;
        int length = elements.length;
        int index = 0;

        while(true) {
            if (index >= length) {
                return Collections.unmodifiableSet(set);
            }

            Object element = array[index];
            Objects.requireNonNull(element);
            // HashSet.add returns false for an element equal to one already added, so a repeat
            // throws, and the result always has elements.length members.
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }

            ++index;
        }
    }
}
