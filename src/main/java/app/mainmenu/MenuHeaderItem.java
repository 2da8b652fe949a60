/*
 * Represents a non-clickable section header in the main menu's FlexibleAdapter list. The library
 * inflates the header row layout and builds a MenuHeaderViewHolder through createViewHolder, and
 * bindViewHolder hands off to bindHeader, which writes the title into the holder's text view.
 * Identity depends only on key, and MenuModuleItem instances point at one of these headers as
 * their section.
 */
package app.mainmenu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;




/**
 * Header item displayed above grouped main-menu modules.
 */
public class MenuHeaderItem extends AbstractHeaderItem implements Serializable {

    public final String key;
    public final String title;

    public MenuHeaderItem(String key, String title) {
        this.key = key;
        this.title = title;

        // Disabled so the adapter does not treat the header as a clickable or selectable row,
        // while setHidden(false) keeps it shown from the start.
        this.setEnabled(false);
        this.setHidden(false);
    }

    @NonNull
    @Override
    public MenuHeaderViewHolder createViewHolder(@NonNull View v, @NonNull FlexibleAdapter adapter) {
        return new MenuHeaderViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_header_row;
    }

    /**
     * Two headers with the same key are equal even if their titles differ; a null key would throw
     * here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MenuHeaderItem) {
            return  this.key.equals(((MenuHeaderItem) o).key);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindHeader(adapter, (MenuHeaderViewHolder) viewHolder, position, payloads);
    }

    public void bindHeader(FlexibleAdapter adapter, MenuHeaderViewHolder viewHolder, int position, List payloads) {
        viewHolder.titleView.setText(this.title);
    }

    public static class MenuHeaderViewHolder extends FlexibleViewHolder {

        public final MaterialTextView titleView;

        public MenuHeaderViewHolder(@NonNull View itemView, @NonNull FlexibleAdapter adapter) {
            // The true argument is the library's sticky-header flag for this holder.
            super(itemView, adapter, true);
            this.titleView = (MaterialTextView) itemView.findViewById(R.id.main_menu_header_title);
        }
    }
}
