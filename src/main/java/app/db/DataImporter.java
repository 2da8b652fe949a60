/*
 * Runs SQL from an asset file against the given database, one statement per line, and returns how
 * many statements ran. A missing asset logs a warning and returns 0. Otherwise blank lines are
 * skipped and every other line goes to execSQL, inside a transaction unless the caller already
 * holds one.
 */
package app.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Vocabulary installer.
 * Asset: data/vocabulary/db_vocabulary.jpg (default), one SQL statement per line.
 */
public abstract class DataImporter {

    public static int importData(SQLiteDatabase db, Context ctx, String assetPath) throws IOException {
        // A null or empty path falls back to the bundled default asset.
        final String asset = (assetPath != null && !assetPath.isEmpty()) ? assetPath : "data/vocabulary/db_vocabulary.jpg";
        final AssetManager am = ctx.getAssets();

        final InputStream in;
        // Only opening the asset maps an IOException to a 0 result; read errors later still
        // propagate to the caller.
        try {
            in = am.open(asset);
        } catch (IOException e) {
            android.util.Log.w("DataImporter", "asset not found at " + asset + " (nothing to install)");
            return 0;
        }

        int total = 0;
        // Only a transaction opened here is committed or ended here.
        final boolean ownTx = !db.inTransaction();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 2048)) {
            if (ownTx) db.beginTransactionNonExclusive();
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                // A failing statement throws before setTransactionSuccessful, so an own
                // transaction rolls back and nothing is installed.
                db.execSQL(line);
                total++;
            }
            if (ownTx) db.setTransactionSuccessful();
            android.util.Log.i("DataImporter", "install done: " + total + " statements");
            return total;
        } finally {
            // The inTransaction test skips endTransaction when the begin call never ran.
            if (ownTx && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
