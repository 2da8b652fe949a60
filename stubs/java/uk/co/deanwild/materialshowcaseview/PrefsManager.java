// Stand-in for materialshowcaseview (uk.co.deanwild:materialshowcaseview), which no registry here serves.
// Keeps how far a single-use sequence has gone, in the library's own shared preferences.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;

public class PrefsManager {

    public static final int SEQUENCE_NEVER_STARTED = 0;
    public static final int SEQUENCE_FINISHED = -1;

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS = "status_";

    private final Context context;
    private final String showcaseID;

    public PrefsManager(Context context, String showcaseID) {
        this.context = context;
        this.showcaseID = showcaseID;
    }

    public int getSequenceStatus() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(STATUS + showcaseID, SEQUENCE_NEVER_STARTED);
    }

    public void setSequenceStatus(int status) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(STATUS + showcaseID, status).apply();
    }
}
