package app.listmanager;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import androidx.core.content.ContextCompat;

import app.common.ItemAdapter;
import app.deck.Deck;
import app.deck.DeckState;
import app.icons.IconProvider;
import app.itemlist.ItemListWithCallback;

import java.util.List;

import app.common.items.BaseItem2;

import app.common.holders.BaseViewHolder;

/**
 * Displays one catalogue entry in the list-manager UI.
 * */
public class CatalogueItemRow extends BaseItem2 {
    public final Deck catalogueItem;
    public final IconProvider artworkLoader;
    public static class CatalogueViewHolder extends BaseViewHolder {
        public ImageView artwork;
        public LinearLayout badgesArea;
        public TextView stateText;
        public TextView nameText;
        public TextView countText;

        public CatalogueViewHolder(View view, ItemAdapter itemAdapter) {
            super(view, itemAdapter);

            // Each id must exist in the row layout; a missing id leaves the field null and binding
            // throws later.
            this.artwork = (ImageView) view.findViewById(R.id.image_listmanager2026_artwork);
            this.badgesArea = (LinearLayout) view.findViewById(R.id.listmanager2026_badges_area);
            this.stateText = (TextView) view.findViewById(R.id.text_listmanager2026_state);
            this.nameText = (TextView) view.findViewById(R.id.text_listmanager2026_name);
            this.countText = (TextView) view.findViewById(R.id.text_listmanager2026_count);
        }
    }

    /**
     * Creates a row item for one catalogue item.
     *
     * @param catalogueItem catalogue data to render
     * @param artworkLoader icon provider for artwork
     * */
    public CatalogueItemRow(Deck catalogueItem, IconProvider artworkLoader) {
        this.catalogueItem = catalogueItem;
        this.artworkLoader = artworkLoader;
    }

    /**
     * Returns stored catalogue item.
     *
     * @param row list row
     * @return catalogue item
     * */
    public static Deck getItem(CatalogueItemRow row) {
        // row must not be null.
        return row.catalogueItem;
    }

    /**
     * Returns the layout resource for this row.
     *
     * @return layout resource id
     * */
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_listmanager2026_catalogue_row;
    }

    /**
     * Creates a view holder for this item type.
     *
     * @param view inflated row view
     * @param itemAdapter adapter for row actions
     * @return row view holder
     * */
    @Override
    public CatalogueViewHolder createViewHolder(View view, ItemAdapter itemAdapter) {
        return new CatalogueViewHolder(view, itemAdapter);
    }

    /**
     * Returns whether another row item has the same identifier.
     *
     * @param other object to compare against
     * @return true when ids are equal
     * */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof CatalogueItemRow)) {
            return false;
        } else {
            CatalogueItemRow item = (CatalogueItemRow) other;

            // Equality depends only on the id; rows wrapping different Deck objects with the same
            // id are equal.
            return (this.catalogueItem.getId() == item.catalogueItem.getId());
        }
    }

    /**
     * Returns hash code based on catalogue item id.
     *
     * @return item hash code
     * */
    @Override
    public int hashCode() {
        long id = this.catalogueItem.getId();
        // Folds the high and low 32 bits, matching equals: id 5 gives 5, id 2^32 gives 1.
        int hash = (int) ((id) ^ (id >>> 32));

        return hash;
    }

    /**
     * Binds row data into the current view holder.
     *
     * @param adapter adapter used for row interaction
     * @param holder row view holder
     * @param position row position
     * @param payloads partial update payloads
     * */
    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder must come from createViewHolder of this row type; any other holder type
        // throws ClassCastException.
        this.bindView(adapter, (CatalogueViewHolder) holder, position, payloads);
    }

    /**
     * Binds catalogue data to the row view.
     *
     * @param adapter adapter used for row interaction
     * @param viewHolder row view holder
     * @param position row position
     * @param payloads partial update payloads
     * */
    public void bindView(ItemAdapter adapter, CatalogueViewHolder viewHolder, int position, List payloads) {
        viewHolder.nameText.setText(this.catalogueItem.getSubtitle());
        // The level is shown in parentheses: level 3 displays "(3)".
        viewHolder.countText.setText("(" + this.catalogueItem.getLevel() + ")");
        this.bindArtwork(viewHolder);
        this.bindStateLabel(viewHolder);
        // The adapter must implement ItemListWithCallback, otherwise this cast throws
        // ClassCastException.
        final ItemListWithCallback itemList = (ItemListWithCallback) adapter;
        // The listener is replaced on every bind so a recycled view dispatches this row's item,
        // not a previous one.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            /**
             * Handles row click callback.
             *
             * @param view clicked row view
             * */
            @Override
            public void onClick(View view) {
                // Dispatches the Deck, not the row.
                itemList.dispatchItem(CatalogueItemRow.getItem(CatalogueItemRow.this));
            }
        });
    }

    /**
     * Loads row artwork and hides it when unavailable.
     *
     * @param viewHolder row view holder
     * */
    public final void bindArtwork(CatalogueViewHolder viewHolder) {
        Drawable drawable;

        // Cleared first because a recycled holder may still show another row's artwork; it stays
        // hidden without a loader or a drawable.
        viewHolder.artwork.setImageDrawable(null);
        viewHolder.artwork.setVisibility(View.GONE);
        if (this.artworkLoader == null) {
            return;
        }
        drawable = this.artworkLoader.getDrawable(viewHolder.artwork.getContext(), this.catalogueItem);
        if (drawable == null) {
            return;
        }
        viewHolder.artwork.setImageDrawable(drawable);
        viewHolder.artwork.setVisibility(View.VISIBLE);
    }

    /**
     * Applies unavailable-state label styles based on catalogue state.
     *
     * @param viewHolder row view holder
     * */
    public final void bindStateLabel(CatalogueViewHolder viewHolder) {
        // Defaults are restored on every bind because a recycled holder may carry another row's
        // alpha and colors.
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.nameText.setTextColor(ContextCompat.getColor(viewHolder.nameText.getContext(), R.color.ja_dark_blue));
        viewHolder.countText.setTextColor(ContextCompat.getColor(viewHolder.countText.getContext(), R.color.ja_black));
        // Checked before the state, so an unlocked item shows the hidden label whatever its state.
        if (!this.catalogueItem.isLocked()) {
            viewHolder.badgesArea.setVisibility(View.VISIBLE);
            viewHolder.stateText.setVisibility(View.VISIBLE);
            viewHolder.stateText.setText(R.string.listmanager2026_state_hidden);
            this.stylePill(
                viewHolder.stateText,
                R.color.ja_light_medium_grey,
                R.color.ja_dark_grey
            );
            return;
        }
        // Only reached for locked items; a locked item whose state is not ACTIVE gets the
        // unavailable label.
        if (this.catalogueItem.getState() != DeckState.ACTIVE) {
            viewHolder.badgesArea.setVisibility(View.VISIBLE);
            viewHolder.stateText.setVisibility(View.VISIBLE);
            viewHolder.stateText.setText(R.string.listmanager2026_state_unavailable);
            this.stylePill(
                viewHolder.stateText,
                R.color.ja_light_medium_grey,
                R.color.ja_dark_grey
            );
            return;
        }
        // A locked ACTIVE item shows no badge.
        viewHolder.badgesArea.setVisibility(View.GONE);
        viewHolder.stateText.setVisibility(View.GONE);
    }

    /**
     * Converts dp value to pixels.
     *
     * @param view view used for display metrics
     * @param dp dp value to convert
     * @return converted pixel value
     * */
    public final int dpToPx(View view, int dp) {
        float scale = view.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to nearest for positive values: 14 dp at density
        // 2.75 is 38.5, which gives 39 px.
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Applies pill styling to a state text view.
     *
     * @param textView text view to style
     * @param backgroundColorResId background color resource id
     * @param textColorResId text color resource id
     * */
    public final void stylePill(TextView textView, int backgroundColorResId, int textColorResId) {
        // A new drawable on each call, so pills never share one background instance.
        GradientDrawable background = new GradientDrawable();

        background.setColor(ContextCompat.getColor(textView.getContext(), backgroundColorResId));
        // A 14 dp corner radius, converted for the current screen density.
        background.setCornerRadius((float) this.dpToPx(textView, 14));
        textView.setBackground(background);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColorResId));
    }
}
