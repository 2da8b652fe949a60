/*
 * Builds one row of a FlexibleAdapter result list per answered question, holding its number, text,
 * correctness flag and right/wrong counts. The adapter asks the item for its layout and a holder,
 * and createViewHolder builds a PhraseResultHolder that finds the row's four views once.
 * bindViewHolder casts that holder back and bindResult fills in the number, the text, a percentage
 * colored by band, and a check or cross icon. The adapter tells items apart by key alone, through
 * equals and hashCode.
 */
package phrases;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import app.display.IconTintHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;
import java.util.List;

/**
 * One per-question row in the phrases test results.
 */
public class PhraseResultItem extends AbstractFlexibleItem implements Serializable {
    /**
     * Formatted into the question_number string as its argument when the row is bound.
     */
    public final int questionNumber;
    /**
     * Read only through getResultId; binding does not use it.
     */
    public final long resultId;
    /**
     * Only the exact string "1" marks the answer right; any other value, null included, shows the
     * cross.
     */
    public final String correctness;
    public final String text;
    /**
     * Together with wrongCount this gives the percentage denominator; both zero shows 0%.
     */
    public final int rightCount;
    public final int wrongCount;
    public final String key;

    /**
     * key must be non-null, because equals and hashCode dereference it.
     */
    public PhraseResultItem(String key, long resultId, int questionNumber, String correctness, String text, int rightCount, int wrongCount) {
        this.key = key;
        this.resultId = resultId;
        this.questionNumber = questionNumber;
        this.correctness = correctness;
        this.text = text;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        // Rows are marked not selectable, so the adapter's selection mode leaves them out.
        setSelectable(false);
    }

    public long getResultId() {
        return this.resultId;
    }

    @Override
    public int getLayoutRes() {
        // The holder constructor looks up its four view ids in this layout.
        return R.layout.fragment_dorbeno_test_result_row;
    }

    @Override
    public PhraseResultHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The holder type built here is the one bindViewHolder casts to.
        return new PhraseResultHolder(view, adapter);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on key alone, so items with the same key match whatever their counts or
        // text.
        if (obj instanceof PhraseResultItem) {
            PhraseResultItem result = (PhraseResultItem) obj;
            return key.equals(result.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing the same key that equals compares keeps the two consistent in hash-based
        // collections.
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast holds because the holder comes from createViewHolder of this item type.
        this.bindResult(adapter, (PhraseResultHolder) holder, position, payloads);
    }

    public void bindResult(FlexibleAdapter adapter, PhraseResultHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        holder.getNumberView().setText(context.getString(R.string.question_number, this.questionNumber));
        holder.getTextView().setText(this.text);

        // Denominator of the score; for example, 2 right and 2 wrong give 4.
        int sum = this.rightCount + this.wrongCount;
        // For example, right 3 and wrong 1 give 300 / 4 = 75, which shows orange. With no answers
        // it shows 0 and red.
        int percentage = sum > 0 ? (int) Math.floor(100 * this.rightCount / sum) : 0;
        holder.getPercentageView().setText(percentage + "%");
        // Bands: below 50 red, 50 to 79 orange, 80 and up green, so exactly 50 is orange and
        // exactly 80 is green. A color is set on every bind, so a recycled holder never keeps a
        // previous row's color.
        if (percentage < 50) {
            holder.getPercentageView().setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        } else if (percentage < 80) {
            holder.getPercentageView().setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
        } else {
            holder.getPercentageView().setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
        }

        // prepare right/wrong icons
        holder.getIconView().setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clear_24dp));
        IconTintHelper.tintImageView(context, holder.getIconView(), R.color.ja_red);
        // Comparing from the literal means a null correctness counts as wrong.
        if ("1".equals(this.correctness)) {
            holder.getIconView().setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_black_24dp));
            IconTintHelper.tintImageView(context, holder.getIconView(), R.color.ja_green);
        }
    }


    /**
     * Caches the row's views once, so binding does no lookups.
     */
    public static class PhraseResultHolder extends FlexibleViewHolder {
        /**
         * Filled once in the constructor and reused for every row bound to this holder.
         */
        public final TextView numberView;
        public final TextView percentageView;
        public final ImageView iconView;
        public final TextView textView;

        public PhraseResultHolder(View itemView, FlexibleAdapter adapter) {
            // The FlexibleViewHolder superclass is given the adapter along with the row view.
            super(itemView, adapter);
            // These ids must exist in the row layout, or the matching getter returns null.
            this.iconView = itemView.findViewById(R.id.image_dorbeno_test_result_row_icon);
            this.numberView = itemView.findViewById(R.id.text_dorbeno_test_result_row_number);
            this.percentageView = itemView.findViewById(R.id.text_dorbeno_test_result_row_percentage_value);
            this.textView = itemView.findViewById(R.id.text_dorbeno_test_result_row_text);
        }

        public TextView getNumberView() {
            return numberView;
        }

        public TextView getTextView() {
            return textView;
        }

        public TextView getPercentageView() {
            return percentageView;
        }

        public ImageView getIconView() {
            return iconView;
        }
    }
}
