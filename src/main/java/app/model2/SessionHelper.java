/*
 * Static helpers over the local user table for a single current user: looking it up, checking it,
 * clearing it, and replacing it from a server JSON object. syncUser is the main path: it clears
 * and reinserts the user row, then storeUserJson updates that row and imports quiz answers and
 * situation responses from the same JSON. After that it records the unlimited flag in preferences
 * and as an analytics user property, and starts a background quiz sync. Each helper opens its
 * database wrapper itself and closes it before returning, except where noted.
 */
package app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.QuizAnswerDao;
import app.database.SituationQuizResponses;
import app.database.StatsDao;
import app.database.UserProfile;

import app.export.QuizSync;

import app.prefs.AppPreferences;

import analytics.UserProperties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionHelper {

    public static app.export.UserProfile findCurrentUser(Context context) {
        app.export.UserProfile dbUser = null;

        UserProfile dbHelper = new UserProfile(context);
        dbHelper.open();
        Cursor cursor = dbHelper.getUser(null);

        // A user counts as current only when the table holds exactly one row and the timer of the
        // profile built from it is still active; zero rows, several rows or an expired timer all
        // give null.
        if (cursor != null && cursor.getCount() == 1) {
            app.export.UserProfile userCandidate = new app.export.UserProfile(cursor);

            if (userCandidate.getTimer().isActive()) {
                dbUser = userCandidate;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();

        return dbUser;
    }

    public static boolean hasCurrentUser(Context context) {
        boolean haveUser = false;
        UserProfile dbProfile = new UserProfile(context);
        dbProfile.open();
        Cursor cursor = dbProfile.getUser(null);

        if (cursor != null) {
            // The && short-circuits, so a profile is built from the cursor only when there is
            // exactly one row; the condition matches findCurrentUser.
            haveUser = (cursor.getCount() == 1) && (new app.export.UserProfile(cursor).getTimer().isActive());
        }

        if (cursor != null) {
            cursor.close();
        }
        dbProfile.close();

        return haveUser;
    }

    public static void clearUserData(Context context) {
        UserProfile dbUserHelper = new UserProfile(context);
        dbUserHelper.open();
        dbUserHelper.clearUsers();
        dbUserHelper.close();
    }

    public static Long syncUser(JSONObject userJson, Context context) {
        UserProfile dbUserHelper = new UserProfile(context);
        dbUserHelper.open();
        // Existing users are removed before the insert, so the table ends up with at most the one
        // user that findCurrentUser and hasCurrentUser expect.
        dbUserHelper.clearUsers();
        Long userId = dbUserHelper.insertUser(userJson);
        dbUserHelper.close();

        // insertUser has already run even for a null userJson; only the further JSON import is
        // skipped for a null object or context.
        if (userJson != null && context != null) {
            storeUserJson(userJson, context);
        }

        // save the unlimited flag of the user
        if (userJson instanceof JSONObject) {
            try {
                int unlimited = 0;
                // A missing key leaves unlimited at 0, which stores 0 and sets the user property
                // to "false". A non-integer value makes getInt throw, and the catch then skips the
                // preference and the property entirely.
                if (userJson.has("unlimited")) {
                    unlimited = userJson.getInt("unlimited");
                }

                if (context != null) {
                    SharedPreferences preferences = AppPreferences.getPreferences(context, "application_prefs");
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("samurai_unlimited_user_detected", unlimited);
                        // commit writes synchronously, so the flag is on disk before the analytics
                        // property is set.
                        editor.commit();

                        // also set user property
                        if (unlimited == 1) {
                            UserProperties.setUserProperty(context, "is_samurai_unlimited", "true");
                        } else {
                            UserProperties.setUserProperty(context, "is_samurai_unlimited", "false");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The background sync starts whatever happened above, including after a JSONException or
        // with a null context.
        QuizSync.syncInBackground(context);

        return userId;
    }

    public static void storeUserJson(JSONObject userJson, Context context) {
        // With a null context nothing is written. The three imports run in a fixed order: user
        // row, quiz answers, then situation responses. Each helper is still opened when userJson
        // is null; only its import is skipped.
        if (context != null) {
            UserProfile dbUserHelper = new UserProfile(context);
            dbUserHelper.open();
            if (userJson instanceof JSONObject) {
                dbUserHelper.updateUser(userJson);
            }
            dbUserHelper.close();

            QuizAnswerDao dbQuizResponseHelper = new QuizAnswerDao(context);
            dbQuizResponseHelper.open();
            if (userJson instanceof JSONObject) {
                dbQuizResponseHelper.importFromJson(userJson);
            }
            dbQuizResponseHelper.resetDatabase();

            SituationQuizResponses dbSituationQuizResponsesHelper = new SituationQuizResponses(context);
            dbSituationQuizResponsesHelper.open();
            if (userJson instanceof JSONObject) {
                dbSituationQuizResponsesHelper.insertFromJson(userJson);
            }
            dbSituationQuizResponsesHelper.close();
        }
    }

    public static void upsertRecord(Context context, long recordId, String testTitle, String testSubject, String result1, String result2, String result3, String question1, String question2, String question3) {
        // update stats in the database
        StatsDao dbHelper = new StatsDao(context);
        dbHelper.open();
        // The existence check looks rows up by testTitle, while update and insert also receive
        // recordId. Any matching row means update, no row or no cursor means insert, and
        // notifyChanged runs in both cases.
        Cursor data = dbHelper.getStatsByLogin(testTitle);
        if (data instanceof Cursor && data.getCount() > 0) {
            // if a record already exists, update it
            dbHelper.updateStats(recordId, testTitle, testSubject, result1, result2, result3, question1, question2, question3);
        } else {
            // insert these stats in a new record
            dbHelper.insertStats(recordId, testTitle, testSubject, result1, result2, result3, question1, question2, question3);
        }
        if (data instanceof Cursor) {
            data.close();
        }
        dbHelper.notifyChanged();
    }
}
