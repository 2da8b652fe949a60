/*
 * Represents a verb tense as a list row under a VerbCategoryItem section, identified by tenseId.
 * Each bind resets the row background to a selectable drawable and then shows tenseLabel.
 * createViewHolder casts the adapter to InflectionAdapter, and equality and hashCode use tenseId
 * only.
 */
package verbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;

import app.prefs.AppPreferences;

import inflection.InflectionAdapter;

import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import eu.davidea.flexibleadapter.utils.DrawableUtils;

import app.common.holders.BaseViewHolder;

public class VerbTenseItem extends BaseItem2 implements ISectionable, Serializable {

    public VerbCategoryItem category;
    public String tenseId;
    public String tenseLabel;
    /**
     * Returned by isEnabled; true by default.
     */
    public boolean enabled = true;



    /**
     * id must be non-null, because equals and hashCode call methods on it.
     */
    public VerbTenseItem(String id, String label, VerbCategoryItem category) {
        super();
        this.tenseId = id;
        this.tenseLabel = label;
        this.category = category;
    }

    @Override
    public VerbTenseHolder createViewHolder(View v, ItemAdapter parentAdapter) {
        return new VerbTenseHolder(v, (InflectionAdapter) parentAdapter);
    }

    @Override
    public VerbCategoryItem getHeader() {
        return category;
    }

    public void setCategory(VerbCategoryItem category) { this.category = category; }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_detailed_verb_tense;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VerbTenseItem) {
            VerbTenseItem inItem = (VerbTenseItem) o;
            return this.tenseId.equals(inItem.tenseId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.tenseId.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindTense(adapter, (VerbTenseHolder) holder, position, payloads);
    }

    public void bindTense(ItemAdapter adapter, VerbTenseHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // Set the row background selector.
        int tenseColor = ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null);
        int tenseSelectedColor = ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null);
        // The drawable takes white as the normal colour, light medium blue as the second state
        // colour, and the theme's control-highlight colour for the ripple. It is rebuilt and set
        // on every bind, so a reused holder always carries this row's background.
        Drawable drawable = DrawableUtils.getSelectableBackgroundCompat(
                tenseColor,
                    tenseSelectedColor,
                    DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, drawable);

        String language = AppPreferences.getLanguage(context);
        // Only the label is set; tenseId serves for identity, not display.
        holder.tenseNameView.setText(tenseLabel);

    }

    @Override
    public void setHeader(IHeader category) {
        // The header must be a VerbCategoryItem, or the cast throws ClassCastException.
        setCategory((VerbCategoryItem) category);
    }

    public static class VerbTenseHolder extends BaseViewHolder {

        public TextView tenseNameView;

        public VerbTenseHolder(View view, InflectionAdapter adapter) {
            super(view, adapter);
            tenseNameView = view.findViewById(R.id.verb_tense);

        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
