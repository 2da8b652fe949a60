package com.dorrevio.android.jasensei.models.similarity.matcher.rules;

import com.dorrevio.android.jasensei.models.similarity.matcher.MatchRule;

/**
 * Answers match only when they are the very same string.
 */
public class ExactMatchRule extends MatchRule {

    @Override
    public String normalize(String value) {
        return value;
    }
}
