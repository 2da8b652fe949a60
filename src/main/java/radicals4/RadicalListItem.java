/*
 * Describes one row of a radicals list. The item wraps a category entry, picks the row layout,
 * builds a view holder that looks up the row's child views, and fills those views on each bind
 * from the entry and the adapter's selection state. Items compare and hash by entry id, so two
 * items for the same entry count as equal. The info button in a row asks a selection-capable
 * adapter to select that row.
 */
package radicals4;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;
import app.deck.CategoryInfo;
import app.listmanager2.KanjiListItem;
import app.provider.HasCountSource;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import selection.SelectionAdapter;

public class RadicalListItem extends BaseItem2 implements HasCountSource
{
    public final CategoryInfo entry;
    public final boolean showInfoButton;

    @Override
    public @LayoutRes int getLayoutRes()
    {
        return R.layout.fragment_radicals_listmanager2026_content_row;
    }

    @Override
    public RadicalViewHolder createViewHolder(View v, ItemAdapter adapter)
    {
        return new RadicalViewHolder(v, adapter);
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        // Equality rests on the entry id alone; the showInfoButton flag is ignored.
        if(!(obj instanceof RadicalListItem)) return false;
        final RadicalListItem other = (RadicalListItem) obj;

        return entry.getId() == other.entry.getId();
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XOR of its high and low halves, matching equals; e.g.
        // id 5 gives 5, while id 4294967297 (2^32+1) XORs to 4294967296 and truncates to 0.
        return (int) (entry.getId() ^ (entry.getId() >>> 32));
    }

    public RadicalListItem(CategoryInfo entry, boolean showInfoButton)
    {
        this.entry = entry;
        this.showInfoButton = showInfoButton;
    }

    @Override
    public CategoryInfo getCountSource()
    {
        return entry;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
    {
        // The cast assumes the holder was made by createViewHolder for this layout.
        RadicalListItem.RadicalViewHolder vh = (RadicalListItem.RadicalViewHolder) holder;
        bindData(adapter, vh, position, payloads);
    }

    public void bindData(ItemAdapter adapter, RadicalListItem.RadicalViewHolder vh, int position, List payloads)
    {
        // One selection flag drives the activated state, the selected state and the checkbox, so
        // they agree after every bind.
        boolean selected = adapter.isSelected(position);
        vh.itemView.setActivated(selected);
        vh.itemView.setSelected(selected);

        vh.infoButton.setVisibility(showInfoButton ? View.VISIBLE : View.GONE);

        vh.selectedCheckBox.setChecked(selected);
        // The position label is always hidden in this binding.
        vh.positionText.setVisibility(View.GONE);
        vh.radicalText.setText(entry.getName());
        vh.meaningText.setText(entry.getDescription());
        // An empty description hides the meaning line.
        vh.meaningText.setVisibility(entry.getDescription().length() > 0 ? View.VISIBLE : View.GONE);

        // Only entries that are also KanjiListItem have a Kangxi number and stroke count to format
        // into the info line; any other entry hides the line, so a recycled holder does not show
        // the previous row's info.
        if(entry instanceof KanjiListItem)
        {
            vh.infoText.setText(vh.itemView.getContext().getString(
                    R.string.listmanager2026_radicals_content_info,
                    ((KanjiListItem) entry).getKangxiNumber(), ((KanjiListItem) entry).getStrokeCount()));
            vh.infoText.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.infoText.setVisibility(View.GONE);
        }
    }


    public static class RadicalViewHolder extends BaseViewHolder
    {
        public MaterialButton infoButton;
        public CheckBox selectedCheckBox;
        public TextView infoText;
        public TextView meaningText;
        public TextView positionText;
        public TextView radicalText;

        public RadicalViewHolder(View view, ItemAdapter adapter)
        {
            super(view, adapter);

            infoButton = view.findViewById(R.id.button_radicals_listmanager2026_content_info);
            selectedCheckBox = view.findViewById(R.id.check_radicals_listmanager2026_content_selected);
            infoText = view.findViewById(R.id.text_radicals_listmanager2026_content_info);
            meaningText = view.findViewById(R.id.text_radicals_listmanager2026_content_meaning);
            positionText = view.findViewById(R.id.text_radicals_listmanager2026_content_position);
            radicalText = view.findViewById(R.id.text_radicals_listmanager2026_content_radical);

            infoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click does nothing unless the adapter is a SelectionAdapter; the position
                    // is read when the click happens.
                    if (adapter instanceof SelectionAdapter)
                    {
                        ((SelectionAdapter) adapter).selectItem(getPosition());
                    }
                }
            });

            // Caractère japonais
            JaSenseiApplication.setJapaneseLocale(radicalText);
        }
    }
}
