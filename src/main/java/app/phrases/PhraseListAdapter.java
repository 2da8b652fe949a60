/*
 * Lists flashcard and phrase items and shows each FlashcardItem's number in the fast-scroll
 * bubble. It also holds the app language, a module preference store and two display flags.
 */
package app.phrases;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.common.ItemAdapter;

import app.flashcards2.FlashcardItem;

import app.prefs.AppPreferences;

import eu.davidea.flexibleadapter.items.IFlexible;

public class PhraseListAdapter extends ItemAdapter
{
    public final SharedPreferences preferences;
    public final String languageCode;
    public boolean showAudio = true;
    public boolean showExample = true;

    public PhraseListAdapter(List itemList, Context context)
    {
        super(itemList);
        // Both values are read once at construction, so a later change of language is not seen by
        // this adapter.
        languageCode = AppPreferences.getLanguage(context);
        preferences = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
    }

    @Override
    public String onCreateBubbleText(int position)
    {
        IFlexible item = this.getItem(position);

        if (item instanceof FlashcardItem)
        {
            // Item 12, for example, gives "12"; other item types return null, so they supply no
            // bubble text.
            return String.valueOf(((FlashcardItem) item).getItemNumber());
        }

        return null;
    }
}
