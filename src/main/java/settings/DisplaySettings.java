package settings;

import java.util.Hashtable;

/**
 * Display flags of the word, kana, kanji and phrase rows, shared as static fields (1 shows, any
 * other value hides), with today's progress scores by item id.
 */
public abstract class DisplaySettings {
    // Word
    public static int showRichKanji = 1;
    public static int richKanjiFurigana = 1;
    public static int showKana = 1;
    public static int showRomaji = 1;
    public static int displayRomaji = 1;
    public static int showFlectionRomaji = 1;

    // Phrases
    public static int furiganaMode = 1;
    public static int romajiMode = 0;
    public static int romajiVisibility = 1;

    // Today's scores by id
    public static Hashtable<Long, Integer> kanaRecognitionScores = new Hashtable<>();
    public static Hashtable<Long, Integer> kanaWritingScores = new Hashtable<>();
    public static Hashtable<Long, Integer> kanjiRecognitionScores = new Hashtable<>();
    public static Hashtable<Long, Integer> kanjiWritingScores = new Hashtable<>();
}
