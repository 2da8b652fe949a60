/*
 * Shows one answered question in a vocabulary test result list. The row has a numbered label, the
 * word with a meaning shortened to 13 characters, an accuracy percentage computed from correct and
 * wrong counts, and a cross or check icon chosen from the result string. All fields are final and
 * set in the constructor. Each bind recomputes the display, and every property that varies is set
 * in both directions so recycled holders reset. The key decides identity, and getTimestamp exposes
 * the stored time to callers.
 */
package vocabulary.results;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import androidx.core.content.res.ResourcesCompat;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import androidx.appcompat.content.res.AppCompatResources;
import app.display.IconTintHelper;

/**
 * Vocabulary test result question list item.
 *
 * Holds one answered question and displays its result row in the test result list.
 */
public class TestResultQuestionItem extends BaseItem2 implements Serializable {

    /**
     * Only the exact string "1" shows the green check. Any other value, including null, keeps the
     * red cross.
     */
    public final String result;
    public final String word;
    public final int number;
    public final String meaning;
    /**
     * correctCount and wrongCount together give the accuracy percentage shown in the row.
     */
    public final int correctCount;
    public final int wrongCount;
    /**
     * The only field used by equals and hashCode.
     */
    public final String key;
    public final long timestamp;

    /**
     * The hiragana argument is stored as word and pos as number. The meaning is kept whole and
     * shortened only when displayed.
     */
    public TestResultQuestionItem(String resultKey, long dateTime, int pos, String result, String hiragana, String meaning, int correctCount, int wrongCount) {
        this.key = resultKey;
        this.timestamp = dateTime;
        this.number = pos;
        this.result = result;
        this.word = hiragana;
        this.meaning = meaning;
        this.correctCount = correctCount;
        this.wrongCount = wrongCount;

        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_test_result_row;
    }

    @Override
    public TestResultQuestionHolder createViewHolder(View v, ItemAdapter adapter) {
        return new TestResultQuestionHolder(v, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TestResultQuestionItem) {
            TestResultQuestionItem other = (TestResultQuestionItem) o;
            return this.key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payload) {
        bindView(adapter, (TestResultQuestionHolder) holder, position, payload);
    }

    public void bindView(ItemAdapter adapter, TestResultQuestionHolder holder, int position, List payload) {
        Context context = holder.itemView.getContext();
        TestResultQuestionHolder.numberTextOf(holder).setText(context.getString(R.string.question_number, number));

        // A meaning longer than 13 characters is cut to its first 13 and followed by "...". A
        // 20-character meaning is shown as 16 characters; a meaning of 13 or fewer is shown
        // unchanged.
        String truncatedMeaning = meaning;
        if (meaning.length() > 13) {
            truncatedMeaning = meaning.substring(0, 13) + "...";
        }

        TestResultQuestionHolder.wordTextOf(holder).setText(word + " " + truncatedMeaning);

        int percentage = 0;
        // With no answers, the percentage stays 0 and the row is colored red. Otherwise integer
        // division truncates: 2 correct of 3 gives 200 / 3 = 66.
        int questionCount = correctCount + wrongCount;
        if (questionCount > 0) {
            percentage = (int) Math.floor((correctCount * 100 / questionCount));
        }

        TestResultQuestionHolder.percentageTextOf(holder).setText(percentage + "%");
        // Color bands: below 50 red, 50–79 orange, 80 and above green. For example, 66 is orange
        // and 80 is green.
        if (percentage < 50) {
            TestResultQuestionHolder.percentageTextOf(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        } else if (percentage < 80) {
            TestResultQuestionHolder.percentageTextOf(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
        } else {
            TestResultQuestionHolder.percentageTextOf(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
        }

        // The favorite icon is hidden on every bind.
        TestResultQuestionHolder.favoriteIconOf(holder).setVisibility(View.GONE);

        // The number text is red whatever the result.
        TestResultQuestionHolder.numberTextOf(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        // The red cross is set first and then replaced by the green check when the result is "1".
        // Setting both on each bind keeps a recycled holder from showing the previous row's icon.
        TestResultQuestionHolder.resultIconOf(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clear_24dp));
        IconTintHelper.tintImageView(context, TestResultQuestionHolder.resultIconOf(holder), R.color.ja_red);
        if ("1".equals(result)) {
            TestResultQuestionHolder.resultIconOf(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_black_24dp));
            IconTintHelper.tintImageView(context, TestResultQuestionHolder.resultIconOf(holder), R.color.ja_green);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Looks up each row view once. The static accessors give bindView access to them.
     */
    public static class TestResultQuestionHolder extends BaseViewHolder {

        public final TextView numberText;
        public final TextView wordText;
        public final TextView percentageText;
        public final ImageView favoriteIcon;
        public final ImageView resultIcon;

        public TestResultQuestionHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            favoriteIcon = view.findViewById(R.id.image_vocabulary_test_result_row_favorite);
            resultIcon = view.findViewById(R.id.image_vocabulary_test_result_row_icon);
            numberText = view.findViewById(R.id.text_vocabulary_test_result_row_number);
            percentageText = view.findViewById(R.id.text_vocabulary_test_result_row_percentage_value);
            wordText = view.findViewById(R.id.text_vocabulary_test_result_row_text);
            JaSenseiApplication.setJapaneseLocale(wordText);
        }

        public static TextView numberTextOf(TestResultQuestionHolder holder) {
            return holder.numberText;
        }

        public static TextView wordTextOf(TestResultQuestionHolder holder) {
            return holder.wordText;
        }

        public static TextView percentageTextOf(TestResultQuestionHolder holder) {
            return holder.percentageText;
        }

        public static ImageView favoriteIconOf(TestResultQuestionHolder holder) {
            return holder.favoriteIcon;
        }

        public static ImageView resultIconOf(TestResultQuestionHolder holder) {
            return holder.resultIcon;
        }
    }
}
