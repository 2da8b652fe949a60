/*
 * Represents one module card in the main menu grid, wrapping a ContentItem and linking it to the
 * MenuHeaderItem of its section. FlexibleAdapter calls createViewHolder for the item row layout,
 * then bindViewHolder, which forwards to bindModule. bindModule fills the card from the module's
 * code and rank or, for the special type, gives it a fixed premium look. The view holder installs
 * a touch listener that shrinks the card while pressed and springs it back afterwards, keeping the
 * shrink for at least 80 ms. Equality and hashing use only key.
 */
package app.mainmenu;

import com.google.android.material.color.MaterialColors;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.content.ContentItem;


import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Module item used by the main menu grid.
 * <p>
 * This item wraps the {@link ContentItem} entity required to render module title and rank icon.
 * </p>
 */
public class MenuModuleItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    public final String key;
    public final ContentItem module;
    /**
     * Not final because the adapter can reassign the section through either setHeader overload.
     */
    public MenuHeaderItem header;
    /**
     * Always true as set by the constructor; the library's own selectable state is set separately
     * through setSelectable.
     */
    public final boolean selectable;

    public MenuModuleItem(String key, ContentItem module, MenuHeaderItem header) {
        this.selectable = true;
        this.key = key;
        this.module = module;
        this.header = header;

        this.setSelectable(true);
    }

    @Override
    public MenuHeaderItem getHeader() {
        return this.header;
    }

    public ContentItem getModel() {
        return this.module;
    }

    public void setHeader(MenuHeaderItem header) {
        this.header = header;
    }

    @NonNull
    @Override
    public MenuModuleViewHolder createViewHolder(@NonNull View v, @NonNull FlexibleAdapter adapter) {
        return new MenuModuleViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_item_row;
    }

    @Override
    public boolean equals(Object o) {
        // The adapter treats two items with the same key as the same row even when their modules
        // differ.
        if (o instanceof MenuModuleItem) {
            return this.key.equals(((MenuModuleItem) o).key);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    /**
     * Hard-wired to true, so the item reports itself enabled whatever setEnabled was called with
     * on the base class.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindModule(adapter, (MenuModuleViewHolder) viewHolder, position, payloads);
    }

    @Override
    public void setHeader(IHeader category) {
        // The cast assumes every category passed here is a MenuHeaderItem; any other IHeader throws
        // ClassCastException.
        this.setHeader((MenuHeaderItem) category);
    }

    /**
     * Binds module data to the widgets in the view holder.
     * @param adapter item adapter
     * @param viewHolder associated view holder
     * @param position item position
     * @param payloads payloads for item change; empty if full update requested
     */
    public void bindModule(FlexibleAdapter adapter, MenuModuleViewHolder viewHolder, int position, List payloads) {
        Context context = viewHolder.itemView.getContext();

        // Scale is reset on every bind because a recycled holder may still be scaled down from a
        // press on its previous item.
        viewHolder.cardView.setScaleX(1.0f);
        viewHolder.cardView.setScaleY(1.0f);

        if (this.module.getType() == -1001) { // special deal card
            // Alpha is forced to 255 so the card colour is fully opaque whatever alpha the colour
            // resource holds.
            int orange = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.ja_yellow), 255);
            viewHolder.cardView.setCardBackgroundColor(orange);
            // Each branch sets the background, text, text colour and icon, so a holder recycled
            // from the other branch keeps none of its previous look.
            viewHolder.contentView.setBackground(null);
            viewHolder.nameView.setText(R.string.deal_premium_subtitle);
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.ja_red_always));
            viewHolder.iconView.setImageResource(R.drawable.deal_furoshiki_offer_reduced);
        } else {
            viewHolder.cardView.setCardBackgroundColor(MaterialColors.getColor(viewHolder.cardView, R.attr.colorSurfaceContainer));
            viewHolder.contentView.setBackgroundResource(R.drawable.bg_main_module_card);
            viewHolder.nameView.setText(this.module.getCode());
            viewHolder.nameView.setTextColor(MaterialColors.getColor(viewHolder.nameView, R.attr.colorOnSurfaceVariant));
            // The value from getRank is used directly as a drawable resource id.
            viewHolder.iconView.setImageResource(this.module.getRank());
        }
    }

    /**
     * View holder for a main menu module item.
     */
    public static class MenuModuleViewHolder extends FlexibleViewHolder {

        public final CardView cardView;
        public final View contentView;
        public final ImageView iconView;
        public final TextView nameView;
        /**
         * Time of the last ACTION_DOWN in milliseconds, read on release to work out how long the
         * press has lasted.
         */
        public long lastTouchTime = 0;

        /**
         * View holder constructor.
         * @param v view associated with this view holder
         * @param adapter item adapter
         */
        public MenuModuleViewHolder(@NonNull View v, @NonNull FlexibleAdapter adapter) {
            super(v, adapter);
            cardView = v.findViewById(R.id.menu_module_card);
            contentView = v.findViewById(R.id.menu_module_content);
            iconView = v.findViewById(R.id.menu_module_icon);
            nameView = v.findViewById(R.id.menu_module_name);

            cardView.setOnTouchListener(new View.OnTouchListener() {
                // Cancels any running press animation first so the two scale animations do not
                // overlap, then grows back to full size over 400 ms.
                public final void restoreScale() {
                    cardView.animate().cancel();
                    cardView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(400)
                            .start();
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchTime = System.currentTimeMillis();
                            // Cancelling first lets a new press interrupt a card that is still
                            // springing back.
                            cardView.animate().cancel();
                            cardView.animate()
                                    .scaleX(0.90f)
                                    .scaleY(0.90f)
                                    .setDuration(80)
                                    .start();
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            long elapsed = System.currentTimeMillis() - lastTouchTime;
                            long minVisible = 80;
                            // Holds the shrink for at least 80 ms, matching the press animation:
                            // released after 30 ms gives a delay of 50 ms, while released after
                            // 200 ms gives max(0, -120) = 0, so the restore runs at once.
                            long delay = Math.max(0, minVisible - elapsed);

                            cardView.postDelayed(this::restoreScale, delay);
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the card's normal click
                    // handling still runs.
                    return false;
                }
            });
        }
    }
}
