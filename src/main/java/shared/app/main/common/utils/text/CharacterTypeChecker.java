package shared.app.main.common.utils.text;

/**
 * Tells which Japanese script a single character belongs to: "hiragana", "katakana", "kanji",
 * or "other" for anything else (Latin letters, digits, punctuation...).
 */
public class CharacterTypeChecker {

    public String getCharacterType(String character) {
        if (character == null || character.length() == 0) {
            return "other";
        }
        int c = character.codePointAt(0);
        if (c >= 0x3041 && c <= 0x309F) {
            return "hiragana";
        }
        if ((c >= 0x30A0 && c <= 0x30FF) || (c >= 0x31F0 && c <= 0x31FF) || (c >= 0xFF66 && c <= 0xFF9F)) {
            return "katakana";
        }
        // CJK unified ideographs, extension A, compatibility ideographs, extension B and later,
        // and the iteration mark
        if ((c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF) || (c >= 0xF900 && c <= 0xFAFF)
                || (c >= 0x20000 && c <= 0x2FA1F) || c == 0x3005) {
            return "kanji";
        }
        return "other";
    }
}
