package com.dorrevio.android.jasensei.models.similarity;

import com.dorrevio.android.jasensei.models.similarity.matcher.MatcherChain;

/**
 * How close an answer is to the expected string, as a percentage. An answer that the matcher
 * chain accepts scores 100; otherwise the edit distance between the two normalized strings
 * gives the rate.
 */
public class StringSimilarity {

    private final String expected;
    private final String answer;
    private final MatcherChain matcher;

    public StringSimilarity(String expected, String answer, MatcherChain matcher) {
        this.expected = expected;
        this.answer = answer;
        this.matcher = matcher;
    }

    public int score() {
        if (expected == null || answer == null) {
            return 0;
        }
        if (matcher.matches(expected, answer)) {
            return 100;
        }
        String left = matcher.normalize(expected);
        String right = matcher.normalize(answer);
        int longest = Math.max(left.length(), right.length());
        if (longest == 0) {
            return 100;
        }
        int distance = distance(left, right);
        return Math.round(100f * (longest - distance) / longest);
    }

    public int getRate() {
        return score();
    }

    /**
     * Levenshtein distance: fewest insertions, deletions and substitutions from a to b.
     */
    static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = (a.charAt(i - 1) == b.charAt(j - 1)) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
