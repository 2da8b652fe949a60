package com.dorrevio.android.jasensei.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

/**
 * Handle on the app database for the phrases rows: open() takes the shared connection, close()
 * releases it.
 */
public class PhrasesDatabase {

    public final Context context;
    public SQLiteDatabase database;

    public PhrasesDatabase(Context context) {
        this.context = context;
    }

    public PhrasesDatabase open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }
}
