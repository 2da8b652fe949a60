/*
 * Item adapter over the given list that returns null bubble text for every position.
 */
package listadapter;

import app.common.ItemAdapter;

import java.util.List;

public class SimpleListAdapter extends ItemAdapter {

    public SimpleListAdapter(List modelData) {
        super(modelData);
    }

    @Override
    public String onCreateBubbleText(int position) {
        return null;
    }
}
