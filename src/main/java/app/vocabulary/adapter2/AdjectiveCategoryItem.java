/*
 * A list row that shows one adjective category label beneath a VocabularyHeaderItem section
 * header. Its identity is its key: equals and hashCode compare only the key, so two items with the
 * same key but different labels count as equal. The adapter asks the item for its view holder,
 * which looks up the label view once, and each bind writes the label into it.
 */
package app.vocabulary.adapter2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AdapterCallback;
import app.common.ItemAdapter;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

public class AdjectiveCategoryItem extends BaseItem2 implements ISectionable, Serializable
{
    /**
     * Returned by isEnabled.
     */
    public boolean enabled = true;
    public String key;
    public String label;
    public VocabularyHeaderItem header;

    public AdjectiveCategoryItem(
            final String key,
            final String label,
            final VocabularyHeaderItem header)
    {
        this.key = key;
        this.label = label;
        this.header = header;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_vocabulary_learning_detailed_adjective_category;
    }

    public void setHeader(VocabularyHeaderItem header)
    {
        this.header = header;
    }

    @Override
    public VocabularyHeaderItem getHeader()
    {
        return header;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * A null key throws NullPointerException here and in hashCode, so every item needs a key.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object instanceof AdjectiveCategoryItem)
        {
            AdjectiveCategoryItem q = (AdjectiveCategoryItem) object;
            return key.equals(q.key);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    /**
     * The header must be a VocabularyHeaderItem; any other IHeader makes the cast throw
     * ClassCastException.
     */
    @Override
    public void setHeader(IHeader parent)
    {
        setHeader((VocabularyHeaderItem) parent);
    }

    @Override
    public AdjectiveCategoryViewHolder createViewHolder(View v, ItemAdapter a)
    {
        // The adapter has to implement AdapterCallback, since the holder receives it through this
        // cast.
        return new AdjectiveCategoryViewHolder(v, (AdapterCallback) a);
    }

    @Override
    public void bindViewHolder(ItemAdapter a, RecyclerView.ViewHolder vh, int position, List list)
    {
        bindItem(a, (AdjectiveCategoryViewHolder) vh, position, list);
    }

    public void bindItem(ItemAdapter a, AdjectiveCategoryViewHolder vh, int position, List payloads)
    {
        // Binding sets only the label text, so a recycled holder always shows the current item's
        // label.
        vh.categoryText.setText(label);
    }

    public static class AdjectiveCategoryViewHolder extends BaseViewHolder
    {
        public TextView categoryText;

        public AdjectiveCategoryViewHolder(View v, AdapterCallback a)
        {
            super(v, a);
            // The lookup happens once per holder rather than on every bind.
            this.categoryText = (TextView) v.findViewById(R.id.adjective_category);
        }
    }
}
