/*
 * Holds two fixed, unmodifiable lists of ids and hands out mutable ArrayList copies, so callers
 * can edit their copy without touching the shared constants.
 */
package app.verb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed lists of ids
 */
public abstract class ReviewIdLists {

    /**
     * The literals autobox to Integer, not Long. Several ids, such as 946 and 40156, also appear
     * in secondaryIds.
     */
    public static final List primaryIds = Collections.unmodifiableList(Arrays.asList(
            1420, 56133, 39834, 3234, 61818, 2625, 45264, 1241, 45081, 39959, 3431, 979, 1304,
            1004, 920, 1540, 944, 62460, 899, 2675, 883, 45287, 2629, 39872, 946, 1507, 40156,
            2656, 1125, 2676, 2512, 1008, 935, 939, 2595, 1155, 44998, 40159));

    public static final List secondaryIds = Collections.unmodifiableList(Arrays.asList(
            948, 1030, 28576, 61549, 905, 57919, 61726, 56052, 40163, 58054, 64621, 974, 61272,
            40005, 898, 172, 62782, 1500, 946, 40156, 2656, 39969, 2676, 2512, 945, 940,
            939, 1155, 64269, 45390, 56693));

    /**
     * Each call builds a fresh copy, so changes to it never reach the constant list.
     */
    public static ArrayList copyPrimaryIds() {
        return new ArrayList(primaryIds);
    }

    public static ArrayList copySecondaryIds() {
        return new ArrayList(secondaryIds);
    }
}
