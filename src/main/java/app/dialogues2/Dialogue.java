/*
 * Models one dialogue row read from a database cursor and answers questions about it: its title
 * and theme in a requested language, its phrase ids, its estimated duration and how it may be
 * accessed. Whether it is installed does not come from the row but from a "|"-separated id string
 * in shared preferences. Phrase ids are parsed lazily from the phrases column and cached, and
 * getEstimatedDuration builds on that cache. Access checks combine two static id tables with an id
 * threshold for custom dialogues.
 */
package app.dialogues2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;

import app.display.AesHexDecrypter;
import app.prefs.AppPreferences;

public class Dialogue {

    public long id;
    public String titleEn, titleFr, titleTrad, themeEn, themeFr, themeTrad, phrases;
    public int favorite, trophyLevel, audioDuration, wordCount;
    public long lastOpened;
    /**
     * Stays null until the first getPhraseIds call fills it, and is reused after that.
     */
    public ArrayList phraseIdsCache;

    //premium dialogue ids
    public static long[] premiumDialogueIds = {33L, 11L, 16L};

    //restricted dialogue ids
    public static long[] restrictedDialogueIds = {5L, 7L, 36L, 19L, 20L, 23L, 26L, 27L, 28L, 1L, 35L, 41L, 45L, 53L, 66L, 67L, 69L, 71L, 75L, 76L, 89L, 90L, 94L, 95L, 96L, 97L, 99L, 101L, 113L, 118L, 120L, 124L, 132L, 138L, 139L, 140L, 144L};

    /**
     * Reads the row at the cursor's current position, so the caller must first move the cursor
     * onto a row; getColumnIndexOrThrow throws IllegalArgumentException if a listed column is
     * missing from the query.
     */
    public Dialogue(Cursor cursor) {

        @SuppressWarnings("unused")
        AesHexDecrypter decrypter = new AesHexDecrypter();

        //load dialogue values from given data..
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
        this.titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
        this.titleTrad = cursor.getString(cursor.getColumnIndexOrThrow("titre_trad"));
        this.themeEn = cursor.getString(cursor.getColumnIndexOrThrow("theme_en"));
        this.themeFr = cursor.getString(cursor.getColumnIndexOrThrow("theme_fr"));
        this.themeTrad = cursor.getString(cursor.getColumnIndexOrThrow("theme_trad"));
        this.phrases = cursor.getString(cursor.getColumnIndexOrThrow("phrases"));
        this.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
        this.lastOpened = cursor.getLong(cursor.getColumnIndexOrThrow("last_opened"));
        this.trophyLevel = cursor.getInt(cursor.getColumnIndexOrThrow("trophy_level"));
        this.audioDuration = cursor.getInt(cursor.getColumnIndexOrThrow("audio_duree"));
        this.wordCount = cursor.getInt(cursor.getColumnIndexOrThrow("nbr_mots"));
    }

    /**
     * The stored string "3|12|7" becomes [3, 12, 7]. With nothing stored, the default "" splits
     * into one empty entry, which the empty check skips, so the list is empty. A non-numeric entry
     * makes Long.parseLong throw NumberFormatException.
     */
    public static ArrayList getInstalledIds(Context context) {

        //get installed ids stored in sharedPreferences
        SharedPreferences preferences = AppPreferences.getPreferences(context, "dialogues_module_prefs");
        String[] idsText = preferences
                .getString("dialogues_installed_text_ids_string", "")
                .split("\\|");

        //get those into a temp arraylist for conversion to long
        ArrayList<Long> installedIds = new ArrayList<>();
        for (int i = 0; i < idsText.length; i++) {
            if (idsText[i] != null && !idsText[i].isEmpty()) {
                installedIds.add(Long.parseLong(idsText[i]));
            }
        }

        return installedIds;
    }

    public int getAudioDuration() {
        return this.audioDuration;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Multiplies the phrase count by a fixed per-phrase factor and rounds up: 20 phrases give 20 ×
     * 0.051 = 1.02, which becomes 2, and zero phrases give 0.
     */
    public int getEstimatedDuration() {
        double phraseAverageDur = 0.051;
        double phraseNb = Double.parseDouble(String.valueOf(this.getPhraseIds().size()));
        return (int) Math.ceil((phraseNb * phraseAverageDur)); //formula to calculate estimation
    }

    public int getFavorite() {
        return this.favorite;
    }

    public long getLastOpened() {
        return this.lastOpened;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    /**
     * The phrases string "4|9" is parsed once into [4, 9]. Entries are not checked for emptiness,
     * so an empty phrases string throws NumberFormatException. Later changes to phrases are not
     * reflected in the cached list.
     */
    public ArrayList getPhraseIds() {
        if (this.phraseIdsCache == null) {
            this.phraseIdsCache = new ArrayList<Long>();
            String[] phraseIdsText = this.getPhrasesText().split("\\|");
            for (int i = 0; i < phraseIdsText.length; i++) {
                this.phraseIdsCache.add(Long.parseLong(phraseIdsText[i]));
            }
        }
        return this.phraseIdsCache;
    }

    public String getPhrasesText() {
        return this.phrases;
    }

    /**
     * "fr" and "en" each select their own column. Any other code uses the translated theme, or
     * English if that is empty. The empty check runs before trim, so a whitespace-only translated
     * theme returns "".
     */
    public String getTheme(String requestedLang) {
        String theme = "";
        if (requestedLang.equals("fr")) {
            theme = this.themeFr.trim();
        } else if (requestedLang.equals("en")) {
            theme = this.themeEn.trim();
        } else {
            if (!this.themeTrad.isEmpty()) {
                theme = this.themeTrad.trim();
            } else {
                theme = this.themeEn.trim();
            }
        }
        return theme;
    }

    /**
     * Picks a column by language the same way getTheme does, using the title columns.
     */
    public String getTitle(String requestedLang) {
        String title = "";
        if (requestedLang.equals("fr")) {
            title = this.titleFr.trim();
        } else if (requestedLang.equals("en")) {
            title = this.titleEn.trim();
        } else {
            if (!this.titleTrad.isEmpty()) {
                title = this.titleTrad.trim();
            } else {
                title = this.titleEn.trim();
            }
        }
        return title;
    }

    public int getTrophyLevel() {
        return this.trophyLevel;
    }

    public boolean isInstalled(Context context) {
        // The long id is boxed to Long, so contains matches the Long values built by
        // getInstalledIds. Each call reads preferences again.
        return getInstalledIds(context).contains(this.getId());
    }

    public boolean isPremium() {
        for (int i = 0; i < this.premiumDialogueIds.length; i++) {
            if (this.premiumDialogueIds[i] == this.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCustom() {
        //custom dialogues have an id >= 10000
        return (this.getId() >= 10000L);
    }

    public boolean isRestricted() {
        for (int i = 0; i < this.restrictedDialogueIds.length; i++) {
            if (this.restrictedDialogueIds[i] == this.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, id 2 is in neither table and is below 10000, so it returns true; id 33
     * (premium) and id 10005 (custom) both return false.
     */
    public boolean isFreeAvailable() {
        //if the dialogue is free but is a custom one, it's marked as unavailable
        return (!this.isPremium() && !this.isRestricted() && !this.isCustom());
    }

    public void setFavorite(int value) {
        this.favorite = value;
    }
}
