/*
 * Adapter over result items that reads the language into userId and opens the "kana_module_prefs"
 * preferences when built. It holds public level, question-count and display fields that start at
 * fixed defaults.
 */
package app.kana.results;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;
import flashcards.FlashcardItem;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class KanaResultAdapter extends app.common.ItemAdapter {
    public final String userId;
    public final SharedPreferences prefs;

    public int katakanaLevel = 1;
    public int hiraganaLevel = 1;
    public int phraseLevel = 1;
    public int kanjiLevel = 1;
    public int difficultyLevel = 1;
    public int questionCount = 4;
    public boolean showFurigana = true;
    public boolean showRomaji = true;
    
    public KanaResultAdapter(List items, Context context){
        super(items);
        userId = AppPreferences.getLanguage(context);
        prefs = AppPreferences.getPreferences(context, "kana_module_prefs");
    }

    /**
     * Bubble text is the flashcard's number for FlashcardItem rows and null for any other item
     * type.
     */
    @Override
    public String onCreateBubbleText(int position) {
        if (getItem(position) instanceof FlashcardItem)
            return String.valueOf(((FlashcardItem) getItem(position)).getNumber());
        else
            return null;
    }
    
}
