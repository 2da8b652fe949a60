package com.dorrevio.android.jasensei.common.loader;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.db.FtsIndexManager;

/**
 * Run by the module menus once their two database helpers are open: brings the stored state of
 * the word search index in line with the database that the module's screens will search.
 */
public class ActivityModulesLoader {

    public void load(Activity activity, DatabaseHelper first, DatabaseHelper second) {
        SQLiteDatabase firstDatabase = first.getDatabase();
        FtsIndexManager.ensureIndex(activity, firstDatabase, true);
        SQLiteDatabase secondDatabase = second.getDatabase();
        // Both helpers are most often the shared instance; its database is checked once.
        if (secondDatabase != firstDatabase) {
            FtsIndexManager.ensureIndex(activity, secondDatabase, true);
        }
        second.closeDatabase2();
        first.closeDatabase2();
    }
}
