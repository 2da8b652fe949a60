/*
 * Holds one list record read from a database cursor: its names in several languages, its display
 * flags, and the ids of its member kanji stored as one pipe-separated string. Each add or remove
 * method splits that string into a list, changes the list, and joins it back. It then writes the
 * result through KanjiListsDbAdapter before updating elements and elementCount on this object, so
 * the two stay in step. The SRS methods run two aggregate queries over kanji_tracking, one per
 * competence value, and turn the bucket counts into percentages per color. The queryIdsMode
 * methods pass the current ids to KanjiTrackingQuery and collect kanji ids from the rows it
 * returns.
 */
package app.kanji2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import app.database.DueSql;
import app.database.KanjiListsDbAdapter;
import app.database.KanjiTrackingQuery;

public class KanjiItem {
    public String cloudId;

    /**
     * Starts from the nbr_elements column; the add and remove methods reset it to the size of the
     * parsed id list rather than incrementing it.
     */
    public int elementCount;

    public String category;

    public String nameEn;

    /**
     * Row key passed to every adapter update here, so the add, remove and update methods write to
     * whichever row this holds.
     */
    public Long rowId;

    public int order;

    /**
     * Member ids as one string joined by "|", such as "12|7|30"; the add and remove methods
     * rewrite it and elementCount together.
     */
    public String elements;

    public int state;

    public String nameFr;

    public int visible;

    public String group;

    /**
     * Name that getLocalizedName returns for locales other than fr and en, as long as it is not
     * empty.
     */
    public String nameTrad;

    /**
     * Each column is looked up by name, so getColumnIndexOrThrow throws IllegalArgumentException
     * if the query did not select it; the cursor must already sit on a row.
     */
    public KanjiItem(Cursor cursor) {
        rowId = cursor.getLong(cursor.
                getColumnIndexOrThrow("_id"));
        cloudId = cursor.getString(cursor.
                getColumnIndexOrThrow("cloud_id"));
        nameEn = cursor.getString(cursor.
                getColumnIndexOrThrow("nom_en"));
        nameFr = cursor.getString(cursor.
                getColumnIndexOrThrow("nom_fr"));
        nameTrad = cursor.getString(cursor.
                getColumnIndexOrThrow("nom_trad"));

        category = cursor.getString(cursor.
                getColumnIndexOrThrow("categorie"));

        group = cursor.getString(cursor.
                getColumnIndexOrThrow("groupe"));

        elements = cursor.getString(cursor.
                getColumnIndexOrThrow("elements"));
        elementCount = cursor.getInt(cursor.
                getColumnIndexOrThrow("nbr_elements"));


        visible = cursor.getInt(cursor.
                getColumnIndexOrThrow("visible"));

        order = cursor.getInt(cursor.
                getColumnIndexOrThrow("synchro"));

        order = cursor.getInt(cursor.
                getColumnIndexOrThrow("ordre"));

        state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
    }

    /**
     * Builds "PR", then the device's ANDROID_ID or "UNDEF" when none is available, then "-" and a
     * random number, e.g. "PRUNDEF-453210". Two calls on one device differ only in the random
     * part.
     */
    public static String generateId(Context context) {
        String id = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id))
            id = "UNDEF";
        id = "PR" + id;
        id += "-";
        Random r = new Random();
        // nextInt(899999) yields 0 to 899998, so the suffix always has six digits, from 100000 to
        // 999998.
        id += String.valueOf(100000 + r.nextInt(999999 - 100000));
        return id;
    }

    /**
     * Static form of getSrsCounts for any id list. Percentages are taken against
     * elementIds.size(), so ids with no matching kanji_tracking row end up in grey. Returns
     * srs_reconnaissance_* and srs_ecriture_* keys whose green, orange, red and grey values sum to
     * 100 unless grey was clamped.
     */
    public static Hashtable computeSrsCounts(SQLiteDatabase mDb,
                                             ArrayList elementIds) {
        // The ids are pasted into the SQL IN list as text, so each one must render as a plain
        // number.
        String strIds = TextUtils.join(",", elementIds);
        if (strIds.endsWith(","))
            strIds = strIds.substring(0, strIds.length() - 2);
        // These defaults, with everything grey at 100, stand when the list is empty or when a
        // query does not return exactly one row.
        Hashtable res = new Hashtable();
        res.put("srs_reconnaissance_green", 0);
        res.put("srs_reconnaissance_orange", 0);
        res.put("srs_reconnaissance_red", 0);
        res.put("srs_reconnaissance_grey", 100);
        res.put("srs_ecriture_green", 0);
        res.put("srs_ecriture_orange", 0);
        res.put("srs_ecriture_red", 0);
        res.put("srs_ecriture_grey", 100);
        int nbTotalKanjis = elementIds.size();
        if (nbTotalKanjis > 0) {  // Avoid divide by 0

            // Read recognition counts
            String due_days = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
            // competence = 0 selects the reconnaissance rows, and etat = 1 limits them to rows in
            // that state. An aggregate without GROUP BY yields exactly one row, which the getCount
            // check below expects.
            String reconnaissance_sql = "SELECT " +
                    "SUM(CASE WHEN (" + due_days + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + due_days + ") > 3 AND (" + due_days + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + due_days + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM kanji_tracking WHERE" +
                    "\t\tkanjiId IN (" + strIds + ") AND competence = 0"
                    + " AND etat = 1";
            Cursor mCursor =
                    mDb.rawQuery(reconnaissance_sql, null);
            // If the cursor is null or does not hold exactly one row, the recognition defaults
            // stay in place.
            if (mCursor != null && mCursor.getCount() == 1) {
                mCursor.moveToPosition(0);
                int recog_green = 0;
                int recog_orange = 0;
                int recog_red = 0;
                int recog_grey = 0;
                // Each color is its row count over the list size, as a rounded percentage. For
                // example, 10 ids with 4 green, 2 orange and 3 red rows give 40, 20 and 30, which
                // leaves grey at 10.
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) > 0)
                    recog_green = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) > 0)
                    recog_orange = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) > 0)
                    recog_red = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) / (float) nbTotalKanjis) * 100f);

                // Grey takes the remainder. Rounding can push the three colors past 100: 6 ids
                // with 1, 1 and 4 rows give 17 + 17 + 67 = 101, so grey is clamped to 0.
                recog_grey = 100 - recog_red - recog_orange - recog_green;
                if (recog_grey < 0)
                    recog_grey = 0;
                res.put("srs_reconnaissance_green", recog_green);
                res.put("srs_reconnaissance_orange", recog_orange);
                res.put("srs_reconnaissance_red", recog_red);
                res.put("srs_reconnaissance_grey", recog_grey);
            }
            if (mCursor != null)
                mCursor.close();

            // Read Ecriture counts
            String sql = "SELECT " +
                    "SUM(CASE WHEN (" + due_days + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + due_days + ") > 3 AND (" + due_days + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + due_days + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM kanji_tracking WHERE" +
                    "\t\tkanjiId IN (" + strIds + ") AND competence = 1"
                    + " AND etat = 1";

            // Same query with competence = 1, filling the ecriture keys; due_days is reused, so
            // both queries use one timestamp.
            mCursor =
                    mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() == 1) {
                mCursor.moveToPosition(0);
                int recog_green = 0;
                int recog_orange = 0;
                int recog_red = 0;
                int recog_grey = 0;
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) > 0)
                    recog_green = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) > 0)
                    recog_orange = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) > 0)
                    recog_red = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) / (float) nbTotalKanjis) * 100f);

                // Same remainder and clamp as for recognition, so ecriture grey also never drops
                // below 0.
                recog_grey = 100 - recog_red - recog_orange - recog_green;
                if (recog_grey < 0)
                    recog_grey = 0;
                res.put("srs_ecriture_green", recog_green);
                res.put("srs_ecriture_orange", recog_orange);
                res.put("srs_ecriture_red", recog_red);
                res.put("srs_ecriture_grey", recog_grey);
            }
            if (mCursor != null)
                mCursor.close();
        }
        return res;
    }

    public Long getRowId() {
        return rowId;
    }

    public String getCategory() {
        return category;
    }

    public int getState() {
        return state;
    }

    public int getElementCount() {
        return elementCount;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }

    /**
     * Appends one id only if it is absent, comparing as strings, so "7" and "07" count as
     * different ids. For example, elements "12|7" plus "30" stores "12|7|30" with count 3, while
     * adding "7" again writes nothing.
     */
    public void addElement(String newElementId, KanjiListsDbAdapter adapter) {
        ArrayList<String> elementIds = getElementList();
        if (!elementIds.contains(newElementId)) {
            elementIds.add(newElementId);
            int elementCount = elementIds.size();
            String strElements = "";
            if (elementCount > 0) {
                for (String newId : elementIds)
                    strElements += newId + "|";
                if (strElements.endsWith("|"))
                    strElements = strElements.substring(0, strElements.length() - 1);
            }
            // The database is written before the fields, so if updateElements throws, this object
            // keeps its previous elements and count.
            adapter.updateElements(strElements, elementIds.size(), getRowId());
            this.setElements(strElements);
            this.setElementCount(elementIds.size());
        }
    }

    /**
     * Merges several ids, skipping any that are zero or negative and any already present. Repeats
     * within the input are skipped too, since the working list grows as it goes. Unlike
     * addElement, this always calls the adapter, even when nothing was added.
     */
    public void addElements(ArrayList<Integer> elementIds, KanjiListsDbAdapter adapter) {
        ArrayList<String> currentElementIds = getElementList();
        for (int i = 0; i < elementIds.size(); i++) {
            if (!currentElementIds.contains(String.valueOf(elementIds.get(i)))) {
                // Check if the new item has an id positive
                if (elementIds.get(i) > 0)
                    currentElementIds.add(String.valueOf(elementIds.get(i)));
            }
        }
        int elementCount = currentElementIds.size();
        String strElements = "";
        // Joins with a trailing "|" and strips it, e.g. ["12","30"] becomes "12|30"; an empty list
        // stays "".
        if (elementCount > 0) {
            for (String newId : currentElementIds)
                strElements += newId + "|";
            if (strElements.endsWith("|"))
                strElements = strElements.substring(0, strElements.length() - 1);
        }
        adapter.updateElements(strElements, currentElementIds.size(), getRowId());
        this.setElements(strElements);
        this.setElementCount(currentElementIds.size());
    }

    public String getElements() {
        return elements;
    }

    /**
     * StringTokenizer drops empty pieces, so "12||7" gives ["12","7"]. The returned list is newly
     * built on each call, so callers may change it without touching elements.
     */
    public ArrayList getElementList() {
        StringTokenizer st = new StringTokenizer(
                getElements(), "|");
        ArrayList<String> elementIds = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (word.length() > 0)
                elementIds.add(word);
        }
        return elementIds;
    }

    /**
     * Splits the same way as getElementList but parses each piece to Long. Pieces that are not
     * numbers are printed and skipped, so "12|abc|7" yields [12, 7].
     */
    public ArrayList getElementIds() {
        StringTokenizer st = new StringTokenizer(
                getElements(), "|");
        ArrayList<Long> elementIds = new ArrayList<Long>();
        if (st.countTokens() > 0)
            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                if (word.length() > 0) {
                    try {
                        long idWord = Long.valueOf(word);
                        elementIds.add(idWord);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        return elementIds;
    }

    /**
     * Passes the current ids as strings to KanjiTrackingQuery and reads a KanjiProgress from each
     * returned row to collect its kanji id; nbMaxItems is forwarded unchanged. The three methods
     * below differ only in which query they call.
     */
    public ArrayList queryIdsMode1(int nbMaxItems, KanjiTrackingQuery qdata) {
        ArrayList<Long> elementIds = new ArrayList<Long>();
        ArrayList current = getElementList();
        Cursor c = qdata.queryIdsForMode1(nbMaxItems, current);
        // Rewinds to before the first row so that the moveToNext loop visits every row from the
        // start.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            long id = (new KanjiProgress(c)).getKanjiId();
            elementIds.add(id);
        }
        // The cursor is closed here, so the caller receives only the id list and owns no database
        // resource.
        c.close();
        return elementIds;
    }

    public ArrayList queryIdsMode2(int nbMaxItems, KanjiTrackingQuery qdata) {
        ArrayList<Long> elementIds = new ArrayList<Long>();
        ArrayList current = getElementList();
        Cursor c = qdata.queryIdsForMode2(nbMaxItems, current);
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            long id = (new KanjiProgress(c)).getKanjiId();
            elementIds.add(id);
        }
        c.close();
        return elementIds;
    }

    public ArrayList queryIdsMode3(int nbMaxItems, KanjiTrackingQuery qdata) {
        ArrayList<Long> elementIds = new ArrayList<Long>();
        ArrayList current = getElementList();
        Cursor c = qdata.queryIdsForMode3(nbMaxItems, current);
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            long id = (new KanjiProgress(c)).getKanjiId();
            elementIds.add(id);
        }
        c.close();
        return elementIds;
    }

    public ArrayList queryIdsMode4(int nbMaxItems, KanjiTrackingQuery qdata) {
        ArrayList<Long> elementIds = new ArrayList<Long>();
        ArrayList current = getElementList();
        Cursor c = qdata.queryIdsForMode4(nbMaxItems, current);
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            long id = (new KanjiProgress(c)).getKanjiId();
            elementIds.add(id);
        }
        c.close();
        return elementIds;
    }

    public Drawable getIcon(Context context) {
        return null;
    }

    public String getCloudId() {
        return cloudId;
    }

    /**
     * Instance form of computeSrsCounts over this object's own ids, keeping only positive ones for
     * the IN list. The divisor is getElementIds().size(), which also counts non-positive ids, so
     * "5|0" with one green row for 5 gives green 50.
     */
    public Hashtable getSrsCounts(SQLiteDatabase mDb) {
        ArrayList<Long> elementIds = new ArrayList<Long>();
        for (Long id : (ArrayList<Long>) getElementIds()) {
            if (id > 0)
                elementIds.add(id);
        }
        String strIds = TextUtils.join(",", elementIds);
        if (strIds.endsWith(","))
            strIds = strIds.substring(0, strIds.length() - 2);
        Hashtable res = new Hashtable();
        res.put("srs_reconnaissance_green", 0);
        res.put("srs_reconnaissance_orange", 0);
        res.put("srs_reconnaissance_red", 0);
        res.put("srs_reconnaissance_grey", 100);
        res.put("srs_ecriture_green", 0);
        res.put("srs_ecriture_orange", 0);
        res.put("srs_ecriture_red", 0);
        res.put("srs_ecriture_grey", 100);
        int nbTotalKanjis = getElementIds().size();
        if (nbTotalKanjis > 0) {  // Avoid divide by 0

            // Read recognition counts
            String due_days = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
            String reconnaissance_sql = "SELECT " +
                    "SUM(CASE WHEN (" + due_days + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + due_days + ") > 3 AND (" + due_days + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + due_days + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM kanji_tracking WHERE" +
                    "\t\tkanjiId IN (" + strIds + ") AND competence = 0"
                    + " AND etat = 1";
            Cursor mCursor =
                    mDb.rawQuery(reconnaissance_sql, null);
            if (mCursor != null && mCursor.getCount() == 1) {
                mCursor.moveToPosition(0);
                int recog_green = 0;
                int recog_orange = 0;
                int recog_red = 0;
                int recog_grey = 0;
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) > 0)
                    recog_green = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) > 0)
                    recog_orange = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) > 0)
                    recog_red = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) / (float) nbTotalKanjis) * 100f);

                // Grey is again the remainder, clamped at 0 when rounding pushes the colors past
                // 100.
                recog_grey = 100 - recog_red - recog_orange - recog_green;
                if (recog_grey < 0)
                    recog_grey = 0;
                res.put("srs_reconnaissance_green", recog_green);
                res.put("srs_reconnaissance_orange", recog_orange);
                res.put("srs_reconnaissance_red", recog_red);
                res.put("srs_reconnaissance_grey", recog_grey);
            }
            if (mCursor != null)
                mCursor.close();

            // Read Ecriture counts
            String sql = "SELECT " +
                    "SUM(CASE WHEN (" + due_days + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + due_days + ") > 3 AND (" + due_days + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + due_days + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM kanji_tracking WHERE" +
                    "\t\tkanjiId IN (" + strIds + ") AND competence = 1"
                    + " AND etat = 1";

            // Second pass with competence = 1 fills the srs_ecriture keys from the same due_days
            // expression.
            mCursor =
                    mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() == 1) {
                mCursor.moveToPosition(0);
                int recog_green = 0;
                int recog_orange = 0;
                int recog_red = 0;
                int recog_grey = 0;
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) > 0)
                    recog_green = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_green")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) > 0)
                    recog_orange = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_orange")) / (float) nbTotalKanjis) * 100f);
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) > 0)
                    recog_red = Math.round(((float) mCursor.getInt(mCursor.getColumnIndexOrThrow("nbr_red")) / (float) nbTotalKanjis) * 100f);

                recog_grey = 100 - recog_red - recog_orange - recog_green;
                if (recog_grey < 0)
                    recog_grey = 0;
                res.put("srs_ecriture_green", recog_green);
                res.put("srs_ecriture_orange", recog_orange);
                res.put("srs_ecriture_red", recog_red);
                res.put("srs_ecriture_grey", recog_grey);
            }
            if (mCursor != null)
                mCursor.close();
        }
        return res;
    }

    public int getVisible() {
        return visible;
    }

    /**
     * Matches exactly and case-sensitively: "fr" and "en" pick their own fields. Any other code,
     * such as "de" or "fr-CA", returns nameTrad unless it is empty, and nameEn otherwise.
     */
    public String getLocalizedName(String current_locale) {
        if (current_locale.equals("fr")) {
            return nameFr;
        } else if (current_locale.equals("en")) {
            return nameEn;
        } else {
            // Try traduction
            if (!nameTrad.isEmpty())
                return nameTrad;
            else
                return nameEn;
        }
    }

    /**
     * Removes the first occurrence of the id by string equality and writes back only when it was
     * present. Removing the last id stores "" with count 0.
     */
    public void removeElement(String elementId, KanjiListsDbAdapter adapter) {
        ArrayList<String> elementIds = getElementList();
        if (elementIds.contains(elementId)) {
            elementIds.remove(elementId);
            int elementCount = elementIds.size();
            String strElements = "";
            if (elementCount > 0) {
                for (String newId : elementIds)
                    strElements += newId + "|";
                if (strElements.endsWith("|"))
                    strElements = strElements.substring(0, strElements.length() - 1);
            }
            adapter.updateElements(strElements, elementIds.size(), getRowId());
            this.setElements(strElements);
            this.setElementCount(elementIds.size());
        }
    }

    /**
     * Keeps each current id whose int value is not in elementIds, e.g. "12|7|30" minus [7] gives
     * "12|30". Every stored piece must parse as an int, or Integer.parseInt throws
     * NumberFormatException before anything is written.
     */
    public void removeElements(ArrayList<Integer> elementIds, KanjiListsDbAdapter adapter) {
        ArrayList<String> currentElementIds = getElementList();
        ArrayList<String> newElementIds = new ArrayList<String>();
        int i;
        for (i = 0; i < currentElementIds.size(); i++) {
            int new_id_received = Integer.parseInt(currentElementIds.get(i));
            if (!elementIds.contains(new_id_received)) {
                newElementIds.add(currentElementIds.get(i));
            }
        }
        // TextUtils.join puts separators only between items, so no trailing "|" needs stripping
        // here.
        String strElements = TextUtils.join("|", newElementIds);
        adapter.updateElements(strElements, newElementIds.size(), getRowId());
        this.setElements(strElements);
        this.setElementCount(newElementIds.size());
    }

    /**
     * Only the stored row changes; nameEn, nameFr and nameTrad on this object keep their old
     * values until it is rebuilt from a cursor.
     */
    public void updateField(String key, String value, KanjiListsDbAdapter adapter) {
        adapter.updateNames(key, value, rowId);
    }

    /**
     * The add and remove methods pass the size of the parsed list, keeping this in line with
     * elements.
     */
    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
    }
}
