/*
 * Holds one kana-list row read from a cursor and keeps the list's member ids in a single
 * pipe-separated string. To add or remove ids, the code parses that string with getElementList,
 * edits the list and rebuilds the string. It then writes the result through
 * KanaListDao.updateElements and copies it into the in-memory fields, so the object and the stored
 * row stay in step. computeSrsCounts and the four load methods read the same id string to query
 * review progress. createInstallId is a separate static helper that builds an identifier from the
 * device's Android ID and a random number.
 */
package app.kana;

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
import app.database.KanaListDao;
import app.database.KanaTrackingDb;

public class KanaEntry {

    public String cloudId;
    public String nomEn;
    public String nomFr;
    public String nomTrad;
    public String category;
    public String group;
    public String elements;// ID separes par des "|"
    public int elementCount;
    /**
     * Primary key of the list row, passed to every KanaListDao update as the target record.
     */
    public Long recordId;
    public int visible;
    public int order;
    public int state;

    /**
     * Constructeur depuis un curseur
     *
     * @param cursor --> Record de la category (en cours)
     */
    public KanaEntry(Cursor cursor) {

        // Every column is fetched with getColumnIndexOrThrow, so the cursor must already sit on a
        // row that has all these columns, or an IllegalArgumentException is thrown.
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        cloudId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_id"));
        nomEn = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));
        nomFr = cursor.getString(cursor.getColumnIndexOrThrow("nom_fr"));
        nomTrad = cursor.getString(cursor.getColumnIndexOrThrow("nom_trad"));
        category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        group = cursor.getString(cursor.getColumnIndexOrThrow("groupe"));
        elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        // The count is taken from its stored column and is not checked against elements. After
        // construction, the add and remove methods set both together.
        elementCount = cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements"));
        visible = cursor.getInt(cursor.getColumnIndexOrThrow("visible"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("ordre"));
        state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
    }



    /**
     * Ajoute un kana à l'entrée du menu
     */
    public void addEntry(String id, KanaListDao kanaListDao) {

        // Ids are compared as strings, so "7" and "07" count as different members.
        String str = "";
        ArrayList<String> idList = getElementList();
        // A duplicate id is ignored completely: no database write happens and the fields stay
        // unchanged.
        if (!idList.contains(id)) {
            idList.add(id);
            //Generation de la chaine (s'il y a des valeurs)
            if (idList.size() > 0) {
                //Concatene les valeurs separees par un |
                for (String idNew : idList) str += idNew + "|";
                // Drops the trailing separator left by the loop, so ids 3 and 5 give "3|5|" and
                // then "3|5".
                if (str.endsWith("|"))
                    str = str.substring(0, str.length() - 1);
            }
            // The database is written before the fields, so if updateElements throws, the object
            // keeps its previous elements and count.
            kanaListDao.updateElements(str, idList.size(), getRecordId());
            setElements(str);
            setElementCount(idList.size());
        }
    }

    /**
     * Ajoute les kana a l'entrée du menu
     */
    public void addEntries(ArrayList ids, KanaListDao kanaListDao) {

        String str = "";

        //Recupere la liste existante dans le record
        ArrayList<String> idList = getElementList();

        // Each item of the raw list is cast to int, so it must be an Integer, or a
        // ClassCastException is thrown. Ids of zero or below are skipped, and duplicates are
        // detected by their String form. Example: existing "2|5" with ids [5, 0, 8] gives "2|5|8"
        // and a count of 3.
        for (int i = 0; i < ids.size(); i++) {
            //Pour chaque nouveau id (ajoute que ceux qui ne sont pas deja dans la liste
            if (!idList.contains(String.valueOf(ids.get(i)))) { //  L'id n'est pas encore dans la liste
                //et que l'id > 0
                if ((int) ids.get(i) > 0) idList.add(String.valueOf(ids.get(i)));
            }
        }

        //Generation de la chaine (s'il y a des valeurs)
        if (idList.size() > 0) {
            //Concatene les valeurs separees par un |
            for (String idNew : idList) str += idNew + "|";
            if (str.endsWith("|"))
                str = str.substring(0, str.length() - 1);
        }
        // Unlike addEntry, this writes even when no new id was added. A list with no remaining
        // valid ids is stored as an empty string with a count of 0.
        kanaListDao.updateElements(str, idList.size(), getRecordId());
        setElements(str);
        setElementCount(idList.size());

    }


    /**
     * Returns whole-number percentages for the recognition (competence 0) and writing (competence
     * 1) skills. The keys are srs_reconnaissance_* and srs_ecriture_*, each with green, orange,
     * red and grey. Cards with etat = 1 are bucketed by the value of DueSql.dueDaysSql: up to 3 is
     * red, above 3 and up to 10 is orange, and above 10 is green. Grey is what remains of 100,
     * with a floor of 0.
     */
    public Hashtable computeSrsCounts(SQLiteDatabase db) {

        ArrayList<Long> elIds = getElementIds(); // liste des Ids des kana de la liste
        String elementsIdList = "";
        ArrayList<Long> elIds1 = new ArrayList();
        // Ids of zero or below are left out of the SQL IN list.
        for (Long elID : elIds) { // Ne garde que les > 0
            if (elID > 0) {
                elIds1.add(elID);
            }
        }
        elementsIdList = TextUtils.join(",", elIds1);
        if (elementsIdList.endsWith(",")) elementsIdList =
                elementsIdList.substring(0, elementsIdList.length() - 2);

        //Lecture des cards concernées par les Ids de la liste et par la competence.
        Cursor tempCursor;
        int green = 0;
        int orange = 0;
        int red = 0;
        int grey = 0;

        // These defaults are returned for an empty list, and for a skill whose query does not give
        // exactly one row: 0 for each colour and 100 for grey.
        Hashtable srsCounts = new Hashtable();
        srsCounts.put("srs_reconnaissance_green", 0);
        srsCounts.put("srs_reconnaissance_orange", 0);
        srsCounts.put("srs_reconnaissance_red", 0);
        srsCounts.put("srs_reconnaissance_grey", 100);
        srsCounts.put("srs_ecriture_green", 0);
        srsCounts.put("srs_ecriture_orange", 0);
        srsCounts.put("srs_ecriture_red", 0);
        srsCounts.put("srs_ecriture_grey", 100);

        // An empty element list skips both queries, so the defaults above are returned unchanged.
        if (getElementIds().size() > 0) {
            // --- Colonnes SRS (reco / écriture) : due dans X jours

            String tabName = "kana_tracking";

            // The expression is built once from a single current timestamp, so both skills are
            // classified against the same instant.
            String cond = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
            // The query aggregates without GROUP BY, so it returns a single row whose three sums
            // together count the matching cards.
            final String strQuery =
                    "SELECT "
                            + "SUM(CASE WHEN (" + cond + ") <= 3 THEN 1 ELSE 0 END) as nbr_red,"
                            + "SUM(CASE WHEN (" + cond + ") > 3 AND (" + cond + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange,"
                            + "SUM(CASE WHEN (" + cond + ") > 10 THEN 1 ELSE 0 END) as nbr_green "
                            + " FROM " + tabName + " WHERE"
                            + "\t\tkanaId IN (" + elementsIdList + ")"
                            + " AND competence = 0"             // competence = reconnaissance
                            + " AND etat = 1";

            tempCursor = db.rawQuery(strQuery, null);
            if (tempCursor != null && tempCursor.getCount() == 1) {
                tempCursor.moveToPosition(0);
                // Each share is divided by the full element count and then rounded. For example, 3
                // green cards out of 8 ids give round(37.5) = 38.
                if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_green")) > 0)
                    green = Math.round(((float) tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_green")) / (float) elIds.size()) * 100);
                if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_orange")) > 0)
                    orange = Math.round(((float) tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_orange")) / (float) elIds.size()) * 100);
                if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_red")) > 0)
                    red = Math.round(((float) tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_red")) / (float) elIds.size()) * 100);

                // Rounding can push the three shares above 100, which is why grey is clamped. For
                // example, 8 ids split 3/3/2 give 38 + 38 + 25 = 101, so grey is -1 and then 0.
                grey = 100 - red - orange - green;
                if (grey < 0) grey = 0;
                srsCounts.put("srs_reconnaissance_green", green);
                srsCounts.put("srs_reconnaissance_orange", orange);
                srsCounts.put("srs_reconnaissance_red", red);
                srsCounts.put("srs_reconnaissance_grey", grey);
            }
            // The cursor is closed here because tempCursor is reassigned for the writing query.
            if (tempCursor != null) tempCursor.close();

            final String strQuery1 =
                    "SELECT "
                            + "SUM(CASE WHEN (" + cond + ") <= 3 THEN 1 ELSE 0 END) as nbr_red,"
                            + "SUM(CASE WHEN (" + cond + ") > 3 AND (" + cond + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange,"
                            + "SUM(CASE WHEN (" + cond + ") > 10 THEN 1 ELSE 0 END) as nbr_green "
                            + " FROM " + tabName + " WHERE"
                            + "\t\tkanaId IN (" + elementsIdList + ")"
                            + " AND competence = 1"             // competence = écriture
                            + " AND etat = 1";
            // The counters are reset so that a writing bucket with no cards does not carry over
            // the recognition value.
            green = 0;
            orange = 0;
            red = 0;
            grey = 0;

            tempCursor = db.rawQuery(strQuery1, null);
            if (tempCursor != null && tempCursor.getCount() == 1) {
                tempCursor.moveToPosition(0);
                if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_green")) > 0)
                    green = Math.round(((float) tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_green")) / (float) elIds.size()) * 100);
                if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_orange")) > 0)
                    orange = Math.round(((float) tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_orange")) / (float) elIds.size()) * 100);
                if (tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_red")) > 0)
                    red = Math.round(((float) tempCursor.getInt(tempCursor.getColumnIndexOrThrow("nbr_red")) / (float) elIds.size()) * 100);

                grey = 100 - red - orange - green;
                if (grey < 0) grey = 0;

                // These keys are only overwritten when the writing query returns exactly one row;
                // otherwise the writing defaults stay.
                srsCounts.put("srs_ecriture_green", green);
                srsCounts.put("srs_ecriture_orange", orange);
                srsCounts.put("srs_ecriture_red", red);
                srsCounts.put("srs_ecriture_grey", grey);
            }
            if (tempCursor != null) tempCursor.close();
        }
        return srsCounts;
    }

    public String getCategory() {
        return (category);
    }

    public String getElements() {
        return (elements);
    }

    /**
     * Retourne la liste des elements de l'entrée du menu
     */
    public ArrayList getElementList() {

        StringTokenizer tokens = new StringTokenizer(getElements(), "|");
        ArrayList<String> idList = new ArrayList<>();
        String str = "";
        while (tokens.hasMoreTokens()) {
            str = tokens.nextToken();
            if (str.length() > 0) idList.add(str);
        }
        return (idList);

    }

    /**
     * Retourne la liste des IDs des kana de la liste
     */
    public ArrayList getElementIds() {

        StringTokenizer tokens = new StringTokenizer(getElements(), "|");
        ArrayList<Long> idList = new ArrayList<>();
        String str = "";

        if (tokens.countTokens() > 0) {
            while (tokens.hasMoreTokens()) {
                try {
                    str = tokens.nextToken();
                    if (str.length() > 0) idList.add(Long.valueOf(str));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return (idList);

    }

    /**
     * retourne la liste des ids des kanas de chaque liste EN RECONNAISSANCE
     */
    public ArrayList loadRecognizedIds(int kanaType, KanaTrackingDb KanaTrackingDb) {

        ArrayList<Long> recoIds = new ArrayList();
        RepetitionCard card;
        Cursor cards = KanaTrackingDb.queryEarlyIntervalForIds(kanaType, getElementList());
        // Moves the cursor before the first row so that the first moveToNext lands on row 0.
        cards.moveToPosition(-1);
        while (cards.moveToNext()) {
            card = new RepetitionCard(cards);
            long ID_kana = card.getKanaId();
            recoIds.add(ID_kana);
        }
        cards.close();
        return recoIds;
    }

    /**
     * retourne la liste des ids de chaque liste en ECRITURE
     */
    public ArrayList loadLearnedIds(int kanaType, KanaTrackingDb KanaTrackingDb) {

        ArrayList<Long> writingIds = new ArrayList();
        RepetitionCard card;
        Cursor cards = KanaTrackingDb.queryMidIntervalForIds(kanaType, getElementList());
        cards.moveToPosition(-1);
        while (cards.moveToNext()) {
            card = new RepetitionCard(cards);
            long ID_kana = card.getKanaId();
            writingIds.add(ID_kana);
        }
        cards.close();
        return writingIds;
    }

    /**
     * retourne la liste des ids des kanas de la liste deja presentes
     */
    public ArrayList loadPendingIds(int kanaType, KanaTrackingDb KanaTrackingDb) {

        ArrayList<Long> repetIds = new ArrayList();
        RepetitionCard card;
        Cursor cards = KanaTrackingDb.fetchElementsToReviewTodayForIds(kanaType, getElementList());
        cards.moveToPosition(-1);
        while (cards.moveToNext()) {
            card = new RepetitionCard(cards);
            long ID_kana = card.getKanaId();
            repetIds.add(ID_kana);
        }
        cards.close();
        return repetIds;
    }

    /**
     * retourne la liste des ids des kanas de la liste valides
     */
    public ArrayList loadMasteredIds(int kanaType, KanaTrackingDb KanaTrackingDb) {

        ArrayList<Long> validIds = new ArrayList();
        RepetitionCard card;
        Cursor cards = KanaTrackingDb.queryLongIntervalForIds(kanaType, getElementList());
        cards.moveToPosition(-1);
        while (cards.moveToNext()) {
            card = new RepetitionCard(cards);
            long ID_kana = card.getKanaId();
            validIds.add(ID_kana);
        }

        cards.close();
        return validIds;
    }
    public int getState() {
        return state;
    }

    public Drawable getIcon(Context context) {

        return (null);
    }

    public Long getRecordId() {
        return (recordId);
    }

    public int getElementCount() {
        return (elementCount);
    }

    /**
     * Renvoie le nom chaine localisee
     */
    public String getLocalizedName(String language) {

        if (language.equals("fr")) return nomFr;
        else if (language.equals("en")) return nomEn;
        else {
            if (!nomTrad.isEmpty()) return nomTrad;
            else return nomEn;
        }
    }

    public String getNameEn() {
        return nomEn;
    }

    public String getNameFr() {
        return nomFr;
    }

    public int getVisible() {
        return visible;
    }

    /**
     * Supprime un kana à l'entrée du menu
     */
    public void removeEntry(String id, KanaListDao kanaListDao) {

        String str = "";
        ArrayList<String> idList = getElementList();
        if (idList.contains(id)) {
            // remove(Object) drops only the first matching string.
            idList.remove(id);
            //Generation de la chaine (s'il y a des valeurs)
            if (idList.size() > 0) {
                //Concatene les valeurs separees par un |
                for (String idNew : idList) str += idNew + "|";
                if (str.endsWith("|"))
                    str = str.substring(0, str.length() - 1);
            }
            kanaListDao.updateElements(str, idList.size(), getRecordId());
            setElements(str);
            setElementCount(idList.size());
        }
    }

    /**
     * Update les noms de la liste dans le menu
     */
    public void saveElements(String txtNomFr, String txtNomEn, KanaListDao kanaListDao) {
        // Only the stored row is written; nomFr and nomEn in this object keep their old values.
        kanaListDao.updateNames(txtNomFr, txtNomEn, recordId);
    }

    /**
     * Setters
     */
    public void setElements(String _elements) {
        elements = _elements;
    }

    public void setElementCount(int value) {
        elementCount = value;
    }

    /**
     * Result format is "PR" + the Android ID (or "UNDEF" when that is empty) + "-" + a random
     * six-digit number.
     */
    public static String createInstallId(Context context) {

        //Recupere ID (UID android)
        String strAId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); // UID Android

        //Security (si ID vide (?)
        if (TextUtils.isEmpty(strAId)) strAId = "UNDEF";
        strAId = "PR" + strAId;
        strAId += "-";

        //Ajoute nombre aleatoire
        Random randomGen = new Random();
        // nextInt(899999) returns 0 to 899998, so the suffix runs from 100000 to 999998 and always
        // has six digits.
        int nb = randomGen.nextInt(899999) + 100000;
        strAId += String.valueOf(nb);

        return strAId;

    }

}
