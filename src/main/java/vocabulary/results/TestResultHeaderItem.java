/*
 * Shows the score summary card at the top of a vocabulary test result list. It displays right and
 * wrong counts, a percentage supplied by the caller, a duration string, and an optional points
 * badge with a pending note. The points state moves through two calls: markPending shows the
 * pending note and hides the badge, and setPoints clears the note and shows the badge when points
 * are positive. Both only change fields, so the card reflects them after the item is bound again.
 * The key alone decides item identity.
 */
package vocabulary.results;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

/**
 * Vocabulary test result top-card list item.
 *
 * Holds score summary data and displays it at the top of the test result list.
 */
public class TestResultHeaderItem extends BaseItem2 implements Serializable {
    /**
     * The only field used by equals and hashCode, so two summaries with the same key are the same
     * item whatever their counts.
     */
    public final String key;
    public int rightCount;
    public int wrongCount;
    /**
     * Stored and shown as given; this class never derives it from the counts.
     */
    public int percentage;
    public String duration;
    public int points;
    /**
     * setPoints and markPending always change hasPoints and pending together. Assigning these
     * public fields directly can bypass that.
     */
    public boolean hasPoints;
    public boolean pending;

    public TestResultHeaderItem(String key, int correctAnswerCount, int wrongAnswerCount, int percent, String time) {
        this.key = key;
        this.rightCount = correctAnswerCount;
        this.wrongCount = wrongAnswerCount;
        this.percentage = percent;
        this.duration = time;
        // The summary card cannot be selected.
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_test_result_2026_top_info;
    }

    @Override
    public TestResultHeaderHolder createViewHolder(View v, ItemAdapter adapter) {
        return new TestResultHeaderHolder(v, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TestResultHeaderItem) {
            TestResultHeaderItem other = (TestResultHeaderItem) o;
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
        bindView(adapter, (TestResultHeaderHolder) holder, position, payload);
    }

    public void bindView(ItemAdapter adapter, TestResultHeaderHolder holder, int position, List payload) {
        Context context = holder.itemView.getContext();
        TestResultHeaderHolder.rightTextOf(holder).setText(String.valueOf(this.rightCount));
        TestResultHeaderHolder.wrongTextOf(holder).setText(String.valueOf(this.wrongCount));
        // Appends a space and a percent sign, so 85 is shown as "85 %".
        TestResultHeaderHolder.percentageTextOf(holder).setText(this.percentage + " %");
        TestResultHeaderHolder.durationTextOf(holder).setText(this.duration);

        // The badge needs both conditions: hasPoints set and a positive value. For example, after
        // setPoints(0) hasPoints is false and the badge is hidden.
        if (hasPoints && points > 0) {
            TestResultHeaderHolder.pointsTextOf(holder).setText(context.getString(R.string.points_short_format_plus, points));
            TestResultHeaderHolder.pointsCardOf(holder).setVisibility(View.VISIBLE);
        } else {
            TestResultHeaderHolder.pointsCardOf(holder).setVisibility(View.GONE);
        }

        // The pending note's visibility is independent of the badge. After markPending the note
        // shows while the badge stays hidden.
        TestResultHeaderHolder.pointsPendingTextOf(holder).setVisibility(pending ? View.VISIBLE : View.GONE);
    }

    /**
     * For example, setPoints(12) gives hasPoints true and pending false, so the badge shows and
     * the note is hidden. setPoints(0) hides both.
     */
    public void setPoints(int points) {
        this.points = points;
        this.hasPoints = points > 0;
        this.pending = false;
    }

    /**
     * The earlier points value is kept, but with hasPoints false the badge stays hidden until
     * setPoints is called again.
     */
    public void markPending() {
        this.pending = true;
        this.hasPoints = false;
    }

    /**
     * Looks up each summary view once. The static accessors expose them to bindView.
     */
    public static class TestResultHeaderHolder extends BaseViewHolder {

        public final TextView rightText;
        public final TextView wrongText;
        public final TextView percentageText;
        public final TextView durationText;
        public final TextView pointsText;
        public final LinearLayout pointsCard;
        public final TextView pointsPendingText;

        public TestResultHeaderHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            durationText = view.findViewById(R.id.result_duration_value);
            pointsCard = view.findViewById(R.id.result_points_card);
            pointsPendingText = view.findViewById(R.id.result_points_pending_text);
            pointsText = view.findViewById(R.id.result_points_text);
            percentageText = view.findViewById(R.id.result_scoreboard_percentage_text);
            rightText = view.findViewById(R.id.result_scoreboard_right_text);
            wrongText = view.findViewById(R.id.result_scoreboard_wrong_text);
        }

        public static TextView rightTextOf(TestResultHeaderHolder holder) {
            return holder.rightText;
        }

        public static TextView wrongTextOf(TestResultHeaderHolder holder) {
            return holder.wrongText;
        }

        public static TextView percentageTextOf(TestResultHeaderHolder holder) {
            return holder.percentageText;
        }

        public static TextView durationTextOf(TestResultHeaderHolder holder) {
            return holder.durationText;
        }

        public static TextView pointsTextOf(TestResultHeaderHolder holder) {
            return holder.pointsText;
        }

        public static LinearLayout pointsCardOf(TestResultHeaderHolder holder) {
            return holder.pointsCard;
        }

        public static TextView pointsPendingTextOf(TestResultHeaderHolder holder) {
            return holder.pointsPendingText;
        }
    }
}
