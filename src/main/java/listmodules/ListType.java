package listmodules;

/**
 * List kinds, each paired with the lowercase string it maps to and from.
 */
public enum ListType {
    KANA("kana"),
    KANJI("kanji"),
    RADICALS("radicals"),
    VOCABULARY("vocabulary");

    public final String value;

    ListType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ListType[] all() {
        // Returns a new array in declaration order on each call.
        return new ListType[]{KANA, KANJI, RADICALS, VOCABULARY};
    }

    public static ListType fromValue(String value) {
        for (ListType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // Unknown or null input falls back to KANA instead of throwing.
        return KANA;
    }
}
