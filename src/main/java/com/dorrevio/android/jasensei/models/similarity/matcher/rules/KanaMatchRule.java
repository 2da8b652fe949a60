package com.dorrevio.android.jasensei.models.similarity.matcher.rules;

import com.dorrevio.android.jasensei.models.similarity.matcher.MatchRule;

import app.kana.KanaConverter;

/**
 * Hiragana, katakana and romaji spellings of the same sounds count as the same: both strings
 * are brought to hiragana.
 */
public class KanaMatchRule extends MatchRule {

    private KanaConverter converter;

    @Override
    public String normalize(String value) {
        if (converter == null) {
            converter = new KanaConverter();
        }
        return converter.toHiragana(value);
    }
}
