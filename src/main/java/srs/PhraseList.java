/*
 * Models one phrase list loaded from a database row, keeping its member phrase ids as a single
 * pipe-separated string in elements with a cached count in elementCount. The add and remove
 * methods parse that string into a list, change it, join it again, write it through PhraseListDao,
 * and only then update the in-memory fields. The findPhraseIds methods pass the parsed ids to a
 * PhrasesTrackingDb query and collect phrase ids from the rows. getProgress turns tracking rows
 * for the members into percentage bars per competence, and getIcon picks an image from the
 * category and group.
 */
package srs;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import app.database.DueSql;
import app.database.PhraseListDao;
import app.database.PhrasesTrackingDb;
import androidx.appcompat.content.res.AppCompatResources;

public class PhraseList {

	public Long id;
	public String cloudId;
	public String group;
	public String category;
	public String nameEn;
	public String nameFr;
	public String nameTrad;

	public int visible;
	public int sync;
	public int order;
	public String elements;
	public int elementCount;
	public int state;

	/**
	 * Every listed column must exist in the cursor, because getColumnIndexOrThrow throws
	 * IllegalArgumentException on a missing one; the cursor must already be on the row to read.
	 */
	public PhraseList(Cursor cursor){

		this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		this.cloudId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_id"));
		this.nameEn = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));
		this.nameFr = cursor.getString(cursor.getColumnIndexOrThrow("nom_fr"));
		this.nameTrad = cursor.getString(cursor.getColumnIndexOrThrow("nom_trad"));
		this.category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
		this.group = cursor.getString(cursor.getColumnIndexOrThrow("groupe"));
		this.elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
		this.elementCount  = cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements"));

		this.visible  = cursor.getInt(cursor.getColumnIndexOrThrow("visible"));
		this.sync  = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));
		this.order  = cursor.getInt(cursor.getColumnIndexOrThrow("ordre"));
		this.state  = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

	}

	/**
	 * Builds "PR" plus the device's ANDROID_ID, or "UNDEF" when that is empty, then "-" and a
	 * random number. nextInt(899999) yields 0 to 899998, so adding 100000 gives 100000 to 998999,
	 * which always has six digits, for example "PRUNDEF-402117".
	 */
	public static String generateUniqueId(Context context){
		Random rand = new Random();
		String code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(code)){
			code = "UNDEF";
		}
		code = "PR" + code;
		code += "-";
		code += String.valueOf(rand.nextInt(999999 - 100000) + 100000);

		return code;
	}

	/**
	 * Adds one id only if it is not already a member, so the stored string never gets a duplicate
	 * from this path. When the id is present, nothing is written to the database or memory.
	 */
	public void addElement(String id, PhraseListDao phraseListDao) {

		ArrayList<String> elementsList = this.getElementsList();
		if(!elementsList.contains(id)){
			elementsList.add(id);

			String elementsString = "";
			if(elementsList.size() > 0){
				for (String iid : elementsList) {
					// Each id is followed by a pipe and the last one is cut off, so ids 4 and 9
					// become "4|9".
					elementsString += iid + "|";
				}
				if (elementsString.endsWith("|"))
					elementsString = elementsString.substring(0, elementsString.length() - 1);
			}
			// The database is written before the in-memory copy, so the object is left unchanged
			// if the DAO call throws.
			phraseListDao.updateElements(elementsString, elementsList.size(), this.getId());
			this.setElements(elementsString);
			this.setElementCount(elementsList.size());
		}
	}

	/**
	 * Merges several ids, skipping ones already present and any id of zero or below. Because
	 * elementsList grows inside the loop, a value repeated in the input is added once. The write
	 * runs even when nothing new was added, and an empty result stores "" with a count of 0.
	 */
	public void addElements(ArrayList<Integer> elements, PhraseListDao phraseListDao) {


		ArrayList<String> elementsList = this.getElementsList();
		for (int i = 0; i < elements.size(); i++) {
			if(!elementsList.contains(String.valueOf(elements.get(i)))){
				if(elements.get(i) > 0)
					elementsList.add(String.valueOf(elements.get(i)));
			}
		}

		String elementsString = "";
		if(elementsList.size() > 0){
			for (String iid : elementsList) {
				elementsString +=  iid + "|";
			}
			if (elementsString.endsWith("|"))
				elementsString = elementsString.substring(0, elementsString.length() - 1);
		}
		phraseListDao.updateElements(elementsString, elementsList.size(), this.getId());
		this.setElements(elementsString);
		this.setElementCount(elementsList.size());
	}

	public String getCategory() {
		return category;
	}

	public String getCloudId(){
		return cloudId;
	}

	public String getElements() {
		return elements;
	}

	/**
	 * Splits elements on pipes; StringTokenizer never returns empty tokens, so "3||5|" gives
	 * ["3","5"]. The elements string must not be null, since StringTokenizer throws
	 * NullPointerException on a null string.
	 */
	public ArrayList<String> getElementsList() {

		StringTokenizer stringTokenizer = new StringTokenizer(this.getElements(), "|");

		ArrayList<String> elementsList = new ArrayList<String>();

		while (stringTokenizer.hasMoreTokens()) {
			String tmp = stringTokenizer.nextToken();
			if(tmp.length() > 0){
				elementsList.add(tmp);
			}
		}
		return elementsList;
	}

	/**
	 * Like getElementsList but parses each token as a long, printing and skipping tokens that are
	 * not numbers, so "3|x|5" gives [3, 5].
	 */
	public ArrayList<Long> getElementIds(){

		StringTokenizer stringTokenizer = new StringTokenizer(this.getElements(), "|");

		ArrayList<Long> elementsList = new ArrayList<Long>();
		if (stringTokenizer.countTokens() > 0) {
			while (stringTokenizer.hasMoreTokens()) {
				String tmp = stringTokenizer.nextToken();
				if(tmp.length() > 0){
					try {
						elementsList.add(Long.valueOf(tmp));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return elementsList;
	}

	/**
	 * The four findPhraseIds methods differ only in the PhrasesTrackingDb query they call. Each
	 * wraps every row in a PhraseTracking, so the query must return all the columns that
	 * constructor reads, and each method closes its cursor before returning.
	 */
	public ArrayList<Long> findPhraseIdsFirst(int langFrom, PhrasesTrackingDb phrasesTrackingDb){

		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = phrasesTrackingDb.fetchElementsToReviewTodayForIds(langFrom, this.getElementsList());
		// Resets the cursor to before its first row, so the moveToNext loop visits every row even
		// if the cursor was already moved.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			PhraseTracking phrase = new PhraseTracking(cursor);
			ids.add(phrase.getPhraseId());
		}
		cursor.close();
		return ids;
	}

	public ArrayList<Long> findPhraseIdsSecond(int langFrom, PhrasesTrackingDb phrasesTrackingDb){

		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = phrasesTrackingDb.queryEarlyIntervalForIds(langFrom, this.getElementsList());
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			PhraseTracking phrase = new PhraseTracking(cursor);
			ids.add(phrase.getPhraseId());
		}
		cursor.close();
		return ids;
	}

	public ArrayList<Long> findPhraseIdsThird(int langFrom, PhrasesTrackingDb phrasesTrackingDb){

		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = phrasesTrackingDb.queryMidIntervalForIds(langFrom, this.getElementsList());
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			PhraseTracking phrase = new PhraseTracking(cursor);
			ids.add(phrase.getPhraseId());
		}
		cursor.close();
		return ids;
	}

	public ArrayList<Long> findPhraseIdsFourth(int langFrom, PhrasesTrackingDb phrasesTrackingDb){

		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = phrasesTrackingDb.queryLongIntervalForIds(langFrom, this.getElementsList());
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			PhraseTracking phrase = new PhraseTracking(cursor);
			ids.add(phrase.getPhraseId());
		}
		cursor.close();
		return ids;
	}

	public int getState() {
		return state;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * Category is checked before group, and both must be non-null for the equals calls. It returns
	 * null for any other combination and when the asset cannot be opened.
	 */
	public Drawable getIcon(Context context){

		if(this.getCategory().equals("private")){
			int resId = context.getResources().getIdentifier("private_list_icon", "drawable", context.getPackageName());
			return context.getResources().getDrawable(resId);
		}else if(this.getCategory().equals("general") && this.getGroup().equals("thematique")){
			// The resource name is the cloud id in lower case, so cloud id "Food" looks up a
			// drawable named "food".
			int resId = context.getResources().getIdentifier(this.getCloudId().toLowerCase(), "drawable", context.getPackageName());
			return AppCompatResources.getDrawable(context, resId);
		}else if(this.getCategory().equals("general") && this.getGroup().equals("jlpt")){
			AssetManager testManager = context.getAssets();
			InputStream inputStream;
			try {
				// The stream is closed in the finally block even after the drawable is decoded and
				// returned.
				inputStream = testManager.open("img/jlpt/" + this.getCloudId() + ".png");
				try {
					Drawable drw = Drawable.createFromStream(inputStream, null);
					return drw;
				} finally {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public Long getId() {
		return id;
	}

	public int getElementCount() {
		return elementCount;
	}
	/**
	 * Stored names have apostrophes doubled, so "l''ami" is shown as "l'ami". Any language other
	 * than fr or en uses nameTrad, or the English name when nameTrad is empty.
	 */
	public String getLocalizedName(String interfaceLanguage) {

		switch (interfaceLanguage){
			case "fr":
				return nameFr.replace("''", "'");
			case "en":
				return nameEn.replace("''", "'");
			default:
				if(!nameTrad.isEmpty()){
					return nameTrad.replace("''", "'");
				}else{
					return nameEn.replace("''", "'");
				}
		}
	}

	public String getNameEn() {
		return nameEn;
	}

	/**
	 * Returns eight percentages, four for competence 0 (reconnaissance keys) and four for
	 * competence 1 (ecriture keys). Only rows with etat = 1 whose phraseId is a positive member id
	 * are counted. Members with no such row fall into grey.
	 */
	public Hashtable getProgress(SQLiteDatabase db) {

		ArrayList<Long> elementIds = this.getElementIds();
		ArrayList<Long> positiveElementsIds = new ArrayList<Long>();
		for (long id: elementIds){
			if(id > 0){
				positiveElementsIds.add(id);
			}
		}

		String listOfElements =  TextUtils.join(",", positiveElementsIds);
		if (listOfElements.endsWith(","))
			listOfElements = listOfElements.substring(0, listOfElements.length() - 2);

		// Defaults give an all-grey bar, which is returned unchanged when the list has no element
		// ids.
		Hashtable<String, Integer> barsPercentage = new Hashtable<String, Integer>();
		barsPercentage.put("srs_reconnaissance_green", 0);
		barsPercentage.put("srs_reconnaissance_orange",0);
		barsPercentage.put("srs_reconnaissance_red", 0);
		barsPercentage.put("srs_reconnaissance_grey", 100);
		barsPercentage.put("srs_ecriture_green", 0);
		barsPercentage.put("srs_ecriture_orange", 0);
		barsPercentage.put("srs_ecriture_red", 0);
		barsPercentage.put("srs_ecriture_grey", 100);

		// The divisor counts every parsed id, including ones dropped by the positive filter, so
		// each colour is a share of the whole list.
		int totalReco = this.getElementIds().size();

		if(totalReco > 0){
			int nbr_green = 0;
			int nbr_orange = 0;
			int nbr_red = 0;
			int grey;
			long currentTs = System.currentTimeMillis();
			// Phrases are bucketed by the due expression: red <= 3, orange <= 10, green > 10.
			String dueExpr = DueSql.dueDaysSql("intervalle", "next_due_ts", currentTs);
			Cursor mainQuery;
			mainQuery = db.rawQuery("SELECT SUM(CASE WHEN (" + dueExpr + ") <= 3 THEN 1 ELSE 0 END) as nbr_red,"
						+"SUM(CASE WHEN (" + dueExpr + ") > 3 AND (" + dueExpr + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange,"
						+"SUM(CASE WHEN (" + dueExpr + ") > 10 THEN 1 ELSE 0 END) as nbr_green "
						+" FROM dorbeno_tracking WHERE"
						+ "\t\tphraseId IN (" + listOfElements + ") AND competence = 0 AND etat = 1", null);
			if(mainQuery != null){
				// An aggregate query without GROUP BY gives one row. Each count is rounded
				// separately: with 10 members, 2 red, 3 orange and 4 green give 20, 30 and 40, and
				// grey gets the other 10.
				if(mainQuery.getCount() == 1){
					mainQuery.moveToPosition(0);
					if(mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_green")) > 0){
						nbr_green = Math.round(((float) mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_green")) / totalReco) * 100);
					}
					if(mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_orange")) > 0){
						nbr_orange = Math.round(((float) mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_orange")) / totalReco) * 100);
					}
					if(mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_red")) > 0){
						nbr_red = Math.round(((float) mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_red")) / totalReco) * 100);
					}
					grey = 100 - nbr_red - nbr_orange - nbr_green;
					// Rounding can push the sum over 100: with 8 members, counts of 3, 3 and 2
					// give 38, 38 and 25, which is 101, so grey would be -1 and is clamped to 0.
					if(grey < 0) grey = 0;

					barsPercentage.put("srs_reconnaissance_green", nbr_green);
					barsPercentage.put("srs_reconnaissance_orange", nbr_orange);
					barsPercentage.put("srs_reconnaissance_red", nbr_red);
					barsPercentage.put("srs_reconnaissance_grey", grey);
				}
			}
			if(mainQuery != null)
				mainQuery.close();

			// Counters are reset so values from the competence 0 query do not carry into the
			// competence 1 bars when a count is zero.
			nbr_green = 0;
			nbr_orange = 0;
			nbr_red = 0;
			mainQuery = db.rawQuery("SELECT SUM(CASE WHEN (" + dueExpr + ") <= 3 THEN 1 ELSE 0 END) as nbr_red,"
							+"SUM(CASE WHEN (" + dueExpr + ") > 3 AND (" + dueExpr + ") <= 10 THEN 1 ELSE 0 END) as nbr_orange,"
							+"SUM(CASE WHEN (" + dueExpr + ") > 10 THEN 1 ELSE 0 END) as nbr_green "
							+" FROM dorbeno_tracking WHERE"
							+ "\t\tphraseId IN (" + listOfElements + ") AND competence = 1 AND etat = 1", null);
			if(mainQuery != null){
				if(mainQuery.getCount() == 1){
					mainQuery.moveToPosition(0);
					if(mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_green")) > 0){
						nbr_green = Math.round(((float) mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_green")) / totalReco) * 100);
					}
					if(mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_orange")) > 0){
						nbr_orange = Math.round(((float) mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_orange")) / totalReco) * 100);
					}
					if(mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_red")) > 0){
						nbr_red = Math.round(((float) mainQuery.getInt(mainQuery.getColumnIndexOrThrow("nbr_red")) / totalReco) * 100);
					}
					grey = 100 - nbr_red - nbr_orange - nbr_green;
					if(grey < 0) grey = 0;

					barsPercentage.put("srs_ecriture_green", nbr_green);
					barsPercentage.put("srs_ecriture_orange", nbr_orange);
					barsPercentage.put("srs_ecriture_red", nbr_red);
					barsPercentage.put("srs_ecriture_grey", grey);
				}
			}
			if(mainQuery != null)
				mainQuery.close();
		}
		return barsPercentage;
	}

	/**
	 * Keeps members not listed in ids, in their stored order. Every stored token is parsed with
	 * Integer.parseInt, so a non-numeric token throws NumberFormatException before anything is
	 * written.
	 */
	public void removeElements(ArrayList<Integer> ids, PhraseListDao phraseListDao) {

		ArrayList<String> elementsList = this.getElementsList();
		ArrayList<String> newElementsList = new ArrayList<String>();

		for (int i = 0; i < elementsList.size(); i++) {
			if(!ids.contains(Integer.parseInt(elementsList.get(i)))){
				newElementsList.add(elementsList.get(i));
			}
		}

		String elementsString = TextUtils.join("|", newElementsList);
		phraseListDao.updateElements(elementsString, newElementsList.size(), this.getId());
		this.setElements(elementsString);
		this.setElementCount(newElementsList.size());
	}

	/**
	 * Passes the column name, the new value and this list's id to the DAO; the in-memory fields
	 * are not updated here.
	 */
	public void updateRecord(String columnName, String value, PhraseListDao phraseListDao) {

		phraseListDao.renameList(columnName, value, id);
	}

	/**
	 * These setters change only the in-memory copy; the callers above write to the database first.
	 */
	public void setElements(String elements) {
		this.elements = elements;
	}

	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}
}
