/*
 * Builds one selectable, draggable kana flashcard row, grouped under a FlashcardHeaderItem.
 * bindFlashcard fills the row from the KanaEntry2 entry and from static state in SortSettings that
 * every row shares. cacheById drives the recognition pill, cacheByKey drives the writing pill, and
 * sortColumn decides which pills are visible. The removed flag then picks one of two styles; each
 * style sets the cross, the number, the colors and both rear swipe icons. Only the four-argument
 * constructor sets item, so an item made with the label-only constructor must have item assigned
 * before it is bound.
 */
package flashcards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaEntry2;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;



import app.display.IconTintHelper;
import app.sorting.SortSettings;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.content.res.AppCompatResources;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

public class FlashcardItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    /**
     * Source of the kana, the Hepburn text and the row id used as the cache key; it must be
     * non-null by bind time.
     */
    public KanaEntry2 item;
    /**
     * Returned by isEnabled, defaulting to true; no setter exists, so callers write the field
     * directly.
     */
    public boolean enabled = true;
    public FlashcardHeaderItem header;
    /**
     * Position number shown in itemNumber, and only while the card is in its active style.
     */
    public int number = 1;
    /**
     * True when the card is out of the deck; bindFlashcard reads it last to choose between
     * applyRemovedStyle and applyActiveStyle.
     */
    public boolean removed = false;

    public FlashcardItem(String label) {
        super();
        setSelectable(true);
        setDraggable(true);
    }

    @Override
    public FlashcardViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FlashcardViewHolder(view, adapter);
    }

    @Override
    public FlashcardHeaderItem getHeader() {
        return header;
    }

    public KanaEntry2 getItem() {
        return item;
    }

    public int getNumber() {
        return number;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The active look is the white front, dark text, a visible number and a hidden cross. Both
     * rear icons show the take-out-of-deck drawable, so a swipe in either direction shows the same
     * action. Recycled holders may have carried the removed style, so every view that style
     * touches is set back here.
     */
    public final void applyActiveStyle(FlashcardItem.FlashcardViewHolder holder, Context context) {
        holder.removedCross.setVisibility(View.GONE);
        holder.itemNumber.setVisibility(View.VISIBLE);
        FlashcardItem.FlashcardViewHolder.getFrontView(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_white,null));
        holder.kanaText.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_black,null));
        holder.romajiText.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_medium_black,null));
        FlashcardItem.FlashcardViewHolder.getRearLeftIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
        FlashcardItem.FlashcardViewHolder.getRearRightIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
    }

    /**
     * Mirrors applyActiveStyle: the cross replaces the number, the front and text turn grey, and
     * both rear icons switch to the put-back drawable. The two methods must keep touching the same
     * set of views so that neither style leaks into the other.
     */
    public final void applyRemovedStyle(FlashcardItem.FlashcardViewHolder holder, Context context) {
        holder.removedCross.setVisibility(View.VISIBLE);
        holder.itemNumber.setVisibility(View.GONE);
        FlashcardItem.FlashcardViewHolder.getFrontView(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_light_grey,null));
        holder.kanaText.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_medium_grey,null));
        holder.romajiText.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_medium_grey,null));
        FlashcardItem.FlashcardViewHolder.getRearLeftIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
        FlashcardItem.FlashcardViewHolder.getRearRightIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
    }

    public void setHeader(FlashcardHeaderItem header) {
        this.header = header;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_flashcards_browse_row;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindFlashcard(adapter, (FlashcardViewHolder) holder, position, payloads);
    }

    /**
     * This is the library's IHeader form; it casts, so passing any header other than a
     * FlashcardHeaderItem throws ClassCastException.
     */
    @Override
    public void setHeader(IHeader category) {
        setHeader((FlashcardHeaderItem) category);
    }

    /**
     * The background is a selectable drawable: light grey normally, light medium blue when
     * activated, with the theme's highlight color as ripple.
     */
    public void bindFlashcard(FlexibleAdapter adapter, final FlashcardViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        Drawable background = DrawableUtils.getSelectableBackgroundCompat(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey,null),
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue,null),
                DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, background);
        holder.itemNumber.setText(String.valueOf(number));
        holder.kanaText.setText(this.item.getKana());
        // toUpperCase uses the default locale.
        holder.romajiText.setText(this.item.getHepburn().toUpperCase());
        // Recognition pill. The cached value must be an Integer, and a null value fails on
        // unboxing. A value of 0 shows "!!" on red, 1 to 3 show the number on red, 4 to 10 show
        // orange and above 10 show green; for example, 7 shows "7" on orange. A negative value
        // falls to grey "-" but keeps the white text and icon, while a missing key gives grey "-"
        // with dark grey text and icon.
        if (SortSettings.cacheById.containsKey(this.item.getRowId())) {
            int value = (Integer) SortSettings.cacheById.get(this.item.getRowId());
            holder.recognitionValue.setText(String.valueOf(value));
            holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);
            if (value >= 0 && value <= 3) {
                if (value == 0) {
                    holder.recognitionValue.setText("!!");
                }
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (value >= 4 && value <= 10) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (value > 10) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.recognitionValue.setText("-");
            }
        } else {
            holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.recognitionValue.setText("-");
            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
            holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }
        // Writing pill, using the same thresholds and colors as the recognition pill; cacheByKey
        // is also looked up with getRowId().
        if (SortSettings.cacheByKey.containsKey(this.item.getRowId())) {
            int value = (Integer) SortSettings.cacheByKey.get(this.item.getRowId());
            holder.writingValue.setText(String.valueOf(value));
            holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);
            if (value >= 0 && value <= 3) {
                if (value == 0) {
                    holder.writingValue.setText("!!");
                }
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (value >= 4 && value <= 10) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (value > 10) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.writingValue.setText("-");
            }
        } else {
            holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.writingValue.setText("-");
            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
            holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }

        // sortColumn is a string and must be non-null: "0" shows only the recognition pill, "1"
        // shows only the writing pill, and any other value shows both.
        if (SortSettings.sortColumn.equals(String.valueOf(0))) {
            holder.writingPill.setVisibility(View.GONE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        } else if (SortSettings.sortColumn.equals(String.valueOf(1))) {
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.GONE);
        } else {
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        }

        if (!this.isRemoved()) {
            // item is currently in the deck
            applyActiveStyle(holder, context);
        } else {
            applyRemovedStyle(holder, context);
        }
    }

    /**
     * The row layout must define every id looked up here. The front view and the two rear views
     * are returned by the getters that FlexibleViewHolder uses when the row is swiped.
     */
    public static class FlashcardViewHolder extends FlexibleViewHolder {
        public View frontView;
        public View rearLeftView;
        public ImageView rearLeftIcon;
        public View rearRightView;
        public ImageView rearRightIcon;
        public TextView itemNumber;
        public ImageView removedCross;
        public TextView kanaText;
        public TextView romajiText;
        public TextView recognitionValue;
        public ImageView recognitionIcon;
        public ImageView writingIcon;
        public TextView writingValue;
        public MaterialCardView recognitionPill;
        public MaterialCardView writingPill;
        public LinearLayout srsArea;

        public FlashcardViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            frontView = view.findViewById(R.id.front_view);
            rearLeftView = view.findViewById(R.id.rear_left_view);
            rearLeftIcon = view.findViewById(R.id.rear_left_view_icon);
            rearRightView = view.findViewById(R.id.rear_right_view);
            rearRightIcon = view.findViewById(R.id.rear_right_view_icon);
            itemNumber = view.findViewById(R.id.item_number);
            removedCross = view.findViewById(R.id.removed_item_cross);
            kanaText = view.findViewById(R.id.kana_text_kana);
            romajiText = view.findViewById(R.id.kana_text_romaji);
            recognitionValue = view.findViewById(R.id.progress_tracking_recognition_value);
            recognitionIcon = view.findViewById(R.id.progress_tracking_recognition_icon);
            writingIcon = view.findViewById(R.id.progress_tracking_writing_icon);
            writingValue = view.findViewById(R.id.progress_tracking_writing_value);
            recognitionPill = view.findViewById(R.id.srs_recognition_pill);
            writingPill = view.findViewById(R.id.srs_writing_pill);
            srsArea = view.findViewById(R.id.srs_area);
        }

        @Override
        public View getRearRightView() {
            return rearRightView;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        @Override
        public View getRearLeftView() {
            return rearLeftView;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }

        /**
         * These static accessors return the same fields as the instance getters; the style methods
         * use them.
         */
        public static View getFrontView(FlashcardItem.FlashcardViewHolder holder) {
            return holder.frontView;
        }

        public static ImageView getRearLeftIcon(FlashcardItem.FlashcardViewHolder holder) {
            return holder.rearLeftIcon;
        }

        public static ImageView getRearRightIcon(FlashcardItem.FlashcardViewHolder holder) {
            return holder.rearRightIcon;
        }
    }

    /**
     * The label is handed to the label-only constructor, which does not store it.
     */
    public FlashcardItem(String label, KanaEntry2 item, FlashcardHeaderItem header, int number) {
        this(label);
        this.item = item;
        this.header = header;
        this.number = number;
    }
}
