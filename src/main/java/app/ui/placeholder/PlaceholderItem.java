package app.ui.placeholder;

import java.util.List;

public class PlaceholderItem extends jq.b_2 {

    public PlaceholderItem(List items) {
        super(items);
    }

    /**
     * Returns an empty string for every position. The list is only handed to the superclass.
     */
    @Override
    public String g(int position) {
        return "";
    }
}
