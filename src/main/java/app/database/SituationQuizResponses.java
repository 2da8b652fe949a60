/*
 * Reads and bulk-loads situations_quiz_reponses rows through a handle from the shared
 * DatabaseHelper. Call open() before every other method, because each one uses the database field.
 * insertFromJson copies records from a JSON payload into the table. The two query methods return
 * cursors already on their first row, and the caller closes them.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SituationQuizResponses {

    public final Context context;
    public SQLiteDatabase database;

    public void close() {
        DatabaseHelper.getInstance( context ).closeDatabase2();
    }

    public SituationQuizResponses(final Context context) {
        this.context = context;
    }

    public Cursor queryAll() {

        // Returns every row with no filter and no sort.
        Cursor mCursor = database.query( "situations_quiz_reponses", null, null, null,
                null, null, null );
        if ((mCursor != null) ) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    public Cursor queryBySituation(long situation_id, String niveau, Cursor mCursor) {

        // niveau is bound as an argument. Results are distinct rows ordered by _id.
        String wherecls = "situationId = " + situation_id + " AND niveau = ?";
        mCursor = database.query( true, "situations_quiz_reponses", null,
                wherecls, new String[]{ String.valueOf( niveau ) }, null,
                null, "_id", null );
        if ((mCursor != null) ) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    public SituationQuizResponses open() {
        database = DatabaseHelper.getInstance( context ).openDatabase2();
        return this;
    }

    public void insertFromJson(JSONObject jsonObject) {

        // A null payload does nothing, because instanceof is false for null.
        if (jsonObject instanceof JSONObject) {

            try {

                JSONArray jsonArray = null;

                //Table situations_quiz
                if(jsonObject.has("situations_quiz")) {
                    // Without the situations_quiz key, jsonArray stays null and nothing is
                    // inserted.
                    jsonArray = jsonObject.getJSONArray("situations_quiz");
                }

                //Populates table situations_quiz_reponses
                if(jsonArray instanceof JSONArray) {
                    for(int i = 0;i < jsonArray.length();i++) {

                        // optJSONObject gives null for entries that are not objects, and the check
                        // below skips those entries.
                        JSONObject aRecord= jsonArray.optJSONObject(i);

                        if(aRecord instanceof JSONObject) {
                            // INSERT OR REPLACE is keyed on _id, so loading the same record again
                            // overwrites its row instead of failing. niveau and date_insert are
                            // bound; the numbers are written into the SQL text.
                            String query = "INSERT OR REPLACE INTO situations_quiz_reponses(_id, situationId, niveau, nbr_quest, nbr_rep_justes, points,max_points, date_insert) "
                                    +" VALUES (" + aRecord.getLong("_id") +
                                    "," + aRecord.getLong("situationId") +
                                    ",?" +
                                    "," + aRecord.getInt("nbr_quest") +
                                    "," + aRecord.getInt("nbr_rep_justes") +
                                    "," + aRecord.getInt("points") +
                                    "," + aRecord.getInt("max_points") +
                                    ",?);";
                            database.execSQL(query, new Object[]{ aRecord.getString("niveau"),
                                    aRecord.getString("date_insert") });
                        }

                    }
                }

            } catch (JSONException e) {
                // A missing or mistyped field stops the whole loop at that record. Records written
                // before it stay in the table.
                e.printStackTrace();
            }

        }

    }

}
