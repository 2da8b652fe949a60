/*
 * Records when each module was last updated, in the srs_cron table. findByModule creates the table
 * if it is missing before it reads. insertModule adds a module stamped with today's date, and
 * updateLastUpdate restamps an existing row by id. Dates are stored as yyyy-MM-dd text formatted
 * in the device's default locale.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings( "WeakerAccess" )
public class SrsCron {

    public final Context context;
    public SQLiteDatabase database;

    public void close() {

        DatabaseHelper.getInstance( context ).closeDatabase2();

    }

    public SrsCron( final Context context ) {
        this.context = context;
    }

    /**
     * Throws IllegalStateException unless open() has run and the handle is still open.
     */
    public Cursor findByModule(String module) {

        if( (database != null)
                && database.isOpen() )  {

            // Creating the table here means the lookup never fails for lack of it. IF NOT EXISTS
            // makes repeated calls change nothing.
            database.execSQL( SrsCron.SQL_CREATE_TABLE );

            Cursor cursor = null;
            String[] srsCronArgs = {module};

            // Returns at most one row: the one with the lowest _id for the module.
            cursor = database.query( false, "srs_cron", null,
                    "module = ?", srsCronArgs, null,
                    null, "_id ASC", "1" );

            if ( cursor == null ) {

                // A null result is replaced by a query that matches nothing, so callers get an
                // empty cursor instead of null.
                cursor = database.query( false, "srs_cron", null,
                        "1=0", null, null,
                        null, "_id", null );

            } else {

                cursor.moveToFirst();

            }

            return cursor;

        } else throw new IllegalStateException( "Database not opened" );

    }

    public long insertModule(String module) {

        DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
        Date today = new Date();
        String todayString = df.format( today );

        ContentValues values = new ContentValues();
        long id = -1;

        values.put( "module", module );
        values.put( "derniere_update", todayString );
        // Returns -1 without touching the table when open() has not run. Otherwise it returns the
        // new row id, or -1 when the insert fails.
        if( database != null ) {
            id = database.insert( "srs_cron", null, values );
        }

        return id;

    }

    public SrsCron open() {

        database = DatabaseHelper.getInstance( context ).openDatabase2();
        return this;

    }

    public void updateLastUpdate(Long idmodule, String module ) {

        DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
        Date today = new Date();
        String todayString = df.format( today );

        // The date goes into the SQL text and module is bound. The row with the given id is
        // updated only if its module differs from the one passed.
        String query = "UPDATE srs_cron SET derniere_update = '" + todayString + "' WHERE _id = "
                + idmodule + " AND module <> ?";
        database.execSQL( query, new Object[]{ String.valueOf( module ) } );

    }

    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS srs_cron (_id INTEGER PRIMARY KEY autoincrement," +
                    "module TEXT not null,derniere_update DATETIME not null);";

}
