/*
 * Builds an unmodifiable three-element set; null or repeated arguments fail inside UniqueSets.
 */
package app.answer;

import java.util.Set;

public abstract class Sets {
    public static Set of(
            Object first,
            Object second,
            Object third) {
        return UniqueSets.copyUnique(new Object[] {first, second, third});
    }
}
