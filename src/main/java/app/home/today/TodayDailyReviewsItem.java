/*
 * Binds the due-reviews card of a RecyclerView list. The adapter calls createViewHolder to look up
 * the card's views once, then bindViewHolder, which casts the holder and hands it to bindContent.
 * bindContent switches the card between a filled state and an empty state depending on the
 * summary. The filled state shows the total, a per-module line and the review button; the empty
 * state shows an icon and text. Clicks go to the two optional listeners.
 */
package app.home.today;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.summary.ModuleCount;
import app.summary.ModuleCountList;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;

/**
 * Card of the Today dashboard showing a summary of the reviews that are due.
 */
public class TodayDailyReviewsItem extends BaseItem2 implements Serializable {

    /**
     * Callback for the review button; it is attached only while the summary has content.
     */
    public interface ReviewClickListener {
        void onClick();
    }

    public interface DetailsClickListener {
        void onClick();
    }

    /**
     * Listeners are transient, so serialization skips them; the click handlers below check for
     * null, which makes a click a no-op when its listener is absent.
     */
    public final transient ReviewClickListener reviewListener;
    public final transient DetailsClickListener detailsListener;
    /**
     * May be null; bindContent treats null the same as an empty summary.
     */
    public final ModuleCountList summary;
    public final String id;

    public TodayDailyReviewsItem(String id, ModuleCountList summary, DetailsClickListener detailsListener, ReviewClickListener reviewListener) {
        super();
        this.id = id;
        this.summary = summary;
        this.detailsListener = detailsListener;
        this.reviewListener = reviewListener;
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_today_daily_reviews_item;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (TodayDailyReviewsViewHolder) holder, position, payloads);
    }

    @Override
    public TodayDailyReviewsViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new TodayDailyReviewsViewHolder(view, adapter);
    }

    public void bindContent(ItemAdapter adapter, TodayDailyReviewsViewHolder holder, int position, List payloads) {
        // One flag drives every view below so the two states never mix. A null or empty summary
        // shows only the empty icon and text; anything else shows the total, module line and
        // review button.
        boolean empty = summary == null || summary.isEmpty();
        if (!empty) {
            holder.totalValue.setText(String.valueOf(summary.getTotal()));
            holder.modulesSummary.setText(formatModules(summary));
        } else {
            // Texts are cleared because a recycled holder may still show values from a non-empty
            // item it was bound to before.
            holder.totalValue.setText(null);
            holder.modulesSummary.setText(null);
        }
        holder.totalValue.setVisibility(empty ? View.GONE : View.VISIBLE);
        holder.emptyIcon.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.modulesSummary.setVisibility(empty ? View.GONE : View.VISIBLE);
        holder.reviewButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The details area stays clickable in both states.
        holder.detailsArea.setOnClickListener(this::onDetailsClick);
        // When the summary is empty the button is hidden and disabled and loses its listener, so a
        // recycled holder cannot fire a leftover review click.
        holder.reviewButton.setEnabled(!empty);
        holder.reviewButton.setClickable(!empty);
        holder.reviewButton.setOnClickListener(empty ? null : this::onReviewClick);
    }

    /**
     * Joins the non-null entries as "label: count" with a middle-dot separator. The separator is
     * added only once the builder already has text, so skipped nulls never leave a leading or
     * doubled separator. Example: entries (A,3), null, (B,5) give "A: 3 · B: 5". A null summary or
     * an empty item list gives an empty string.
     */
    public final String formatModules(ModuleCountList summary) {
        if (summary == null || summary.getItems().isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (ModuleCount count : summary.getItems()) {
            if (count == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" \u00b7 ");
            }
            builder.append(count.getLabel());
            builder.append(": ");
            builder.append(count.getCount());
        }
        return builder.toString();
    }

    public final void onReviewClick(View view) {
        if (reviewListener != null) {
            reviewListener.onClick();
        }
    }

    public final void onDetailsClick(View view) {
        if (detailsListener != null) {
            detailsListener.onClick();
        }
    }

    /**
     * Identity rests on id alone: two items with the same id are equal even if their summaries or
     * listeners differ, and hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof TodayDailyReviewsItem) {
            TodayDailyReviewsItem item = (TodayDailyReviewsItem) other;
            return this.id.equals(item.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Looks up the card's views once per inflated layout so each bind can use them directly.
     */
    public static class TodayDailyReviewsViewHolder extends BaseViewHolder {

        public final TextView totalValue;
        public final View emptyIcon;
        public final TextView emptyText;
        public final TextView modulesSummary;
        public final View detailsArea;
        public final com.google.android.material.button.MaterialButton reviewButton;

        public TodayDailyReviewsViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            totalValue = (TextView) view.findViewById(R.id.today_daily_reviews_total_value);
            emptyIcon = view.findViewById(R.id.today_daily_reviews_empty_state_icon);
            emptyText = (TextView) view.findViewById(R.id.today_daily_reviews_empty_state);
            modulesSummary = (TextView) view.findViewById(R.id.today_daily_reviews_modules_summary);
            detailsArea = view.findViewById(R.id.today_daily_reviews_details_link_area);
            reviewButton = (com.google.android.material.button.MaterialButton) view.findViewById(R.id.today_daily_reviews_review_button);
        }
    }
}
