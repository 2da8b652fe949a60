/*
 * Item adapter for radicals that holds two display toggles. It reads the language once at
 * construction and opens the "radicals_module_prefs" preferences.
 */
package radicals;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.flashcards.FlashcardItem;
import app.prefs.AppPreferences;

import java.util.List;

public class RadicalsModule extends ItemAdapter {

    public boolean showKanjiRadicals = true;
    public boolean showStrokeCount = true;
    public final SharedPreferences prefs;
    public final String language;

    @Override
    public String onCreateBubbleText(int position) {
        String text = null;
        // Flashcard items show their count as bubble text, so a count of 12 gives "12". Any other
        // item type gives null.
        if(getItem(position) instanceof FlashcardItem) {
            text = String.valueOf(((FlashcardItem) getItem(position)).getCount());
        }
        return text;
    }

    public RadicalsModule(List pItems, Context ctx) {
        super(pItems);
        language = AppPreferences.getLanguage(ctx);
        this.prefs = AppPreferences.getPreferences(ctx,"radicals_module_prefs");
    }

}
