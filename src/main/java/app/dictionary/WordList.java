/*
 * Represents one vocabulary list, whose member word ids are kept as a single pipe-separated string
 * together with a cached count. The add, remove and retain methods parse that string into a list,
 * change it, join it again, write it through the list DAO and only then update the in-memory
 * fields. The SRS methods count tracked words in vocabulary_tracking by how many days remain
 * before they are due, in red, orange and green bands, and turn the counts into percentages for
 * the recognition and writing competences. The query methods hand the parsed ids to the tracking
 * DAO and collect the word ids of the returned rows, while loadIcon picks an icon from resources
 * or assets based on category and group.
 */
package app.dictionary;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorrevio.android.jasensei.R;

import app.database.DueSql;
import app.database.VocabularyListDao;
import app.database.VocabularyTrackingDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;

public class WordList{

    /**
     * Row id of the list; loadIcon also derives some drawable names from it by subtraction.
     */
    public Long id;
    public String cloudId;
    public String nameEn;
    public String nameFr;
    public String nameTrad;
    public String category;
    public String group;
    /**
     * Pipe-separated word ids such as "12|40|7"; the element methods keep elementCount equal to
     * the number of tokens after each change.
     */
    public String elements;
    public int elementCount;
    public int visible;
    public int synchro;
    public int state;
    public int sortOrder;

    /**
     * In the parameter order, sortOrder comes before state, unlike the field order.
     */
    public WordList(Long id, String cloudId, String nameEn, String nameFr, String nameTrad, String category, String group, String elements, int elementCount, int visible, int synchro, int sortOrder, int state){
        this.id = id;
        this.cloudId = cloudId;
        this.nameEn = nameEn;
        this.nameFr = nameFr;
        this.nameTrad = nameTrad;
        this.category = category;
        this.group = group;
        this.elements = elements;
        this.elementCount = elementCount;
        this.visible = visible;
        this.sortOrder = sortOrder;
        this.synchro = synchro;
        this.state = state;
    }

    /**
     * Reads the current row only; getColumnIndexOrThrow throws IllegalArgumentException if the
     * cursor lacks any of these columns.
     */
    public WordList(Cursor wordListCursor){

        this.id = wordListCursor.getLong(wordListCursor.getColumnIndexOrThrow("_id"));
        this.cloudId = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("cloud_id"));
        this.nameEn = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("nom_en"));
        this.nameFr = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("nom_fr"));
        this.nameTrad = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("nom_trad"));
        this.category = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("categorie"));
        this.group = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("groupe"));
        this.elements = wordListCursor.getString(wordListCursor.getColumnIndexOrThrow("elements"));
        this.elementCount = wordListCursor.getInt(wordListCursor.getColumnIndexOrThrow("nbr_elements"));
        this.visible = wordListCursor.getInt(wordListCursor.getColumnIndexOrThrow("visible"));
        this.synchro = wordListCursor.getInt(wordListCursor.getColumnIndexOrThrow("synchro"));
        this.sortOrder = wordListCursor.getInt(wordListCursor.getColumnIndexOrThrow("ordre"));
        this.state = wordListCursor.getInt(wordListCursor.getColumnIndexOrThrow("etat"));
    }

    public static String createSessionId(Context context){

        /*
            Generate a session ID.
         */
        String android_id_name = Settings.Secure.ANDROID_ID;
        // The value is concatenated as is, so a null id becomes the text "null" in the result.
        String android_id_value = Settings.Secure.getString(context.getContentResolver(), android_id_name);

        //Prefix with code (PR)
        String prefix = "PR";

        String finalString = prefix + android_id_value;

        //Make sure prefix is at least 2 chars, just in case
        if(finalString.length() < 2){

            finalString = finalString + "UNDEF";
        }

        //Postfix with dash
        finalString = finalString + "-";

        //Postfix with random 6 digits
        Random rand = new Random();
        // nextInt(899999) gives 0..899998, so the suffix always has six digits, from 100000 to
        // 999998.
        finalString = finalString + String.valueOf(rand.nextInt(899999) + 100000);

        return finalString;
    }

    /**
     * elementIds are joined with commas straight into the IN clause, so they must be numeric; the
     * percentages use elementIds.size() as denominator, so ids without an active tracking row fall
     * into grey.
     */
    public static Hashtable computeSrsPercentagesForIds(SQLiteDatabase db, ArrayList elementIds){
        String list = TextUtils.join(",", elementIds);
        if(list.endsWith(",")) {
            list = list.substring(0, list.length() - 2);
        }

        //Return hashmap
        Hashtable<String, Integer> srsResultsMap = new Hashtable<String, Integer>();

        //Default values
        srsResultsMap.put("srs_reconnaissance_green", 0);
        srsResultsMap.put("srs_reconnaissance_orange", 0);
        srsResultsMap.put("srs_reconnaissance_red", 0);
        // Grey starts at 100 so an empty id list reports everything as not yet studied.
        srsResultsMap.put("srs_reconnaissance_grey", 100);

        srsResultsMap.put("srs_ecriture_green", 0);
        srsResultsMap.put("srs_ecriture_orange", 0);
        srsResultsMap.put("srs_ecriture_red", 0);
        srsResultsMap.put("srs_ecriture_grey", 100);

        // The queries run only for a non-empty list, which also keeps the IN clause from being
        // empty.
        int elementCount = elementIds.size();

        if (elementCount > 0) {

            /*
                Recognition
             */
            String dueDaysSql = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());

            // An aggregate query with no GROUP BY returns exactly one row; a word counts as red if
            // due within 3 days, orange within 4 to 10 and green beyond 10; competence 0 is
            // recognition and etat = 1 limits it to active rows.
            Cursor cursor = db.rawQuery("SELECT " +
                    "SUM(CASE WHEN (" + dueDaysSql + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 3 AND (" + dueDaysSql + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM vocabulary_tracking WHERE" +
                    "\t\tmotId IN (" + list + ") AND competence = 0 AND etat = 1", null);

            // Each band is rounded on its own with Math.round, e.g. 3 green out of 7 words gives 3
            // / 7 * 100 = 42.86, rounded to 43.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToPosition(0);

                int srsGreenPercentage = 0;
                int srsOrangePercentage = 0;
                int srsRedPercentage = 0;
                int srsGreyPercentage = 0;

                //Green
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) > 0) {
                    srsGreenPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) / (float) elementCount) * (float) 100);
                }

                //Orange
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) > 0) {
                    srsOrangePercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) / (float) elementCount) * (float) 100);
                }

                //Red
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) > 0) {
                    srsRedPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) / (float) elementCount) * (float) 100);
                }

                //Grey
                srsGreyPercentage = 100 - srsRedPercentage - srsOrangePercentage - srsGreenPercentage;

                //Set minimum
                if (srsGreyPercentage < 0) {
                    // Separate rounding can make the bands add up to more than 100: with 8 words
                    // split 3, 3, 2 the bands are 38 + 38 + 25 = 101, so grey would be -1 and is
                    // clamped to 0.
                    srsGreyPercentage = 0;
                }

                //Set values
                srsResultsMap.put("srs_reconnaissance_green", srsGreenPercentage);
                srsResultsMap.put("srs_reconnaissance_orange", srsOrangePercentage);
                srsResultsMap.put("srs_reconnaissance_red", srsRedPercentage);
                srsResultsMap.put("srs_reconnaissance_grey", srsGreyPercentage);
            }

            // Closed after the first query because the same variable is reused for the writing
            // query.
            if (cursor != null) {
                cursor.close();
            }

            /*
                Writing
             */
            cursor = db.rawQuery("SELECT " +
                    "SUM(CASE WHEN (" + dueDaysSql + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 3 AND (" + dueDaysSql + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM vocabulary_tracking WHERE" +
                    "\t\tmotId IN (" + list + ") AND competence = 1 AND etat = 1", null);

            // Same calculation as above for competence 1 (writing), written to the srs_ecriture
            // keys.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToPosition(0);

                int srsGreenPercentage = 0;
                int srsOrangePercentage = 0;
                int srsRedPercentage = 0;
                int srsGreyPercentage = 0;

                //Green
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) > 0) {
                    srsGreenPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) / (float) elementCount) * (float) 100);
                }

                //Orange
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) > 0) {
                    srsOrangePercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) / (float) elementCount) * (float) 100);
                }

                //Red
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) > 0) {
                    srsRedPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) / (float) elementCount) * (float) 100);
                }

                //Grey
                srsGreyPercentage = 100 - srsRedPercentage - srsOrangePercentage - srsGreenPercentage;

                //Set minimum
                if (srsGreyPercentage < 0) {
                    srsGreyPercentage = 0;
                }

                //Set values
                srsResultsMap.put("srs_ecriture_green", srsGreenPercentage);
                srsResultsMap.put("srs_ecriture_orange", srsOrangePercentage);
                srsResultsMap.put("srs_ecriture_red", srsRedPercentage);
                srsResultsMap.put("srs_ecriture_grey", srsGreyPercentage);

            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return srsResultsMap;
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }

    /**
     * Example: elements "12|40" plus "7" becomes "12|40|7" with count 3; an element already
     * present causes no DAO write and no change.
     */
    public void addElement(String element, VocabularyListDao vocabularyListDao){

        ArrayList elementList = getElementList();

        //Only add non-existing elements.
        if(!elementList.contains(element)){

            elementList.add(element);

            String newList = "";

            // Always true after the add above; the loop rebuilds the string with a trailing pipe,
            // which is then trimmed.
            if (elementList.size() > 0){

                Iterator iterator = elementList.iterator();

                while(iterator.hasNext()){

                    String elem = (String)iterator.next();
                    newList += (elem + "|");
                }

                //Now, remove the last pipe, for clean data
                if(newList.endsWith("|")) {
                    newList = newList.substring(0, newList.length() - 1);
                }
            }

            //Update word list
            vocabularyListDao.updateElements(newList, elementList.size(), getId());

            //Set properties
            this.setElements(newList);
            // The fields change only after the DAO call returns, so if the write throws the object
            // keeps its previous elements.
            this.setElementCount(elementList.size());
        }
    }

    /**
     * elementsId must hold Integer values because of the cast below; zero and negative ids and
     * ones already present are skipped, but the DAO write happens even when nothing was added.
     */
    public void addElements(ArrayList elementsId, VocabularyListDao vocabularyListDao){

        ArrayList elementList = getElementList();

        for(int i = 0; i < elementsId.size(); i++){

            //Only add non-existing, positive elements.
            if(!elementList.contains(String.valueOf(elementsId.get(i))) && (Integer) elementsId.get(i) > 0){

                // Stored as text so the list stays comparable with tokens from getElementList.
                elementList.add(String.valueOf(elementsId.get(i)));
            }
        }

        String newList = "";

        if (elementList.size() > 0){

            Iterator iterator = elementList.iterator();

            while(iterator.hasNext()){

                String elem = (String)iterator.next();
                newList += (elem + "|");
            }

            //Now, remove the last pipe, for clean data
            if(newList.endsWith("|")) {
                newList = newList.substring(0, newList.length() - 1);
            }
        }

        //Update word list
        vocabularyListDao.updateElements(newList, elementList.size(), getId());

        //Set properties
        this.setElements(newList);
        this.setElementCount(elementList.size());
    }

    /**
     * Despite the name, this removes every listed id and keeps the rest; elementsId must hold
     * Integer values, since contains compares against a boxed Integer and a Long never matches.
     */
    public void retainElements(ArrayList elementsId, VocabularyListDao vocabularyListDao) {
        ArrayList elementList = getElementList();

        ArrayList elementsToKeep = new ArrayList<String>();

        for(int i = 0; i < elementList.size(); i++){

            //Keep only elements that are not in the given ids.
            if(!elementsId.contains(Integer.parseInt((String)elementList.get(i)))){

                elementsToKeep.add((String)elementList.get(i));
            }
        }

        // join writes no trailing pipe, so no trimming is needed here, and an empty result gives
        // an empty string.
        String newList = TextUtils.join("|", elementsToKeep);

        //Update word list
        vocabularyListDao.updateElements(newList, elementsToKeep.size(), getId());

        //Set properties
        this.setElements(newList);
        this.setElementCount(elementsToKeep.size());
    }

    /**
     * ArrayList.remove(Object) drops only the first matching token, so a duplicated id would keep
     * one copy.
     */
    public void removeElement(String element, VocabularyListDao vocabularyListDao){

        ArrayList elementList = getElementList();

        //Only remove existing elements.
        if(elementList.contains(element)){

            //Remove element from list
            elementList.remove(element);

            String newList = "";

            if (elementList.size() > 0){

                Iterator iterator = elementList.iterator();

                while(iterator.hasNext()){

                    String elem = (String)iterator.next();
                    newList += (elem + "|");
                }

                //Now, remove the last pipe, for clean data
                if(newList.endsWith("|")) {
                    // Removing the last element skips this block, so the empty string and a count
                    // of 0 are stored.
                    newList = newList.substring(0, newList.length() - 1);
                }
            }

            //Update word list
            vocabularyListDao.updateElements(newList, elementList.size(), getId());

            //Set properties
            this.setElements(newList);
            this.setElementCount(elementList.size());
        }
    }

    public String getElements(){

        return this.elements;
    }

    /**
     * Tokens that do not parse as a long are logged and skipped, so the result can be shorter than
     * elementCount.
     */
    public ArrayList getElementIds(){

        // The elements field must not be null, because StringTokenizer rejects a null string.
        StringTokenizer elements = new StringTokenizer(getElements(), "|");
        ArrayList<Long> elementList = new ArrayList<>();
        Long element;

        if(elements.countTokens() > 0) {

            while(elements.hasMoreTokens()){

                String elem = elements.nextToken();

                if(elem.length() > 0){

                    try{

                        element = Long.parseLong(elem);
                        elementList.add(element);
                    }
                    catch (NumberFormatException e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        return elementList;
    }

    /**
     * Returns the raw tokens as strings; each call builds a new list, so callers may change it
     * freely.
     */
    public ArrayList getElementList(){

        StringTokenizer elements = new StringTokenizer(getElements(), "|");
        ArrayList<String> elementList = new ArrayList<>();

        while(elements.hasMoreTokens()){

            String element = elements.nextToken();

            if(element.length() > 0){
                elementList.add(element);
            }
        }

        return elementList;
    }

    public Long getId(){
        return this.id;
    }

    public String getNameEn(){

        return this.nameEn;
    }

    /**
     * Only the database row is updated; nameEn and nameTrad on this object keep their old values.
     */
    public void saveName(String name, String nameTrad, VocabularyListDao vocabularyListDao){

        vocabularyListDao.updateNames(name, nameTrad, this.id);
    }

    public String getCloudId(){

        return this.cloudId;
    }

    public String getCategory(){

        return this.category;
    }

    public String getGroup(){

        return this.group;
    }

    /**
     * "fr" and "en" choose their own names; any other code uses nameTrad, falling back to nameEn
     * when it is empty.
     */
    public String localizedName(String languageCode) {
        String name = nameTrad;

        if (languageCode.equals("fr")) {
            name = nameFr;
        } else if (languageCode.equals("en")) {
            name = nameEn;
        } else if (name.isEmpty()) {
            name = nameEn;
        }

        // Doubled single quotes, as stored in SQL-escaped text, are turned back into one quote,
        // e.g. "l''eau" becomes "l'eau".
        return name.replace("''", "'");
    }

    public int getElementCount(){
        return this.elementCount;
    }

    public int getVisible(){

        return this.visible;
    }

    public int getState(){

        return this.state;
    }

    /**
     * Only positive ids go into the IN clause, but the denominator below counts every parsed id,
     * so a non-positive id ends up in grey.
     */
    public Hashtable computeSrsPercentages(SQLiteDatabase db){
        ArrayList<Long> desactivatedElemIds = new ArrayList<Long>();

        for(Long elemId : (ArrayList<Long>) getElementIds()){

            if(elemId > 0){
                desactivatedElemIds.add(elemId);
            }
        }

        String list = TextUtils.join(",", desactivatedElemIds);
        if(list.endsWith(",")) {
            list = list.substring(0, list.length() - 2);
        }

        //Return hashmap
        Hashtable<String, Integer> srsResultsMap = new Hashtable<String, Integer>();

        //Default values
        srsResultsMap.put("srs_reconnaissance_green", 0);
        srsResultsMap.put("srs_reconnaissance_orange", 0);
        srsResultsMap.put("srs_reconnaissance_red", 0);
        srsResultsMap.put("srs_reconnaissance_grey", 100);

        srsResultsMap.put("srs_ecriture_green", 0);
        srsResultsMap.put("srs_ecriture_orange", 0);
        srsResultsMap.put("srs_ecriture_red", 0);
        srsResultsMap.put("srs_ecriture_grey", 100);

        // getElementIds parses the string again here, which gives the same count as the list built
        // above.
        int elementCount = getElementIds().size();

        if (elementCount > 0) {

            /*
                Recognition
             */
            String dueDaysSql = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());

            // Same bands as in computeSrsPercentagesForIds: red up to 3 days, orange 4 to 10,
            // green above 10, competence 0 for recognition.
            String sql = "SELECT " +
                    "SUM(CASE WHEN (" + dueDaysSql + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 3 AND (" + dueDaysSql + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM vocabulary_tracking WHERE" +
                    "\t\tmotId IN (" + list + ") AND competence = 0 AND etat = 1";

            Cursor cursor = db.rawQuery(sql, null);

            // Same rounding and grey clamping as in computeSrsPercentagesForIds, using this list's
            // element count.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToPosition(0);

                int srsGreenPercentage = 0;
                int srsOrangePercentage = 0;
                int srsRedPercentage = 0;
                int srsGreyPercentage = 0;

                //Green
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) > 0) {
                    srsGreenPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) / (float) elementCount) * (float) 100);
                }

                //Orange
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) > 0) {
                    srsOrangePercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) / (float) elementCount) * (float) 100);
                }

                //Red
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) > 0) {
                    srsRedPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) / (float) elementCount) * (float) 100);
                }

                //Grey
                srsGreyPercentage = 100 - srsRedPercentage - srsOrangePercentage - srsGreenPercentage;

                //Set minimum
                if (srsGreyPercentage < 0) {
                    srsGreyPercentage = 0;
                }

                //Set values
                srsResultsMap.put("srs_reconnaissance_green", srsGreenPercentage);
                srsResultsMap.put("srs_reconnaissance_orange", srsOrangePercentage);
                srsResultsMap.put("srs_reconnaissance_red", srsRedPercentage);
                srsResultsMap.put("srs_reconnaissance_grey", srsGreyPercentage);
            }

            if (cursor != null) {
                cursor.close();
            }

            /*
                Writing
             */
            sql = "SELECT " +
                    "SUM(CASE WHEN (" + dueDaysSql + ") <= 3 THEN 1 ELSE 0 END) as nbr_red," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 3 AND (" + dueDaysSql + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange," +
                    "SUM(CASE WHEN (" + dueDaysSql + ") > 10 THEN 1 ELSE 0 END) as nbr_green " +
                    " FROM vocabulary_tracking WHERE" +
                    "\t\tmotId IN (" + list + ") AND competence = 1 AND etat = 1";

            cursor = db.rawQuery(sql, null);

            // Writing: same calculation for competence 1, stored under the srs_ecriture keys.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToPosition(0);

                int srsGreenPercentage = 0;
                int srsOrangePercentage = 0;
                int srsRedPercentage = 0;
                int srsGreyPercentage = 0;

                //Green
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) > 0) {
                    srsGreenPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_green")) / (float) elementCount) * (float) 100);
                }

                //Orange
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) > 0) {
                    srsOrangePercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_orange")) / (float) elementCount) * (float) 100);
                }

                //Red
                if (cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) > 0) {
                    srsRedPercentage = Math.round(((float) cursor.getInt(cursor.getColumnIndexOrThrow("nbr_red")) / (float) elementCount) * (float) 100);
                }

                //Grey
                srsGreyPercentage = 100 - srsRedPercentage - srsOrangePercentage - srsGreenPercentage;

                //Set minimum
                if (srsGreyPercentage < 0) {
                    srsGreyPercentage = 0;
                }

                //Set values
                srsResultsMap.put("srs_ecriture_green", srsGreenPercentage);
                srsResultsMap.put("srs_ecriture_orange", srsOrangePercentage);
                srsResultsMap.put("srs_ecriture_red", srsRedPercentage);
                srsResultsMap.put("srs_ecriture_grey", srsGreyPercentage);

            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return srsResultsMap;
    }

    /**
     * The element list is parsed twice, once for the ids and once for its size; each returned row
     * is wrapped in a ReviewProgress only to read its word id.
     */
    public ArrayList queryNewIds(int mode, VocabularyTrackingDao vocabularyTrackingDao) {

        ArrayList<Long> elementsId = new ArrayList<>();

        Cursor cursor = vocabularyTrackingDao.queryNewForIds(mode, getElementList(), getElementList().size());

        // Moving to -1 lets the moveToNext loop start at the first row and returns nothing for an
        // empty cursor.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()){

            ReviewProgress item = new ReviewProgress(cursor);

            elementsId.add(item.getWordId());
        }

        cursor.close();

        return elementsId;
    }

    /**
     * Same pattern as queryNewIds, with the tracking DAO's review-today query for this list's ids.
     */
    public ArrayList queryDueIds(int mode, VocabularyTrackingDao vocabularyTrackingDao) {

        ArrayList<Long> elementsId = new ArrayList<>();

        Cursor cursor = vocabularyTrackingDao.fetchElementsToReviewTodayForIds(mode, getElementList());

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()){

            ReviewProgress item = new ReviewProgress(cursor);

            elementsId.add(item.getWordId());
        }

        cursor.close();

        return elementsId;
    }

    /**
     * Same pattern, using the DAO's long-interval query for this list's ids.
     */
    public ArrayList queryLearnedIds(int mode, VocabularyTrackingDao vocabularyTrackingDao) {

        ArrayList<Long> elementsId = new ArrayList<>();

        Cursor cursor = vocabularyTrackingDao.queryLongIntervalForIds(mode, getElementList());

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()){

            ReviewProgress item = new ReviewProgress(cursor);

            elementsId.add(item.getWordId());
        }

        cursor.close();

        return elementsId;
    }

    /**
     * Same pattern, using the DAO's not-overdue query for this list's ids.
     */
    public ArrayList queryActiveIds(int mode, VocabularyTrackingDao vocabularyTrackingDao) {

        ArrayList<Long> elementsId = new ArrayList<>();

        Cursor cursor = vocabularyTrackingDao.queryNotOverdueForIds(mode, getElementList());

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()){

            ReviewProgress item = new ReviewProgress(cursor);

            elementsId.add(item.getWordId());
        }

        cursor.close();

        return elementsId;
    }

    /**
     * Returns null when no branch matches or the resource or asset cannot be found; category must
     * not be null, and group is read only for the general category.
     */
    public Drawable loadIcon(Context context){
        Drawable iconDraw = null;

        // getIdentifier returns 0 when no drawable has that name, which is checked before loading.
        if(getCategory().equals("general") && (getGroup().equals("thematique"))){
            //Drawable is named after the lowercase cloud id

            //Build resource name dynamically
            String drawableName = getCloudId().toLowerCase();

            //Get identifier
            int identifier = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

            //Make sure identifier is valid
            if(identifier != 0) {
                iconDraw = AppCompatResources.getDrawable(context, identifier);
            }
        }

        else if(getCategory().equals("general") && (getGroup().equals("thematique_moyen"))){
            //Word lists for domains will all start with prefix thvoc and have 3 digits, e.g. thvoc001, thvoc002
            //Problem: to know which index to use, we must know which ID in this group it's supposed to have.
            //To know the ID, we must know the last ID in previous group (if it exists)

            String drawableName = "thvoc" + String.format("%03d", (getId() - 199));

            //Get identifier
            int identifier = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

            // Example for the medium group: id 205 first tries thvoc006 (205 - 199); if that is
            // missing, id 1010 would try thvoc011 (1010 - 999).
            if(identifier == 0){
                //Try next group
                drawableName = "thvoc" + String.format("%03d", (getId() - 999));
                identifier = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            }

            //Make sure identifier is valid
            if(identifier != 0) {
                iconDraw = AppCompatResources.getDrawable(context, identifier);
            }
        }

        else if(getCategory().equals("general") && (getGroup().equals("thematique_difficile"))){
            //Word lists for domains will all start with prefix thvoc and have 3 digits, e.g. thvoc001, thvoc002
            //Problem: to know which index to use, we must know which ID in this group it's supposed to have.
            //To know the ID, we must know the last ID in previous group (if it exists)

            String drawableName = "thvoc" + String.format("%03d", (getId() - 249));

            //Get identifier
            int identifier = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

            // Example for the hard group: id 260 first tries thvoc011 (260 - 249), then falls back
            // to id - 1049.
            if(identifier == 0){
                //Try next group
                drawableName = "thvoc" + String.format("%03d", (getId() - 1049));
                identifier = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            }

            //Make sure identifier is valid
            if(identifier != 0) {
                iconDraw = AppCompatResources.getDrawable(context, identifier);
            }
        }

        else if(getCategory().equals("general") && (getGroup().equals("lecons"))) {
            //Build file name dynamically
            String assetName = getCloudId();

            // initialize asset manager
            AssetManager assetManager = context.getAssets();

            InputStream inputStream = null;

            try {
                // open file within the assets folder
                inputStream = assetManager.open("img/lessons/headers/" + assetName + ".jpg");

                // load image as Drawable
                iconDraw = Drawable.createFromStream(inputStream, null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeStream(inputStream);
            }
        }
        else if(getCategory().equals("general") && (getGroup().equals("jlpt"))) {
            //Build file name dynamically
            String assetName = getCloudId();

            // initialize asset manager
            AssetManager assetManager = context.getAssets();

            InputStream inputStream = null;

            try {
                // open file within the assets folder
                inputStream = assetManager.open("img/jlpt/" + assetName + ".png");

                // load image as Drawable
                iconDraw = Drawable.createFromStream(inputStream, null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeStream(inputStream);
            }
        }
        else if(getCategory().equals("general") && (getGroup().equals("situations_illustrees_facile") || getGroup().equals("situations_illustrees_moyen") || getGroup().equals("situations_illustrees_difficile"))) {
            //Situation lists are in image folder and have special names
            //Build file name dynamically
            String assetName = getCloudId();

            //Keep the 3 chars following the 6-char prefix
            assetName = String.valueOf(assetName.substring(6,9));

            //Convert String to int to strip leading 0
            assetName = String.valueOf(Integer.parseInt(assetName));

            // initialize asset manager
            AssetManager assetManager = context.getAssets();

            // The cloud id must have at least 9 characters, and characters 6 to 8 must be digits;
            // otherwise substring or parseInt throws, and neither is caught. Example: digits "007"
            // become "7", giving img/situations/7.webp.
            InputStream inputStream = null;

            try {
                // open file within the assets folder
                inputStream = assetManager.open("img/situations/" + assetName + ".webp");

                // load image as Drawable
                iconDraw = Drawable.createFromStream(inputStream, null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeStream(inputStream);
            }

        }
        else if(getCategory().equals("private")){

            // Private lists all share one fixed icon.
            iconDraw = ContextCompat.getDrawable(context, R.drawable.private_list_icon);
        }

        return iconDraw;
    }

    /**
     * Accepts null so that each finally block can call it even when open failed; a failure on
     * close is only logged.
     */
    private static void closeStream(InputStream stream){
        if(stream != null){
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
