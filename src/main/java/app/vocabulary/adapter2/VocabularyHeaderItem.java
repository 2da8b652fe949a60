/*
 * A collapsible section header for the vocabulary list, identified by its key for equals and
 * hashCode. Binding shows the title, a parenthesised count of sub-items only when there are some,
 * and a settings button only while the local expanded field is true. The constructor also calls
 * setExpanded(false) from BaseItem, which is separate state; the expanded field read by bindHeader
 * changes only through setExpandedValue.
 */
package app.vocabulary.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AdapterCallback;
import app.common.ItemAdapter;
import app.common.holders.CategoryViewHolder;
import app.common.items.BaseItem;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.List;

public class VocabularyHeaderItem extends BaseItem
{
    public String key;
    public String title;
    /**
     * Returned by getCount; the displayed counter uses getSubItemsCount instead.
     */
    public int numberOfEntries;
    public boolean expanded = false;

    public VocabularyHeaderItem(final String key, final String title, final int count)
    {
        this.key = key;
        this.title = title;
        this.numberOfEntries = count;
        setExpanded(false);
    }

    @Override
    public VocabularyHeaderViewHolder createViewHolder(View v, ItemAdapter a)
    {
        return new VocabularyHeaderViewHolder(v, (AdapterCallback) a);
    }

    @Override
    public void bindViewHolder(ItemAdapter a, final RecyclerView.ViewHolder vh, int position, List list)
    {
        bindHeader(a, (VocabularyHeaderViewHolder) vh, position, list);
    }

    public void bindHeader(ItemAdapter a, VocabularyHeaderViewHolder vh, int position, List payloads)
    {
        vh.titleText.setText(title);

        // Compteur
        if(getSubItemsCount() > 0)
        {
            vh.counterText.setText("(" + getSubItemsCount() + ")");
            vh.counterText.setVisibility(View.VISIBLE); // No animation
        }
        else
        {
            vh.counterText.setVisibility(View.GONE); // no animation
        }

        // Bouton de réglages
        if (isExpandedValue() == true)
        {
            vh.settingsButton.setVisibility(View.VISIBLE); // no animation
        } else
        {
            vh.settingsButton.setVisibility(View.GONE); // no animation
        }
    }

    public int getCount()
    {
        return numberOfEntries;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_vocabulary_learning_detailed_header;
    }

    /**
     * Level 0 marks this header as the top level of the expandable hierarchy.
     */
    @Override
    public int getExpansionLevel()
    {
        return 0;
    }

    public boolean isExpandedValue()
    {
        return this.expanded;
    }

    public void setExpandedValue(boolean expanded)
    {
        this.expanded = expanded;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof VocabularyHeaderItem)
        {
            VocabularyHeaderItem q = (VocabularyHeaderItem) object;
            return key.equals(q.key);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    public static class VocabularyHeaderViewHolder extends CategoryViewHolder
    {
        public TextView titleText;
        public TextView counterText;
        public MaterialButton settingsButton;
        public ImageView expandArrow;

        /**
         * Resolves the four views once per holder, so bindHeader only sets text and visibility.
         */
        public VocabularyHeaderViewHolder(View v, AdapterCallback a)
        {
            super(v, a, true);
            titleText = v.findViewById(R.id.title);
            counterText = v.findViewById(R.id.counter);
            settingsButton = v.findViewById(R.id.settings_button);
            expandArrow = v.findViewById(R.id.expandable_arrow);
        }
    }
}
