package app.sections2;

import android.content.Context;

import java.util.List;

/**
 * Builds adapter sections from the already loaded dialogue list.
 */
public interface SectionBuilder {
    /**
     * Each implementation decides how list and sortAscending shape the returned rows.
     */
    List load(List list, Context context, boolean sortAscending);
}
