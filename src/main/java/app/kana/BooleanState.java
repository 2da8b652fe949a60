package app.kana;

/**
 * A KanaConverter that also carries one boolean state, set at creation (KanjiPrefs keeps one as
 * its cancel flag).
 */
public class BooleanState extends KanaConverter {

    public boolean state;

    public BooleanState(boolean state) {
        super();
        this.state = state;
    }

    /** On readings are written in katakana. */
    public String convertReading(String reading) {
        return toKatakana(reading);
    }
}
