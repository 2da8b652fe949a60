/*
 * Represents one row of a vocabulary list manager, wrapping a CategoryInfo and binding it into a
 * row layout. Equality and the hash use only the wrapped id, so two items with the same id count
 * as the same row. Binding mirrors the adapter's selection on the row and its checkbox and shows
 * the name and description. When the wrapped value is a ListSummaryItem, binding also fills the
 * kana and info lines from its kanji, kana, romaji and translation. The holder's info button asks
 * a SelectionAdapter to select its row.
 */
package vocabulary;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.deck.CategoryInfo;
import app.provider.HasCountSource;
import app.wordlist.store.ListSummaryItem;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import selection.SelectionAdapter;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

public class VocabularyRowItem extends BaseItem2 implements HasCountSource {

    public final CategoryInfo word;
    /**
     * Decides for each row whether the info button is shown.
     */
    public final boolean checkVisible;

    public VocabularyRowItem(CategoryInfo word, boolean checkVisible) {
        this.word = word;
        this.checkVisible = checkVisible;
    }

    @Override
    public ViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Returns the kanji when it is non-empty and the kana otherwise, so a word without kanji shows
     * its kana.
     */
    public final String getPrimaryText(ListSummaryItem listSummary) {
        return listSummary.getKanji().length() > 0
                ? listSummary.getKanji()
                : listSummary.getKana();
    }

    /**
     * Romaji "taberu" and translation "to eat" give "taberu - to eat", romaji alone gives just the
     * romaji, and when both are empty it returns "", which hides the line.
     */
    public final String getSecondaryText(ListSummaryItem listSummary) {
        if (!listSummary.getRomaji().isEmpty() && !listSummary.getTranslation().isEmpty())
            return listSummary.getRomaji() + " - " + listSummary.getTranslation();
        else if (!listSummary.getRomaji().isEmpty())
            return listSummary.getRomaji();
        else
            return listSummary.getTranslation();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_listmanager2026_content_row;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VocabularyRowItem)) return false;
        VocabularyRowItem item = (VocabularyRowItem) o;
        // Items with the same id are equal whatever their checkVisible value.
        return this.word.getId() == item.word.getId();
    }

    @Override
    public int hashCode() {
        final long rowId = this.word.getId();
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, which matches equals
        // because both use only the id; id 5 hashes to 5.
        return (int) (rowId ^ (rowId >>> 32));
    }

    @Override
    public CategoryInfo getCountSource() {
        return word;
    }

    public static class ViewHolder extends BaseViewHolder {

        public MaterialButton infoButton;
        public CheckBox checkBox;

        public TextView infoText, kanaText, positionText, primaryText, translationText;

        public ViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);

            infoButton = view.findViewById(R.id.button_vocabulary_listmanager2026_content_info);
            checkBox = view.findViewById(R.id.check_vocabulary_listmanager2026_content_selected);
            infoText = view.findViewById(R.id.text_vocabulary_listmanager2026_content_info);
            kanaText = view.findViewById(R.id.text_vocabulary_listmanager2026_content_kana);
            positionText = view.findViewById(R.id.text_vocabulary_listmanager2026_content_position);
            primaryText = view.findViewById(R.id.text_vocabulary_listmanager2026_content_primary);
            translationText = view.findViewById(R.id.text_vocabulary_listmanager2026_content_translation);

            // A tap selects this row only when the adapter is a SelectionAdapter; with any other
            // adapter the tap does nothing.
            infoButton.setOnClickListener(v -> {
                if (adapter instanceof SelectionAdapter) {
                    SelectionAdapter sr = (SelectionAdapter) adapter;
                    sr.selectItem(this.getItemPosition());
                }
            });

            // These two views show Japanese text, so they get the Japanese locale.
            JaSenseiApplication.setJapaneseLocale(kanaText);
            JaSenseiApplication.setJapaneseLocale(primaryText);
        }

    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (ViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemAdapter adapter, ViewHolder holder, int position, List payloads) {
        boolean isSelected = adapter.isSelected(position);
        // Both the activated and the selected state follow the adapter, so styles keyed on either
        // state match the selection.
        holder.itemView.setActivated(isSelected);
        holder.itemView.setSelected(isSelected);

        // Info button and check box
        holder.infoButton.setVisibility(this.checkVisible ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isSelected);

        // The position label is always hidden in this row.
        holder.positionText.setVisibility(View.GONE);
        holder.primaryText.setText(word.getName());
        holder.translationText.setText(word.getDescription());
        // An empty description hides the translation line.
        holder.translationText.setVisibility(word.getDescription().length() > 0
                ? View.VISIBLE
                : View.GONE);

        if (word instanceof ListSummaryItem) {
            ListSummaryItem listSummary = (ListSummaryItem) word;

            // The secondary text goes to kanaText, while getPrimaryText's kanji or kana goes to
            // infoText, and each line is hidden when its text is empty.
            String secondary = getSecondaryText(listSummary);
            String info = getPrimaryText(listSummary);
            holder.kanaText.setText(secondary);
            holder.kanaText.setVisibility(secondary.length() > 0
                    ? View.VISIBLE
                    : View.GONE);
            holder.infoText.setText(info);
            holder.infoText.setVisibility(info.length() > 0
                    ? View.VISIBLE
                    : View.GONE);
        } else {
            // Other CategoryInfo types hide both extra lines, so a recycled holder does not keep
            // text from an earlier ListSummaryItem.
            holder.infoText.setVisibility(View.GONE);
            holder.kanaText.setVisibility(View.GONE);
        }
    }

}
