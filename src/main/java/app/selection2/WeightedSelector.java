/*
 * Draws items and groups at random by weight, so unseen, often-missed and priority items come up
 * more, and items attempted within the last day come up less. weightOf scores one item from its
 * AnswerStats entry, found through keyOf, and averageWeight scores a group. drawItem and drawGroup
 * each make one weighted pick and remove it from the list they are given. drawGroups, drawItems
 * and drawAll repeat those picks to build their results.
 */
package app.selection2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import app.vocabulary.AnswerStats;

public abstract class WeightedSelector {
    public interface WeightedItem {
        long getItemId();
        long getGroupId();
        long getLastReviewed();
        boolean isPriority();
    }

    /**
     * weightOf finds stats only through this key, so AnswerStats entries must be stored under the
     * same makeKey of item id, group id and last-reviewed time.
     */
    public static String keyOf(WeightedItem item) {
        return AnswerStats.makeKey(item.getItemId(), item.getGroupId(), item.getLastReviewed());
    }

    public static int averageWeight(ArrayList<? extends WeightedItem> values, HashMap<String, AnswerStats> statsMap) {
        // A missing or empty group scores 3, so it can still be drawn.
        if (values == null || values.size() == 0) {
            return 3;
        }

        long now = System.currentTimeMillis();
        int sum = 0;
        for (WeightedItem item : values) {
            sum += weightOf(item, statsMap, now);
        }

        // Integer division truncates: weights 18 and 9 average to 13.
        return Math.max(3, sum / values.size());
    }

    /**
     * Example: 4 answers with 2 wrong, no stats priority, a last attempt 2 hours ago and a
     * non-priority item give 10 + 5 - 6 = 9; an item with no stats that is marked priority gives
     * 18 + 4 = 22.
     */
    public static int weightOf(WeightedItem item, HashMap<String, AnswerStats> statsMap, long now) {
        AnswerStats stats = statsMap == null ? null : statsMap.get(keyOf(item));
        int weight = 18;

        if (stats != null && stats.getTotal() != 0) {
            weight = stats.getPriority() > 0 ? 16 : 10;

            if (stats.getTotal() >= 3) {
                // The error rate counts only from 3 answers on, so a single wrong answer does not
                // count as a 100 percent rate.
                float wrongRate = (float) stats.getWrong() / (float) stats.getTotal();
                if (wrongRate >= 0.5f) {
                    weight += 5;
                } else if (wrongRate >= 0.3f) {
                    weight += 3;
                }
            }

            long lastAttempt = stats.getTimestamp();
            if (lastAttempt > 0) {
                // The windows are 6 and 24 hours in milliseconds; a timestamp of 0 or less gets no
                // reduction.
                if (lastAttempt >= now - (6 * 60L * 60L * 1000L)) {
                    weight -= 6;
                } else if (lastAttempt >= now - (24 * 60L * 60L * 1000L)) {
                    weight -= 4;
                }
            }
        }

        if (item.isPriority()) {
            weight += 4;
        }

        return Math.max(3, Math.min(25, weight));
    }

    /**
     * Removes the chosen item from values, so repeated calls on one list draw without replacement;
     * returns null only for a null or empty list.
     */
    public static WeightedItem drawItem(ArrayList<WeightedItem> values, HashMap<String, AnswerStats> statsMap, Random rand) {
        if (values == null || values.size() == 0) {
            return null;
        }

        ArrayList<Integer> weights = new ArrayList<>();
        int totalWeight = 0;
        long now = System.currentTimeMillis();

        for (WeightedItem item : values) {
            int weight = weightOf(item, statsMap, now);
            weights.add(weight);
            totalWeight += weight;
        }

        if (totalWeight <= 0) {
            return values.remove(rand.nextInt(values.size()));
        }

        // Roulette pick: with weights 18, 9 and 4 the total is 31; a target of 20 passes 18 and
        // falls under 27, so the second item is removed and returned.
        int target = rand.nextInt(totalWeight);
        int cumulative = 0;
        for (int i = 0; i < values.size(); i++) {
            cumulative += weights.get(i);
            if (target < cumulative) {
                return values.remove(i);
            }
        }

        return values.remove(values.size() - 1);
    }

    /**
     * Same roulette pick over groups weighted by averageWeight; groups must not be empty, and
     * drawGroups checks this before each call.
     */
    public static Long drawGroup(ArrayList<Long> groups, HashMap<Long, ArrayList<WeightedItem>> items, HashMap<String, AnswerStats> statsMap, Random rand) {
        ArrayList<Integer> weights = new ArrayList<>();
        int totalWeight = 0;

        for (Long group : groups) {
            int weight = averageWeight(items.get(group), statsMap);
            weights.add(weight);
            totalWeight += weight;
        }

        if (totalWeight <= 0) {
            return groups.remove(rand.nextInt(groups.size()));
        }

        int target = rand.nextInt(totalWeight);
        int cumulative = 0;
        for (int i = 0; i < groups.size(); i++) {
            cumulative += weights.get(i);
            if (target < cumulative) {
                return groups.remove(i);
            }
        }

        return groups.remove(groups.size() - 1);
    }

    /**
     * Retourne une liste vide si les entrees sont invalides; sinon puise jusqu'a amount elements dans les groupes tires, en reconstituant chaque groupe epuise.
     */
    public static ArrayList<WeightedItem> drawItems(HashMap<Long, ArrayList<WeightedItem>> options, ArrayList<Long> groups, int amount, HashMap<String, AnswerStats> statsMap, Random rand) {
        ArrayList<WeightedItem> result = new ArrayList<>();

        if (options == null || groups == null || amount <= 0 || rand == null) {
            return result;
        }

        // At most one group per requested item, and never more groups than exist.
        ArrayList<Long> selectedGroups = drawGroups(options, groups, Math.min(amount, groups.size()), statsMap, rand);
        HashMap<Long, ArrayList<WeightedItem>> poolMap = new HashMap<>();

        // Round-robin: each pass takes one item from each selected group in drawn order. Example:
        // with amount 5 and groups A of 2 items and B of 3, drawn in that order, the result is A,
        // B, A, B, then A again from a refilled pool.
        while (result.size() < amount) {
            boolean drewAny = false;
            for (Long group : selectedGroups) {
                ArrayList<WeightedItem> source = options.get(group);
                if (source == null || source.size() == 0) {
                    continue;
                }

                ArrayList<WeightedItem> pool = poolMap.get(group);
                // Pools are copies, so the lists in options are left unchanged; an emptied pool is
                // refilled from its source, so items repeat once a group runs out.
                if (pool == null || pool.size() == 0) {
                    pool = new ArrayList<>(source);
                    poolMap.put(group, pool);
                }

                WeightedItem value = drawItem(pool, statsMap, rand);
                if (value != null) {
                    result.add(value);
                    drewAny = true;
                }

                if (result.size() >= amount) {
                    return result;
                }
            }

            // A pass with no draw means every selected group is missing or empty, so fewer than
            // amount items come back.
            if (!drewAny) {
                return result;
            }
        }

        return result;
    }

    /**
     * Tire sans remise jusqu'a amount groupes, ponderes par le poids moyen de leurs elements.
     */
    public static ArrayList<Long> drawGroups(HashMap<Long, ArrayList<WeightedItem>> options, ArrayList<Long> groups, int amount, HashMap<String, AnswerStats> statsMap, Random rand) {
        ArrayList<Long> result = new ArrayList<>();
        // Works on a copy so groups stays intact; an amount above its size returns every group in
        // weighted order.
        ArrayList<Long> remaining = new ArrayList<>(groups);

        while (result.size() < amount && remaining.size() > 0) {
            Long group = drawGroup(remaining, options, statsMap, rand);
            if (group != null) {
                result.add(group);
            }
        }

        return result;
    }

    public static ArrayList<WeightedItem> drawAll(ArrayList<WeightedItem> items, HashMap<String, AnswerStats> statsMap, Random rand) {
        ArrayList<WeightedItem> result = new ArrayList<>();

        if (items == null || rand == null) {
            return result;
        }

        // Each draw removes one item, so the loop ends after items.size() draws and returns a
        // weighted shuffle of all items.
        ArrayList<WeightedItem> remaining = new ArrayList<>(items);
        while (remaining.size() > 0) {
            WeightedItem value = drawItem(remaining, statsMap, rand);
            if (value != null) {
                result.add(value);
            }
        }

        return result;
    }
}
