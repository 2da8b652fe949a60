package app.ids;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Utility class with general list functions related to ids
 * such as random selection, filtering and de-duplication
 */
public abstract class IdListUtils {

    /**
     * Function to add an item in one list to another if not in that other list
     * Takes an ArrayList of longs as argument
     *
     * @param targetList - the list of longs to receive the items
     * @param sourceList - the list of longs with the items that should be added
     * @param targetSize - the final size of the list
     * @return number of items added
     */
    public static int addUnique(ArrayList<Long> targetList, ArrayList<Long> sourceList, int targetSize) {

        int itemsAdded = 0;

        // Null lists or an already full target add nothing and return 0.
        if (targetList == null || sourceList == null || targetList.size() >= targetSize)
            return itemsAdded;

        for (Long item : sourceList) {
            // Skips null, zero and negative ids, and any id already present, including repeats
            // within the source itself.
            if (item != null && item > 0 && !targetList.contains(item)) {
                targetList.add(item);
                itemsAdded++;

                // Stops as soon as the target is full, so later source items are never looked at.
                if (targetList.size() >= targetSize)
                    break;
            }
        }

        return itemsAdded;
    }

    /**
     * Function to randomize an item in one list to another if not in that other list
     *
     * @param targetList - the list to receive the items
     * @param sourceList - the list with the items that should be added
     * @param targetSize - the final size of the list
     * @return number of items added
     */
    public static int addUniqueShuffled(ArrayList<Long> targetList, ArrayList<Long> sourceList, int targetSize) {

        int itemsAdded = 0;

        if (targetList == null || sourceList == null || targetList.size() >= targetSize)
            return itemsAdded;

        // Shuffles a copy so the caller's source order is left unchanged.
        ArrayList<Long> shuffledSourceList = new ArrayList<>(sourceList);
        Collections.shuffle(shuffledSourceList);

        itemsAdded = addUnique(targetList, shuffledSourceList, targetSize);
        return itemsAdded;
    }

    /**
     * Returns a list of ids of a certain size
     * It will first select items from a provided list of weak items
     * and fill the remaining slots with random items from the mastered list,
     * then with further weak items if slots still remain.
     * It also acts as a dedup operation for the lists sent as arguments.
     *
     * @param weakList - the weak ids, selected first
     * @param masteredList - the mastered ids, selected randomly
     * @param size - the total number of items we want to select
     * @return selected ids
     */
    public static ArrayList<Long> selectIds(ArrayList<Long> weakList, ArrayList<Long> masteredList, int size) {

        ArrayList<Long> resultList = new ArrayList<>();

        // A zero or negative size gives an empty list.
        if (size <= 0)
            return resultList;

        // First the logic to determine the number of reviewed items vs mastered ones based on size asked
        double reviewedPercentage = 0.3;
        // Share of weak items is rounded up, so size 4 gives 2 weak and 2 mastered, and size 1
        // gives 1 weak and 0 mastered.
        int numReviewedItems = (int) Math.ceil(size * reviewedPercentage);
        // The mastered share is added to the actual count after weak items, so a short weak list
        // gives mastered items no extra slots until the later fill.
        int numMasteredItems = size - numReviewedItems;

        // Add weak items
        addUnique(resultList, weakList, numReviewedItems);

        // Add mastered items (random selection) for their share of the deck
        addUniqueShuffled(resultList, masteredList, Math.min(size, resultList.size() + numMasteredItems));

        // Fill remaining slots with mastered items, then with weak items
        addUniqueShuffled(resultList, masteredList, size);
        // Weak items come back only once the mastered list is used up. The result can be shorter
        // than size if both lists hold too few unique positive ids.
        addUnique(resultList, weakList, size);

        return resultList;
    }

    /**
     * Function that takes a list of string with ids and parse it to get a list of longs
     *
     * @param stringList list of strings containing ids
     * @return list of longs
     */
    public static ArrayList<Long> parseIds(ArrayList<String> stringList) {

        ArrayList<Long> longList = new ArrayList<>();

        if (stringList == null)
            return longList;

        long tempLong;
        for (String id : stringList) {
            try {
                // Null, empty, non-numeric or out-of-range strings throw here and are skipped.
                tempLong = Long.parseLong(id);
                // Keeps the first occurrence only, in input order, and drops non-positive values.
                if (tempLong > 0 && !longList.contains(tempLong))
                    longList.add(tempLong);
            } catch (NumberFormatException nfe) {
                // not an id, skipped
            }
        }
        return longList;
    }
}
