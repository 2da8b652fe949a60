/*
 * Supplies the fast-scroll bubble text for the adjective list. A header returns its translation,
 * and an adjective row returns a short label picked by the shared sort column in
 * AdjectiveSortPrefs. The language code, read once at construction, decides whether French or
 * English meanings feed the meaning label.
 */
package app.adjectives;

import android.content.Context;

import app.adjectives2.AdjectiveSortPrefs;
import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import vocab.WordEntry;

import java.util.List;
import java.util.Locale;

import eu.davidea.flexibleadapter.items.IFlexible;

public class AdjectiveAdapter extends ItemAdapter {

    /**
     * Read only in the constructor, so a language change made later is not seen by this adapter
     * instance.
     */
    private final String languageCode;

    public AdjectiveAdapter(Context context, List items) {
        super(items);
        languageCode = AppPreferences.getLanguage(context);
    }

    @Override
    public String onCreateBubbleText(int position) {
        IFlexible item = getItem(position);

        if (item instanceof AdjectiveHeaderItem) {
            return ((AdjectiveHeaderItem) item).getTranslation();
        }

        if (!(item instanceof AdjectiveItem)) {
            return "";
        }

        AdjectiveItem adjectiveItem = (AdjectiveItem) item;

        if (adjectiveItem.getAdjective() == null) {
            return "";
        }

        WordEntry adjective = adjectiveItem.getAdjective();
        // Read on every call, so the bubble follows the current sort; any value other than the
        // three named columns falls back to the romaji initial.
        String column = AdjectiveSortPrefs.sortColumn;

        if ("meaning".equals(column)) {
            return firstLetterUpper(meaningText(adjective));
        }

        if ("jlpt".equals(column)) {
            return jlptLabel(adjective.getJlpt());
        }

        if ("groupe".equals(column)) {
            return adjective.getGroup() != null ? adjective.getGroup() : "";
        }

        return firstLetterUpper(adjective.romajiDisplay());
    }

    private String meaningText(WordEntry adjective) {
        String meaning;

        if ("fr".equals(languageCode)) {
            meaning = adjective.getMeaningFr();
        } else {
            meaning = adjective.getMeaningEn();
        }

        if (meaning == null) {
            return "";
        }

        // Only the text before the first pipe is kept, e.g. "big|large" gives "big", which
        // firstLetterUpper turns into the bubble "B".
        int separatorIndex = meaning.indexOf("|");

        if (separatorIndex >= 0) {
            return meaning.substring(0, separatorIndex);
        }

        return meaning;
    }

    private String firstLetterUpper(String text) {
        if (text == null) {
            return "";
        }

        String value = text.trim();

        if (value.length() == 0) {
            return "";
        }

        return value.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    private String jlptLabel(int jlptLevel) {
        if (jlptLevel < 1 || jlptLevel > 5) {
            return "-";
        }

        return "N" + jlptLevel;
    }
}
