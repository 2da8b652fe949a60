package app.seed;

/**
 * Indexes on the seeded tables, then the list tables that the list seed rows fill.
 */
public abstract class IndexTables {
    /** Each targets a table created by an earlier step. */
    public static final String[] indexStatements = {
        "CREATE INDEX IF NOT EXISTS idx_verbes_niveau ON `verbes` (`niveau`);",
        "CREATE INDEX IF NOT EXISTS idx_verbs_flections_ordre ON `verbs_flections` (`ordre`);",
        "CREATE INDEX IF NOT EXISTS idx_adjectifs_niveau ON `adjectifs` (`niveau`);",
        "CREATE INDEX IF NOT EXISTS idx_numbers_valeur ON `numbers` (`valeur`);",
    };
    /** Run before ListSeedData.insertStatements. */
    public static final String[] tableStatements = {
        "CREATE TABLE IF NOT EXISTS kanji_listes (_id INTEGER PRIMARY KEY autoincrement,cloud_id TEXT not null,nom_en TEXT not null,nom_fr TEXT not null,nom_trad TEXT DEFAULT '' not null,categorie INTEGER not null,groupe TEXT not null,elements TEXT not null,nbr_elements INTEGER not null,visible INTEGER not null,synchro INTEGER not null,ordre INTEGER not null,etat INTEGER not null);",
        "CREATE TABLE IF NOT EXISTS vocabulary_listes (_id INTEGER PRIMARY KEY autoincrement,cloud_id TEXT not null,nom_en TEXT not null COLLATE UNICODE,nom_fr TEXT not null COLLATE UNICODE,nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,categorie INTEGER not null,groupe TEXT not null,elements TEXT not null,nbr_elements INTEGER not null,visible INTEGER not null,synchro INTEGER not null,ordre INTEGER not null,etat INTEGER not null);",
        "CREATE TABLE IF NOT EXISTS kana_listes (_id INTEGER PRIMARY KEY autoincrement,cloud_id TEXT not null,nom_en TEXT not null,nom_fr TEXT not null,nom_trad TEXT DEFAULT '' NOT NULL,categorie INTEGER not null,groupe TEXT not null,elements TEXT not null,nbr_elements INTEGER not null,visible INTEGER not null,synchro INTEGER not null,ordre INTEGER not null,etat INTEGER not null);",
        "CREATE TABLE IF NOT EXISTS kana_spdrdg_listes (_id INTEGER PRIMARY KEY autoincrement,ni INTEGER not null,et INTEGER not null,titre_en TEXT DEFAULT '' NOT NULL COLLATE UNICODE,titre_fr TEXT DEFAULT '' NOT NULL COLLATE UNICODE,e TEXT not null,o INTEGER not null,fk INTEGER not null,sg INTEGER not null,nq INTEGER not null,cl0 INTEGER DEFAULT 0 not null,cl1 INTEGER DEFAULT 0 not null,cl2 INTEGER DEFAULT 0 not null,cl3 INTEGER DEFAULT 0 not null,etat INTEGER not null);",
        "CREATE TABLE IF NOT EXISTS radicals_listes (_id INTEGER PRIMARY KEY autoincrement,cloud_id TEXT not null,nom_en TEXT not null,nom_fr TEXT not null,nom_trad TEXT DEFAULT '' not null,categorie INTEGER not null,groupe TEXT not null,elements TEXT not null,nbr_elements INTEGER not null,visible INTEGER not null,synchro INTEGER not null,ordre INTEGER not null,etat INTEGER not null);",
        "CREATE TABLE IF NOT EXISTS dorbeno_listes (_id INTEGER PRIMARY KEY autoincrement,cloud_id TEXT not null,nom_en TEXT not null COLLATE UNICODE,nom_fr TEXT not null COLLATE UNICODE,nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,categorie INTEGER not null,groupe TEXT not null,elements TEXT not null,nbr_elements INTEGER not null,visible INTEGER not null,synchro INTEGER not null,ordre INTEGER not null,etat INTEGER not null);",
    };
}
