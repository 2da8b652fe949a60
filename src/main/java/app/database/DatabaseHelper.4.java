package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.seed.AdjectiveData;
import app.seed.BaseTables;
import app.seed.CounterSeedData;
import app.seed.DialogueSeed;
import app.seed.IndexTables;
import app.seed.ValneRenSeed;
import app.seed.KanjiWordTables;
import app.seed.ListSeedData;
import app.seed.NumberData;
import app.seed.ReadingSeedData;
import app.seed.ReadingTables;
import app.seed.TrackingTables;
import app.seed.VerbSeeds;
import app.storage.ExternalStorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

    public AtomicInteger mOpenCounter = new AtomicInteger();

    public final String _DATABASE_NAME;
    public Context context;

    public final void loadPhrasesWords(SQLiteDatabase db) {

        ExternalStorageManager _ExternalStorage = new ExternalStorageManager(context);

        String tmpFile = _ExternalStorage.getExternalPath() + "/.temp/db_phrases_words.jpg";

        // Extract the zip containing the phrases_words queries
        extractAssetZip("data/phrases/db_phrases_words.zip", _ExternalStorage);

        FileReader fr = null;
        BufferedReader br = null;

        //------- Exec the queries stored in the extracted file --------//
        try
        {
            // A missing extracted file throws FileNotFoundException, which is an IOException, so
            // the whole import is skipped with only a printed trace and no rows.
            fr = new FileReader(tmpFile);
            br = new BufferedReader(fr, 1024); // used to read

            String line;
            while ((line = br.readLine()) != null) {
                // Execute the INSERT queries from File
                String query = "" + line;
                // Each line is run as a complete SQL statement of its own, so a statement in the
                // file must not span several lines.
                db.execSQL(query);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            //Close the readers (Ram saver method)
            try { if( fr!=null ) fr.close(); } catch (IOException e) { e.printStackTrace();}
            try
            {
                // System.gc only requests a collection; the runtime may ignore it.
                if( br!=null ) {br.close(); System.gc();}
            }
            catch (IOException q)
            {
                q.printStackTrace();
            }
        }

        // This deletion runs only when the loop ended normally or with an IOException; an
        // SQLException from execSQL leaves the extracted file behind.
        File fileTokeep = new File(tmpFile);
        if(fileTokeep.exists() && fileTokeep.isFile()) {
            fileTokeep.delete();//Delete File
        }
    }

    //Import Radicals
    public final void loadRadicals(SQLiteDatabase db) {

        BufferedReader br = null;
        String[] fileNames = {"db_radicals.jpg"};

        // The reader is reopened for each asset name and closed in finally, so each file's failure
        // only skips the rest of that file.
        for(int i = 0; i < fileNames.length  ; i++) {

            //------- Exec the queries stored in the files located in assets/data/kanji/ --------//
            try
            {
                br = new BufferedReader(new InputStreamReader(context.getAssets().open("data/kanji/"+fileNames[i])),2048);
                String line;
                while ((line = br.readLine()) != null) {
                    // Execute the INSERT queries from File
                    String query = "INSERT OR REPLACE INTO `radicals` (`_id`, `num`, `ele`, `strokes`, `ordre`, `name`, `name_romaji`, `en`,`fr`, `description_en`," +
                            "`description_fr`, `pos`, `variants`, `important`, `freq_group`," +
                            "`freq`, `oc_gen`, `oc_n5`, `oc_n4`, `oc_n3`, `oc_n2`, `oc_n1`, `oc_j1`, `oc_j2`, `oc_j3`, `oc_j4`, `oc_j5`,`oc_j6`,`oc_j8`,`oc_j9`,`drawing`) VALUES(" + line + ");";
                    db.execSQL(query);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                //Close the reader (Ram saver method)
                try
                {
                    if( br!=null ) {br.close(); System.gc();}
                }
                catch (IOException e)
                {
                    // a failed close is ignored
                }
            }
        }
    }

    public final void loadRadicalsKanji(SQLiteDatabase db) {

        ExternalStorageManager _ExternalStorage = new ExternalStorageManager(context);

        String tmpFile = _ExternalStorage.getExternalPath() + "/.temp/db_radicals_kanji.jpg";

        // Extract the zip containing the radicals_kanji queries
        extractAssetZip("data/kanji/db_radicals_kanji.zip", _ExternalStorage);

        FileReader fr = null;
        BufferedReader br = null;

        //------- Exec the queries stored in the extracted file --------//
        try
        {
            fr = new FileReader(tmpFile);
            br = new BufferedReader(fr, 1024); // used to read

            String line;
            while ((line = br.readLine()) != null) {
                // Execute the INSERT queries from File
                String query = "INSERT OR REPLACE INTO `radicals_kanji` (`_id`, `k_id`, `r_id`, `r_num`, `strokes`, `ordre`) VALUES " + line;
                db.execSQL(query);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            //Close the readers (Ram saver method)
            try { if( fr!=null ) fr.close(); } catch (IOException e) { e.printStackTrace();}
            try
            {
                if( br!=null ) {br.close(); System.gc();}
            }
            catch (IOException q)
            {
                q.printStackTrace();
            }
        }

        // Reached only without an SQLException, so a failing statement leaves the extracted file
        // in .temp.
        File fileTokeep = new File(tmpFile);
        if(fileTokeep.exists() && fileTokeep.isFile()) {
            fileTokeep.delete();//Delete File
        }
    }

    public final void createCounterTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets this method run again on an existing database without error; it never
        // changes a table that is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_count_values (_id INTEGER PRIMARY KEY autoincrement, counter_id INTEGER NOT NULL, number_value INTEGER NOT NULL, number_order INTEGER DEFAULT 0 NOT NULL, japanese_text TEXT NOT NULL, kana TEXT NOT NULL, romaji TEXT DEFAULT '' NOT NULL, is_irregular INTEGER DEFAULT 0 NOT NULL, is_primary INTEGER DEFAULT 1 NOT NULL, difficulty INTEGER DEFAULT 1 NOT NULL, note_en TEXT DEFAULT '' NOT NULL, note_fr TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_vocabulary_usages (_id INTEGER PRIMARY KEY autoincrement, vocabulary_id INTEGER NOT NULL, counter_id INTEGER NOT NULL, is_primary INTEGER DEFAULT 1 NOT NULL, quiz_enabled INTEGER DEFAULT 1 NOT NULL, ambiguity_level INTEGER DEFAULT 0 NOT NULL, priority INTEGER DEFAULT 0 NOT NULL, difficulty INTEGER DEFAULT 1 NOT NULL, image_asset TEXT DEFAULT '' NOT NULL, note_en TEXT DEFAULT '' NOT NULL, note_fr TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_phrase_links (_id INTEGER PRIMARY KEY autoincrement, phrase_id INTEGER NOT NULL, counter_id INTEGER NOT NULL, vocabulary_id INTEGER DEFAULT 0 NOT NULL, count_value_id INTEGER DEFAULT 0 NOT NULL, number_value INTEGER DEFAULT 0 NOT NULL, quiz_enabled INTEGER DEFAULT 1 NOT NULL, priority INTEGER DEFAULT 0 NOT NULL, difficulty INTEGER DEFAULT 1 NOT NULL, situation_key TEXT DEFAULT '' NOT NULL, note_en TEXT DEFAULT '' NOT NULL, note_fr TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_quiz_results (_id INTEGER PRIMARY KEY autoincrement, counter_id INTEGER NOT NULL, vocabulary_id INTEGER DEFAULT 0 NOT NULL, count_value_id INTEGER DEFAULT 0 NOT NULL, phrase_id INTEGER DEFAULT 0 NOT NULL, quiz_type TEXT NOT NULL, right_count INTEGER DEFAULT 0 NOT NULL, wrong_count INTEGER DEFAULT 0 NOT NULL, last_answer_at INTEGER DEFAULT 0 NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_quiz_session_results (_id INTEGER PRIMARY KEY autoincrement, quiz_type TEXT NOT NULL, answer_mode INTEGER DEFAULT 0 NOT NULL, right INTEGER DEFAULT 0 NOT NULL, wrong INTEGER DEFAULT 0 NOT NULL, total INTEGER DEFAULT 0 NOT NULL, selected_counter_ids TEXT DEFAULT '' NOT NULL, total_answering_time_ms INTEGER DEFAULT 0 NOT NULL, date_insert TEXT NOT NULL, hash TEXT DEFAULT '' NOT NULL, sync_tag TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_quiz_answer_events (_id INTEGER PRIMARY KEY autoincrement, quiz_type TEXT NOT NULL, counter_id INTEGER DEFAULT 0 NOT NULL, vocabulary_id INTEGER DEFAULT 0 NOT NULL, count_value_id INTEGER DEFAULT 0 NOT NULL, is_right INTEGER DEFAULT 0 NOT NULL, answered_at INTEGER DEFAULT 0 NOT NULL);");
        // The composite key serves lookups by counter_id alone as well as by counter_id with
        // number_value.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_count_values_counter_number ON counter_count_values(counter_id, number_value);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_vocabulary_usages_counter ON counter_vocabulary_usages(counter_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_vocabulary_usages_vocab ON counter_vocabulary_usages(vocabulary_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_phrase_links_phrase ON counter_phrase_links(phrase_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_phrase_links_counter ON counter_phrase_links(counter_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_phrase_links_value ON counter_phrase_links(count_value_id);");
        // Columns follow the item key order, so a query must filter on quiz_type first to use this
        // index.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_quiz_answer_events_item ON counter_quiz_answer_events(quiz_type, counter_id, vocabulary_id, count_value_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_quiz_answer_events_date ON counter_quiz_answer_events(answered_at);");
    }

    /**
     * Every step runs in a fixed order, and an SQLException from any execSQL ends the method, so
     * later tables, rows and indexes are not created.
     */
    public void  onCreate2(SQLiteDatabase db){

        for (int i=0;i<BaseTables.createStatements.length;i++) {
            db.execSQL(BaseTables.createStatements[i]);
        }

        for (int i=0;i<NumberData.NUMBER_INSERTS.length;i++) {
            db.execSQL(NumberData.NUMBER_INSERTS[i]);
        }

        for (int i=0;i<CounterSeedData.insertStatements.length;i++) {
            db.execSQL(CounterSeedData.insertStatements[i]);
        }

        importCounters(db);
        importAfterCounters(db);

        importVerbs(db);
        for (int i=0;i<VerbSeeds.verbInserts.length;i++) {
            db.execSQL(VerbSeeds.verbInserts[i]);
        }

        for (int i=0;i<AdjectiveData.ADJECTIVE_INSERTS.length;i++) {
            db.execSQL(AdjectiveData.ADJECTIVE_INSERTS[i]);
        }

        for (int i=0;i<ReadingSeedData.insertStatements.length;i++) {
            db.execSQL(ReadingSeedData.insertStatements[i]);
        }

        for (int i=0;i<DialogueSeed.dialogueInserts.length;i++) {
            db.execSQL(DialogueSeed.dialogueInserts[i]);
        }

        //Import Grammar
        importGrammar(db);

        // These indexes are built before tableStatements run, so each must target a table already
        // created by an earlier step.
        for (int i=0;i<IndexTables.indexStatements.length;i++) {
            db.execSQL(IndexTables.indexStatements[i]);
        }
        for (int i=0;i<IndexTables.tableStatements.length;i++) {
            db.execSQL(IndexTables.tableStatements[i]);
        }
        for (int i=0;i<ListSeedData.insertStatements.length;i++) {
            db.execSQL(ListSeedData.insertStatements[i]);
        }
        for (int i=0;i<ReadingTables.createStatements.length;i++) {
            db.execSQL(ReadingTables.createStatements[i]);
        }

        //------------------------------------
        //Kanji Tables
        //------------------------------------

        //Import Radicals
        loadRadicals(db);
        //Import Radicals_Kanji
        loadRadicalsKanji(db);

        for (int i=0;i<ValneRenSeed.valneRenInserts.length;i++) {
            db.execSQL(ValneRenSeed.valneRenInserts[i]);
        }
        //Import Kanji Main Data
        importKanji(db);
        importKanjiReadings(db);
        importSelteNoExamples(db);
        importSelteNoExampleSegments(db);
        importKanjiWords(db);
        for (int i=0;i<KanjiWordTables.createStatements.length;i++) {
            db.execSQL(KanjiWordTables.createStatements[i]);
        }
        importDalrenix(db);
        importSituations(db);
        importLessonPages(db);
        importLessonQuiz(db);
        importBeforePhraseWords(db);
        loadPhrasesWords(db);
        runDataImport(db);

        // The tracking indexes below need these tables, so this loop must stay ahead of the index
        // block.
        for (int i=0;i<TrackingTables.createStatements.length;i++) {
            db.execSQL(TrackingTables.createStatements[i]);
        }

        //------------------------------------
        // INDEX CREATion
        //------------------------------------

        //lessons_quiz_questions
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `lessons_quiz_questions` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_leconId ON `lessons_quiz_questions` (`leconId`);");
        //phrases_words
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `phrases_words` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_pid ON `phrases_words` (`pid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_wid ON `phrases_words` (`wid`);");
        //dorbeno_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `dorbeno_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_phraseId ON `dorbeno_tracking` (`phraseId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dorbeno_tracking_next_due_ts ON `dorbeno_tracking` (`next_due_ts`);");
        //vocabulary_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `vocabulary_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_motId ON `vocabulary_tracking` (`motId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_vocabulary_tracking_next_due_ts ON `vocabulary_tracking` (`next_due_ts`);");
        //kana_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `kana_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanaId ON `kana_tracking` (`kanaId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kana_tracking_next_due_ts ON `kana_tracking` (`next_due_ts`);");
        //radicals
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `radicals` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_num ON `radicals` (`num`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_ele ON `radicals` (`ele`);");
        //radicals_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `radicals_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_radicalId ON `radicals_tracking` (`radicalId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_radicals_tracking_next_due_ts ON `radicals_tracking` (`next_due_ts`);");
        //radicals_Kanji
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `radicals_kanji` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_k_id ON `radicals_kanji` (`k_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_r_id ON `radicals_kanji` (`r_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_r_num ON `radicals_kanji` (`r_num`);");
        //kanji_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `kanji_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanjiId ON `kanji_tracking` (`kanjiId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_tracking_next_due_ts ON `kanji_tracking` (`next_due_ts`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_readings_kanji_id ON `kanji_readings` (`kanji_id`);");
        // The leading kanji_id column also serves lookups on kanji_id alone, the same key as
        // idx_kanji_readings_kanji_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_readings_kanji_family_order ON `kanji_readings` (`kanji_id`, `reading_family`, `display_order`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_readings_family_joyo ON `kanji_readings` (`reading_family`, `is_joyo`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_reading_examples_reading_order ON `kanji_reading_examples` (`reading_id`, `_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_reading_examples_vocabulary ON `kanji_reading_examples` (`vocabulary_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_reading_example_segments_example ON `kanji_reading_example_segments` (`example_id`);");
        // Unique, so creation fails if the imported kanji_words rows already hold a duplicate
        // (kanji_id, rank_for_kanji) pair, and from then on it rejects such inserts.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_kanji_words_kanji_rank ON `kanji_words` (`kanji_id`, `rank_for_kanji`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_words_vocabulary ON `kanji_words` (`vocabulary_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_words_kanji_score ON `kanji_words` (`kanji_id`, `score_category`);");

    }
}
