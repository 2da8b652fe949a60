package com.dorrevio.android.jasensei.models.similarity.matcher.rules;

import com.dorrevio.android.jasensei.models.similarity.matcher.MatchRule;

/**
 * Spaces (also the full-width Japanese space) are ignored.
 */
public class SpacingMatchRule extends MatchRule {

    @Override
    public String normalize(String value) {
        return value.replaceAll("[\\s\u3000]+", "");
    }
}
