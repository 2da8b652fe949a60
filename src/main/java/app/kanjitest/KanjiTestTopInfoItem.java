/*
 * Renders the header item of a kanji test result screen, showing right and wrong counts, a given
 * percentage, a preformatted duration and the points state. The counts and percentage are stored
 * as passed in and are not computed here. The points state moves through markPending and
 * setPointsEarned, which keep pending and hasPoints from both being true. bindData then shows the
 * points card, the pending text, or neither. bindData reads the fields only when it runs, so a
 * change shows once the item is bound again.
 */
package app.kanjitest;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

public class KanjiTestTopInfoItem extends BaseItem2 implements Serializable {

    public final String resultId;
    public int rightCount;
    public int wrongCount;
    public int percentage;
    /**
     * Already formatted text, which bindData sets as is.
     */
    public String duration;

    public int pointsEarned;
    /**
     * The two setters below keep pending and hasPoints from both being true.
     */
    public boolean pending;
    public boolean hasPoints;

    public KanjiTestTopInfoItem(String resultId, int rightCount, int wrongCount, int percentage, String duration) {

        this.resultId = resultId;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.percentage = percentage;
        this.duration = duration;

        setSelectable(false);
    }

    @Override
    public KanjiTestTopInfoViewHolder createViewHolder(View itemView, ItemAdapter adapter) {
        return new KanjiTestTopInfoViewHolder(itemView, adapter);
    }

    /**
     * Ends the pending state. A zero or negative value leaves hasPoints false, so
     * setPointsEarned(0) hides both the points card and the pending text.
     */
    public void setPointsEarned(int points) {
        this.pointsEarned = points;
        this.hasPoints = points > 0;
        this.pending = false;
    }

    /**
     * pointsEarned keeps its old value, but setting hasPoints to false hides the card while the
     * item is pending.
     */
    public void markPending() {
        this.pending = true;
        this.hasPoints = false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_test_result_2026_top_info;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof KanjiTestTopInfoItem) {
            KanjiTestTopInfoItem itemObj = (KanjiTestTopInfoItem) obj;
            return resultId.equals(itemObj.resultId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return resultId.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter ia, RecyclerView.ViewHolder h, int pos, List pays) {
        bindData(ia, (KanjiTestTopInfoViewHolder) h, pos, pays);
    }

    public void bindData(ItemAdapter adapter, KanjiTestTopInfoViewHolder holder, int pos, List pays) {

        Context context = holder.itemView.getContext();

        KanjiTestTopInfoViewHolder.getRightText(holder).setText(String.valueOf(this.rightCount));
        KanjiTestTopInfoViewHolder.getWrongText(holder).setText(String.valueOf(this.wrongCount));
        // The percentage is shown as stored, with a space before the sign, unlike the result rows.
        KanjiTestTopInfoViewHolder.getPercentageText(holder).setText(this.percentage + " %");
        KanjiTestTopInfoViewHolder.getDurationText(holder).setText(this.duration);

        // Both flags are checked because the fields are public and can be set apart from
        // setPointsEarned; the card shows only for a positive count.
        if (this.hasPoints && this.pointsEarned > 0) {
            KanjiTestTopInfoViewHolder.getPointsText(holder).setText(
                    context.getString(R.string.points_short_format_plus, this.pointsEarned));
            KanjiTestTopInfoViewHolder.getPointsCard(holder).setVisibility(View.VISIBLE);
        } else {
            KanjiTestTopInfoViewHolder.getPointsCard(holder).setVisibility(View.GONE);
        }

        // Pending visibility is set apart from the card on every bind, so a recycled holder never
        // keeps an old pending state.
        KanjiTestTopInfoViewHolder.getPendingText(holder).setVisibility(
                this.pending ? View.VISIBLE : View.GONE);

    }

    /**
     * Holds the header's views, looked up once when the holder is built.
     */
    public static class KanjiTestTopInfoViewHolder extends BaseViewHolder {

        public final TextView durationValue;
        public final LinearLayout pointsCard;
        public final TextView pendingText;
        public final TextView pointsText;
        public final TextView percentageText;
        public final TextView rightText;
        public final TextView wrongText;

        public KanjiTestTopInfoViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);

            //init views
            this.durationValue = itemView.findViewById(R.id.result_duration_value);
            this.pointsCard = itemView.findViewById(R.id.result_points_card);
            this.pendingText = itemView.findViewById(R.id.result_points_pending_text);
            this.pointsText = itemView.findViewById(R.id.result_points_text);
            this.percentageText = itemView.findViewById(R.id.result_scoreboard_percentage_text);
            this.rightText = itemView.findViewById(R.id.result_scoreboard_right_text);
            this.wrongText = itemView.findViewById(R.id.result_scoreboard_wrong_text);

        }

        public static TextView getRightText(KanjiTestTopInfoViewHolder holder) {
            return holder.rightText;
        }

        public static TextView getWrongText(KanjiTestTopInfoViewHolder holder) {
            return holder.wrongText;
        }

        public static TextView getPercentageText(KanjiTestTopInfoViewHolder holder) {
            return holder.percentageText;
        }

        public static TextView getDurationText(KanjiTestTopInfoViewHolder holder) {
            return holder.durationValue;
        }

        public static TextView getPointsText(KanjiTestTopInfoViewHolder holder) {
            return holder.pointsText;
        }

        public static LinearLayout getPointsCard(KanjiTestTopInfoViewHolder holder) {
            return holder.pointsCard;
        }

        public static TextView getPendingText(KanjiTestTopInfoViewHolder holder) {
            return holder.pendingText;
        }
    }
}
