package app.seed;

/**
 * Tables of the kanji readings, their example words and the segments of each example, which the
 * kanji imports fill.
 */
public abstract class ReadingTables {
    /** Run before importKanjiReadings. */
    public static final String[] createStatements = {
        "CREATE TABLE IF NOT EXISTS `kanji_readings` (`_id` INTEGER PRIMARY KEY,`kanji_id` INTEGER NOT NULL,`reading_family` INTEGER NOT NULL,`reading_base` TEXT NOT NULL COLLATE UNICODE,`reading_suffix` TEXT NOT NULL COLLATE UNICODE,`is_joyo` INTEGER NOT NULL,`display_order` INTEGER NOT NULL);",
        "CREATE TABLE IF NOT EXISTS `kanji_reading_examples` (`_id` INTEGER PRIMARY KEY,`reading_id` INTEGER NOT NULL,`vocabulary_id` INTEGER NOT NULL,`match_type` INTEGER NOT NULL);",
        "CREATE TABLE IF NOT EXISTS `kanji_reading_example_segments` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`example_id` INTEGER NOT NULL,`k_pos` INTEGER NOT NULL,`kana_start` INTEGER NOT NULL,`kana_len` INTEGER NOT NULL,`flags` INTEGER NOT NULL);",
    };
}
