/*
 * Turns the current user's stored quiz results from ten local result stores into JSON objects for
 * sending elsewhere, and clears the hash of single rows when a reply names them. collectRecords
 * visits the stores in a fixed order. For each one it opens the store, walks the returned cursor,
 * and copies the row's columns into a JSONObject tagged with a module key, the lowercased login
 * and an access digest. It then closes the cursor and ends the store before moving on.
 * updateRecord takes one such object back and routes on its module key to the matching store, so
 * the module strings written in collectRecords and matched in updateRecord must stay identical.
 * buildHash and buildShortHash are separate helpers that digest a fixed prefix joined with numeric
 * values.
 */
package app.export;

import android.content.Context;
import android.database.Cursor;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import app.database.DialogueResultDao;
import app.database.KanaResultDao;
import app.database.KanjiResultDao;
import app.database.KanjiResultStore;
import app.database.NumberResultDao;
import app.database.PhrasesResultDb;
import app.database.QuizSession;
import app.database.SpeedResultDb;
import app.database.VerbResultDao;
import app.database.VocabularyResultDao;

import app.display.Hashing;

import app.model2.Entity;
import app.model2.SessionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one data-access object per result store, all built from the same Context, and reuses them
 * across calls to collectRecords and updateRecord; each method opens a store before use and ends
 * it afterwards.
 */
public class DataExporter {

    /**
     * Kept so collectRecords can look up the current user through SessionHelper; the stores get
     * the same Context in the constructor.
     */
    public Context context;
    public KanaResultDao kanaDao;
    public SpeedResultDb speedReadingDao;
    public KanjiResultStore kanjiDao;
    public PhrasesResultDb phrasesDao;
    public VocabularyResultDao vocabularyDao;
    public NumberResultDao numbersDao;
    /**
     * Radical results come through KanjiResultDao, a different class from the KanjiResultStore
     * held in kanjiDao, and are tagged "radicals" rather than "kanji".
     */
    public KanjiResultDao radicalsDao;
    public VerbResultDao verbsDao;
    /**
     * Counter quiz results are read and updated through QuizSession, tagged "counters" on export.
     */
    public QuizSession countersDao;
    public DialogueResultDao dialoguesChallengeDao;

    /**
     * Only constructs the ten store objects; none is opened here, so each method that touches a
     * store calls open() on it first.
     */
    public DataExporter(Context con){
        this.context = con;
        this.kanaDao = new KanaResultDao(con);
        this.speedReadingDao = new SpeedResultDb(con);
        this.kanjiDao = new KanjiResultStore(con);
        this.phrasesDao = new PhrasesResultDb(con);
        this.vocabularyDao = new VocabularyResultDao(con);
        this.numbersDao = new NumberResultDao(con);
        this.radicalsDao = new KanjiResultDao(con);
        this.verbsDao = new VerbResultDao(con);
        this.countersDao = new QuizSession(con);
        this.dialoguesChallengeDao = new DialogueResultDao(con);
    }

    /**
     * Digests the fixed prefix followed by the decimal text of the three arguments, joined with no
     * separator; returns null when Hashing.sha1Hex throws NoSuchAlgorithmException.
     */
    public String buildHash(long _id, int userIdHash, int deviceHash){
        String hash = null;

        try {
            // Example: _id 7, userIdHash -42 and deviceHash 15 append "7-4215" to the prefix
            // before digesting.
            hash = Hashing.sha1Hex("YOUR_HASH_SALT"+String.valueOf(_id)+String.valueOf(userIdHash)+String.valueOf(deviceHash));

        } catch (NoSuchAlgorithmException e) {
            // The failure is only printed, so callers receive null and must handle it.
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Like buildHash but without an id and with the current time in milliseconds appended, so
     * calls made in different milliseconds give different results even for the same arguments.
     */
    public String buildShortHash(int userIdHash, int deviceHash){
        String hash = null;

        try {
            hash = Hashing.sha1Hex("YOUR_HASH_SALT"+String.valueOf(userIdHash)+String.valueOf(deviceHash)+String.valueOf(System.currentTimeMillis()));
            // Truncates to the first 10 characters; a 40-character digest keeps only its first 10,
            // while a result of 10 or fewer characters is returned unchanged.
            if(hash.length() > 10){
                hash = hash.substring(0, 10);
            }

        } catch (NoSuchAlgorithmException e) {
            // On NoSuchAlgorithmException the method returns null, not a shortened value.
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * This gathers one JSONObject per stored row from ten result stores. The order is kana, speed
     * reading, kanji, radicals, phrases, vocabulary, numbers, verbs, counters, dialogues. Each
     * object carries "module", "login" and "hash_access" plus that store's columns. With no
     * current user, nothing is opened and an empty list is returned.
     */
    public ArrayList collectRecords(){
        // Raw list whose elements are all JSONObject; it stays empty if there is no current user
        // or every store yields no rows.
        ArrayList output = new ArrayList<>();

        if(SessionHelper.hasCurrentUser(context)){
            // The user supplies both the login and the date_inscription property that every
            // record's hash_access is built from, so all records in one call share the same two
            // values.
            Entity user = SessionHelper.findCurrentUser(context);

            kanaDao.open();

            // The loop below reads the current row before advancing, so it relies on the returned
            // cursor already being positioned on its first row.
            Cursor rows = kanaDao.getResultsWithHash();

            // With zero rows the loop is skipped, but the cursor is still closed and the store
            // ended below.
            if(rows.getCount() > 0){

                // The read-then-advance loop covers each row exactly once; moveToNext sits outside
                // the try so a row that fails is skipped rather than repeated forever.
                while(!rows.isAfterLast()){
                    JSONObject kanaResult = new JSONObject();
                    try {

                        // The access digest depends only on the user, not the row, so it is
                        // identical on every object produced in this call; toString() throws a
                        // NullPointerException if date_inscription is null, and that exception is
                        // not caught here.
                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        kanaResult.put("module", "kana");
                        // toLowerCase(Locale.ROOT) ignores the device's default locale, so the
                        // login, and the hash_access digest built from it, are the same on every
                        // device.
                        kanaResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        kanaResult.put("hash_access", hash);
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column; that is not caught by this try, so it would abort the whole
                        // collection and leave later stores unopened.
                        kanaResult.put("_id",rows.getLong(rows.getColumnIndexOrThrow("_id")));
                        kanaResult.put("right",rows.getInt(rows.getColumnIndexOrThrow("right")));
                        kanaResult.put("wrong",rows.getInt(rows.getColumnIndexOrThrow("wrong")));
                        kanaResult.put("source",rows.getInt(rows.getColumnIndexOrThrow("source")));
                        kanaResult.put("destination",rows.getInt(rows.getColumnIndexOrThrow("destination")));
                        kanaResult.put("answering_mode",rows.getInt(rows.getColumnIndexOrThrow("answering_mode")));
                        kanaResult.put("difficulty",rows.getInt(rows.getColumnIndexOrThrow("difficulty")));
                        kanaResult.put("date_insert",rows.getString(rows.getColumnIndexOrThrow("date_insert")));
                        // The row's own stored hash travels alongside hash_access; updateRecord
                        // later clears it for the row whose _id comes back.
                        kanaResult.put("hash",rows.getString(rows.getColumnIndexOrThrow("hash")));

                        // Added only after every put succeeds, so a row that hits an exception
                        // contributes nothing to the list.
                        output.add(kanaResult);


                    } catch (NoSuchAlgorithmException e) {
                        // A failing row is logged and dropped; the loop goes on with the next row.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rows.moveToNext();
                }


            }

            // The cursor is closed before the store is ended with resetHelper, which is this
            // store's ending call in both collectRecords and updateRecord.
            rows.close();

            kanaDao.resetHelper();

            // Speed Reading record
            speedReadingDao.open();

            // Speed reading rows carry their own short-named columns instead of the
            // right/wrong/source layout used by kana.
            Cursor speedRecords = speedReadingDao.fetchWithHash();

            if(speedRecords.getCount() > 0){

                while(!speedRecords.isAfterLast()){
                    JSONObject speedResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        speedResult.put("module", "kana_speed_reading");
                        speedResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        speedResult.put("hash_access", hash);
                        speedResult.put("_id",speedRecords.getLong(speedRecords.getColumnIndexOrThrow("_id")));
                        speedResult.put("lid",speedRecords.getLong(speedRecords.getColumnIndexOrThrow("lid")));
                        speedResult.put("tt",speedRecords.getLong(speedRecords.getColumnIndexOrThrow("tt")));
                        speedResult.put("tcq",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("tcq")));
                        speedResult.put("tcr",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("tcr")));
                        // cpm is read as a float, while the other numeric speed columns here are
                        // read as int or long.
                        speedResult.put("cpm",speedRecords.getFloat(speedRecords.getColumnIndexOrThrow("cpm")));
                        speedResult.put("hpc",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("hpc")));
                        speedResult.put("hpt",speedRecords.getLong(speedRecords.getColumnIndexOrThrow("hpt")));
                        speedResult.put("cc",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("cc")));
                        speedResult.put("cl",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("cl")));
                        speedResult.put("gr",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("gr")));
                        speedResult.put("nq",speedRecords.getInt(speedRecords.getColumnIndexOrThrow("nq")));
                        // qidt is copied as text without interpretation.
                        speedResult.put("qidt",speedRecords.getString(speedRecords.getColumnIndexOrThrow("qidt")));
                        speedResult.put("date_insert",speedRecords.getString(speedRecords.getColumnIndexOrThrow("date_insert")));
                        speedResult.put("hash",speedRecords.getString(speedRecords.getColumnIndexOrThrow("hash")));

                        output.add(speedResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    speedRecords.moveToNext();
                }


            }

            speedRecords.close();
            // Each store is ended right after its cursor closes and before the next store opens,
            // so only one store is open at a time.
            speedReadingDao.close();

            // Kanji record
            kanjiDao.open();

            // Kanji rows come from getUnansweredResults rather than a ...WithHash query, but are
            // exported with the same columns as kana, including hash.
            Cursor kanjiRecords = kanjiDao.getUnansweredResults();

            if(kanjiRecords.getCount() > 0){

                while(!kanjiRecords.isAfterLast()){
                    JSONObject kanjiResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        kanjiResult.put("module", "kanji");
                        kanjiResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        kanjiResult.put("hash_access", hash);
                        kanjiResult.put("_id",kanjiRecords.getLong(kanjiRecords.getColumnIndexOrThrow("_id")));
                        kanjiResult.put("right",kanjiRecords.getInt(kanjiRecords.getColumnIndexOrThrow("right")));
                        kanjiResult.put("wrong",kanjiRecords.getInt(kanjiRecords.getColumnIndexOrThrow("wrong")));
                        kanjiResult.put("source",kanjiRecords.getInt(kanjiRecords.getColumnIndexOrThrow("source")));
                        kanjiResult.put("destination",kanjiRecords.getInt(kanjiRecords.getColumnIndexOrThrow("destination")));
                        kanjiResult.put("answering_mode",kanjiRecords.getInt(kanjiRecords.getColumnIndexOrThrow("answering_mode")));
                        kanjiResult.put("difficulty",kanjiRecords.getInt(kanjiRecords.getColumnIndexOrThrow("difficulty")));
                        kanjiResult.put("date_insert",kanjiRecords.getString(kanjiRecords.getColumnIndexOrThrow("date_insert")));
                        kanjiResult.put("hash",kanjiRecords.getString(kanjiRecords.getColumnIndexOrThrow("hash")));

                        output.add(kanjiResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    kanjiRecords.moveToNext();
                }


            }

            kanjiRecords.close();
            kanjiDao.close();


            // Radical record
            radicalsDao.open();

            // Same query name and column set as kanji, taken from radicalsDao and tagged
            // "radicals".
            Cursor radicalRecords = radicalsDao.getUnansweredResults();

            if(radicalRecords.getCount() > 0){

                while(!radicalRecords.isAfterLast()){
                    JSONObject radicalResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        radicalResult.put("module", "radicals");
                        radicalResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        radicalResult.put("hash_access", hash);
                        radicalResult.put("_id",radicalRecords.getLong(radicalRecords.getColumnIndexOrThrow("_id")));
                        radicalResult.put("right",radicalRecords.getInt(radicalRecords.getColumnIndexOrThrow("right")));
                        radicalResult.put("wrong",radicalRecords.getInt(radicalRecords.getColumnIndexOrThrow("wrong")));
                        radicalResult.put("source",radicalRecords.getInt(radicalRecords.getColumnIndexOrThrow("source")));
                        radicalResult.put("destination",radicalRecords.getInt(radicalRecords.getColumnIndexOrThrow("destination")));
                        radicalResult.put("answering_mode",radicalRecords.getInt(radicalRecords.getColumnIndexOrThrow("answering_mode")));
                        radicalResult.put("difficulty",radicalRecords.getInt(radicalRecords.getColumnIndexOrThrow("difficulty")));
                        radicalResult.put("date_insert",radicalRecords.getString(radicalRecords.getColumnIndexOrThrow("date_insert")));
                        radicalResult.put("hash",radicalRecords.getString(radicalRecords.getColumnIndexOrThrow("hash")));

                        output.add(radicalResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    radicalRecords.moveToNext();
                }


            }

            radicalRecords.close();
            radicalsDao.close();


            // Phrases record
            phrasesDao.open();

            Cursor phrasesRecords = phrasesDao.fetchWithHash();

            if(phrasesRecords.getCount() > 0){

                while(!phrasesRecords.isAfterLast()){
                    JSONObject phrasesResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        // Phrases are tagged "dorbeno"; updateRecord matches this exact string to
                        // route replies back to phrasesDao.
                        phrasesResult.put("module", "dorbeno");
                        phrasesResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        phrasesResult.put("hash_access", hash);
                        phrasesResult.put("_id",phrasesRecords.getLong(phrasesRecords.getColumnIndexOrThrow("_id")));
                        phrasesResult.put("right",phrasesRecords.getInt(phrasesRecords.getColumnIndexOrThrow("right")));
                        phrasesResult.put("wrong",phrasesRecords.getInt(phrasesRecords.getColumnIndexOrThrow("wrong")));
                        phrasesResult.put("source",phrasesRecords.getInt(phrasesRecords.getColumnIndexOrThrow("source")));
                        phrasesResult.put("destination",phrasesRecords.getInt(phrasesRecords.getColumnIndexOrThrow("destination")));
                        phrasesResult.put("answering_mode",phrasesRecords.getInt(phrasesRecords.getColumnIndexOrThrow("answering_mode")));
                        phrasesResult.put("difficulty",phrasesRecords.getInt(phrasesRecords.getColumnIndexOrThrow("difficulty")));
                        phrasesResult.put("date_insert",phrasesRecords.getString(phrasesRecords.getColumnIndexOrThrow("date_insert")));
                        phrasesResult.put("hash",phrasesRecords.getString(phrasesRecords.getColumnIndexOrThrow("hash")));

                        output.add(phrasesResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    phrasesRecords.moveToNext();
                }


            }

            phrasesRecords.close();
            phrasesDao.close();

            // Vocabulary record

            vocabularyDao.open();

            // Vocabulary uses findAllWithHash, and the store is ended with invalidateCache instead
            // of close.
            Cursor vocabularyRecords = vocabularyDao.findAllWithHash();

            if(vocabularyRecords.getCount() > 0){

                while(!vocabularyRecords.isAfterLast()){
                    JSONObject vocabularyResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        vocabularyResult.put("module", "vocabulary");
                        vocabularyResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        vocabularyResult.put("hash_access", hash);
                        vocabularyResult.put("_id",vocabularyRecords.getLong(vocabularyRecords.getColumnIndexOrThrow("_id")));
                        vocabularyResult.put("right",vocabularyRecords.getInt(vocabularyRecords.getColumnIndexOrThrow("right")));
                        vocabularyResult.put("wrong",vocabularyRecords.getInt(vocabularyRecords.getColumnIndexOrThrow("wrong")));
                        vocabularyResult.put("source",vocabularyRecords.getInt(vocabularyRecords.getColumnIndexOrThrow("source")));
                        vocabularyResult.put("destination",vocabularyRecords.getInt(vocabularyRecords.getColumnIndexOrThrow("destination")));
                        vocabularyResult.put("answering_mode",vocabularyRecords.getInt(vocabularyRecords.getColumnIndexOrThrow("answering_mode")));
                        vocabularyResult.put("difficulty",vocabularyRecords.getInt(vocabularyRecords.getColumnIndexOrThrow("difficulty")));
                        vocabularyResult.put("date_insert",vocabularyRecords.getString(vocabularyRecords.getColumnIndexOrThrow("date_insert")));
                        vocabularyResult.put("hash",vocabularyRecords.getString(vocabularyRecords.getColumnIndexOrThrow("hash")));

                        output.add(vocabularyResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vocabularyRecords.moveToNext();
                }


            }

            vocabularyRecords.close();
            // invalidateCache is the ending call for vocabularyDao here and in updateRecord.
            vocabularyDao.invalidateCache();

            // Numbers record
            numbersDao.open();

            Cursor numbersRecords = numbersDao.getResultsWithHash();

            if(numbersRecords.getCount() > 0){

                while(!numbersRecords.isAfterLast()){
                    JSONObject numbersResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        numbersResult.put("module", "numbers");
                        numbersResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        numbersResult.put("hash_access", hash);
                        numbersResult.put("_id",numbersRecords.getLong(numbersRecords.getColumnIndexOrThrow("_id")));
                        numbersResult.put("right",numbersRecords.getInt(numbersRecords.getColumnIndexOrThrow("right")));
                        numbersResult.put("wrong",numbersRecords.getInt(numbersRecords.getColumnIndexOrThrow("wrong")));
                        numbersResult.put("source",numbersRecords.getInt(numbersRecords.getColumnIndexOrThrow("source")));
                        numbersResult.put("destination",numbersRecords.getInt(numbersRecords.getColumnIndexOrThrow("destination")));
                        numbersResult.put("answering_mode",numbersRecords.getInt(numbersRecords.getColumnIndexOrThrow("answering_mode")));
                        numbersResult.put("difficulty",numbersRecords.getInt(numbersRecords.getColumnIndexOrThrow("difficulty")));
                        numbersResult.put("date_insert",numbersRecords.getString(numbersRecords.getColumnIndexOrThrow("date_insert")));
                        numbersResult.put("hash",numbersRecords.getString(numbersRecords.getColumnIndexOrThrow("hash")));

                        output.add(numbersResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    numbersRecords.moveToNext();
                }


            }

            numbersRecords.close();
            // numbersDao, verbsDao and dialoguesChallengeDao are ended with resetDatabase, both
            // here and in updateRecord.
            numbersDao.resetDatabase();


            // Verbs record
            verbsDao.open();

            Cursor verbRecords = verbsDao.getResultsWithHash();

            if(verbRecords.getCount() > 0){

                while(!verbRecords.isAfterLast()){
                    JSONObject verbResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        verbResult.put("module", "verbs");
                        verbResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        verbResult.put("hash_access", hash);
                        verbResult.put("_id",verbRecords.getLong(verbRecords.getColumnIndexOrThrow("_id")));
                        // Verb rows replace source, destination, answering_mode and difficulty
                        // with inflection_code and wrong_word_ids, both copied as strings.
                        verbResult.put("inflection_code",verbRecords.getString(verbRecords.getColumnIndexOrThrow("inflection_code")));
                        verbResult.put("right",verbRecords.getInt(verbRecords.getColumnIndexOrThrow("right")));
                        verbResult.put("wrong",verbRecords.getInt(verbRecords.getColumnIndexOrThrow("wrong")));
                        verbResult.put("wrong_word_ids",verbRecords.getString(verbRecords.getColumnIndexOrThrow("wrong_word_ids")));
                        verbResult.put("date_insert",verbRecords.getString(verbRecords.getColumnIndexOrThrow("date_insert")));
                        verbResult.put("hash",verbRecords.getString(verbRecords.getColumnIndexOrThrow("hash")));
                        // sync_tag is exported only for verbs and counters.
                        verbResult.put("sync_tag",verbRecords.getString(verbRecords.getColumnIndexOrThrow("sync_tag")));

                        output.add(verbResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    verbRecords.moveToNext();
                }


            }

            verbRecords.close();
            verbsDao.resetDatabase();

            // Counters record
            countersDao.open();

            // Counter rows come from getHashedSessions on QuizSession and include quiz_type,
            // answer_mode and a total alongside right and wrong.
            Cursor counterRecords = countersDao.getHashedSessions();

            if(counterRecords.getCount() > 0){

                while(!counterRecords.isAfterLast()){
                    JSONObject counterResult = new JSONObject();
                    try {

                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription").toString());
                        counterResult.put("module", "counters");
                        counterResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        counterResult.put("hash_access", hash);
                        counterResult.put("_id",counterRecords.getLong(counterRecords.getColumnIndexOrThrow("_id")));
                        counterResult.put("quiz_type",counterRecords.getString(counterRecords.getColumnIndexOrThrow("quiz_type")));
                        counterResult.put("answer_mode",counterRecords.getInt(counterRecords.getColumnIndexOrThrow("answer_mode")));
                        counterResult.put("right",counterRecords.getInt(counterRecords.getColumnIndexOrThrow("right")));
                        counterResult.put("wrong",counterRecords.getInt(counterRecords.getColumnIndexOrThrow("wrong")));
                        counterResult.put("total",counterRecords.getInt(counterRecords.getColumnIndexOrThrow("total")));
                        // selected_counter_ids is passed through as stored text;
                        // total_answering_time_ms is read as a long.
                        counterResult.put("selected_counter_ids",counterRecords.getString(counterRecords.getColumnIndexOrThrow("selected_counter_ids")));
                        counterResult.put("total_answering_time_ms",counterRecords.getLong(counterRecords.getColumnIndexOrThrow("total_answering_time_ms")));
                        counterResult.put("date_insert",counterRecords.getString(counterRecords.getColumnIndexOrThrow("date_insert")));
                        counterResult.put("hash",counterRecords.getString(counterRecords.getColumnIndexOrThrow("hash")));
                        counterResult.put("sync_tag",counterRecords.getString(counterRecords.getColumnIndexOrThrow("sync_tag")));

                        output.add(counterResult);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    counterRecords.moveToNext();
                }


            }

            counterRecords.close();
            countersDao.close();

             // Dialogues record
            dialoguesChallengeDao.open();

            Cursor dialogueRecords = dialoguesChallengeDao.getResultsWithHash();

            // The null check lets the dialogue store return no cursor at all; in that case no
            // records are added and the close below is skipped.
            if(dialogueRecords != null && dialogueRecords.getCount() > 0){

                while(!dialogueRecords.isAfterLast()){
                    JSONObject dialogueResult = new JSONObject();
                    try {

                        // Here the date_inscription property is concatenated without toString(),
                        // so a null value becomes the text "null" instead of throwing as the other
                        // modules' digests would.
                        String hash = Hashing.sha1Hex("YOUR_HASH_SALT"+user.getCapitalizedTitle().toLowerCase(Locale.ROOT)+user.getProperties().getProperty("date_inscription"));
                        dialogueResult.put("module", "dialogues_challenge");
                        dialogueResult.put("login", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
                        dialogueResult.put("hash_access", hash);
                        dialogueResult.put("_id",dialogueRecords.getLong(dialogueRecords.getColumnIndexOrThrow("_id")));
                        // dialogueId keeps the camel-case key of its column; total_time and
                        // words_per_min are read as long and float.
                        dialogueResult.put("dialogueId",dialogueRecords.getLong(dialogueRecords.getColumnIndexOrThrow("dialogueId")));
                        dialogueResult.put("total_time",dialogueRecords.getLong(dialogueRecords.getColumnIndexOrThrow("total_time")));
                        dialogueResult.put("words_per_min",dialogueRecords.getFloat(dialogueRecords.getColumnIndexOrThrow("words_per_min")));
                        dialogueResult.put("date_insert",dialogueRecords.getString(dialogueRecords.getColumnIndexOrThrow("date_insert")));
                        dialogueResult.put("hash",dialogueRecords.getString(dialogueRecords.getColumnIndexOrThrow("hash")));

                        output.add(dialogueResult);

                    } catch (NoSuchAlgorithmException | JSONException e) {
                        // One multi-catch covers both failures that the other modules catch
                        // separately; the effect is the same, and the row is skipped.
                        e.printStackTrace();
                    }
                    dialogueRecords.moveToNext();
                }


            }

            // Guarded to match the null check above; the store is still ended either way.
            if(dialogueRecords != null) dialogueRecords.close();

            dialoguesChallengeDao.resetDatabase();

        }

        // Records appear grouped by store in visiting order, and within a store in the cursor's
        // row order.
        return output;
    }

    /**
     * Clears the stored hash of the single row named by response: "module" selects the store and
     * "_id" the row. Unknown or missing modules are ignored.
     */
    public void updateRecord(JSONObject response){
        try{

            // optString with a "" default means a missing module key falls through every branch
            // without throwing.
            String module = response.optString("module", "");

            // This is a separate if rather than part of the chain below; since module holds one
            // value, at most one branch runs either way.
            if("kana".equals(module)){
                kanaDao.open();
                // response.getLong throws JSONException if "_id" is absent or not numeric; it is
                // caught below, so the store has been opened but its ending call is skipped.
                kanaDao.updateHash(response.getLong("_id"), "");
                kanaDao.resetHelper();
            }

            if("kana_speed_reading".equals(module)){
                speedReadingDao.open();
                speedReadingDao.updateHash(response.getLong("_id"), "");
                speedReadingDao.close();
            }else if("kanji".equals(module)){
                kanjiDao.open();
                kanjiDao.updateHash(response.getLong("_id"), "");
                kanjiDao.close();
            }else if("dorbeno".equals(module)){
                phrasesDao.open();
                phrasesDao.updateHash(response.getLong("_id"), "");
                phrasesDao.close();
            }else if("vocabulary".equals(module)){
                vocabularyDao.open();
                vocabularyDao.updateHash(response.getLong("_id"), "");
                vocabularyDao.invalidateCache();
            }else if("numbers".equals(module)){
                numbersDao.open();
                // numbers, verbs and dialogues use setResultHash where the other stores use
                // updateHash; every branch writes the empty string.
                numbersDao.setResultHash(response.getLong("_id"), "");
                numbersDao.resetDatabase();
            }else if("radicals".equals(module)){
                radicalsDao.open();
                radicalsDao.updateHash(response.getLong("_id"), "");
                radicalsDao.close();
            }else if("verbs".equals(module)){
                verbsDao.open();
                verbsDao.setResultHash(response.getLong("_id"), "");
                verbsDao.resetDatabase();
            }else if("counters".equals(module)){
                countersDao.open();
                // Counters are routed to QuizSession, the same store collectRecords read them
                // from.
                countersDao.updateHash(response.getLong("_id"), "");
                countersDao.close();
            }else if("dialogues_challenge".equals(module)){
                dialoguesChallengeDao.open();
                // The dialogue reply must carry the module string "dialogues_challenge", exactly
                // as written in collectRecords.
                dialoguesChallengeDao.setResultHash(response.getLong("_id"), "");
                dialoguesChallengeDao.resetDatabase();
            }

        } catch (JSONException e) {
            // Failures are only printed; the caller gets no signal that the row was not updated.
            e.printStackTrace();
        }

    }
}
