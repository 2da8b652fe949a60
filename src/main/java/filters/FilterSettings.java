package filters;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.VocabularyDao;
import app.prefs.AppPreferences;

/**
 * Filter, sort and flip state of the vocabulary flashcards, shared as static fields by the
 * flashcards browser, its filter and sorting dialogs and the flashcard items.
 */
public abstract class FilterSettings {
    // Modes
    public static int studyMode = 1;
    public static int currentMode = studyMode;

    // Sorting
    public static String sortKey = "mot_trad";
    public static String sortDirection = "ASC";

    // "0": recognition pill only, "1": writing pill only, anything else: both
    public static String pillMode = String.valueOf(2);

    // Cards kept by the filter, and cards flipped (taken out) by the user
    public static ArrayList<Integer> filteredIds = new ArrayList<>();
    public static ArrayList<Integer> flippedIds = new ArrayList<>();

    // Filter check boxes
    public static boolean recogToLearnChecked = true;
    public static boolean recogTodayChecked = true;
    public static boolean recog3DaysChecked = true;
    public static boolean recog10DaysChecked = true;
    public static boolean recogMore10Checked = true;
    public static boolean writeToLearnChecked = true;
    public static boolean writeTodayChecked = true;
    public static boolean write3DaysChecked = true;
    public static boolean write10DaysChecked = true;
    public static boolean writeMore10Checked = true;

    // Levels and values by word id
    public static Hashtable recogLevels = new Hashtable();
    public static Hashtable writeLevels = new Hashtable();
    public static Hashtable recognitionValues = new Hashtable();
    public static Hashtable writingValues = new Hashtable();

    // Days since review / until due by word id
    public static Hashtable<Long, Integer> reviewDays = new Hashtable<>();
    public static Hashtable<Long, Integer> dueDays = new Hashtable<>();

    // Function to return cursor of words from id list, sorted by current settings
    public static Cursor queryCards(ArrayList<Integer> list, Cursor cursor, VocabularyDao vocabularyDao, Context context) {
        ArrayList<Long> longList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            longList.add(list.get(i).longValue());
        }
        String language = AppPreferences.getLanguage(context);
        if (sortKey.equals("mot_romaji")) {
            cursor = vocabularyDao.findByIds(longList, sortKey + " " + sortDirection + ", mot_trad ASC, mot_en ASC");
        } else if (sortKey.equals("mot_trad")) {
            cursor = vocabularyDao.findByIds(longList, language.equals("fr") ? "mot_fr " + sortDirection :
                    language.equals("en") ? "mot_en " + sortDirection :
                            sortKey + " " + sortDirection + ", mot_en " + sortDirection);
        } else if (sortKey.equals("jlpt")) {
            cursor = vocabularyDao.findByIds(longList, language.equals("fr") ? sortKey + " " + sortDirection + ", mot_fr ASC, mot_en ASC" :
                    language.equals("en") ? sortKey + " " + sortDirection + ", mot_en ASC" :
                            sortKey + " " + sortDirection + ", mot_trad ASC, mot_en ASC");
        } else if (sortKey.equals(String.valueOf(0)) || sortKey.equals(String.valueOf(1))) {
            cursor = vocabularyDao.queryTrackedByInterval(list, Integer.parseInt(sortKey), sortDirection);
        }
        return cursor;
    }
}
