package app.prefs3;

import android.content.Context;

import app.prefs.AppPreferences;

/**
 * Access to the application preferences
 */
public abstract class AppPrefs {

	/**
	 * Loads the application preferences
	 */
	public static void openApplicationPrefs(Context pContext) {
		// The returned preferences are discarded; only the lookup itself matters here.
		AppPreferences.getPreferences(pContext, "application_prefs");
	}
}
