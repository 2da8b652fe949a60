/*
 * Adapter for kanji module lists. At construction it captures the app language and the
 * "kanji_module_prefs" preferences, and it supplies fast-scroll bubble text.
 */
package kanjimodule;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import flashcards2.FlashcardRow;
import app.prefs.AppPreferences;

import java.util.List;

public class KanjiAdapter extends ItemAdapter {

    public final String languageCode;
    public final SharedPreferences prefs;
    public boolean sortEnabled = true;
    public boolean filterEnabled = true;

    public KanjiAdapter(List items, Context context) {
        super(items);
        this.languageCode = AppPreferences.getLanguage(context);
        this.prefs = AppPreferences.getPreferences(context, "kanji_module_prefs");
    }

    /**
     * Bubble shows a FlashcardRow's count as text, for example 12 becomes "12"; any other item
     * gives null.
     */
    @Override
    public String onCreateBubbleText(int position) {
        if (getItem(position) instanceof FlashcardRow) {
            return String.valueOf(((FlashcardRow) getItem(position)).getCount());
        } else {
            return null;
        }
    }
}
