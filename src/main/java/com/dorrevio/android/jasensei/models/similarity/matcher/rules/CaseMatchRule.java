package com.dorrevio.android.jasensei.models.similarity.matcher.rules;

import com.dorrevio.android.jasensei.models.similarity.matcher.MatchRule;

import java.util.Locale;

/**
 * Upper and lower case letters count as the same.
 */
public class CaseMatchRule extends MatchRule {

    @Override
    public String normalize(String value) {
        return value.toLowerCase(Locale.ROOT);
    }
}
