package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.dictionary.VocabWord;
import app.storage.ExternalStorageManager;
import app.storage.Unzipper;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

    public SQLiteDatabase database;
    public AtomicInteger openCounter = new AtomicInteger();
    public Context context;

    /**
     * Réapplique schema et imports sur la base active lors d'une mise à jour locale,
     * puis réactive uniquement les mots appartenant déjà aux modules téléchargés.
     */
    public void reinstallVocabularyForUpdate(SQLiteDatabase db, int oldVersion) {
        long startMs = System.nanoTime();
        boolean samurai = JaSenseiApplication.isSamurai(context);

        // Ids to flag again are read before runDataImport, so the m_vc state from before the
        // import is restored afterward, whatever the import writes. Samurai users and versions
        // below 53 get an empty list.
        List<Long> toReactivate = new ArrayList<Long>();
        if (!samurai) {
            // From version 54 the m_vc column itself records which words were active.
            if (oldVersion >= 54) {
                Cursor cReact = null;
                try {
                    cReact = db.query(false, "vocabulary", new String[]{"_id"}, "m_vc = 1", null, null, null, null, null);
                    while (cReact != null && cReact.moveToNext()) {
                        toReactivate.add(cReact.getLong(0));
                    }
                } finally {
                    if (cReact != null) cReact.close();
                }
            } else if (oldVersion == 53) {
                Cursor cAll = null;
                try {
                    ExternalStorageManager esm = new ExternalStorageManager(context);
                    ContentItem kanaModule = new ModuleCatalog(context).getModule(1);
                    HashSet<String> knownLocalAudioFileNames = new HashSet<String>();

                    if (esm.refreshMountState()) {
                        File dir = new File(esm.getExternalPath() + File.separator + kanaModule.getName());
                        File[] files = (dir.exists() && dir.isDirectory()) ? dir.listFiles() : null;
                        if (files != null) {
                            for (File file : files) {
                                // Names of three characters or fewer are never matched.
                                if (file.getName().length() > 3) {
                                    knownLocalAudioFileNames.add(file.getName());
                                }
                            }
                        }
                    }

                    cAll = db.query("vocabulary", new String[]{"_id"}, null, null, null, null, null);
                    while (cAll != null && cAll.moveToNext()) {
                        long wordId = cAll.getLong(0);
                        // The file name compared is the hash of "<id>.<audioExtension>", for every
                        // row of vocabulary.
                        String hashedAudioName = TempFileCache.hashFileName(
                                String.valueOf(wordId) + "." + VocabWord.audioExtension);
                        if (knownLocalAudioFileNames.contains(hashedAudioName)) {
                            toReactivate.add(wordId);
                        }
                    }
                } finally {
                    if (cAll != null) cAll.close();
                }
            }
        }

        // A transaction is opened only when the caller has none. Otherwise the caller owns commit
        // and rollback, and this method neither marks success nor ends it.
        boolean isTx = db.inTransaction();
        if (!isTx) db.beginTransactionNonExclusive();
        try {
            runDataImport(db);

            if (!samurai && !toReactivate.isEmpty()) {
                // Each UPDATE binds at most 900 ids, below SQLite's 999 host-parameter limit on
                // older builds. For example, 2000 ids run as chunks of 900, 900 and 200.
                final int REAC_CHUNK = 900;
                for (int i = 0; i < toReactivate.size(); i += REAC_CHUNK) {
                    int end = Math.min(i + REAC_CHUNK, toReactivate.size());
                    int cnt = end - i;
                    // Capacity fits "?," repeated cnt times, one comma fewer.
                    StringBuilder ph = new StringBuilder(cnt * 2);
                    for (int k = i; k < end; k++) {
                        if (k > i) ph.append(',');
                        ph.append('?');
                    }
                    String sql = "UPDATE vocabulary SET m_vc = 1 WHERE _id IN (" + ph + ")";
                    String[] args = new String[cnt];
                    for (int k = 0; k < cnt; k++) {
                        args[k] = String.valueOf(toReactivate.get(i + k));
                    }
                    db.execSQL(sql, args);
                }
            }
            if (!isTx) db.setTransactionSuccessful();
        } finally {
            // Ends only a transaction this method began. A failure while ending it is logged and
            // not rethrown.
            if (!isTx && db.inTransaction()) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error ending transaction in reinstallVocabularyForUpdate", e);
                }
            }
        }

        // nanoTime difference divided by 1e9 gives seconds.
        double elapsedS = (System.nanoTime() - startMs) / 1000000000.0;
        Log.i("VOCABULARY UPDATE",
                String.format(Locale.US, "done in %.3fs \u00e2\u20ac\u201d reactivated=%d, samurai=%s",
                        elapsedS, toReactivate.size(), String.valueOf(samurai)));
    }

    public final void importKanji(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        // The zip extracts to this file. Each line of it is one VALUES tuple appended to the
        // INSERT below.
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji.jpg";
        extractAssetZip("data/kanji/db_kanji.zip", esm);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                // INSERT OR REPLACE keys on _id, so running the import again overwrites rows
                // instead of failing.
                db.execSQL("INSERT OR REPLACE INTO `kanji` (`_id`, `unicode_hex`, `kanji`, `strokes`, `bushu`, " +
                        "`radical_id`, `radicals`, `radstropos`,`variant`,`frequency`, `grade`, 'JLPT', 'kanken', `skip`, `jin`," +
                        "`hyo`,`zhsim`,`zhtrad`,`pinyin`,`hangul`,`hangul_roman`,`vietnamese`, `translation_fr`, `translation_en`, " +
                        "`tmc`, `right`, `wrong`, `favorite`, `drawing`, `H`,`N`,`V`,`E`,`K`,`L`,`O`,`DB`,`DC`,`DF`,`DG`,`DH`,`DJ`," +
                        "`DK`,`DM`,`DON`,`DR`,`DS`,`DT`,`HWA`,`HWB`) VALUES "+request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        // The extracted file is removed once read. This line is reached only when no exception
        // other than IOException was thrown.
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

    public final boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
            int idxName = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                String current = cursor.getString(idxName);
                if (columnName.equals(current)) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Ne ferme réellement la connexion que lorsque le compteur d'ouvertures retombe à 0.
     */
    public synchronized void closeDatabase2() {
        // The shared connection is closed and cleared only when the last user releases it.
        if (openCounter.decrementAndGet() == 0) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
        } else if (openCounter.get() < 0) {
            openCounter.set(0);
            Log.w("DatabaseHelper", "closeDatabase() supplémentaire détecté");
        }
    }

    public final void importSelteNoExampleSegments(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji_reading_example_segments.jpg";
        extractAssetZip("data/kanji/db_kanji_reading_example_segments.zip", esm);

        // Plain INSERT with no key to replace, so the table is emptied first. Otherwise a second
        // run would duplicate every segment.
        db.delete("kanji_reading_example_segments", null, null);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                db.execSQL("INSERT INTO `kanji_reading_example_segments` (`example_id`, `k_pos`, `kana_start`, `kana_len`, `flags`) VALUES "
                        + request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

    /**
     * Exécute un script SQL lu depuis un fichier en ignorant commentaires et lignes vides.
     */
    public final void executeSqlScript(SQLiteDatabase db, String assetPath) {
        BufferedReader br = null;
        FileReader fr = null;
        String line;
        StringBuilder statement = new StringBuilder();

        try {
            fr = new FileReader(assetPath);
            br = new BufferedReader(fr, 2048);
            // Only whole lines starting with "--" are skipped. A comment after SQL on the same
            // line stays in the statement.
            while ((line = br.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.length() == 0 || trimmed.startsWith("--")) {
                    continue;
                }

                statement.append(line).append('\n');
                // A statement ends at a line whose trimmed text ends with ';'. It may span several
                // lines.
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }

            // A final statement without ';' still runs.
            String tail = statement.toString().trim();
            if (tail.length() > 0) {
                db.execSQL(tail);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public final void extractAssetZip(String zipAssetPath, ExternalStorageManager esm) {
        final String tempDirPath = esm.getExternalPath() + "/.temp";
        final File tempDir = new File(tempDirPath);
        // The temporary folder is created if absent so extraction has a target.
        if (!tempDir.exists() || !tempDir.isDirectory()) tempDir.mkdirs();

        Unzipper unzipperTask;
        try {
            // A failed extraction is only logged. The caller's FileReader then fails with an
            // IOException, which is also only logged, so nothing is imported.
            unzipperTask = new Unzipper(context.getAssets().open(zipAssetPath), tempDirPath);
            unzipperTask.extract();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void importSelteNoExamples(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji_reading_examples.jpg";
        extractAssetZip("data/kanji/db_kanji_reading_examples.zip", esm);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                // Rows are replaced by _id, so this table keeps no stale duplicates across runs.
                db.execSQL("INSERT OR REPLACE INTO `kanji_reading_examples` (`_id`, `reading_id`, `vocabulary_id`, `match_type`) VALUES "
                        + request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

    public final void importKanjiReadings(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji_readings.jpg";
        extractAssetZip("data/kanji/db_kanji_readings.zip", esm);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                // Same line-per-tuple format as the other imports, replacing rows by _id.
                db.execSQL("INSERT OR REPLACE INTO `kanji_readings` (`_id`, `kanji_id`, `reading_family`, `reading_base`, `reading_suffix`, `is_joyo`, `display_order`) VALUES "
                        + request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

}
