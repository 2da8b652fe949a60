/*
 * Shows a single non-selectable card in a FlexibleAdapter list and forwards taps on it to a
 * caller-supplied callback. The adapter inflates the layout from getLayoutRes, builds a
 * PremiumDealViewHolder that looks up the card and its title, then bindViewHolder casts the holder
 * and calls bind, which colours both views and attaches the click handler. A tap goes through
 * onCardClick and dispatchClick to ClickListener.onClick, and item identity rests on key alone.
 */
package app.home.today;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class PremiumDealItem extends AbstractFlexibleItem implements Serializable {
    public final String key;
    /**
     * Transient, so Java serialization skips it and a deserialized item holds null here;
     * dispatchClick checks for that.
     */
    public final transient ClickListener listener;

    public PremiumDealItem(String key, ClickListener listener) {
        this.key = key;
        this.listener = listener;

        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_today_premium_deal_item;
    }

    @Override
    public PremiumDealViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PremiumDealViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast holds only while createViewHolder pairs this item's layout with
        // PremiumDealViewHolder.
        bind(adapter, (PremiumDealViewHolder) holder, position, payloads);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PremiumDealItem)) {
            return false;
        }

        PremiumDealItem other = (PremiumDealItem) obj;

        // Only key is compared, so two items with the same key but different listeners are equal;
        // key must be non-null because it is dereferenced here and in hashCode.
        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void bind(FlexibleAdapter adapter, PremiumDealViewHolder holder, int position, List payloads) {
        Context ctx = holder.itemView.getContext();

        // setAlphaComponent with 255 forces the resource colour fully opaque, so any alpha in the
        // resource is dropped.
        int bgColour = ColorUtils.setAlphaComponent(
                ContextCompat.getColor(ctx, R.color.ja_yellow),
                255);

        PremiumDealViewHolder.getCardView(holder).setCardBackgroundColor(bgColour);
        PremiumDealViewHolder.getTitleView(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_red_always));

        // The listener is set on every bind, replacing whatever an earlier item bound to this
        // recycled holder.
        PremiumDealViewHolder.getCardView(holder).setOnClickListener(this::onCardClick);
    }

    private void onCardClick(View v) {
        dispatchClick();
    }

    public final void dispatchClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    public interface ClickListener {
        void onClick();
    }

    public static class PremiumDealViewHolder extends FlexibleViewHolder {
        public final MaterialCardView cardView;
        public final TextView titleView;

        public PremiumDealViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            cardView = (MaterialCardView) view.findViewById(R.id.today_premium_deal_card);
            titleView = (TextView) view.findViewById(R.id.today_premium_deal_title);
        }

        public static MaterialCardView getCardView(PremiumDealViewHolder holder) {
            return holder.cardView;
        }

        public static TextView getTitleView(PremiumDealViewHolder holder) {
            return holder.titleView;
        }
    }
}
