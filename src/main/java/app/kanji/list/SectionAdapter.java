/*
 * Passes the items unchanged to ItemAdapter and supplies no bubble text, returning null for every
 * position.
 */
package app.kanji.list;

import java.util.List;

import app.common.ItemAdapter;

public class SectionAdapter extends ItemAdapter {

    public SectionAdapter(List items) {
        super(items);
    }

    @Override
    public String onCreateBubbleText(int position) {
        return null;
    }
}
