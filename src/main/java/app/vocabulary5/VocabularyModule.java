/*
 * Adapter for vocabulary word rows that adds a selection switch and fast-scroll bubble labels
 * driven by the current sort column. The constructor captures the language setting as dataPath,
 * opens a named preference store and loads VocabularySettings, whose sort column and per-word
 * caches onCreateBubbleText reads on every call. Selection stays off until
 * setSelectionEnabled(true), and even then defers to the base adapter's own check. The listener is
 * stored for callers that fetch it through getListener.
 */
package app.vocabulary5;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.vocabulary6.VocabularyWordItem;
import vocabulary5.VocabularySettings;

import com.dorrevio.android.jasensei.R;

import java.util.Hashtable;
import java.util.List;

public class VocabularyModule extends ItemAdapter
{
    public VocabularyListener listener;
    public Context context;
    /**
     * Read once at construction and passed to getMeaningText, so meaning headers follow the
     * language set when the adapter was created.
     */
    public final String dataPath;
    public Hashtable itemCache;
    public Hashtable itemIndex;
    public boolean indexEnabled = true;
    public boolean headersEnabled = true;
    public boolean selectionEnabled = false;
    public final SharedPreferences prefs;

    public VocabularyModule(List items, Context context, VocabularyListener listener) {
        super(items);
        dataPath = AppPreferences.getLanguage(context);
        itemCache = new Hashtable();
        itemIndex = new Hashtable();
        this.prefs = AppPreferences.getPreferences(context, "vocabulary_module_prefs");
        this.listener = listener;
        this.context = context;

        // Charger les paramètres globaux spécifiques au module
        VocabularySettings.loadPreferences(context);
    }

    /**
     * Receives the id of the chosen word row.
     */
    public interface VocabularyListener {
        void onItemSelected(long itemId);
    }

    public VocabularyListener getListener() { return listener; }

    public void setHeadersEnabled(boolean enabled) {
        this.headersEnabled = enabled;
    }

    public void setIndexEnabled(boolean enabled) {
        this.indexEnabled = enabled;
    }

    /**
     * Rows can be selected only once selection is enabled.
     */
    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    @Override
    public boolean isSelectable(int position) {
        // The base adapter must also allow the position, so enabling selection never makes a row
        // selectable that the base forbids.
        return selectionEnabled && super.isSelectable(position);
    }

    @Override
    public String onCreateBubbleText(int position) {
        // Any row that is not a word item, such as a header, gets an empty bubble.
        if (getItem(position) instanceof VocabularyWordItem) {
            VocabularyWordItem word = (VocabularyWordItem) getItem(position);
            // Fallback label kept when no case sets one, for example a JLPT level outside 1 to 5.
            String sectionHeader = "-";

            String columnId = VocabularySettings.getSortColumn();
            switch (columnId) {
                case "mot_romaji":
                    // First character of the romaji, upper-cased with the default locale.
                    sectionHeader = word.getWordEntry().getRomaji().substring(0, 1).toUpperCase();
                    break;
                case "mot_trad":
                    // First character of the first meaning in the captured language.
                    sectionHeader = word.getWordEntry().getMeaningText(dataPath, 0, false).substring(0, 1).toUpperCase();
                    break;
                case "jlpt":
                    // Levels 5 down to 1 map to "N5" through "N1".
                    switch (word.getWordEntry().getJlptLevel()) {
                        case 5:
                            sectionHeader = "N5";
                            break;
                        case 4:
                            sectionHeader = "N4";
                            break;
                        case 3:
                            sectionHeader = "N3";
                            break;
                        case 2:
                            sectionHeader = "N2";
                            break;
                        case 1:
                            sectionHeader = "N1";
                            break;
                    }
                    break;
                default:
                    // Only the two day-count sort columns get day headers; any other column shows the position
                    if (!columnId.equals(String.valueOf(0)) && !columnId.equals(String.valueOf(1))) {
                        sectionHeader = "" + position;
                        break;
                    }
                    // The row id is the key into both day caches.
                    Long wordId = word.getWordEntry().getRowId();
                    int section = -1;
                    // Column "0" reads labelCache and column "1" reads valueCache; a missing key
                    // leaves section at -1, which shows "-".
                    if (columnId.equals(String.valueOf(0))) {
                        if (VocabularySettings.labelCache.containsKey(wordId)) {
                            section = (int)VocabularySettings.labelCache.get(wordId);
                        }
                    } else {
                        if (VocabularySettings.valueCache.containsKey(wordId)) {
                            section = (int)VocabularySettings.valueCache.get(wordId);
                        }
                    }
                    if (section == -1) {
                        sectionHeader = "-";
                    } else {
                        if (section == 0){
                            sectionHeader = context.getString(R.string.today);
                            // Long labels are cut to fit the bubble: a 9-character string
                            // "abcdefghi" becomes "abcdef.".
                            if (sectionHeader.length() > 7) {
                                sectionHeader = sectionHeader.substring(0, 6) + ".";
                            }
                        } else {
                            // For example section 3 with a day string starting with "D" gives "03
                            // D.", and 12 gives "12 D."; padding uses the default locale.
                            sectionHeader = String.format("%02d", section) + " " + context.getString(R.string.day).substring(0, 1) + ".";
                        }
                    }
                    break;
            }
            return sectionHeader;
        }
        return "";
    }
}
