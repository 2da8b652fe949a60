package app.seed;

/**
 * Spaced-repetition tracking tables of each module, which the tracking indexes need.
 */
public abstract class TrackingTables {
    /** Run before the index block of onCreate2. */
    public static final String[] createStatements = {
        "CREATE TABLE IF NOT EXISTS dorbeno_tracking (_id INTEGER PRIMARY KEY autoincrement,phraseId INTEGER not null,competence INTEGER not null,repetitions INTEGER not null,facteur_facilite INTEGER not null,qualite_reponse INTEGER not null,total_justes INTEGER not null,total_faux INTEGER not null,pourcentage_justes INTEGER not null,intervalle INTEGER not null,next_due_ts INTEGER,interval_static INTEGER,derniere_repetition DATETIME not null,derniere_update_intervalle DATETIME not null,synchro INTEGER not null,etat INTEGER not null DEFAULT 1);",
        "CREATE TABLE IF NOT EXISTS vocabulary_tracking (_id INTEGER PRIMARY KEY autoincrement,motId INTEGER not null,competence INTEGER not null,repetitions INTEGER not null,facteur_facilite INTEGER not null,qualite_reponse INTEGER not null,total_justes INTEGER not null,total_faux INTEGER not null,pourcentage_justes INTEGER not null,intervalle INTEGER not null,next_due_ts INTEGER,interval_static INTEGER,derniere_repetition DATETIME not null,derniere_update_intervalle DATETIME not null,synchro INTEGER not null,etat INTEGER not null DEFAULT 1);",
        "CREATE TABLE IF NOT EXISTS kana_tracking (_id INTEGER PRIMARY KEY autoincrement,kanaId INTEGER not null,competence INTEGER not null,repetitions INTEGER not null,facteur_facilite INTEGER not null,qualite_reponse INTEGER not null,total_justes INTEGER not null,total_faux INTEGER not null,pourcentage_justes INTEGER not null,intervalle INTEGER not null,next_due_ts INTEGER,interval_static INTEGER,derniere_repetition DATETIME not null,derniere_update_intervalle DATETIME not null,synchro INTEGER not null,etat INTEGER not null DEFAULT 1);",
        "CREATE TABLE IF NOT EXISTS radicals_tracking (_id INTEGER PRIMARY KEY autoincrement,radicalId INTEGER not null,competence INTEGER not null,repetitions INTEGER not null,facteur_facilite INTEGER not null,qualite_reponse INTEGER not null,total_justes INTEGER not null,total_faux INTEGER not null,pourcentage_justes INTEGER not null,intervalle INTEGER not null,next_due_ts INTEGER,interval_static INTEGER,derniere_repetition DATETIME not null,derniere_update_intervalle DATETIME not null,synchro INTEGER not null,etat INTEGER not null DEFAULT 1);",
        "CREATE TABLE IF NOT EXISTS kanji_tracking (_id INTEGER PRIMARY KEY autoincrement,kanjiId INTEGER not null,competence INTEGER not null,repetitions INTEGER not null,facteur_facilite INTEGER not null,qualite_reponse INTEGER not null,total_justes INTEGER not null,total_faux INTEGER not null,pourcentage_justes INTEGER not null,intervalle INTEGER not null,next_due_ts INTEGER,interval_static INTEGER,derniere_repetition DATETIME not null,derniere_update_intervalle DATETIME not null,synchro INTEGER not null,etat INTEGER not null DEFAULT 1);",
        "CREATE TABLE IF NOT EXISTS srs_cron (_id INTEGER PRIMARY KEY autoincrement,module TEXT not null,derniere_update DATETIME not null);",
    };
}
