/*
 * Flashcard list adapter that passes the supplied item list straight to the shared item adapter
 * base class.
 */
package app.vocabulary.flashcards;

import android.content.Context;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class VocabularyFlashcardAdapter extends app.common.ItemAdapter {

    public VocabularyFlashcardAdapter(List stuff, Context ctx) {
        super(stuff);
    }


}
