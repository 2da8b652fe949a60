/*
 * Thin list adapter that passes its item list to ItemAdapter and supplies no bubble text for any
 * position.
 */
package app.adapter;

import java.util.List;

import app.common.ItemAdapter;

public class PhraseListAdapter extends ItemAdapter {

    public PhraseListAdapter(List items) {
        super(items);
    }

    @Override
    public String onCreateBubbleText(int position) {
        return null;
    }
   
}
