/*
 * Describes one question row in a kana test result list: an immutable record of what was asked,
 * whether it was answered right and the right and wrong counts for that item. The list adapter
 * asks it for a layout, a view holder built from that layout, and then to bind, which fills the
 * holder's views with the question number, the kana text, a coloured success percentage and a
 * right or wrong icon. Rows compare and hash by key alone.
 */
package kanaresult;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.display.IconTintHelper;

import androidx.core.content.res.ResourcesCompat;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.common.holders.BaseViewHolder;

import androidx.appcompat.content.res.AppCompatResources;

import app.common.items.BaseItem2;

import java.io.Serializable;
import java.util.List;

public class KanaResultRow extends BaseItem2 implements Serializable {
    public final String key;
    /**
     * Compared with "1" when binding: "1" shows the done icon, and any other value, including
     * null, shows the clear icon.
     */
    public final String result;
    public final String character;
    public final String reading;
    public final String meaning;
    public final int questionNumber;
    public final long timestamp;
    /**
     * These two counts, not result, decide the percentage shown in the row.
     */
    public final int correctCount;
    public final int wrongCount;

    public KanaResultRow(String key,
                         long timestamp,
                         int questionNumber,
                         String result,
                         String character,
                         String reading,
                         String meaning,
                         int correctCount,
                         int wrongCount) {
        this.key = key;
        this.timestamp = timestamp;
        this.questionNumber = questionNumber;
        this.result = result;
        this.character = character;
        this.reading = reading;
        this.meaning = meaning;
        this.correctCount = correctCount;
        this.wrongCount = wrongCount;
        // Rows cannot be selected in the list.
        setSelectable(false);
    }

    @Override
    public RowViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new RowViewHolder(v, adapter);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_test_result_row;
    }

    /**
     * Equality uses key only, so two rows with the same key count as the same item even if their
     * counts or result differ; key must not be null, and hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object it) {
        if (it instanceof KanaResultRow) {
            KanaResultRow row = (KanaResultRow) it;
            return key.equals(row.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindData(adapter, (RowViewHolder) holder, position, payloads);
    }

    public void bindData(ItemAdapter adapter, RowViewHolder d, int position, List payloads) {
        Context context = d.itemView.getContext();

        d.numberText.setText(context.getString(R.string.question_number, questionNumber));
        // Character, reading and meaning are joined with single spaces into one line of text.
        d.contentText.setText(character + " " + reading + " " + meaning);

        int total = correctCount + wrongCount;
        // The division is integer and truncates before floor sees it: 2 correct and 1 wrong give
        // 200 / 3 = 66. With no answers at all the zero check avoids dividing by zero and shows
        // 0%.
        int percentage = total > 0 ? (int) Math.floor((correctCount * 100) / total) : 0;

        d.percentageText.setText(String.valueOf(percentage) + "%");
        // Below 50 is red, 50 to 79 orange, 80 and above green; the 66 from the example comes out
        // orange.
        if (percentage < 50) {
            d.percentageText.setTextColor(
                    ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        } else if (percentage < 80) {
            d.percentageText.setTextColor(
                    ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
        } else {
            d.percentageText.setTextColor(
                    ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
        }

        // The favourite icon is hidden for every row in this list.
        d.favoriteIcon.setVisibility(View.GONE);
        // The red clear icon is set first as the default and replaced only for a correct answer;
        // setting both on every bind matters because recycled holders would otherwise keep the
        // previous row's icon and tint.
        d.statusIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clear_24dp));
        IconTintHelper.tintImageView(context, d.statusIcon, R.color.ja_red);
        if ("1".equals(result)) {
            d.statusIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_black_24dp));
            IconTintHelper.tintImageView(context, d.statusIcon, R.color.ja_green);
        }
    }

    /**
     * Finds the row's views once when the holder is created, so each bind only sets values.
     */
    public static class RowViewHolder extends BaseViewHolder {

        public final ImageView favoriteIcon;
        public final ImageView statusIcon;
        public final TextView numberText;
        public final TextView contentText;
        public final TextView percentageText;

        public RowViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);
            favoriteIcon = (ImageView) v.findViewById(R.id.image_kana_test_result_row_favorite);
            statusIcon = (ImageView) v.findViewById(R.id.image_kana_test_result_row_icon);
            numberText = (TextView) v.findViewById(R.id.text_kana_test_result_row_number);
            percentageText = (TextView) v.findViewById(R.id.text_kana_test_result_row_percentage_value);
            contentText = (TextView) v.findViewById(R.id.text_kana_test_result_row_text);
            // Applied once to the content text here rather than on every bind.
            JaSenseiApplication.setJapaneseLocale(contentText);
        }
    }
}
