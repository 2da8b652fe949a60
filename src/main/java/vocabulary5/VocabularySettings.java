/*
 * Holds vocabulary display and sort settings as shared static state, loads them from the
 * vocabulary module preferences, and uses them to fetch word rows through the DAO.
 * queryWordsCancellable reads displayMode, sortColumn and sortDirection to choose between a text
 * search, an id lookup with a built sort clause, or an interval query. So loadPreferences should
 * run before it.
 */
package vocabulary5;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.VocabularyDao;

import app.prefs.AppPreferences;

public abstract class VocabularySettings
{
    // Modes d'affichage
    public static int modeNone = 1;
    /**
     * Display modes and current modes are separate scales: modeNone and modeTrad both equal 1, so
     * compare each field only with its own constants.
     */
    public static int modeRomaji = 2;
    public static int modeJlpt = 3;

    // Modes courants possibles
    public static int modeTrad = 1;
    public static int modeEnglish = 2;

    // Mode courant
    public static int currentMode = modeTrad;

    // Mode affichage
    public static int displayMode = modeNone;

    // Informations de tri
    public static String sortColumn = "mot_trad";
    public static String sortDirection = "ASC";

    // Options globales : sources, romaji
    public static int displaySource = 1;
    public static int displayRomaji = 1;
    public static int displaySrs = 1;
    public static int jlptColorOnKanji = 1;
    public static int jlptNumberOnKanji = 1;

    // Cache
    public static Hashtable labelCache = new Hashtable();
    public static Hashtable valueCache = new Hashtable();

    public static void useDefaultMode()
    {
        currentMode = modeTrad;
    }

    public static void useAlternateMode()
    {
        currentMode = modeEnglish;
    }

    public static String getSortColumn()
    {
        // In romaji display a mot_trad sort becomes mot_romaji; e.g. displayMode 2 with sortColumn
        // mot_trad returns mot_romaji, while jlpt is returned unchanged.
        if (displayMode == modeRomaji && "mot_trad".equals(sortColumn))
        {
            // Empêcher le tri par colonne mot_trad si affichage romaji
            return "mot_romaji";
        }
        else
        {
            return sortColumn;
        }
    }

    public static void loadPreferences(Context context)
    {
        // Each load resets the current mode to modeTrad and overwrites the flags and sort
        // settings, falling back to 1, mot_trad and ASC for missing keys; displayMode is not read
        // here.
        SharedPreferences mPrefs = AppPreferences.getPreferences(context, "vocabulary_module_prefs");

        // Colonne par défaut
        currentMode = VocabularySettings.modeTrad;

        // Informations utilisateur : sources, romaji
        displaySource = mPrefs.getInt("learning_display_source", 1);
        displayRomaji = mPrefs.getInt("learning_display_romaji", 1);
        displaySrs = mPrefs.getInt("vocabulary_learning_display_srs", 1);
        jlptColorOnKanji = mPrefs.getInt("vocabulary_learning_jlpt_color_on_kanji", 1);
        jlptNumberOnKanji = mPrefs.getInt("vocabulary_learning_jlpt_number_on_kanji", 1);

        // Tri
        sortColumn = mPrefs.getString("vocabulary_learning_sort_column", "mot_trad");
        sortDirection = mPrefs.getString("vocabulary_learning_sort_direction", "ASC");

        // Cache
        if (labelCache == null) labelCache = new Hashtable();
        if (valueCache == null) valueCache = new Hashtable();
    }

    public static Cursor queryWords(ArrayList wordsIDs, Cursor wordList, VocabularyDao wordHelper,
                                    Context context, String filterText)
    {
        // Same query without a cancellation signal.
        return queryWordsCancellable(wordsIDs, wordList, wordHelper, context, filterText, null);
    }

    public static Cursor queryWordsCancellable(ArrayList wordsIDs, Cursor wordList, VocabularyDao wordHelper,
                                              Context context, String filterText, CancellationSignal cancellationSignal)
    {
        // Non-empty filter text wins: the search then gets only the text, the romaji display flag
        // and the signal, ignoring the id list and sort settings.
        ArrayList<Long> wordsIdsArray = new ArrayList<>();
        ArrayList<String> wordsIDsStrings = new ArrayList<>();
        String language = AppPreferences.getLanguage(context);

        for (int i = 0; i < wordsIDs.size(); i++)
        {
            // Each id must be an Integer at runtime; it is unboxed to int, then widened to long.
            long pos = ((int) wordsIDs.get(i));
            wordsIdsArray.add(pos);
            wordsIDsStrings.add(String.valueOf(pos));
        }

        // Trigger sur la saisie utilisateur
        if (filterText != null && filterText.length() > 0)
        {
            // Filtrage sur la saisie utilisateur
            wordList = wordHelper.search(filterText, (displayMode == modeRomaji), cancellationSignal);
        }
        else
        {
            String sql;
            // Colonne de tri
            String column = getSortColumn();

            // Romaji sorting breaks ties by mot_trad then mot_en, both ascending.
            if (column.equals("mot_romaji"))
            {
                // Si tri sur la colonne romaji, on ordonne aussi par les autres colonnes
                sql = column + " " + sortDirection + ", mot_trad ASC, mot_en ASC";
                wordList = wordHelper.findByIds(wordsIdsArray, sql);
            }
            else if (column.equals("mot_trad"))
            {
                // Tri sur la traduction selon la langue
                sql = language.equals("fr") ? "mot_fr " + sortDirection :
                        language.equals("en") ? "mot_en " + sortDirection :
                                            column + " " + sortDirection + ", mot_en " + sortDirection;
                // The clause depends on the language: with DESC, fr gives mot_fr DESC, en gives
                // mot_en DESC, and any other language gives mot_trad DESC, mot_en DESC.
                wordList = wordHelper.findByIds(wordsIdsArray, sql);
            }
            else if (column.equals("jlpt"))// JLPT
            {
                // Colonne JLPT en tant que telle
                sql = language.equals("fr") ? column + " " + sortDirection + ", mot_fr ASC,mot_en ASC" :
                        language.equals("en") ? column + " " + sortDirection + ", mot_en ASC" :
                                column + " " + sortDirection + ", mot_trad ASC, mot_en ASC";

                // The JLPT level sorts in the chosen direction while the translation tie-breakers
                // stay ascending; e.g. fr with DESC gives jlpt DESC, mot_fr ASC,mot_en ASC.
                wordList = wordHelper.findByIds(wordsIdsArray, sql);
            }
            else if (column.equals(String.valueOf(0)) ||
                    column.equals(String.valueOf(1)))
            {
                // Columns "0" and "1" are parsed to an int and passed with the direction to the
                // interval query, not built into a clause.
                wordList = wordHelper.queryTrackedByInterval(wordsIdsArray, Integer.parseInt(column), sortDirection);
            }
        }
        // Any other sort column returns the passed-in cursor unchanged.
        return wordList;
    }
}
