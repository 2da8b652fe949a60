package app.common.holders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base of the view holders of the app's list rows: a FlexibleViewHolder, so clicks, long clicks,
 * selection and swipes reach the adapter's listeners.
 */
public class BaseViewHolder extends FlexibleViewHolder {

    public BaseViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public BaseViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    /**
     * The row's position in the adapter's list.
     */
    public int getItemPosition() {
        return getFlexibleAdapterPosition();
    }
}
