/*
 * Passes the item list to app.common.ItemAdapter and supplies an empty bubble text for every
 * position.
 */
package app.ui.placeholder;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class PlaceholderItem extends app.common.ItemAdapter {

    public PlaceholderItem(List items) {
        super(items);
    }

    @Override
    public String onCreateBubbleText(int position) {
        return "";
    }
}
