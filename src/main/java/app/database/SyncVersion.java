/*
 * Keeps a version number for each user and category in sync_version, through a handle from the
 * shared DatabaseHelper that open() sets. latestVersion reads the highest version recorded.
 * insertVersion adds a row and updateVersion overwrites the version of a row by id. Both writers
 * stamp the current time.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncVersion {

    public final Context context;
    public SQLiteDatabase database;

    public void close() {
        DatabaseHelper.getInstance( context ).closeDatabase2();
    }

    public SyncVersion( final Context context ) {

        this.context = context;

    }

    public Cursor latestVersion(Cursor cursor, String categorie, String username) {

        Cursor mCursor = null;
        String wherecls = "username = ? AND categorie = ?";

        // Sorting by version descending with limit 1 leaves at most the highest version, already
        // on its row. For example, versions 2, 5 and 3 give 5.
        mCursor = database.query( true, "sync_version", null,
                wherecls, new String[]{ String.valueOf( username ), String.valueOf( categorie ) }, null,
                null, "version DESC", "1" );

        if( mCursor != null ) {

            mCursor.moveToFirst();
        }

        return mCursor;

    }

    public long insertVersion(int version, String category, String username) {

        // Timestamps use the default locale and time zone, with the pattern yyyy-MM-dd HH:mm:ss.
        DateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date today = new Date();
        String todayString = df.format( today );

        ContentValues values = new ContentValues();
        long id;

        values.put( "username", username );
        values.put( "categorie", category );
        values.put( "version", version );
        values.put( "derniere_update", todayString );
        // Returns the new id, or -1 when the insert fails.
        id = database.insert( "sync_version", null, values );

        return id;

    }

    public SyncVersion open() {

        database = DatabaseHelper.getInstance( context ).openDatabase2();
        return this;

    }

    public void updateVersion(Long idtrackversion, int version) {

        DateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date today = new Date();
        String todayString = df.format( today );

        // Overwrites version and time on the row with this id. An unknown id changes nothing.
        String query = "UPDATE sync_version SET version = " + version
                + ", derniere_update = '" + todayString + "'"
                + " WHERE _id = " + idtrackversion;
        database.execSQL( query );

    }

}
