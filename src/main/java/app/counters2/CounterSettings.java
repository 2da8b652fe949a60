/*
 * Holds the counter module's display settings and two caches as static state shared across the
 * app. The defaults apply until loadPreferences copies the stored values from the counters
 * preferences.
 */
package app.counters2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

import app.prefs.AppPreferences;

/**
 * Abstract with only static members, so it acts as a holder and cannot be instantiated directly.
 */
public abstract class CounterSettings {

	/* Expandable rows */
	public static int expandUsages = 1; // expanded by default
	public static int expandCounting = 1; // expanded by default
	public static int expandInformation = 1; // expanded by default
	public static int expandExamples = 1; // expanded by default
	public static int expandKanji = 1; // expanded by default

	/* Display the reading in romaji */
	public static int displayReadingRomaji = 0; // deactivated by default

	/* Cache tables */
	public static Hashtable<String, Integer> counterCache = new Hashtable<>();

	public static Hashtable<String, Integer> counterSettingsCache = new Hashtable<>();

	public static void loadPreferences(Context context) {
		SharedPreferences settings = AppPreferences.getPreferences(context, "counters_module_prefs");

		// Missing keys fall back to the same defaults the fields start with, so with nothing
		// stored every section stays expanded and romaji stays off.
		expandUsages = settings.getInt("counters_learning_detailed_expand_usages", 1);
		expandCounting = settings.getInt("counters_learning_detailed_expand_counting", 1);
		expandInformation = settings.getInt("counters_learning_detailed_expand_information", 1);
		expandExamples = settings.getInt("counters_learning_detailed_expand_examples", 1);
		expandKanji = settings.getInt("counters_learning_detailed_expand_kanji", 1);
		displayReadingRomaji = settings.getInt("counters_learning_detailed_display_reading_romaji", 0);

		// The caches are recreated only when null, so calling this again keeps the entries already
		// cached.
		if (counterCache == null) {
			counterCache = new Hashtable();
		}

		if (counterSettingsCache == null) {
			counterSettingsCache = new Hashtable();
		}
	}
}
