package app.common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The list adapter of the app's modules: a FlexibleAdapter over IFlexible items. Items written
 * on BaseItem2 and HeaderItemBase get it back when they create and bind their view holders.
 */
public class ItemAdapter extends FlexibleAdapter<IFlexible> {

    /**
     * A swipe listener for rows that only need the swiped position and direction.
     */
    public interface ItemSelectionListener extends OnItemSwipeListener {

        @Override
        default void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Swipe and drag states are not followed by these lists.
        }
    }

    public ItemAdapter(List items) {
        super(items);
    }

    public ItemAdapter(List items, Object listeners) {
        super(items, listeners);
    }

    public ItemAdapter(List items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }
}
