package decoration;

import android.content.Context;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;

/**
 * Draws the theme's default divider between the rows of a list.
 */
public class DividerDecoration extends FlexibleItemDecoration {

    public DividerDecoration(Context context) {
        super(context);
        withDefaultDivider();
    }
}
