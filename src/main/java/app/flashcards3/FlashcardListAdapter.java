/*
 * Passes the item list to ItemAdapter, and the Context argument is accepted but not used.
 */
package app.flashcards3;

import android.content.Context;

import app.common.ItemAdapter;

import java.util.List;

public class FlashcardListAdapter extends ItemAdapter {

    public FlashcardListAdapter(List items, Context context) {
        super(items);
    }

}
