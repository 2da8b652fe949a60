package app.seed;

/**
 * Table linking each kanji to its words, ranked per kanji.
 */
public abstract class KanjiWordTables {
    /** IF NOT EXISTS keeps the rows importKanjiWords wrote. */
    public static final String[] createStatements = {
        "CREATE TABLE IF NOT EXISTS `kanji_words` (`_id` INTEGER PRIMARY KEY,`kanji_id` INTEGER NOT NULL,`vocabulary_id` INTEGER NOT NULL,`rank_for_kanji` INTEGER NOT NULL,`score_category` INTEGER NOT NULL);",
    };
}
