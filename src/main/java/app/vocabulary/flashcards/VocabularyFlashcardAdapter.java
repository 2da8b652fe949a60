package app.vocabulary.flashcards;

import android.content.Context;

import java.util.List;

public class VocabularyFlashcardAdapter extends jq.b_2 {

    /**
     * Hands the item list to the base adapter.
     */
    public VocabularyFlashcardAdapter(List stuff, Context ctx) {
        super(stuff);
    }


}
