/*
 * Holds and shows the summary card of a test result: right and wrong counts, a percentage, a
 * duration and an optional points card. The item is never selectable, and equals and hashCode both
 * rest on key alone, so the FlexibleAdapter treats any two items with the same key as the same
 * item. Point state goes through setPendingPoints and then markFinished. bindContent reads these
 * fields on each bind, so a change shows only after the item is bound again.
 */
package phrases;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;
import java.util.List;

public class PhrasesTopInfoItem extends AbstractFlexibleItem implements Serializable {
    /**
     * Must not be null, because equals and hashCode both call methods on it.
     */
    public final String key;
    public int rightCount;
    public int wrongCount;
    public int percentage;
    public String duration;
    public int pendingPoints;
    public boolean pending;
    public boolean finished;

    public PhrasesTopInfoItem(String key, int rightCount, int wrongCount, int percentage, String duration) {
        this.key = key;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.percentage = percentage;
        this.duration = duration;
        // This keeps the adapter from selecting this header row.
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dorbeno_test_result_2026_top_info;
    }

    @Override
    public TopInfoHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TopInfoHolder(view, adapter);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PhrasesTopInfoItem) {
            PhrasesTopInfoItem item = (PhrasesTopInfoItem) obj;
            return key.equals(item.key);
        }
        return false;
    }

    /**
     * Pending is true only for a positive count, so 0 hides the points card and 15 shows it filled
     * through points_short_format_plus. Finished is also cleared, which hides the pending text.
     */
    public void setPendingPoints(int pendingPoints) {
        this.pendingPoints = pendingPoints;
        this.pending = pendingPoints > 0;
        this.finished = false;
    }

    /**
     * This clears pending, so the next bind hides the points card and shows the pending text.
     * pendingPoints keeps its value.
     */
    public void markFinished() {
        this.finished = true;
        this.pending = false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        this.bindContent(adapter, (TopInfoHolder) holder, position, payloads);
    }

    public void bindContent(FlexibleAdapter adapter, TopInfoHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        holder.getRightView().setText(String.valueOf(this.rightCount));
        holder.getWrongView().setText(String.valueOf(this.wrongCount));
        // For example, 80 is shown as "80 %".
        holder.getPercentageView().setText(this.percentage + " %");
        holder.getDurationView().setText(this.duration);
        // Both checks must hold, so after markFinished the card stays hidden even when
        // pendingPoints is above zero.
        if (this.pending && this.pendingPoints > 0) {
            holder.getPointsView().setText(context.getString(R.string.points_short_format_plus, this.pendingPoints));
            holder.getPointsCard().setVisibility(View.VISIBLE);
        } else {
            holder.getPointsCard().setVisibility(View.GONE);
        }
        // The pending view is shown only once finished is true.
        holder.getPendingView().setVisibility(finished ? View.VISIBLE : View.GONE);
    }

    public static class TopInfoHolder extends FlexibleViewHolder {
        public final TextView rightView;
        public final TextView wrongView;
        public final TextView percentageView;
        public final TextView durationView;
        public final TextView pointsView;
        public final LinearLayout pointsCard;
        public final TextView pendingView;

        /**
         * Each view is looked up once here. A layout without one of these ids leaves that field
         * null, and bindContent then fails.
         */
        public TopInfoHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            this.durationView = itemView.findViewById(R.id.result_duration_value);
            this.pointsCard = itemView.findViewById(R.id.result_points_card);
            this.pendingView = itemView.findViewById(R.id.result_points_pending_text);
            this.pointsView = itemView.findViewById(R.id.result_points_text);
            this.percentageView = itemView.findViewById(R.id.result_scoreboard_percentage_text);
            this.rightView = itemView.findViewById(R.id.result_scoreboard_right_text);
            this.wrongView = itemView.findViewById(R.id.result_scoreboard_wrong_text);
        }

        public TextView getRightView() {
            return rightView;
        }

        public TextView getWrongView() {
            return wrongView;
        }

        public TextView getPercentageView() {
            return percentageView;
        }

        public TextView getDurationView() {
            return durationView;
        }

        public TextView getPointsView() {
            return pointsView;
        }

        public LinearLayout getPointsCard() {
            return pointsCard;
        }

        public TextView getPendingView() {
            return pendingView;
        }
    }
}
