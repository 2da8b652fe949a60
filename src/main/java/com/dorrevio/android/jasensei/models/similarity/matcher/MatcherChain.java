package com.dorrevio.android.jasensei.models.similarity.matcher;

import java.util.ArrayList;

/**
 * Ordered list of rules. Each rule is applied on top of the previous ones, so the answers are
 * compared first as they are, then more and more loosely.
 */
public class MatcherChain {

    private final ArrayList<MatchRule> rules = new ArrayList<>();

    public MatcherChain addRule(MatchRule rule) {
        rules.add(rule);
        return this;
    }

    /**
     * True as soon as the two strings are equal after the rules applied so far.
     */
    public boolean matches(String expected, String answer) {
        String left = expected;
        String right = answer;
        for (MatchRule rule : rules) {
            left = rule.normalize(left);
            right = rule.normalize(right);
            if (left.equals(right)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The string after all rules.
     */
    public String normalize(String value) {
        String result = value;
        for (MatchRule rule : rules) {
            result = rule.normalize(result);
        }
        return result;
    }
}
