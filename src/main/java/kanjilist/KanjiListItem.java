/*
 * Shows one CategoryInfo as a selectable row in a FlexibleAdapter list. bindItem takes the
 * selection state from the adapter and shows the name, plus the description when it is not empty.
 * The holder's info button asks a SelectionAdapter to select its row. Equality and hashing go by
 * the category id, and getCountSource hands the same CategoryInfo to count consumers.
 */
package kanjilist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;


import app.deck.CategoryInfo;

import app.provider.HasCountSource;


import selection.SelectionAdapter;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class KanjiListItem extends AbstractFlexibleItem implements HasCountSource
{

    public final CategoryInfo kanji;
    /**
     * Fixed at construction; bindItem shows or hides the info button from it on every bind.
     */
    public final boolean showInfoButton;

    public KanjiListItem(CategoryInfo kanj, boolean displayInfoButton)
    {
        kanji = kanj;
        showInfoButton = displayInfoButton;
    }

    @Override
    public KanjiListViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new KanjiListViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_listmanager2026_content_row;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (KanjiListViewHolder) holder, position, payloads);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof KanjiListItem)) {
            return false;
        }
        KanjiListItem kanjiItem = (KanjiListItem) that;

        // Items are equal when their categories share an id, whatever their other fields or
        // info-button flag.
        return this.kanji.getId() == kanjiItem.kanji.getId();
    }

    @Override
    public int hashCode() {
        // Built only from the id, so items that are equal under equals always hash alike.
        return (int) (kanji.getId() ^ (kanji.getId() >>> 32));
    }

    public void bindItem(FlexibleAdapter adapter, KanjiListViewHolder holder, int position, List payloads)
    {
        // Activated, selected and the checkbox all follow adapter.isSelected(position), so a
        // rebind after a selection change updates all three together.
        holder.itemView.setActivated(adapter.isSelected(position));
        holder.itemView.setSelected(adapter.isSelected(position));
        holder.infoButton.setVisibility(showInfoButton ? View.VISIBLE : View.GONE);
        holder.selectedCheck.setChecked(adapter.isSelected(position));
        // The position text is hidden on every bind of this row.
        holder.positionText.setVisibility(View.GONE);
        holder.kanjiText.setText(kanji.getName());
        holder.meaningText.setText(kanji.getDescription());
        // Hides the meaning line when the description is empty; getDescription must not return
        // null, since length() is called on its result.
        holder.meaningText.setVisibility(kanji.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public static class KanjiListViewHolder extends FlexibleViewHolder {
        public MaterialButton infoButton;
        public CheckBox selectedCheck;
        public TextView kanjiText;
        public TextView meaningText;
        public TextView positionText;

        public KanjiListViewHolder(View v, FlexibleAdapter adapter) {
            super(v, adapter);
            this.infoButton = v.findViewById(R.id.button_kanji_listmanager2026_content_info);
            this.selectedCheck = v.findViewById(R.id.check_kanji_listmanager2026_content_selected);
            this.kanjiText = v.findViewById(R.id.text_kanji_listmanager2026_content_kanji);
            this.meaningText = v.findViewById(R.id.text_kanji_listmanager2026_content_meaning);
            this.positionText = v.findViewById(R.id.text_kanji_listmanager2026_content_position);

            // The click selects the row only when the adapter is a SelectionAdapter; with any
            // other FlexibleAdapter it does nothing.
            this.infoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (adapter instanceof SelectionAdapter)
                    {
                        ((SelectionAdapter) adapter).selectItem(getFlexibleAdapterPosition());
                    }
                }
            });

            // Applied once per holder, so every recycled bind keeps the Japanese locale on the
            // kanji text.
            JaSenseiApplication.setJapaneseLocale(kanjiText);
        }
    }

    @Override
    public CategoryInfo getCountSource() {
        return this.kanji;
    }
}
