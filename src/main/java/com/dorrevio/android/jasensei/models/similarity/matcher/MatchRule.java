package com.dorrevio.android.jasensei.models.similarity.matcher;

/**
 * One answer checking rule: it brings a string to the form under which two answers count as
 * the same (case, spacing, kana...). Two strings match the rule when their normalized forms are
 * equal.
 */
public abstract class MatchRule {

    public abstract String normalize(String value);

    public boolean matches(String expected, String answer) {
        return normalize(expected).equals(normalize(answer));
    }
}
