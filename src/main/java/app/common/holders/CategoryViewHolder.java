package app.common.holders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * Base of the view holders of expandable category rows: a click on the row expands or collapses
 * its sub rows.
 */
public class CategoryViewHolder extends ExpandableViewHolder {

    public CategoryViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        getContentView().setOnClickListener(this);
    }

    public CategoryViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
        getContentView().setOnClickListener(this);
    }
}
