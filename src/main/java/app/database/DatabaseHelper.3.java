package app.database;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class pour la gestion de la base de donnees SQLite
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

    /**
     * Creates every table of the schema in one pass. Each statement uses CREATE TABLE IF NOT
     * EXISTS, so running this on a database that already holds a table leaves that table as it is.
     * A column added here reaches new databases only; existing ones need their own ALTER TABLE. If
     * execSQL throws an SQLException, the statements after it are not run, and tables already
     * created stay unless the caller's transaction is rolled back.
     */
    public void createTables(SQLiteDatabase database)
    {
        // The score columns and session_end default to 0, so a new row needs only login, ville and
        // pays. date_inscription has no default and stays NULL unless it is set.
        database.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY autoincrement, "
                +"login TEXT NOT NULL,ville TEXT NOT NULL, pays TEXT NOT NULL, classement INTEGER DEFAULT 0, "
                +"points INTEGER DEFAULT 0, pts_lecture INTEGER DEFAULT 0, "
                +"pts_ecriture INTEGER DEFAULT 0, pts_expr_orale INTEGER DEFAULT 0, "
                +"pts_expr_ecrite INTEGER DEFAULT 0, pts_compr_orale INTEGER DEFAULT 0, "
                +"pts_compr_ecrite INTEGER DEFAULT 0, pts_culture INTEGER DEFAULT 0, "
                +"pts_contribution INTEGER DEFAULT 0, "
                +"date_inscription DATETIME, "
                +"session_end INTEGER DEFAULT 0"
                +");");

        // Every column here is TEXT, counts and rank included, so ORDER BY and comparisons work on
        // strings. For example, '10' sorts before '9'. To sort or compare numerically, use
        // CAST(points AS INTEGER).
        database.execSQL("CREATE TABLE IF NOT EXISTS statistiques (_id INTEGER PRIMARY KEY autoincrement, "
                +"login TEXT NOT NULL,classement TEXT NOT NULL, niveau_ceinture TEXT NOT NULL, "
                +"points TEXT NOT NULL, hiragana_appris TEXT NOT NULL, katakana_appris TEXT NOT NULL, "
                +"kanji_apprus TEXT NOT NULL, mots_appris TEXT NOT NULL, derniere_miseajour TEXT NOT NULL"
                +");");

        // elementId falls back to 0 when omitted. synchro is NOT NULL without a default, so every
        // insert must set it.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_personal_notes (_id INTEGER PRIMARY KEY autoincrement, "
                +"categorie TEXT NOT NULL,elementId INTEGER DEFAULT 0, note TEXT NOT NULL,synchro INTEGER not null);");

        // Nothing in the schema stops several rows for one username and categorie. A reader that
        // needs one current version has to pick it, for example by the highest version.
        database.execSQL("CREATE TABLE IF NOT EXISTS sync_version (_id INTEGER PRIMARY KEY autoincrement,"
                +"username TEXT not null,"
                +"categorie TEXT not null,"
                +"version INTEGER not null,"
                +"derniere_update TEXT not null);");

        // The date columns and latest_update_check are TEXT, so comparisons are lexical. They
        // order correctly only when every value uses the same zero-padded format, such as ISO
        // 8601. module_id falls back to 0 when omitted.
        database.execSQL("CREATE TABLE IF NOT EXISTS language_packs_installation (_id INTEGER PRIMARY KEY autoincrement, "
                +"module_id INTEGER DEFAULT 0,"
                +"locale TEXT NOT NULL, "
                +"latest_file_date TEXT NOT NULL, "
                +"latest_file_app_version TEXT NOT NULL, "
                +"latest_installation_date TEXT NOT NULL, "
                +"latest_update_check TEXT NOT NULL"
                +");");

        //==============================================================================================================================================
        // LESSONS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_new (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"introduction_fr TEXT not null COLLATE UNICODE,"
                +"introduction_en TEXT not null COLLATE UNICODE,"
                +"introduction_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"detail_fr TEXT not null COLLATE UNICODE,"
                +"detail_en TEXT not null COLLATE UNICODE,"
                +"detail_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"keywords_fr TEXT not null COLLATE NOCASE,"
                +"keywords_en TEXT not null COLLATE NOCASE,"
                +"keywords_trad TEXT DEFAULT '' not null COLLATE NOCASE,"
                +"grade INTEGER not null,"
                +"synthese INTEGER not null,"
                +"ordre INTEGER not null,"
                +"premium INTEGER not null"
                +");");

        // langue is stored per page, so pages of one leconId can exist in several languages.
        // Nothing makes numero unique within a lesson and language.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_pages (_id INTEGER PRIMARY KEY autoincrement,"
                +"leconId INTEGER not null,"
                +"langue TEXT not null,"
                +"titre TEXT not null COLLATE UNICODE,"
                +"texte TEXT not null COLLATE UNICODE,"
                +"numero INTEGER not null"
                +");");

        // enonce and correction have no collation and no default. The _trad columns default to '',
        // so rows without a translation still satisfy NOT NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_exercices (_id INTEGER PRIMARY KEY autoincrement,"
                +"leconId INTEGER not null,"
                +"langue TEXT not null,"
                +"enonce TEXT not null,"
                +"correction TEXT not null,"
                +"enonce_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"correction_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"etat INTEGER not null"
                +");");

        // The six choices are fixed columns in three languages, and the schema does not limit
        // reponse to choice numbers. Every *_trad column defaults to '', so an untranslated row
        // reads '' rather than NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_questions (_id INTEGER PRIMARY KEY autoincrement, "
                +"leconId INTEGER not null,"
                +"num_quest INTEGER not null,"
                +"question_fr TEXT not null,"
                +"question_en TEXT not null,"
                +"question_trad TEXT DEFAULT '' not null,"
                +"choix_1_fr TEXT not null,"
                +"choix_1_en TEXT not null,"
                +"choix_1_trad TEXT DEFAULT '' not null,"
                +"choix_2_fr TEXT not null,"
                +"choix_2_en TEXT not null,"
                +"choix_2_trad TEXT DEFAULT '' not null,"
                +"choix_3_fr TEXT not null,"
                +"choix_3_en TEXT not null,"
                +"choix_3_trad TEXT DEFAULT '' not null,"
                +"choix_4_fr TEXT not null,"
                +"choix_4_en TEXT not null,"
                +"choix_4_trad TEXT DEFAULT '' not null,"
                +"choix_5_fr TEXT not null,"
                +"choix_5_en TEXT not null,"
                +"choix_5_trad TEXT DEFAULT '' not null,"
                +"choix_6_fr TEXT not null,"
                +"choix_6_en TEXT not null,"
                +"choix_6_trad TEXT DEFAULT '' not null,"
                +"reponse INTEGER not null"
                +");");

        // Unlike lessons_quiz_pending_results, leconId is not UNIQUE here, so any number of rows
        // can exist per lesson. date_insertion has NUMERIC affinity, like the other DATETIME
        // columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_reponses (_id INTEGER PRIMARY KEY autoincrement, "
                +"leconId INTEGER not null,"
                +"passage INTEGER not null,"
                +"reponses TEXT not null,"
                +"points INTEGER not null,"
                +"points_max INTEGER not null,"
                +"date_insertion DATETIME not null"
                +");");

        // The UNIQUE constraint on leconId allows at most one pending result per lesson. A plain
        // INSERT for a lesson that already has a row fails with a constraint error. INSERT OR
        // REPLACE instead deletes the old row and writes a new one with a new _id.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_pending_results (_id INTEGER PRIMARY KEY autoincrement, "
                +"leconId INTEGER not null UNIQUE,"
                +"reponses TEXT not null,"
                +"points INTEGER not null,"
                +"points_max INTEGER not null,"
                +"date_insertion DATETIME not null,"
                +"hash TEXT"
                +");");

        //==============================================================================================================================================
        // SITUATIONS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS situations (_id INTEGER PRIMARY KEY autoincrement,"
                +"intitule_fr TEXT not null,"
                +"intitule_en TEXT not null,"
                +"intitule_trad TEXT DEFAULT '' NOT NULL, "
                +"script_facile TEXT not null,"
                +"script_moyen TEXT not null,"
                +"script_difficile TEXT not null,"
                +"voc_page_facile_fr TEXT not null,"
                +"voc_page_moyen_fr TEXT not null,"
                +"voc_page_difficile_fr TEXT not null,"
                +"voc_page_facile_en TEXT not null,"
                +"voc_page_moyen_en TEXT not null,"
                +"voc_page_difficile_en TEXT not null,"
                +"voc_page_facile_trad TEXT DEFAULT '' NOT NULL, "
                +"voc_page_moyen_trad TEXT DEFAULT '' NOT NULL, "
                +"voc_page_difficile_trad TEXT DEFAULT '' NOT NULL, "
                +"premium INTEGER not null,"
                +"favorite INTEGER not null"
                +");");

        // None of the columns has a default, so situationId, reponse_juste and niveau must all be
        // given on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS situations_quiz_questions (_id INTEGER PRIMARY KEY autoincrement,"
                +"situationId INTEGER not null,"
                +"reponse_juste INTEGER not null,"
                +"niveau TEXT not null"
                +");");

        // nbr_quest and nbr_rep_justes are stored separately. A ratio such as 7 of 10 giving 70%
        // must guard against nbr_quest being 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS situations_quiz_reponses (_id INTEGER PRIMARY KEY autoincrement,"
                +"situationId INTEGER not null,"
                +"niveau TEXT not null,"
                +"nbr_quest INTEGER not null,"
                +"nbr_rep_justes INTEGER not null,"
                +"points INTEGER not null,"
                +"max_points INTEGER not null,"
                +"date_insert DATETIME not null"
                +");");

        //==============================================================================================================================================
        // DALRENIX
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS dalrenix (_id INTEGER PRIMARY KEY autoincrement, "
                +"titre_fr TEXT NOT NULL,"
                +"titre_en TEXT NOT NULL, "
                +"titre_trad TEXT DEFAULT '' NOT NULL, "
                +"texte_situation_fr TEXT NOT NULL, "
                +"texte_situation_en TEXT NOT NULL, "
                +"texte_situation_trad TEXT DEFAULT '' NOT NULL, "
                +"titre_explication_fr TEXT NOT NULL, "
                +"titre_explication_en TEXT NOT NULL, "
                +"titre_explication_trad TEXT DEFAULT '' NOT NULL, "
                +"texte_explication_fr TEXT NOT NULL, "
                +"texte_explication_en TEXT NOT NULL, "
                +"texte_explication_trad TEXT DEFAULT '' NOT NULL, "
                +"keywords_fr TEXT DEFAULT '' NOT NULL, "
                +"keywords_en TEXT DEFAULT '' NOT NULL, "
                +"keywords_trad TEXT DEFAULT '' NOT NULL, "
                +"ordre INTEGER NOT NULL, "
                +"free INTEGER NOT NULL"
                +");");


        // COLLATE UNICODE is a collator that Android registers, not one built into SQLite. Outside
        // Android, statements that compare or sort these columns fail with "no such collation
        // sequence". The _trad and personnage/theme columns default to '', so a missing
        // translation reads as an empty string, not NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS phrases (_id INTEGER PRIMARY KEY autoincrement,"
                +"kanji_analyse TEXT not null,"
                +"romaji TEXT DEFAULT '' not null,"
                +"alt_level TEXT not null,"
                +"meaning_en TEXT not null COLLATE UNICODE,"
                +"meaning_fr TEXT not null COLLATE UNICODE,"
                +"meaning_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"comment_en TEXT not null COLLATE UNICODE,"
                +"comment_fr TEXT not null COLLATE UNICODE,"
                +"comment_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"format TEXT not null,"
                +"personnage_id TEXT INTEGER DEFAULT 0,"
                +"personnage_nom_en TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"personnage_nom_fr TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"personnage_nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"ref_gram TEXT not null,"
                +"ref_voc TEXT not null,"
                +"theme_en TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"theme_fr TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"theme_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"audio TEXT INTEGER DEFAULT 0,"
                +"source TEXT not null"

                +");");

        database.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `phrases` (`_id`);");

        database.execSQL("CREATE TABLE IF NOT EXISTS phrases_words (_id INTEGER PRIMARY KEY autoincrement,"
                +"pid INTEGER not null,"
                +"wid INTEGER not null,"
                +"p INTEGER not null"
                +");");

        // Nothing in the schema ties nbr_elements to the contents of elements, so a writer that
        // changes elements must also update nbr_elements. Every column except nom_trad must be
        // supplied; nom_trad falls back to ''.
        database.execSQL("CREATE TABLE IF NOT EXISTS dorbeno_listes (_id INTEGER PRIMARY KEY autoincrement,"
                +"cloud_id TEXT not null,"
                +"nom_en TEXT not null COLLATE UNICODE,"
                +"nom_fr TEXT not null COLLATE UNICODE,"
                +"nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"categorie INTEGER not null,"
                +"groupe TEXT not null,"
                +"elements TEXT not null,"
                +"nbr_elements INTEGER not null,"
                +"visible INTEGER not null,"
                +"synchro INTEGER not null,"
                +"ordre INTEGER not null,"
                +"etat INTEGER not null"
                +");");

        // Same column list as the other *_tracking tables, apart from the column naming the
        // tracked element (phraseId here). next_due_ts and interval_static are the only columns
        // that accept NULL, so readers must handle a missing value. etat becomes 1 when an insert
        // omits it, while synchro has no default and must be given. pourcentage_justes has INTEGER
        // affinity: a written 75.0 is stored as 75, while 66.67 stays a REAL value.
        database.execSQL("CREATE TABLE IF NOT EXISTS dorbeno_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                +"phraseId INTEGER not null,"
                +"competence INTEGER not null,"
                +"repetitions INTEGER not null,"
                +"facteur_facilite INTEGER not null,"
                +"qualite_reponse INTEGER not null,"
                +"total_justes INTEGER not null,"
                +"total_faux INTEGER not null,"
                +"pourcentage_justes INTEGER not null,"
                +"intervalle INTEGER not null,"
                +"next_due_ts INTEGER,"
                +"interval_static INTEGER,"
                +"derniere_repetition DATETIME not null,"
                +"derniere_update_intervalle DATETIME not null,"
                +"synchro INTEGER not null,"
                +"etat INTEGER not null DEFAULT 1"
                +");");

        // hash is the only nullable column, and no column has a default, so every insert must
        // supply the others. DATETIME gives date_insert NUMERIC affinity. An ISO text date stays
        // TEXT while a Unix timestamp is stored as an integer, and in ORDER BY all integers come
        // before all text, so one row set should keep one form.
        database.execSQL("CREATE TABLE IF NOT EXISTS dorbeno_results (_id INTEGER PRIMARY KEY autoincrement,"
                +"right INTEGER not null,"
                +"wrong INTEGER not null,"
                +"total INTEGER not null,"
                +"source INTEGER not null,"
                +"destination INTEGER not null,"
                +"answering_mode INTEGER not null,"
                +"difficulty INTEGER not null,"
                +"questions_answers TEXT not null,"
                +"date_insert DATETIME not null,"
                +"hash TEXT"
                + ");");

        // mot_trad uses NOCASE while the other word columns use UNICODE. Equality and ORDER BY on
        // mot_trad fold ASCII case only and sort by code point, so accented and non-Latin words
        // order differently from mot_fr and mot_en.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary (_id INTEGER PRIMARY KEY autoincrement,"
                + "mot_kanji TEXT not null COLLATE UNICODE,"
                + "mot_romaji TEXT not null COLLATE UNICODE,"
                + "mot_kana TEXT not null COLLATE UNICODE,"
                + "mot_fr TEXT not null COLLATE UNICODE,"
                + "mot_en TEXT not null COLLATE UNICODE,"
                + "mot_trad TEXT DEFAULT '' not null COLLATE NOCASE,"
                + "nature TEXT not null,"
                + "info TEXT not null,"
                + "commentaire_en TEXT not null,"
                + "commentaire_fr TEXT not null,"
                + "commentaire_trad TEXT DEFAULT '' not null,"
                + "jlpt INTEGER not null,"
                + "niv INTEGER not null,"
                + "kjtl TEXT not null,"
                + "m_vb INTEGER not null,"
                + "m_a INTEGER not null,"
                + "m_vc INTEGER not null,"
                + "im INTEGER not null"
                + ");");


        // Same layout and rules as dorbeno_listes, including the UNICODE collation on the nom_*
        // columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null COLLATE UNICODE,"
                + "nom_fr TEXT not null COLLATE UNICODE,"
                + "nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with motId as the element id. The NULL, default and
        // affinity rules given there hold here too.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "motId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results: hash is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        // "right" is double-quoted, so SQLite reads it as a column name. valeur is INTEGER while
        // kanji, kana and romaji are TEXT.
        database.execSQL("CREATE TABLE IF NOT EXISTS numbers (_id INTEGER PRIMARY KEY autoincrement,"
                + "groupe TEXT not null,"
                + "valeur INTEGER not null,"
                + "kanji TEXT not null,"
                + "kana TEXT not null,"
                + "romaji TEXT not null,"
                + "commentaire_fr TEXT not null,"
                + "commentaire_en TEXT not null,"
                + "\"right\" INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Same columns and rules as dorbeno_results. "right" is quoted as in numbers.
        database.execSQL("CREATE TABLE IF NOT EXISTS numbers_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "\"right\" INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        //==============================================================================================================================================
        // COUNTERS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS counters (_id INTEGER PRIMARY KEY autoincrement,"
                + "kanji TEXT not null,"
                + "kana TEXT not null,"
                + "romaji TEXT not null,"
                + "code TEXT not null,"
                + "categorie_fr TEXT not null,"
                + "categorie_en TEXT not null,"
                + "categorie_trad TEXT DEFAULT '' not null,"
                + "famille_fr TEXT not null,"
                + "famille_en TEXT not null,"
                + "famille_trad TEXT DEFAULT '' not null,"
                + "kanji_numeric TEXT not null,"
                + "romaji_numeric TEXT not null,"
                + "commentaire_fr TEXT not null,"
                + "commentaire_en TEXT not null,"
                + "commentaire_trad TEXT DEFAULT '' not null,"
                + "phrases TEXT not null,"
                + "exemples_fr TEXT not null,"
                + "exemples_en TEXT not null,"
                + "exemples_trad TEXT DEFAULT '' not null,"
                + "exercices TEXT not null,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Called once the counters table exists, with the same database object. Its statements
        // therefore run inside the caller's transaction, if there is one.
        createCounterTables(database);

        //==============================================================================================================================================
        // PARTICLES
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS particles (_id INTEGER PRIMARY KEY autoincrement,"
                +"kana TEXT not null,"
                +"romaji TEXT not null,"
                +"detail_fr TEXT not null,"
                +"detail_en TEXT not null,"
                +"detail_trad TEXT DEFAULT '' not null,"
                +"premium INTEGER DEFAULT '' not null,"
                +"right INTEGER not null,"
                +"wrong INTEGER not null,"
                +"favorite INTEGER not null"
                +");");

        // ordre orders the usages of one particleId, and nothing enforces uniqueness.
        database.execSQL("CREATE TABLE IF NOT EXISTS particles_usages (_id INTEGER PRIMARY KEY autoincrement,"
                +"particleId INTEGER not null,"
                +"usage_en TEXT not null,"
                +"usage_fr TEXT not null,"
                +"usage_trad TEXT DEFAULT '' not null,"
                +"ordre INTEGER not null"
                +");");

        //==============================================================================================================================================
        // VERBS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS verbs_flections (_id INTEGER PRIMARY KEY autoincrement,"
                + "ordre INTEGER not null,"
                + "code TEXT not null COLLATE UNICODE,"
                + "cat_en TEXT not null COLLATE UNICODE,"
                + "cat_fr TEXT not null COLLATE UNICODE,"
                + "cat_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "form_en TEXT not null COLLATE UNICODE,"
                + "form_fr TEXT not null COLLATE UNICODE,"
                + "form_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "tense_en TEXT not null COLLATE UNICODE,"
                + "tense_fr TEXT not null COLLATE UNICODE,"
                + "tense_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "level_en TEXT not null COLLATE UNICODE,"
                + "level_fr TEXT not null COLLATE UNICODE,"
                + "level_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "meaning_en TEXT not null COLLATE UNICODE,"
                + "meaning_fr TEXT not null COLLATE UNICODE,"
                + "meaning_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "gram_id TEXT not null,"
                + "essential INTEGER not null"
                + ");");

        // sens_fr and sens_en have no _trad companion here, unlike most content tables, so a query
        // on sens_trad fails against this table.
        database.execSQL("CREATE TABLE IF NOT EXISTS verbes (_id INTEGER PRIMARY KEY autoincrement,"
                + "groupe INTEGER not null,"
                + "kanji TEXT not null COLLATE UNICODE,"
                + "kana TEXT not null COLLATE UNICODE,"
                + "romaji TEXT not null COLLATE UNICODE,"
                + "sens_fr TEXT not null COLLATE UNICODE,"
                + "sens_en TEXT not null COLLATE UNICODE,"
                + "niveau INTEGER not null,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // wrong_word_ids and sync_tag default to '', so an empty string, not NULL, means no value.
        // hash may be NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS verbs_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "inflection_code TEXT not null,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "wrong_word_ids TEXT DEFAULT '' not null,"
                + "date_insert DATETIME not null,"
                + "sync_tag TEXT DEFAULT '' not null,"
                + "hash TEXT"
                + ");");

        //==============================================================================================================================================
        // ADJECTIFS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS adjectifs (_id INTEGER PRIMARY KEY autoincrement,"
                + "groupe TEXT not null,"
                + "kanji TEXT not null,"
                + "kana TEXT not null,"
                + "romaji TEXT not null,"
                + "sens_fr TEXT not null,"
                + "sens_en TEXT not null,"
                + "niveau INTEGER not null,"
                + "jlpt INTEGER not null,"
                + "\"right\" INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // last_position defaults to '' and favorite to 0, so a new row is read without NULL
        // checks. niveau has no default and must be supplied.
        database.execSQL("CREATE TABLE IF NOT EXISTS reading (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"description_en TEXT not null COLLATE UNICODE,"
                +"description_fr TEXT not null COLLATE UNICODE,"
                +"description_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"phrases TEXT DEFAULT '' NOT NULL,"
                +"niveau INTEGER NOT NULL,"
                +"last_position TEXT DEFAULT '' NOT NULL,"
                +"favorite INTEGER DEFAULT 0 NOT NULL"
                +");");

        // last_opened, trophy_level, audio_duree and nbr_mots all start at 0. Any rate computed
        // from audio_duree or nbr_mots must guard against 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS dialogues (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"theme_en TEXT not null COLLATE UNICODE,"
                +"theme_fr TEXT not null COLLATE UNICODE,"
                +"theme_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"phrases TEXT DEFAULT '' NOT NULL,"
                +"favorite INTEGER DEFAULT 0 NOT NULL,"
                +"last_opened INTEGER DEFAULT 0 NOT NULL,"
                +"trophy_level INTEGER DEFAULT 0 NOT NULL,"
                +"audio_duree INTEGER DEFAULT 0 NOT NULL," // Audio duration
                +"nbr_mots INTEGER DEFAULT 0 NOT NULL" // Total number of words
                +");");

        // words_per_min is REAL, so a fractional rate keeps its decimals, unlike the INTEGER
        // counts beside it. hash may be NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS dialogues_challenge_results (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "dialogueId INTEGER NOT NULL, " +
                "total_time INTEGER NOT NULL, " +
                "total_words INTEGER NOT NULL, " +
                "words_per_min REAL NOT NULL, " +
                "date_insert DATETIME NOT NULL, " +
                "hash TEXT);");

        // tracking defaults to 0, and ref_verbs and the _trad columns default to ''. right, wrong,
        // favorite and premium have no default and must be supplied.
        database.execSQL("CREATE TABLE IF NOT EXISTS grammar (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"description_en TEXT not null COLLATE UNICODE,"
                +"description_fr TEXT not null COLLATE UNICODE,"
                +"description_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"contenu_en TEXT not null,"
                +"contenu_fr TEXT not null,"
                +"contenu_trad TEXT DEFAULT '' NOT NULL,"
                +"ref_verbs TEXT DEFAULT '' NOT NULL,"
                +"grade INTEGER not null,"
                +"jlpt INTEGER not null,"
                +"right INTEGER not null,"
                +"wrong INTEGER not null,"
                +"tracking INTEGER DEFAULT 0 not null,"
                +"favorite INTEGER not null,"
                +"premium INTEGER not null"
                +");");

        //==============================================================================================================================================
        // CRON
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS srs_cron (_id INTEGER PRIMARY KEY autoincrement,"
                + "module TEXT not null,"
                + "derniere_update DATETIME not null"
                + ");");

        //==============================================================================================================================================
        // KANA
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS kana_new (_id INTEGER PRIMARY KEY autoincrement,"
                + "kana TEXT not null COLLATE UNICODE,"
                + "romaji TEXT not null COLLATE UNICODE,"
                + "hepburn TEXT not null COLLATE UNICODE,"
                + "nihonshiki TEXT not null COLLATE UNICODE,"
                + "kunreishiki TEXT not null COLLATE UNICODE,"
                + "homologue TEXT not null COLLATE UNICODE,"
                + "similaires TEXT not null,"
                + "famille TEXT not null,"
                + "categorie TEXT NOT NULL,"
                + "variation_manuscrite INTEGER NOT NULL,"
                + "strokes INTEGER NOT NULL,"
                + "strokes_secondaires INTEGER NOT NULL,"
                + "strokes_total INTEGER NOT NULL,"
                + "drawing TEXT NOT NULL,"
                + "drawing_secondaires TEXT NOT NULL,"
                + "drawing_full TEXT NOT NULL,"
                + "exemples TEXT NOT NULL,"

                + "prononciation_en TEXT NOT NULL,"
                + "prononciation_fr TEXT NOT NULL,"
                + "prononciation_trad TEXT DEFAULT '' NOT NULL,"
                + "commentaire_en TEXT NOT NULL,"
                + "commentaire_fr TEXT NOT NULL,"
                + "commentaire_trad TEXT DEFAULT '' NOT NULL,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Same layout as dorbeno_listes, but the nom_* columns have no collation here. Name
        // comparisons therefore use binary order.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null,"
                + "nom_fr TEXT not null,"
                + "nom_trad TEXT DEFAULT '' NOT NULL,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with kanaId as the element id. next_due_ts and
        // interval_static may be NULL, and etat defaults to 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "kanaId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results: hash is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT "
                + ");");

        // lid is 0 for every built-in list, so filtering on lid alone mixes the results of all
        // built-in lists. nq is 0 for unlimited games and cannot serve as a divisor. tcq holds the
        // number of answers actually given: tcr 18 over tcq 24 is 75% correct, and a tcq of 0
        // needs a guard.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_spdrdg_results (_id INTEGER PRIMARY KEY autoincrement,"
                //Identifiant de la liste, 0 si liste préprogrammée, un identifiant s'il c'est une liste custom
                + "lid INTEGER not null,"
                //Temps total passé sur le challenge
                + "tt INTEGER not null,"
                //Nombre total de réponses
                + "tcq INTEGER not null,"
                //Nombre total de réponses correctes
                + "tcr INTEGER not null,"
                //Cadence de réponses correctes moyenne
                + "cpm REAL not null,"
                //Nombre d'indices pendant la partie
                + "hpc INTEGER not null,"
                //Temps total passé sur des indices
                + "hpt INTEGER not null,"
                //Combo le plus important
                + "cc INTEGER not null,"
                //Nbr de combos obtenus durant le challenge
                + "cl INTEGER not null,"
                //Mode source / destination utilisé
                + "gr INTEGER not null,"
                //Nombre de questions de la partie, 0 si parties illimitées
                + "nq INTEGER not null,"
                //JSON contenant la liste des réponses avec leur id et un booléen
                + "qidt TEXT not null,"

                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");"
                + "CREATE INDEX IF NOT EXISTS idx_lid ON `kana_spdrdg_results` (`lid`);");

        // The schema does not check et, so values other than 1, 2 and 3 are accepted. cl0 to cl3
        // start at 0, so a new list reads as four empty clusters until counts are written.
        // titre_en and titre_fr default to ''; every other column without a default must be
        // supplied.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_spdrdg_listes (_id INTEGER PRIMARY KEY autoincrement,"
                //Numérotation de liste
                + "ni INTEGER not null,"
                //Etendue de la liste, 1 => hiragana, 2 => katakana, 3 => les deux
                + "et INTEGER not null,"
                //Titre de la liste
                + "titre_en TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                + "titre_fr TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                //l'encoding en B64
                + "e TEXT not null,"
                //Ordre
                + "o INTEGER not null,"
                //Niveau de facteur de facilité
                + "fk INTEGER not null,"
                //1 si le système de mémorisation est activé, 0 sinon
                + "sg INTEGER not null,"
                //Nombre de questions de la liste
                + "nq INTEGER not null,"
                //Nbr d'éléments dans le cluster 0
                + "cl0 INTEGER DEFAULT 0 not null,"
                //Nbr d'éléments dans le cluster 1
                + "cl1 INTEGER DEFAULT 0 not null,"
                //Nbr d'éléments dans le cluster 2
                + "cl2 INTEGER DEFAULT 0 not null,"
                //Nbr d'éléments dans le cluster 3
                + "cl3 INTEGER DEFAULT 0 not null,"
                //Index d'état de la liste
                + "etat INTEGER not null"
                + ");");

        //==============================================================================================================================================
        // KANJI
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS `radicals` (" +
                "`_id` INTEGER PRIMARY KEY," +            //0: ID du document
                "`num` INTEGER NOT NULL," +               //1: Numéro du radical fourni dans la table
                "`ele` TEXT NOT NULL," +               //2: Le radical
                "`strokes` INTEGER NOT NULL," +               //3: Nombre de strokes
                "`ordre` INTEGER NOT NULL," +               //4: Ordre d'affichage
                "`name` TEXT NOT NULL COLLATE UNICODE," +         //5: Nom du radical
                "`name_romaji` TEXT NOT NULL COLLATE UNICODE," +         //6: Romaji transcrit de la lecture du radical
                "`en` TEXT NOT NULL COLLATE UNICODE," +           //7: Traduction EN
                "`fr` TEXT NOT NULL COLLATE UNICODE," +           //8: Traduction FR
                "`trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //9: Traduction trad
                "`description_en` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //10: Description EN
                "`description_fr` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //11: Description FR
                "`description_trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //12: Description trad
                "`pos` TEXT NOT NULL," +              //13 position, b=bottom, l=left, etc
                "`variants` TEXT NOT NULL," +          //14
                "`important` INTEGER NOT NULL," +           //15
                "`freq_group` INTEGER NOT NULL," +           //16
                "`freq` INTEGER NOT NULL," +           //17
                "`oc_gen` INTEGER NOT NULL," +           //18
                "`oc_n5` INTEGER NOT NULL," +           //19
                "`oc_n4` INTEGER NOT NULL," +           //20
                "`oc_n3` INTEGER NOT NULL," +           //21
                "`oc_n2` INTEGER NOT NULL," +           //22
                "`oc_n1` INTEGER NOT NULL," +           //23
                "`oc_j1` INTEGER NOT NULL," +           //24
                "`oc_j2` INTEGER NOT NULL," +           //25
                "`oc_j3` INTEGER NOT NULL," +           //26
                "`oc_j4` INTEGER NOT NULL," +           //27
                "`oc_j5` INTEGER NOT NULL," +           //28
                "`oc_j6` INTEGER NOT NULL," +           //29
                "`oc_j8` INTEGER NOT NULL," +           //30
                "`oc_j9` INTEGER NOT NULL," +           //31
                "`drawing` TEXT NOT NULL" +                //32
                ");");

        // Same layout as dorbeno_listes, with binary order on the nom_* columns because they
        // have no collation.
        database.execSQL("CREATE TABLE IF NOT EXISTS radicals_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null,"
                + "nom_fr TEXT not null,"
                + "nom_trad TEXT DEFAULT '' not null,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with radicalId as the element id. next_due_ts and
        // interval_static may be NULL, and etat defaults to 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS radicals_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "radicalId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results: hash is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        // _id has no AUTOINCREMENT and takes the supplied value. ordre gives the radical's
        // position within one kanji, and nothing makes it unique per k_id.
        database.execSQL("CREATE TABLE IF NOT EXISTS `radicals_kanji` (" +
                "`_id` INTEGER PRIMARY KEY," +          //0: ID du document
                "`k_id` INTEGER NOT NULL," +            //1: Identifiant du kanji
                "`r_id` INTEGER NOT NULL," +            //2: Identifiant du radical
                "`r_num` INTEGER NOT NULL," +           //3: Numero du radical
                "`strokes` TEXT NOT NULL," +            //4 Intervalle pour le strokes order
                "`ordre` INTEGER NOT NULL" +            //5: Ordre du radical dans le kanji
                ");");

        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid and takes whatever
        // id the insert supplies. An insert without an id gets the largest _id plus 1, which can
        // reuse the id of a deleted last row. radicals_kanji.k_id is documented as the kanji id,
        // so changing an _id here leaves those rows pointing elsewhere.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji` (" +
                "`_id` INTEGER PRIMARY KEY," +          //0

                "`unicode_hex` TEXT NOT NULL," +        //1

                "`kanji` TEXT  NOT NULL COLLATE UNICODE," + //2

                "`strokes` INTEGER NOT NULL," +         //3

                "`bushu` INTEGER NOT NULL ," +          //4
                "`radical_id` INTEGER NOT NULL ," +     //5
                "`radicals` TEXT NOT NULL ," +          //6
                "`radstropos` TEXT NOT NULL ," +          //7

                "`variant` TEXT NOT NULL COLLATE UNICODE," +           //8

                "`frequency` INTEGER NOT NULL ," +         //9

                "`grade` INTEGER NOT NULL," +            //10
                "`JLPT` INTEGER NOT NULL," +            //11
                "`kanken` INTEGER NOT NULL," +          //12
                "`skip` TEXT NOT NULL," +               //13
                "`jin` INTEGER NOT NULL," +             //14
                "`hyo` INTEGER NOT NULL," +             //15

                "`zhsim` TEXT NOT NULL COLLATE UNICODE," +               //16
                "`zhtrad` TEXT NOT NULL COLLATE UNICODE," +               //17
                "`pinyin` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //18
                "`hangul` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //19
                "`hangul_roman` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //20
                "`vietnamese` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //21

                "`translation_fr` TEXT NOT NULL COLLATE UNICODE," +               //22
                "`translation_en` TEXT NOT NULL COLLATE UNICODE," +               //23
                "`translation_trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +  //24

                "`tmc` INTEGER NOT NULL," +                 //25
                "`right` INTEGER NOT NULL," +               //26
                "`wrong` INTEGER NOT NULL," +               //27
                "`favorite` INTEGER NOT NULL," +            //28

                "`drawing` TEXT NOT NULL," +                //29

                "`H` TEXT NOT NULL," +                      //30
                "`N` TEXT NOT NULL," +                      //31
                "`V` TEXT NOT NULL," +                      //32
                "`E` TEXT NOT NULL," +                      //33
                "`K` TEXT NOT NULL," +                      //34
                "`L` TEXT NOT NULL," +                      //35
                "`O` TEXT NOT NULL," +                      //36
                "`DB` TEXT NOT NULL," +                     //37
                "`DC` TEXT NOT NULL," +                     //38
                "`DF` TEXT NOT NULL," +                     //39
                "`DG` TEXT NOT NULL," +                     //40
                "`DH` TEXT NOT NULL," +                     //41
                "`DJ` TEXT NOT NULL," +                     //42
                "`DK` TEXT NOT NULL," +                     //43
                "`DM` TEXT NOT NULL," +                     //44
                "`DON` TEXT NOT NULL," +                    //45
                "`DR` TEXT NOT NULL," +                     //46
                "`DS` TEXT NOT NULL," +                     //47
                "`DT` TEXT NOT NULL," +                     //48
                "`HWA` TEXT NOT NULL," +                    //49
                "`HWB` TEXT NOT NULL" +                     //50
                ");"
                + "CREATE INDEX IF NOT EXISTS idx_id ON `kanji` (`_id`);"
                + "CREATE INDEX IF NOT EXISTS idx_unicode_hex ON `kanji` (`unicode_hex`);"
                + "CREATE INDEX IF NOT EXISTS idx_radical_id ON `kanji` (`radical_id`);"
                + "CREATE INDEX IF NOT EXISTS idx_jlpt ON `kanji` (`JLPT`);"
                + "CREATE INDEX IF NOT EXISTS idx_grade ON `kanji` (`grade`);"
                + "CREATE INDEX IF NOT EXISTS idx_kanken ON `kanji` (`kanken`);"
                + "CREATE INDEX IF NOT EXISTS idx_kanji ON `kanji` (`kanji`);");

        // The schema does not reject reading_family values other than 0 and 1. _id has no
        // AUTOINCREMENT, so kanji_reading_examples.reading_id stays valid only while these ids are
        // kept as supplied.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_readings` (" +
                "`_id` INTEGER PRIMARY KEY," +
                "`kanji_id` INTEGER NOT NULL," +
                "`reading_family` INTEGER NOT NULL," +    // 0 = On, 1 = Kun
                "`reading_base` TEXT NOT NULL COLLATE UNICODE," +
                "`reading_suffix` TEXT NOT NULL COLLATE UNICODE," +
                "`is_joyo` INTEGER NOT NULL," +
                "`display_order` INTEGER NOT NULL" +
                ");");

        // reading_id and vocabulary_id are plain integers with no declared foreign key. Deleting a
        // reading or a word leaves its example rows in place, and _id takes the supplied value
        // because there is no AUTOINCREMENT.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_reading_examples` (" +
                "`_id` INTEGER PRIMARY KEY," +
                "`reading_id` INTEGER NOT NULL," +
                "`vocabulary_id` INTEGER NOT NULL," +
                "`match_type` INTEGER NOT NULL" +
                ");");

        // Unlike kanji_reading_examples, this table uses AUTOINCREMENT. Segment ids are never
        // reused after a delete, and the counter lives in sqlite_sequence. example_id is a plain
        // integer with no foreign key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_reading_example_segments` (" +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`example_id` INTEGER NOT NULL," +
                "`k_pos` INTEGER NOT NULL," +
                "`kana_start` INTEGER NOT NULL," +
                "`kana_len` INTEGER NOT NULL," +
                "`flags` INTEGER NOT NULL" +
                ");");

        // There is no UNIQUE on (kanji_id, vocabulary_id) or on (kanji_id, rank_for_kanji), so
        // duplicates are not rejected. ORDER BY rank_for_kanji needs a tie-breaker such as _id to
        // give a stable order.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_words` (" +
                "`_id` INTEGER PRIMARY KEY," +              //0
                "`kanji_id` INTEGER NOT NULL," +              //1
                "`vocabulary_id` INTEGER NOT NULL," +         //2
                "`rank_for_kanji` INTEGER NOT NULL," +        //3
                "`score_category` INTEGER NOT NULL" +         //4
                ");");

        // Same layout as dorbeno_listes, with binary order on the nom_* columns because they
        // have no collation.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null,"
                + "nom_fr TEXT not null,"
                + "nom_trad TEXT DEFAULT '' not null,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with kanjiId as the element id. next_due_ts and
        // interval_static may be NULL, and etat defaults to 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "kanjiId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results. IF NOT EXISTS makes this statement do
        // nothing once a kanji_results table exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        // Every text column carries the UNICODE collation, the contenu_* bodies included. The
        // _trad columns default to ''.
        database.execSQL("CREATE TABLE IF NOT EXISTS learning_tips (_id INTEGER PRIMARY KEY autoincrement,"
                + "titre_en TEXT not null COLLATE UNICODE,"
                + "titre_fr TEXT not null COLLATE UNICODE,"
                + "titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                + "contenu_en TEXT not null COLLATE UNICODE,"
                + "contenu_fr TEXT not null COLLATE UNICODE,"
                + "contenu_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE"
                + ");");

    }

}
