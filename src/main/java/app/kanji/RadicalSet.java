/*
 * Represents a user-defined list of radicals stored as one database row. Its members live in
 * elements as a '|'-separated string of radical ids, with elementCount beside it. addElement and
 * addElements parse that string through getElementList, append new ids, rebuild the string, write
 * it with RadicalsListsDbAdapter.updateElements and only then update the in-memory fields. The
 * four colour getters pass the same id list to RadicalDao queries and collect radicalId from each
 * row via RadicalProgress. getSrsCounts runs its own SQL on radicals_tracking, bucketing days
 * until due into red, orange and green percentages for two competence values.
 */
package app.kanji;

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
import app.database.RadicalDao;
import app.database.RadicalsListsDbAdapter;

public class RadicalSet {

    public Long rowId;


    public int state;
    public int visible;
    public int order;
    /**
     * elements holds ids in a form such as "3|9|15", which every element method tokenizes on '|'.
     */
    public String nameEn,nameFr,nameTrad,category,group,elements,cloudId;
    /**
     * Loaded from nbr_elements, then reset by addElement and addElements to the number of ids they
     * write.
     */
    public int elementCount;

    /**
     * Reads the cursor's current row; every named column must be present or getColumnIndexOrThrow
     * throws.
     */
    public RadicalSet(Cursor cursor){
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        cloudId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_id"));
        nameEn = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));
        nameFr = cursor.getString(cursor.getColumnIndexOrThrow("nom_fr"));
        nameTrad = cursor.getString(cursor.getColumnIndexOrThrow("nom_trad"));
        category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        group = cursor.getString(cursor.getColumnIndexOrThrow("groupe"));
        elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        elementCount = cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements"));
        visible = cursor.getInt(cursor.getColumnIndexOrThrow("visible"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("ordre"));
        state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
    }

    /**
     * Prefixes "PR" to the device's ANDROID_ID, or to "UNDEF" when that is null or empty, then
     * appends "-" and a six-digit random number, giving for example "PRUNDEF-523914".
     */
    public static String createCloudId(Context context){
        String prefix = "PR";
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = prefix+(TextUtils.isEmpty(deviceId) ? "UNDEF" : deviceId);
        Random rand = new Random();
        // nextInt(899999) yields 0 to 899998, so the result spans 100000 to 999998 and always has
        // six digits.
        int randomNumber = rand.nextInt(999999 - 100000) + 100000;
        return deviceId+"-"+String.valueOf(randomNumber);

    }

    /**
     * Check if an element (id) is not already listed in radicalSet. If not, add it.
     */
    public void addElement(String elementId,RadicalsListsDbAdapter mDbHelper)
    {
        ArrayList checkExistingElements = this.getElementList();
        if(!checkExistingElements.contains(elementId)){
            checkExistingElements.add(elementId);
            String concatenatedElements="";
            if (checkExistingElements.size() > 0){
                // Each id is followed by '|', and the final one is cut off so the stored string
                // has no trailing separator.
                for (Object checkElementId : checkExistingElements) concatenatedElements += checkElementId + "|";
                if (concatenatedElements.endsWith("|")) concatenatedElements = concatenatedElements.substring(0, concatenatedElements.length() - 1);
            }
            mDbHelper.updateElements(concatenatedElements,checkExistingElements.size(),this.getRowId());
            this.setElements(concatenatedElements);
            this.setElementCount(checkExistingElements.size());
        }
    }


    /**
     * Add elements to current radicalSet and store them through the lists adapter
     */
    public void addElements(ArrayList elementsId,RadicalsListsDbAdapter mDbHelper)
    {
        ArrayList checkExistingElements = this.getElementList();
        for(int i = 0; i < elementsId.size(); i++){
            if(!checkExistingElements.contains(String.valueOf(elementsId.get(i)))) if((int)elementsId.get(i) > 0) checkExistingElements.add(String.valueOf(elementsId.get(i)));
        }
        String concatenatedElements="";
        if (checkExistingElements.size() > 0){
            for (Object checkElementId : checkExistingElements) concatenatedElements += checkElementId + "|";
            if (concatenatedElements.endsWith("|")) concatenatedElements = concatenatedElements.substring(0, concatenatedElements.length() - 1);
        }
        mDbHelper.updateElements(concatenatedElements,checkExistingElements.size(),this.getRowId());

        this.setElements(concatenatedElements);
        this.setElementCount(checkExistingElements.size());

    }



    public String getElements() {
        return elements;
    }
    /**
     * StringTokenizer skips empty tokens, so "3||9" gives ["3", "9"]. The ids stay strings in
     * their stored order, and duplicates already in the string are kept.
     */
    public ArrayList getElementList()
    {
        StringTokenizer elementsTokens = new StringTokenizer(this.getElements(),"|");
        ArrayList elementsIds = new ArrayList();

        while (elementsTokens.hasMoreTokens()){
            String id = elementsTokens.nextToken();
            if (id.length() > 0) elementsIds.add(id);
        }

        return elementsIds;
    }



    /**
     * Retrieve elements from this radicalSet, and return their ids as an ArrayList<Long>
     */
    public ArrayList getElementIds()
    {
        StringTokenizer elementsTokens = new StringTokenizer(this.getElements(),"|");
        ArrayList elementsIds = new ArrayList();

        if(elementsTokens.countTokens() > 0){
            while (elementsTokens.hasMoreTokens()) {
                String id = elementsTokens.nextToken();
                long idLong;
                if(id.length() > 0) {
                    try{
                        idLong = Long.parseLong(id);
                        elementsIds.add(idLong);
                    }
                    catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return elementsIds;
    }



    /**
     * Passes numPrefix and the string ids to fetchElementsToReviewTodayForIds and returns the
     * radicalId of each row. The cursor is rewound to -1 before the loop and closed afterwards,
     * and each row must carry every column RadicalProgress reads.
     */
    public ArrayList getRedRadicalIds(int numPrefix, RadicalDao mDbRadical){
        ArrayList kanjiIds = new ArrayList();
        Cursor kanjisList = mDbRadical.fetchElementsToReviewTodayForIds(numPrefix,this.getElementList());
        kanjisList.moveToPosition(-1);
        while(kanjisList.moveToNext())
        {
            RadicalProgress kanji = new RadicalProgress(kanjisList);
            kanjiIds.add(kanji.getRadicalId());
        }
        kanjisList.close();
        return kanjiIds;
    }
    /**
     * Collects ids the same way as getRedRadicalIds, using queryEarlyIntervalForIds.
     */
    public ArrayList getOrangeRadicalIds(int numPrefix, RadicalDao mDbRadical){
        ArrayList kanjiIds = new ArrayList();
        Cursor kanjisList = mDbRadical.queryEarlyIntervalForIds(numPrefix,this.getElementList());
        kanjisList.moveToPosition(-1);
        while(kanjisList.moveToNext())
        {
            RadicalProgress kanji = new RadicalProgress(kanjisList);
            kanjiIds.add(kanji.getRadicalId());
        }
        kanjisList.close();
        return kanjiIds;
    }
    /**
     * Collects ids the same way as getRedRadicalIds, using queryMidIntervalForIds.
     */
    public ArrayList getGreenRadicalIds(int numPrefix, RadicalDao mDbRadical){
        ArrayList kanjiIds = new ArrayList();
        Cursor kanjisList = mDbRadical.queryMidIntervalForIds(numPrefix,this.getElementList());
        kanjisList.moveToPosition(-1);
        while(kanjisList.moveToNext())
        {
            RadicalProgress kanji = new RadicalProgress(kanjisList);
            kanjiIds.add(kanji.getRadicalId());
        }
        kanjisList.close();
        return kanjiIds;
    }
    /**
     * Collects ids the same way as getRedRadicalIds, using queryLongIntervalForIds.
     */
    public ArrayList getGreyRadicalIds(int numPrefix, RadicalDao mDbRadical){
        ArrayList kanjiIds = new ArrayList();
        Cursor kanjisList = mDbRadical.queryLongIntervalForIds(numPrefix,this.getElementList());
        kanjisList.moveToPosition(-1);
        while(kanjisList.moveToNext())
        {
            RadicalProgress kanji = new RadicalProgress(kanjisList);
            kanjiIds.add(kanji.getRadicalId());
        }
        kanjisList.close();
        return kanjiIds;
    }
    public int getState() {
        return state;
    }

    /**
     * Returns null for every set, so callers get no drawable from it.
     */
    public Drawable getDrawable(Context context) {
        return null;
    }
    public Long getRowId(){
        return this.rowId;
    }

    public int getElementCount() {
        return elementCount;
    }

    /**
     * "fr" and "en" return their names with no fallback; any other language returns nameTrad, or
     * nameEn when nameTrad is empty.
     */
    public String getName(String language)
    {
        String name;
        if(language.equals("fr"))
            name = this.nameFr;
        else if(language.equals("en"))
            name = this.nameEn;
        else
            name = (!this.nameTrad.isEmpty()) ? this.nameTrad : this.nameEn;
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameFr() {
        return nameFr;
    }

    /**
     * Returns percentages keyed srs_reconnaissance_* for competence 0 and srs_ecriture_* for
     * competence 1, each with red, orange, green and grey entries. Only positive ids go into the
     * IN list, joined with commas.
     */
    public Hashtable getSrsCounts(SQLiteDatabase mDb){

        ArrayList mElementIds = new ArrayList();
        for(Object mElementId : getElementIds()){
            if((long)mElementId > 0) mElementIds.add((long)mElementId);
        }
        String mElementIdsString = TextUtils.join(",", mElementIds);
        if(mElementIdsString.endsWith(",")) {
            mElementIdsString = mElementIdsString.substring(0,mElementIdsString.length() - 2);
        }
        Cursor srsCounts;
        Hashtable srsStatsPercentages = new Hashtable();
        /* Init as grey at 100% - will be overriden below after checking total kanji in srs tables*/
        srsStatsPercentages.put("srs_reconnaissance_green", 0);
        srsStatsPercentages.put("srs_reconnaissance_orange", 0);
        srsStatsPercentages.put("srs_reconnaissance_red", 0);
        srsStatsPercentages.put("srs_reconnaissance_grey", 100);
        srsStatsPercentages.put("srs_ecriture_green", 0);
        srsStatsPercentages.put("srs_ecriture_orange", 0);
        srsStatsPercentages.put("srs_ecriture_red", 0);
        srsStatsPercentages.put("srs_ecriture_grey", 100);


        // The denominator counts every id in the set, not only those with tracking rows, so
        // radicals that are not tracked end up in grey.
        int recoTotal = getElementIds().size();
        if(recoTotal > 0) {
            // The day expression from DueSql is inlined three times per query. A value of 3 or
            // less counts as red, over 3 up to 10 as orange, and over 10 as green. Only rows with
            // etat = 1 are counted.
            String whereIntervalleDays = DueSql.dueDaysSql("intervalle","next_due_ts",System.currentTimeMillis());
            srsCounts = mDb.rawQuery("SELECT " +
                    "SUM(CASE WHEN (" + whereIntervalleDays + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + whereIntervalleDays + ") > 3 AND (" + whereIntervalleDays + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + whereIntervalleDays + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM radicals_tracking" +
                    " WHERE" +
                    "\t\tradicalId IN (" + mElementIdsString + ") AND competence = 0 AND etat = 1", null);
            if (srsCounts != null && srsCounts.getCount() == 1) {
                srsCounts.moveToPosition(0);
                // Each percentage is its count over recoTotal times 100, rounded. Grey takes the
                // remainder, clamped at 0 when the three rounded values sum above 100. With 10
                // ids, 2 red, 3 orange and 1 green give 20, 30 and 10, leaving grey at 40.
                int greenPercentage = (srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_green")) > 0) ? Math.round(((float) srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_green")) / (float) recoTotal) * 100 ) : 0;
                int orangePercentage = (srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_orange")) > 0) ? Math.round(((float) srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_orange")) / (float) recoTotal) * 100 ) : 0;
                int redPercentage = (srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_red")) > 0) ? Math.round(((float) srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_red")) / (float) recoTotal) * 100) : 0;
                int greyPercentage = 100 - redPercentage - orangePercentage - greenPercentage;
                if (greyPercentage < 0) greyPercentage = 0;
                srsStatsPercentages.put("srs_reconnaissance_green", greenPercentage);
                srsStatsPercentages.put("srs_reconnaissance_orange", orangePercentage);
                srsStatsPercentages.put("srs_reconnaissance_red", redPercentage);
                srsStatsPercentages.put("srs_reconnaissance_grey", greyPercentage);
            }
            if(srsCounts != null) srsCounts.close();


            // Runs the same query with competence = 1, reusing the variable after the first cursor
            // was closed; its results fill the srs_ecriture_* keys.
            srsCounts = mDb.rawQuery("SELECT " +
                    "SUM(CASE WHEN (" + whereIntervalleDays + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + whereIntervalleDays + ") > 3 AND (" + whereIntervalleDays + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + whereIntervalleDays + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM radicals_tracking" +
                    " WHERE" +
                    "\t\tradicalId IN (" + mElementIdsString + ") AND competence = 1 AND etat = 1", null);
            if (srsCounts != null && srsCounts.getCount() == 1) {
                srsCounts.moveToPosition(0);
                int greenPercentage = (srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_green")) > 0) ? Math.round(((float) srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_green")) / (float) recoTotal) * 100 ) : 0;
                int orangePercentage = (srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_orange")) > 0) ? Math.round(((float) srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_orange")) / (float) recoTotal) * 100 ) : 0;
                int redPercentage = (srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_red")) > 0) ? Math.round(((float) srsCounts.getInt(srsCounts.getColumnIndexOrThrow("nbr_red")) / (float) recoTotal) * 100) : 0;
                int greyPercentage = 100 - redPercentage - orangePercentage - greenPercentage;
                if (greyPercentage < 0) greyPercentage = 0;
                srsStatsPercentages.put("srs_ecriture_green", greenPercentage);
                srsStatsPercentages.put("srs_ecriture_orange", orangePercentage);
                srsStatsPercentages.put("srs_ecriture_red", redPercentage);
                srsStatsPercentages.put("srs_ecriture_grey", greyPercentage);
            }

            if(srsCounts != null) srsCounts.close();
        }

        return srsStatsPercentages;
    }
    /**
     * Changes only the in-memory string; the add methods write the row before calling this.
     */
    public void setElements(String elements) {
        this.elements = elements;
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
    }
}
