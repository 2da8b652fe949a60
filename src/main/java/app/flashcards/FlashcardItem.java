/*
 * Shows one radical as a selectable, draggable and swipeable row in a sectioned FlexibleAdapter
 * list, and fills that row from the radical and from shared sort state. The adapter creates a
 * FlashcardViewHolder once per recycled row and calls bindViewHolder on each bind. bindViewHolder
 * hands off to bindContent, which sets the texts and the two progress pills and then applies
 * either the active or the marked look. Progress values and the choice of pills come from static
 * fields of SortUtils, so those must be filled before binding, and a change there only shows after
 * a rebind. Each item links to its SectionHeaderItem through the header field.
 */
package app.flashcards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.display.IconTintHelper;
import app.kanji.Radical;
import app.prefs.AppPreferences;
import app.settings.SortUtils;

import java.io.Serializable;
import java.util.List;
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
     * bindContent reads this radical's element, meaning and row id, so it must be non-null by the
     * first bind.
     */
    public Radical studyItem;
    public SectionHeaderItem header;
    /**
     * Returned from isEnabled, which is how the adapter reads this row's enabled flag.
     */
    public boolean enabled = true;
    /**
     * Shown as text in the row's number view; it stays 1 when only the one-argument constructor is
     * used.
     */
    public int count = 1;
    /**
     * Picks the look applied at the end of bindContent: false gives applyActiveState and true
     * gives applyMarkedState. A change only shows after the row is rebound.
     */
    public boolean marked = false;

    /**
     * Delegates to the one-argument constructor first, so the selectable and draggable flags are
     * set before the radical, header and display count are stored.
     */
    public FlashcardItem(String key, Radical studyItem, SectionHeaderItem header, int count) {
        this(key);
        this.studyItem = studyItem;
        this.header = header;
        this.count = count;
    }

    /**
     * Turns on selection and drag for the row. studyItem and header stay null here, so studyItem
     * must be assigned before the item is bound.
     */
    public FlashcardItem(String key) {
        setSelectable(true);
        setDraggable(true);
    }

    @Override
    public FlashcardItem.FlashcardViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new FlashcardViewHolder(v, adapter);
    }

    @Override
    public SectionHeaderItem getHeader() {
        return header;
    }

    public Radical getStudyItem() {
        return studyItem;
    }

    public int getCount() {
        return count;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Sets the normal look: number shown, cross hidden, white front, dark text, and the
     * take-out-of-deck drawable on both rear views. It resets every property that applyMarkedState
     * changes, so a recycled holder that last showed a marked item is fully restored.
     */
    public final void applyActiveState(FlashcardItem.FlashcardViewHolder holder, Context context) {
        holder.removeIcon.setVisibility(View.GONE);
        holder.numberText.setVisibility(View.VISIBLE);
        FlashcardViewHolder.getFrontView(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
        holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
        holder.meaningText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_black, null));
        FlashcardViewHolder.getRearLeftIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
        FlashcardViewHolder.getRearRightIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
    }

    /**
     * Mirror of applyActiveState: the cross replaces the number, the front and text turn grey, and
     * both rear views show the put-back-in-deck drawable.
     */
    public final void applyMarkedState(FlashcardItem.FlashcardViewHolder holder, Context context) {
        holder.removeIcon.setVisibility(View.VISIBLE);
        holder.numberText.setVisibility(View.GONE);
        FlashcardViewHolder.getFrontView(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
        holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
        holder.meaningText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
        FlashcardViewHolder.getRearLeftIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
        FlashcardViewHolder.getRearRightIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
    }

    public void setHeader(SectionHeaderItem header) {
        this.header = header;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Bridges the library's ISectionable setter to the typed setter. The cast throws
     * ClassCastException if any other IHeader implementation is passed.
     */
    @Override
    public void setHeader(IHeader category) {
        setHeader((SectionHeaderItem) category);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_flashcards_browse_row;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int p, List payloads) {
        FlashcardViewHolder viewHolder = (FlashcardItem.FlashcardViewHolder) holder;
        bindContent(adapter, viewHolder, p, payloads);
    }

    /**
     * Equality is identity, so two items wrapping the same radical are still different to the
     * adapter. hashCode is not overridden, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    /**
     * Builds the row in a fixed order: background, texts, recognition pill, writing pill, pill
     * visibility, then the active or marked state. The state step runs last so its colours win
     * over anything set earlier on the front view and texts. Payloads are ignored, so every bind
     * is a full bind.
     */
    public void bindContent(FlexibleAdapter adapter, FlashcardItem.FlashcardViewHolder holder,
                            int p, List pay) {
        Context context = holder.itemView.getContext();

        // Selectable card background
        Drawable cardBackground = DrawableUtils.getSelectableBackgroundCompat(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null),
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
                DrawableUtils.getColorControlHighlight(context));
        // Light grey normally, light medium blue when pressed or selected, with the theme's
        // highlight as ripple colour, so adapter selection shows on the row.
        DrawableUtils.setBackgroundCompat(holder.itemView, cardBackground);

        holder.numberText.setText(String.valueOf(count));
        holder.kanjiText.setText(studyItem.getElement());
        holder.meaningText.setText(studyItem.getMeaning(AppPreferences.getLanguage(context)));

        // SRS part
        if (SortUtils.cachedRows.containsKey(studyItem.getRowId())) {
            // The cached value is cast to int. Text and icon turn white before the band is chosen,
            // because every non-negative value gets a coloured pill.
            int streak = (int) SortUtils.cachedRows.get(studyItem.getRowId());
            holder.recognitionValue.setText(String.valueOf(streak));
            holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);

            // Bands: 0 to 3 is red, with 0 shown as "!!" instead of the number; 4 to 10 is orange;
            // above 10 is green. For example, 0 shows red "!!", 2 red "2", 7 orange "7" and 15
            // green "15". Only a negative value reaches the else branch, which shows a grey pill
            // with "-" but keeps the white text and icon set above.
            if ((streak >= 0) && (streak <= 3)) {
                if (streak == 0) {
                    holder.recognitionValue.setText("!!");
                }
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if ((streak >= 4) && (streak <= 10)) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (streak > 10) {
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
        // Writing progress repeats the recognition logic using SortUtils.cachedCounts and the
        // writing pill, with the same bands and the same "!!" for zero.
        if (SortUtils.cachedCounts.containsKey(studyItem.getRowId())) {
            int streak = (int) SortUtils.cachedCounts.get(studyItem.getRowId());
            holder.writingValue.setText(String.valueOf(streak));
            holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);

            if ((streak >= 0) && (streak <= 3)) {
                if (streak == 0) {
                    holder.writingValue.setText("!!");
                }
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if ((streak >= 4) && (streak <= 10)) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (streak > 10) {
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
        // sortColumn "0" shows only the recognition pill, "1" only the writing pill, and any other
        // value shows both. Each branch sets both visibilities, so a recycled row never keeps the
        // previous item's choice.
        if (SortUtils.sortColumn.equals(String.valueOf(0))) {
            holder.writingPill.setVisibility(View.GONE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        } else if (SortUtils.sortColumn.equals(String.valueOf(1))) {
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.GONE);
        } else {
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        }

        if (!isMarked()) {
            applyActiveState(holder, context);
        } else {
            applyMarkedState(holder, context);
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so later binds reuse the
     * references without searching the view tree again.
     */
    public static class FlashcardViewHolder extends FlexibleViewHolder {
        public View frontView;
        public View rearLeftView;
        public ImageView rearLeftIcon;
        public View rearRightView;
        public ImageView rearRightIcon;
        public TextView numberText;
        public ImageView removeIcon;
        public TextView kanjiText;
        public TextView meaningText;
        public TextView recognitionValue;
        public ImageView recognitionIcon;
        public MaterialCardView recognitionPill;
        public MaterialCardView writingPill;
        public TextView writingValue;
        public ImageView writingIcon;
        public LinearLayout srsArea;

        public FlashcardViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.frontView = view.findViewById(R.id.front_view);
            this.rearLeftView = view.findViewById(R.id.rear_left_view);
            this.rearLeftIcon = view.findViewById(R.id.rear_left_view_icon);
            this.rearRightView = view.findViewById(R.id.rear_right_view);
            this.rearRightIcon = view.findViewById(R.id.rear_right_view_icon);
            this.numberText = view.findViewById(R.id.item_number);
            this.removeIcon = view.findViewById(R.id.removed_item_cross);
            this.kanjiText = view.findViewById(R.id.kanji_text_kanji);
            // Runs once per holder, right after kanjiText is found, so whatever it sets on that
            // view carries over to every item later bound into this holder.
            JaSenseiApplication.setJapaneseLocale(kanjiText);
            this.meaningText = view.findViewById(R.id.kanji_text_meaning);
            this.recognitionValue = view.findViewById(R.id.progress_tracking_recognition_value);
            this.recognitionIcon = view.findViewById(R.id.progress_tracking_recognition_icon);
            this.writingIcon = view.findViewById(R.id.progress_tracking_writing_icon);
            this.writingValue = view.findViewById(R.id.progress_tracking_writing_value);
            this.recognitionPill = view.findViewById(R.id.srs_recognition_pill);
            this.writingPill = view.findViewById(R.id.srs_writing_pill);
            this.srsArea = view.findViewById(R.id.srs_area);
        }

        /**
         * Static accessors used by applyActiveState and applyMarkedState. They return the same
         * fields as the instance getters below.
         */
        public static View getFrontView(FlashcardViewHolder holder) {
            return holder.frontView;
        }

        public static ImageView getRearLeftIcon(FlashcardViewHolder holder) {
            return holder.rearLeftIcon;
        }

        public static ImageView getRearRightIcon(FlashcardViewHolder holder) {
            return holder.rearRightIcon;
        }

        /**
         * FlexibleViewHolder's swipe handling moves the front view returned here aside to reveal
         * the rear left or rear right view.
         */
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
        public void onClick(View view) {
            super.onClick(view);
        }

    }

}
