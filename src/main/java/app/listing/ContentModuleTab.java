/*
 * Immutable holder tying a tab's fragment to its list type, id and title.
 */
package app.listing;

import androidx.fragment.app.Fragment;

import listmodules.ListType;

public class ContentModuleTab {

    public final Fragment fragment;
    public final ListType type;
    public final long id;
    public final String title;

    public ContentModuleTab(Fragment fragment, ListType type, long id, String title) {
        this.fragment = fragment;
        this.type = type;
        this.id = id;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public long getId() {
        return id;
    }

    public String getModuleLabel() {
        // The label comes from the list type, so a tab built with a null type fails here with a
        // NullPointerException.
        return type.getValue();
    }

    public String getTitle() {
        return title;
    }
}
