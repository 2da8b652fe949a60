package com.dorrevio.android.jasensei.models.characters;

import shared.app.main.common.utils.text.CharacterTypeChecker;

/**
 * Tells which Japanese script a single character belongs to, as an int constant.
 */
public class CharacterTypeHelper {

    public static final int OTHER = 0;
    public static final int HIRAGANA = 1;
    public static final int KATAKANA = 2;
    public static final int KANJI = 3;

    private final CharacterTypeChecker checker = new CharacterTypeChecker();

    /**
     * Only the first character of the string is looked at.
     */
    public int getCharacterType(String character) {
        String type = checker.getCharacterType(character);
        if (type.equals("hiragana")) {
            return HIRAGANA;
        }
        if (type.equals("katakana")) {
            return KATAKANA;
        }
        if (type.equals("kanji")) {
            return KANJI;
        }
        return OTHER;
    }
}
