/*
 * Passes its item list to the shared item adapter and adds nothing else.
 */
package listing;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ListItemAdapter extends app.common.ItemAdapter {
    public ListItemAdapter(List items) {
        super(items);
    }
}
