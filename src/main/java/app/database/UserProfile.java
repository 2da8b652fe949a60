/*
 * Stores user profiles from JSON in the user table through a handle from the shared DatabaseHelper
 * that open() sets. insertUser builds a row from a JSON object. updateUser rewrites location and
 * scores for the row whose _id matches the JSON id. clearUsers empties the table, and getUser
 * returns the row with the lowest _id. getUser also creates the table when its query fails because
 * the table is missing. getUser and clearUsers do nothing while the handle is not open, but
 * insertUser and updateUser use it without checking.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.model2.TimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
public class UserProfile {

    public final Context context;
    public SQLiteDatabase database;

    public void close() {
        DatabaseHelper.getInstance( context ).closeDatabase2();
    }

    public UserProfile( final Context context ) {
        this.context = context;
    }

    // Returns the passed cursor unchanged when the handle is missing or closed, or when the query
    // throws. The limit "0,1" means offset 0 and count 1.
    public Cursor getUser(Cursor cursor) {

        if(( database != null )
                && database.isOpen() ) {

            // A null where clause matches every row, and the limit then keeps the first.
            String wherecls = null;
            try {

                cursor = database.query( true, "user", null,
                        wherecls, null, null,
                        null, "_id", "0,1" );

                if ((cursor != null) ) cursor.moveToFirst();

            } catch ( SQLException e ) {

                String message = e.getMessage();
                // Only a missing-table error creates the table, and the old cursor is still
                // returned, so the caller must query again to read anything. Other SQL errors are
                // swallowed.
                if(( message != null ) && message.contains( "no such table" ) ) {

                    database.execSQL( SQL_CREATE_TABLE_USER );

                }

            }

        }

        return cursor;

    }

    public long insertUser(JSONObject jsonObject) {

        TimeTracker tracker = new TimeTracker();
        // session_end comes from tracker.timeAfter with a fixed offset, not from the JSON.
        long unixBaseTime = tracker.timeAfter( 77760000000L );
        ContentValues cntVal = new ContentValues();
        long newLesson;

        // If a field is missing or malformed, nothing is inserted and -1 is returned.
        try {

            // The JSON id becomes _id, so inserting the same id twice makes insert return -1 on
            // the key conflict.
            cntVal.put( "_id", jsonObject.getInt( "id" ) );
            cntVal.put( "login", jsonObject.getString( "login" ) );
            cntVal.put( "ville", jsonObject.getString( "ville" ) );
            cntVal.put( "pays", jsonObject.getString( "pays" ) );
            cntVal.put( "classement", jsonObject.getInt( "classement" ) );
            cntVal.put( "points", jsonObject.getInt( "points" ) );
            cntVal.put( "pts_lecture", jsonObject.getInt( "pts_lecture" ) );
            cntVal.put( "pts_ecriture", jsonObject.getInt( "pts_ecriture" ) );
            cntVal.put( "pts_expr_orale", jsonObject.getInt( "pts_expr_orale" ) );
            cntVal.put( "pts_expr_ecrite", jsonObject.getInt( "pts_expr_ecrite" ) );
            cntVal.put( "pts_compr_orale", jsonObject.getInt( "pts_compr_orale" ) );
            cntVal.put( "pts_compr_ecrite", jsonObject.getInt( "pts_compr_ecrite" ) );
            cntVal.put( "pts_culture", jsonObject.getInt( "pts_culture" ) );
            cntVal.put( "pts_contribution", jsonObject.getInt( "pts_contribution" ) );
            cntVal.put( "date_inscription", jsonObject.getString( "date_inscription" ) );
            cntVal.put( "session_end", unixBaseTime );

        } catch ( JSONException e ) {
            e.printStackTrace();
            return -1;
        }
        // Runs only after every field has parsed. Returns the new row id, or -1 when the insert
        // fails.
        newLesson = database.insert( "user", null, cntVal );

        return newLesson;

    }

    public UserProfile open() {

        database = DatabaseHelper.getInstance( context ).openDatabase2();
        return this;

    }

    public void clearUsers() {

        // Deletes all rows only while the handle is open; otherwise nothing happens.
        if(( database != null )
            && database.isOpen() )  {
            database.execSQL( "DELETE FROM user" );
        }

    }

    public void updateUser( JSONObject jsonObject ) {

        // A null payload does nothing.
        if (jsonObject instanceof JSONObject) {

            // Each score missing from the JSON is written as 0 instead of being kept. For example,
            // a payload with only id and points 40 sets points to 40 and every other score to 0. A
            // missing id throws before any write.
            try {

                //Updated version of the user's profile
                String query = "UPDATE user SET ville = ?"
                        + ",pays = ?"
                        + ",classement = " + (jsonObject.has( "classement" )
                                ? jsonObject.getInt("classement") : 0 )
                        + ",points = " + (jsonObject.has( "points" ) ? jsonObject.getInt( "points" ): 0 )
                        + ",pts_lecture = " + (jsonObject.has( "pts_lecture" ) ? jsonObject.getInt( "pts_lecture" ): 0 )
                        + ",pts_ecriture = " + ( jsonObject.has( "pts_ecriture" )
                                ? jsonObject.getInt( "pts_ecriture" ) : 0 )
                        + ",pts_expr_orale = " + ( jsonObject.has( "pts_expr_orale" )
                                ? jsonObject.getInt( "pts_expr_orale" ) : 0 )
                        + ",pts_expr_ecrite = " + ( jsonObject.has( "pts_expr_ecrite" )
                                ? jsonObject.getInt( "pts_expr_ecrite" ) : 0 )
                        + ",pts_compr_orale = " + ( jsonObject.has( "pts_compr_orale" )
                                ? jsonObject.getInt( "pts_compr_orale" ) : 0 )
                        + ",pts_compr_ecrite = " + ( jsonObject.has( "pts_compr_ecrite" )
                                ? jsonObject.getInt( "pts_compr_ecrite" ) : 0 )
                        + ",pts_culture = " + ( jsonObject.has( "pts_culture" )
                                ? jsonObject.getInt( "pts_culture" ) : 0 )
                        + ",pts_contribution = " + ( jsonObject.has( "pts_contribution" )
                                ? jsonObject.getInt( "pts_contribution" ) : 0 )
                        + " WHERE _id=" + jsonObject.getLong( "id" );
                // ville and pays are bound as arguments and become empty strings when missing from
                // the JSON.
                database.execSQL( query, new Object[]{
                        jsonObject.has( "ville" ) ? jsonObject.getString( "ville" ) : "",
                        jsonObject.has( "pays" ) ? jsonObject.getString( "pays" ) : "" } );

            } catch ( JSONException e ) {
                // Every JSON field is read before execSQL runs, so a parsing error leaves the row
                // unchanged.
                e.printStackTrace();
            }

        }

    }

    // Used only by getUser when the table is missing. Scores and session_end default to 0.
    private static final String SQL_CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS user " +
            "(_id INTEGER PRIMARY KEY autoincrement," +
            " login TEXT NOT NULL," +
            "ville TEXT NOT NULL," +
            " pays TEXT NOT NULL," +
            " classement INTEGER DEFAULT 0," +
            " points INTEGER DEFAULT 0," +
            " pts_lecture INTEGER DEFAULT 0," +
            " pts_ecriture INTEGER DEFAULT 0," +
            " pts_expr_orale INTEGER DEFAULT 0," +
            " pts_expr_ecrite INTEGER DEFAULT 0," +
            " pts_compr_orale INTEGER DEFAULT 0," +
            " pts_compr_ecrite INTEGER DEFAULT 0," +
            " pts_culture INTEGER DEFAULT 0," +
            " pts_contribution INTEGER DEFAULT 0," +
            " date_inscription DATETIME," +
            " session_end INTEGER DEFAULT 0);";

}
