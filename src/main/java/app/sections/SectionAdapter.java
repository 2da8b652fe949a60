/*
 * Adapter over a list of items that keeps a SectionListener and returns an empty string as the
 * bubble text for every position.
 */
package app.sections;

import java.util.List;

import app.common.ItemAdapter;

public class SectionAdapter extends ItemAdapter {

    public SectionListener listener;

    public SectionAdapter(List items, SectionListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    public String onCreateBubbleText(int position) {
        return "";
    }

    public interface SectionListener {

    }
}
