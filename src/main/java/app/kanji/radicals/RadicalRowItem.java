/*
 * A selectable, draggable list row showing one radical, linked to the RadicalSectionHeader it
 * belongs to. Binding shows the radical's element in a bundled radical font and tags the content
 * view with the radical's row id. It hides the whole row when the radical itself is disabled.
 * Setting the row's enabled flag also sets the radical's flag, so the text state and the
 * visibility stay in step. Rows are equal only to themselves.
 */
package app.kanji.radicals;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kanji.Radical;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;



public class RadicalRowItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    /**
     * Left null by the one-argument constructor; setEnabled and binding dereference it, so it must
     * be set before either runs.
     */
    public Radical radicalItem;
    public boolean enabled = true;

    public RadicalSectionHeader section;
    
    /**
     * The id2 argument is not used.
     */
    public RadicalRowItem(String id2) {
        setSelectable(true);
        setDraggable(true);
    }

    public RadicalRowItem(String id2, Radical radicalItem, RadicalSectionHeader section) {
        this(id2);
        this.radicalItem = radicalItem;
        this.section = section;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_search_radicals_row;
    }

    @Override
    public RadicalViewHolder createViewHolder(View itemView, FlexibleAdapter adapter) {
        return new RadicalViewHolder(itemView, adapter);
    }

    public Radical getRadicalItem() {
        return this.radicalItem;
    }

    @Override
    public void setHeader(IHeader section) {
        // Any header that is not a RadicalSectionHeader fails this cast with a ClassCastException.
        this.setSection((RadicalSectionHeader) section);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Binding reads the row flag for the text state and the radical's flag for visibility, so
        // both are updated together.
        this.radicalItem.setEnabled(enabled);
    }

    @Override
    public RadicalSectionHeader getHeader() {
        return this.section;
    }

    public void setSection(RadicalSectionHeader section) {
        this.section = section;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindRadicalRow(adapter, (RadicalRowItem.RadicalViewHolder) holder, position, payloads);
    }

    @Override
    public boolean equals(Object arg0) {
        // A row equals only itself, so equality lookups such as List.indexOf or contains find
        // the same instance.
        return this == arg0;
    }

    public void bindRadicalRow(FlexibleAdapter adapter, RadicalViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        holder.radicalText.setText(this.radicalItem.getElement());
        holder.radicalText.setEnabled(isEnabled());

        // Set radical font:
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/japanese_radicals.ttf");
        holder.radicalText.setTypeface(typeface);

        // Set id as the tag:
        holder.getContentView().setTag(getRadicalItem().getRowId());

        // Hide the row when the radical is disabled
        if (radicalItem.isEnabled()) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the row from the layout entirely instead of leaving an empty gap as
            // INVISIBLE would.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Not static, so each holder keeps a reference to the RadicalRowItem that created it.
     */
    public final class RadicalViewHolder extends FlexibleViewHolder {
        public RelativeLayout radicalBackground;
        public TextView radicalText;

        public RadicalViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            radicalText = itemView.findViewById(R.id.radical_element);
            radicalBackground = itemView.findViewById(R.id.radical_background);
        }

        @Override
        public void onClick(View view) {
            // Only delegates to FlexibleViewHolder's own click handling.
            super.onClick(view);
        }
    }
}
