/*
 * Holds the summary shown at the top of a kana test result list: right and wrong counts, a
 * percentage, a duration text and an optional points badge. Unlike the rows, its fields can change
 * after creation: markPending flags that points are still awaited, and setPoints stores them and
 * clears that flag. Each bind reads the current field values, so the views reflect the latest
 * state. Equality and hash use key alone, so a changed summary still counts as the same item.
 */
package kanaresult;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;

import com.dorrevio.android.jasensei.R;

import app.common.holders.BaseViewHolder;

import app.common.items.BaseItem2;

import java.io.Serializable;
import java.util.List;

public class KanaResultTopInfo extends BaseItem2 implements Serializable {
    public final String key;
    public int rightCount;
    public int wrongCount;
    /**
     * Computed by the caller and shown as given with " %" appended, so 75 becomes "75 %".
     */
    public int percentage;
    /**
     * Shown verbatim; any formatting must be done before it is stored here.
     */
    public String duration;
    /**
     * These start at 0, false and false, so a fresh summary shows neither the points card nor the
     * pending text until setPoints or markPending is called.
     */
    public int points;
    public boolean showPoints;
    public boolean pending;

    public KanaResultTopInfo(String key,
                             int rightCount,
                             int wrongCount,
                             int percentage,
                             String duration) {
        this.key = key;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.percentage = percentage;
        this.duration = duration;
        setSelectable(false);
    }

    @Override
    public TopInfoViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new TopInfoViewHolder(v, adapter);
    }

    /**
     * showPoints follows the value, so setPoints(0) hides the card, and pending is cleared in
     * every case; calling this after markPending swaps the pending text for the points.
     */
    public void setPoints(int points) {
        this.points = points;
        this.showPoints = points > 0;
        this.pending = false;
    }

    /**
     * Leaves points unchanged but hides them; a later setPoints is needed to show points again.
     */
    public void markPending() {
        this.pending = true;
        this.showPoints = false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_test_result_2026_top_info;
    }

    @Override
    public boolean equals(Object it) {
        if (it instanceof KanaResultTopInfo) {
            KanaResultTopInfo info = (KanaResultTopInfo) it;
            return key.equals(info.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindData(adapter, (TopInfoViewHolder) holder, position, payloads);
    }

    public void bindData(ItemAdapter adapter, TopInfoViewHolder d, int position, List payloads) {
        Context context = d.itemView.getContext();

        d.rightText.setText(String.valueOf(rightCount));
        d.wrongText.setText(String.valueOf(wrongCount));
        d.percentageText.setText(percentage + " %");
        d.durationText.setText(duration);

        // Both checks must pass, so the card stays hidden if the public points field was set to
        // zero directly while showPoints was still true.
        if (showPoints && points > 0) {
            d.pointsText.setText(context.getString(R.string.points_short_format_plus, points));
            d.pointsCard.setVisibility(View.VISIBLE);
        } else {
            d.pointsCard.setVisibility(View.GONE);
        }

        // The pending text and the points card are separate views; after markPending the first is
        // visible and the second hidden.
        d.pendingText.setVisibility(pending ? View.VISIBLE : View.GONE);
    }

    public static class TopInfoViewHolder extends BaseViewHolder {

        public final TextView rightText;
        public final TextView wrongText;
        public final TextView percentageText;
        public final TextView durationText;
        public final TextView pointsText;
        public final LinearLayout pointsCard;
        public final TextView pendingText;

        /**
         * Finds each view once by id; the LinearLayout cast requires the points card to be that
         * type in the layout.
         */
        public TopInfoViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);
            durationText = (TextView) v.findViewById(R.id.result_duration_value);
            pointsCard = (LinearLayout) v.findViewById(R.id.result_points_card);
            pendingText = (TextView) v.findViewById(R.id.result_points_pending_text);
            pointsText = (TextView) v.findViewById(R.id.result_points_text);
            percentageText = (TextView) v.findViewById(R.id.result_scoreboard_percentage_text);
            rightText = (TextView) v.findViewById(R.id.result_scoreboard_right_text);
            wrongText = (TextView) v.findViewById(R.id.result_scoreboard_wrong_text);
        }
    }
}
