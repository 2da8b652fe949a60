/*
 * Models one reading text row read from a cursor, and parses its phrases string into entries,
 * lists of numeric ids cached on first use. Page lookup, entry counts and the time estimate all
 * build on those parsed entries. Install state comes from a pipe-separated id list in the reading
 * module preferences, and lock or reserve state from two static id tables.
 */
package app.reading;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.display.AesHexDecrypter;
import app.prefs.AppPreferences;

public class ReadingText {

    // model for a single reading text row, which returns reading text's info when these methods are called

    public long textId;
    public String titleEn, titleFr, titleTrad, descriptionEn, descriptionFr, descriptionTrad, phrases;
    public long lastPosition;
    public int level, favorite;
    public ArrayList entries;
    public static long[] lockedIds = {1};
    public static long[] reservedIds = {2,3,9,11,13,15,17,24};

    /**
     * The cursor must sit on a row; each column is looked up by name, and getColumnIndexOrThrow
     * throws IllegalArgumentException when a column is absent.
     */
    public ReadingText(Cursor cursor) {

        new AesHexDecrypter();
        this.textId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
        this.titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
        this.titleTrad = cursor.getString(cursor.getColumnIndexOrThrow("titre_trad"));
        this.descriptionEn = cursor.getString(cursor.getColumnIndexOrThrow("description_en"));
        this.descriptionFr = cursor.getString(cursor.getColumnIndexOrThrow("description_fr"));
        this.descriptionTrad = cursor.getString(cursor.getColumnIndexOrThrow("description_trad"));
        this.phrases = cursor.getString(cursor.getColumnIndexOrThrow("phrases"));
        this.lastPosition = cursor.getLong(cursor.getColumnIndexOrThrow("last_position"));
        this.level = cursor.getInt(cursor.getColumnIndexOrThrow("niveau"));
        this.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));

    }

    /**
     * Splits the stored pipe-separated string and skips empty parts, e.g. "3|7||12" gives [3, 7,
     * 12] and an empty string gives an empty list; a non-numeric part makes Long.parseLong throw
     * NumberFormatException. Ids are stored as Long so isInstalled can match them with contains.
     */
    public static ArrayList readInstalledIds(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "reading_module_prefs");
        String rawList = prefs.getString("reading_installed_text_ids_string", "");
        String[] parts = rawList.split("\\|");
        ArrayList installedIds = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].isEmpty()) {
                installedIds.add(Long.parseLong(parts[i]));
            }
        }
        return installedIds;
    }

    /**
     * Any language other than fr or en uses the translated description, falling back to English
     * when the translation is empty.
     */
    public String getDescription(String language) {

        if (language.equals("fr")) {
            return (descriptionFr.trim());
        } else if (language.equals("en")) {
            return (descriptionEn.trim());
        } else {
            if (!descriptionTrad.isEmpty()) {
                return (descriptionTrad.trim());
            } else {
                return (descriptionEn.trim());
            }
        }

    }

    /**
     * Counts every id across all entries, including each entry's first id, multiplies by 0.051 and
     * rounds up, so 100 ids give 5.1 and then 6.
     */
    public int getEstimatedMinutes() {

        int nbOfChar = 0;

        for (int i=0; i < getEntries().size(); i++) {
            nbOfChar += ((ArrayList) getEntries().get(i)).size();
        }

        return ((int) Math.ceil(Double.parseDouble(String.valueOf(nbOfChar)) * 0.051));

    }

    public int getFavorite() {

        return(favorite);

    }

    /**
     * Returns the index of the last entry whose first id is not above lastPosition; with first ids
     * 10, 20, 30 a position of 25 gives 1, 35 gives 2 and 5 gives 0. A single entry or a position
     * of zero or less also gives 0.
     */
    public int findPageIndex() {

        if (getEntryCount() > 1 && lastPosition > 0 ) {

            for (int i = 0; i < getEntryCount(); i++) {
                if (lastPosition < (long) ((ArrayList) getEntries().get(i)).get(0)) {
                    return(Math.max(i - 1, 0));
                } else {
                    if (i + 1 == getEntryCount() && lastPosition >= (long) ((ArrayList) getEntries().get(i)).get(0)) {
                        return(i);
                    }
                }
            }

            return 0;

        } else {
            return 0;
        }
    }

    public long getLastPosition() {

        return(lastPosition);
    }

    public int getLevel() {
        return(level);
    }

    /**
     * Parsed once and cached, so later changes to phrases are not reread. Each match is a bracket
     * holding one or two digits followed by ids separated by pipes; the bracket number is dropped
     * and the digits after it become the first id, so "[1]12|34[2]56" yields [12, 34] and [56].
     */
    public ArrayList getEntries() {

        if (this.entries == null) {

            this.entries = new ArrayList();

            String source = getPhrases();

            Pattern pattern = Pattern.compile("\\[[0-9]{1,2}\\]([1,2,3,4,5,6,7,8,9,0,\\|]*)*");

            Matcher matcher = pattern.matcher(source);

            while(matcher.find()) {
                String entry = matcher.group(0);
                String[] arrOfStr = entry.split("\\|");
                ArrayList entryContent = new ArrayList();
                for (int a=0; a < arrOfStr.length; a++) {
                    if (a == 0) {
                        String[] tmp = arrOfStr[a].split("\\]");
                        long entryId = Long.parseLong(tmp[1]);
                        entryContent.add(entryId);
                    } else {
                        long kanjiId = Long.parseLong(arrOfStr[a]);
                        entryContent.add(kanjiId);
                    }

                }
                this.entries.add(entryContent);
            }

        }
        return(entries);

    }

    public String getPhrases() {
        return (phrases);
    }
    public long getId() {
        return(textId);
    }

    /**
     * Same language choice as getDescription, applied to the titles.
     */
    public String getTitle(String language) {

        if (language.equals("fr")) {
            return (titleFr.trim());
        } else if (language.equals("en")) {
            return(titleEn.trim());
        } else {
            if (!titleTrad.isEmpty()) {
                return (titleTrad.trim());
            } else {
                return (titleEn.trim());
            }
        }

    }

    public int getEntryCount() {
        return(getEntries().size());
    }

    public boolean isInstalled(Context context) {

        ArrayList installedIds = readInstalledIds(context);

        return installedIds.contains(getId());

    }

    public boolean isLocked() {

        boolean result = false;

        for (int i=0; i<lockedIds.length; i++) {

            if (lockedIds[i] == this.getId()) {
                result = true;
                break;
            }

        }

        return(result);

    }

    public boolean isReserved() {

        boolean result = false;

        for (int i=0; i<reservedIds.length; i++) {

            if (reservedIds[i] == this.getId()) {
                result = true;
                break;
            }

        }

        return(result);

    }

    /**
     * A text is free only when its id is in neither lockedIds nor reservedIds.
     */
    public boolean isFree() {

        boolean result = true;

        if (isLocked()) {
            result = false;
        }

        if (isReserved()) {
            result = false;
        }

        return(result);
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

}
