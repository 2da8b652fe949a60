/*
 * Defines a section header for the module list. It carries a title, a description line and two
 * colour resources, each of which a setter can change before binding. The item keeps a Context to
 * resolve those colour ids at bind time. A full bind, with no payloads, writes all four values
 * into the holder's views; a bind with payloads leaves the views as they are. Headers compare and
 * hash by key alone, and a null key throws in both.
 */
package app.modules2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;

import app.common.items.HeaderItemBase;

import app.common.holders.BaseViewHolder;

public class ModuleHeaderItem extends HeaderItemBase {

    public String title;
    public String description;
    /**
     * Both colours are resource ids, not colour values: bind passes them through
     * ContextCompat.getColor, so a raw ARGB int given to a setter would be looked up as a resource
     * id.
     */
    public int titleColor = R.color.ja_dark_blue;
    public int backgroundColor = R.color.ja_light_medium_grey;
    public String key;
    /**
     * Used to resolve the colour resources in bind, so it must stay usable for as long as the item
     * can be bound.
     */
    public Context context;

    public ModuleHeaderItem(String key, Context context) {
        this.key = key;
        this.context = context;
        // Starts with the hidden flag set, whereas KanaSkillHeader starts with it cleared.
        this.setHidden(true);
        this.setSelectable(false);
    }

    @Override
    public ModuleHeaderHolder createViewHolder(View view, ItemAdapter adapter) {
        return new ModuleHeaderHolder(view, adapter);
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_modulemanager_list_header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModuleHeaderItem) {
            ModuleHeaderItem other = (ModuleHeaderItem) obj;
            return getKey().equals(other.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter itemAdapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        bind(itemAdapter, (ModuleHeaderHolder) viewHolder, i, list);
    }

    public void bind(ItemAdapter itemAdapter, ModuleHeaderHolder holder, int position, List payloads) {

        // RecyclerView passes an empty list for a full bind. Title and description are null until
        // their setters run, and TextView shows null as empty text.
        if (payloads.size() == 0) {
            holder.titleView.setText(getTitle());
            holder.levelsView.setText(getDescription());
            holder.titleView.setTextColor(ContextCompat.getColor(context, titleColor));
            holder.background.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }

        itemAdapter.getSectionItems(this);
    }

    public static class ModuleHeaderHolder extends BaseViewHolder {

        public LinearLayout background;
        public TextView titleView;
        public TextView levelsView;

        public ModuleHeaderHolder(View view, ItemAdapter adapter) {
            super(view, adapter, true);
            background = view.findViewById(R.id.background);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            levelsView = view.findViewById(R.id.jlpt_levels_title);
        }

    }

}
