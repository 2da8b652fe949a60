/*
 * Shows one CategoryInfo as a row of the kana list. The item supplies the row layout and creates a
 * KanaListViewHolder, which looks up the row's views once and wires the info button. bindItem then
 * fills those views on each bind. The adapter's selection state for the position drives the row's
 * activated and selected flags and its checkbox. Rows are identified by the category id, so two
 * wrappers of the same category count as one item.
 */
package app.kana2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;
import app.deck.CategoryInfo;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import app.provider.HasCountSource;
import selection.SelectionAdapter;

public class KanaListItem extends BaseItem2 implements HasCountSource {

    /**
     * The wrapped category. It supplies the id used for equality, the text shown in the row and
     * the count source.
     */
    public final CategoryInfo item;
    /**
     * Set per instance, so the same layout can show or hide the info button depending on the
     * screen that builds the items.
     */
    public final boolean showInfoButton;

    public KanaListItem(@NonNull CategoryInfo item, boolean showInfoButton) {
        this.item = item;
        this.showInfoButton = showInfoButton;
    }

    @Override
    public KanaListViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new KanaListViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_listmanager2026_content_row;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KanaListItem)) return false;
        final KanaListItem other = (KanaListItem)o;
        // Equality depends only on the category id, not on showInfoButton, so two wrappers of one
        // category with different button settings are equal.
        return item.getId() == other.item.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, which keeps hashCode
        // consistent with the id-based equals.
        return (int)(item.getId() ^ (item.getId() >>> 32));
    }

    @NonNull
    @Override
    public CategoryInfo getCountSource() {
        // Counts for this row are taken from the same category that is displayed.
        return item;
    }


    public static class KanaListViewHolder
            extends BaseViewHolder {

        public TextView kanaText, positionText, romajiText;
        public CheckBox selectCheck;
        public MaterialButton infoButton;

        public KanaListViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);

            infoButton = v.findViewById(R.id.button_kana_listmanager2026_content_info);
            selectCheck = v.findViewById(R.id.check_kana_listmanager2026_content_selected);
            kanaText = v.findViewById(R.id.text_kana_listmanager2026_content_kana);
            positionText = v.findViewById(R.id.text_kana_listmanager2026_content_position);
            romajiText = v.findViewById(R.id.text_kana_listmanager2026_content_romaji);

            // A tap on the info button passes this row's current position to the adapter's
            // selectItem, so the button acts on the row that holds it.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adapters that are not a SelectionAdapter ignore the tap.
                    if(adapter instanceof SelectionAdapter) {
                        ((SelectionAdapter)adapter).selectItem(getFlexibleAdapterPosition());
                    }
                }
            });

            // Apply Japanese locale to the kana text
            JaSenseiApplication.setJapaneseLocale(kanaText);
        }
    }

    @Override
    public void bindViewHolder(@NonNull ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItem(adapter, (KanaListViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemAdapter adapter, KanaListViewHolder holder, int position, @NonNull List payloads) {
        // Selection is read from the adapter at bind time, so a rebind after the selection changes
        // refreshes the row's highlight and checkbox together.
        boolean selected = adapter.isSelected(position);

        holder.itemView.setActivated(selected);
        holder.itemView.setSelected(selected);

        holder.infoButton.setVisibility(showInfoButton ? View.VISIBLE : View.GONE);
        holder.selectCheck.setChecked(selected);
        // The position text is always hidden in this row.
        holder.positionText.setVisibility(View.GONE);
        holder.kanaText.setText(item.getName());
        holder.romajiText.setText(item.getDescription());
        // The romaji line is collapsed when the description is empty, so rows without a reading
        // take no extra height.
        holder.romajiText.setVisibility(item.getDescription().length() > 0? View.VISIBLE : View.GONE);
    }

}
