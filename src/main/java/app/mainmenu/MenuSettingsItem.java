/*
 * Represents the settings shortcut card in the main menu grid, an icon-only card with a fixed key.
 * FlexibleAdapter builds a MenuSettingsViewHolder for the settings row layout, and bindViewHolder
 * forwards to bindSettings, which sets colours, background, a tinted settings icon and a spoken
 * description. The holder applies the same press animation as the module cards: it shrinks to 90%
 * on touch, then springs back after at least 80 ms.
 */
package app.mainmenu;

import com.google.android.material.color.MaterialColors;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Settings shortcut item in the main menu grid.
 */
public class MenuSettingsItem extends AbstractFlexibleItem implements Serializable {

    public final String key;

    public MenuSettingsItem() {
        // Every instance gets this same key, so any two settings items are equal and hash alike,
        // and an adapter comparing items sees them as one row.
        this.key = "main_menu_settings_item";
        this.setSelectable(true);
    }

    @NonNull
    @Override
    public MenuSettingsViewHolder createViewHolder(@NonNull View v, @NonNull FlexibleAdapter adapter) {
        return new MenuSettingsViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_settings_item_row;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MenuSettingsItem) {
            return this.key.equals(((MenuSettingsItem) o).key);
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindSettings(adapter, (MenuSettingsViewHolder) viewHolder, position, payloads);
    }

    /**
     * Binds settings shortcut card data to widgets.
     * @param adapter item adapter
     * @param viewHolder associated view holder
     * @param position item position
     * @param payloads payloads for item change; empty if full update requested
     */
    public void bindSettings(FlexibleAdapter adapter, MenuSettingsViewHolder viewHolder, int position, List payloads) {
        Context context = viewHolder.itemView.getContext();

        // Scale is reset on bind because a recycled holder may still be shrunk from an earlier
        // press.
        viewHolder.cardView.setScaleX(1.0f);
        viewHolder.cardView.setScaleY(1.0f);
        viewHolder.cardView.setCardBackgroundColor(MaterialColors.getColor(viewHolder.cardView, R.attr.colorSurfaceContainerHigh));
        viewHolder.contentView.setBackgroundResource(R.drawable.bg_main_module_card);
        viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_settings_24dp));
        // The colour filter tints the icon with the primary colour resolved from the icon view's
        // theme.
        viewHolder.iconView.setColorFilter(MaterialColors.getColor(viewHolder.iconView, com.yalantis.ucrop.R.attr.colorPrimary));
        // The card shows no text, so this description is what accessibility services read for it.
        viewHolder.cardView.setContentDescription(context.getString(R.string.main_menu_settings_content_description));
    }

    /**
     * View holder for main menu settings shortcut item.
     */
    public static class MenuSettingsViewHolder extends FlexibleViewHolder {

        public final MaterialCardView cardView;
        public final View contentView;
        public final ImageView iconView;
        /**
         * Press start time in milliseconds, set on ACTION_DOWN and read on release.
         */
        public long lastTouchTime = 0;

        /**
         * View holder constructor.
         * @param v associated item view
         * @param adapter item adapter
         */
        public MenuSettingsViewHolder(@NonNull View v, @NonNull FlexibleAdapter adapter) {
            super(v, adapter);
            this.cardView = v.findViewById(R.id.main_menu_settings_card);
            this.contentView = v.findViewById(R.id.main_menu_settings_content);
            this.iconView = v.findViewById(R.id.main_menu_settings_icon);

            this.cardView.setOnTouchListener(new View.OnTouchListener() {
                // Cancels a running press animation before scaling back to full size over 400 ms,
                // so the two animations never run at once.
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
                            cardView.animate().cancel();
                            cardView.animate()
                                    .scaleX(0.90f)
                                    .scaleY(0.90f)
                                    .setDuration(80)
                                    .start();
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // A release 20 ms after the press gives a delay of 60 ms, so the 80 ms
                            // shrink completes before restoreScale runs; a 500 ms press gives a
                            // delay of 0.
                            long elapsed = System.currentTimeMillis() - lastTouchTime;
                            long minVisible = 80;
                            long delay = Math.max(0, minVisible - elapsed);

                            cardView.postDelayed(this::restoreScale, delay);
                            break;
                    }

                    // The event is not consumed, so the card still gets its normal click handling.
                    return false;
                }
            });
        }
    }
}
