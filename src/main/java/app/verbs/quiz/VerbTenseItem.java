/*
 * List row under a VerbCategoryItem header that shows a single line of text, with the same
 * selectable background as the conjugation rows. The constructor stores its infinitive argument as
 * text, and bind writes it to the holder's only text view. Equality and hashing use only the key.
 * The header link lives in category, set through setHeader or setCategory.
 */
package app.verbs.quiz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import inflection.InflectionAdapter;
import androidx.core.content.res.ResourcesCompat;

import java.io.Serializable;
import java.util.List;

public class VerbTenseItem extends BaseItem2 implements ISectionable, Serializable {
    /**
     * Returned by isEnabled; true by default.
     */
    public boolean enabled = true;
    public VerbCategoryItem category;
    public String key;
    public String text;

    /**
     * The infinitive argument becomes the displayed text; the key alone decides equality.
     */
    public VerbTenseItem(String key, String infinitive, VerbCategoryItem category) {
        this.key = key;
        this.text = infinitive;
        this.category = category;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (TenseHolder) holder, position, payloads);
    }

    public void bind(ItemAdapter adapter, TenseHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // White at rest and light medium blue when pressed or activated, with the theme's
        // highlight color as ripple.
        Drawable background = DrawableUtils.getSelectableBackgroundCompat(
            ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null),
            ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
            DrawableUtils.getColorControlHighlight(context)
        );
        DrawableUtils.setBackgroundCompat(holder.itemView, background);

        AppPreferences.getLanguage(context);

        // Only the stored text is shown; the holder has no other view to fill.
        holder.tenseView.setText(text);
    }

    public boolean equals(Object o) {
        // Objects that are not VerbTenseItem are never equal; hashCode uses the same key.
        if (o instanceof VerbTenseItem) {
            String objectKey = ((VerbTenseItem)o).key;
            return this.key.equals(objectKey);
        }
        else {
            return false;
        }
    }
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public int getLayoutRes() {
        // The layout must contain a view with id verb_tense, the only view TenseHolder looks up.
        return R.layout.fragment_vocabulary_learning_detailed_verb_tense;
    }

    @Override
    public TenseHolder createViewHolder(View v, ItemAdapter adapter) {
        return new TenseHolder(v, (InflectionAdapter) adapter);
    }

    @Override
    public void setHeader(IHeader category) {
        this.setCategory((VerbCategoryItem) category);
    }

    @Override
    public VerbCategoryItem getHeader() {
        return this.category;
    }

    public void setCategory(VerbCategoryItem category) {
        this.category = category;
    }

    /**
     * Holder for the single text view, wired to the InflectionAdapter passed in by
     * createViewHolder.
     */
    public static class TenseHolder extends BaseViewHolder {
        public TextView tenseView;

        public TenseHolder(View itemView, InflectionAdapter listener) {
            super(itemView, listener);

            this.tenseView = (TextView) itemView.findViewById(R.id.verb_tense);
        }

        @Override
        public void onClick(View v){
            super.onClick(v);
        }
    }
}
