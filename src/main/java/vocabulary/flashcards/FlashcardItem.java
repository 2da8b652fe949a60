/*
 * Shows one vocabulary word as a numbered, selectable and swipeable row under a
 * FlashcardHeaderItem section. On bind it fills in the number, kanji and meaning. It then colors
 * two progress pills from per-word scores read from the static maps in FilterSettings, keyed by
 * the word's row id. FilterSettings.pillMode decides which pills are visible, and last the flipped
 * flag styles the row as either in or out of the deck. Because FilterSettings is shared static
 * state, each row shows the scores and pill mode present at its last bind, and changes appear only
 * after a rebind. The nested holder caches every child view and exposes the front and rear layers
 * used for swiping.
 */
package vocabulary.flashcards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.VocabWord;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;
import androidx.appcompat.content.res.AppCompatResources;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import app.display.IconTintHelper;
import filters.FilterSettings;
import app.prefs.AppPreferences;
import androidx.core.content.res.ResourcesCompat;

/**
 * Flashcard browse row item.
 *
 * Holds dictionary word data and displays one row in the flashcard browse list.
 */
public class FlashcardItem extends BaseItem2 implements ISectionable, Serializable {

    /**
     * Returned by isEnabled; each item starts enabled.
     */
    public boolean enabled = true;
    /**
     * bindView reads this without a null check. An item built with the one-argument constructor
     * must have its word set before it is bound.
     */
    public VocabWord word;
    /**
     * Displayed as plain text in the number badge; it defaults to 1 when not given.
     */
    public int itemNumber = 1;
    public FlashcardHeaderItem header;
    /**
     * True means the card is out of the deck. bindView uses it to choose applyFlippedStyle over
     * applyUnflippedStyle.
     */
    public boolean flipped = false;

    /**
     * Makes the row selectable and swipeable. The word and header stay null until they are
     * assigned.
     */
    public FlashcardItem(String layoutId) {
        setSelectable(true);
        setSwipeable(true);
    }

    /**
     * Chains to the one-argument constructor so the selectable and swipeable flags are set before
     * the data fields.
     */
    public FlashcardItem(String layoutId, VocabWord word, FlashcardHeaderItem header, int itemNumber) {
        this(layoutId);
        this.word = word;
        this.header = header;
        this.itemNumber = itemNumber;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_flashcards_browse_row;
    }

    /**
     * Creates the ViewHolder used to bind this item in the flashcard browse list.
     *
     * @param v the inflated row view
     * @param adapter the adapter creating the holder
     * @return the item ViewHolder
     */
    @Override
    public FlashcardViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new FlashcardViewHolder(v, adapter);
    }

    /**
     * Uses identity, so two items for the same word are still distinct entries in the adapter.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public FlashcardHeaderItem getHeader() {
        return header;
    }

    public VocabWord getWord() {
        return word;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public boolean isFlipped() {
        return flipped;
    }

    // Styles the row as a card that is still in the deck.
    public final void applyUnflippedStyle(FlashcardViewHolder holder, Context context) {
        // Each style sets every property the other style changes: the cross, the number, the front
        // background, both text colors and both rear icons. This lets a recycled holder switch
        // between styles without keeping anything from the previous state.
        holder.removedCross.setVisibility(View.GONE);
        holder.itemNumberText.setVisibility(View.VISIBLE);
        FlashcardViewHolder.frontViewOf(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
        holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
        holder.meaningText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_black, null));
        // Both rear icons get the same drawable, so a swipe in either direction shows the same
        // take-out action.
        FlashcardViewHolder.rearLeftIconOf(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
        FlashcardViewHolder.rearRightIconOf(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
    }

    // Styles the row as a card that was taken out of the deck.
    public final void applyFlippedStyle(FlashcardViewHolder holder, Context context) {
        holder.removedCross.setVisibility(View.VISIBLE);
        holder.itemNumberText.setVisibility(View.GONE);
        FlashcardViewHolder.frontViewOf(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
        holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
        holder.meaningText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
        // Once flipped, both rear icons switch to the put-back drawable, so a swipe offers the
        // reverse action.
        FlashcardViewHolder.rearLeftIconOf(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
        FlashcardViewHolder.rearRightIconOf(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payload) {
        bindView(adapter, (FlashcardViewHolder) holder, position, payload);
    }

    /**
     * Narrows the library's IHeader to this item's header type. A header of any other type fails
     * with a ClassCastException.
     */
    @Override
    public void setHeader(IHeader category) {
        setHeader((FlashcardHeaderItem) category);
    }

    /**
     * Only stores the reference; the section grouping is up to the adapter.
     */
    public void setHeader(FlashcardHeaderItem header) {
        this.header = header;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void bindView(ItemAdapter adapter, FlashcardViewHolder holder, int position, List payload) {
        // Colors, drawables and the language preference are all resolved through the row view's
        // own context.
        Context context = holder.itemView.getContext();

        // Builds a new state background on each bind: light grey for the normal state, light
        // medium blue for the pressed or activated state, and the theme's highlight color for the
        // ripple.
        Drawable drawable = DrawableUtils.getSelectableBackgroundCompat(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null),
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
                DrawableUtils.getColorControlHighlight(context)
        );

        DrawableUtils.setBackgroundCompat(holder.itemView, drawable);

        int recognitionValue;
        int writingValue;
        // itemNumber is converted to a string so setText treats it as text, not as a string
        // resource id.
        holder.itemNumberText.setText(String.valueOf(itemNumber));
        holder.kanjiText.setText(word.getKanji());
        holder.meaningText.setText(word.getMeaningText(AppPreferences.getLanguage(context), 1, false));

        // Scores are looked up by the word's row id and cast from the map's values to Integer. A
        // word with no entry takes the grey branch below.
        if (FilterSettings.recognitionValues.containsKey(word.getRowId())) {
            recognitionValue = (Integer) FilterSettings.recognitionValues.get(word.getRowId());

            holder.recognitionValueText.setText(String.valueOf(recognitionValue));
            // When a score exists, the text and icon are white so they read against the colored
            // pill. The no-score branch uses dark grey instead.
            holder.recognitionValueText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);

            // Score bands: 0–3 red, with 0 shown as "!!"; 4–10 orange; above 10 green; negative
            // values grey, shown as "-". For example, 7 gives an orange pill reading "7", 0 gives
            // a red pill reading "!!", and -1 gives a grey pill reading "-" with the text still
            // white.
            if (recognitionValue >= 0 && recognitionValue <= 3) {
                if (recognitionValue == 0) {
                    holder.recognitionValueText.setText("!!");
                }
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (recognitionValue >= 4 && recognitionValue <= 10) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (recognitionValue > 10) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.recognitionValueText.setText("-");
            }

        } else {
            // No recorded score: grey pill, "-" as the value, and dark grey icon and text. This
            // also resets a recycled holder that last showed a colored pill.
            holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.recognitionValueText.setText("-");
            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
            holder.recognitionValueText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }

        // Uses the same bands and fallback as recognition, read from the separate writing map
        // under the same row id.
        if (FilterSettings.writingValues.containsKey(word.getRowId())) {
            writingValue = (Integer) FilterSettings.writingValues.get(word.getRowId());

            holder.writingValueText.setText(String.valueOf(writingValue));
            holder.writingValueText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);

            if (writingValue >= 0 && writingValue <= 3) {
                if (writingValue == 0) {
                    holder.writingValueText.setText("!!");
                }
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (writingValue >= 4 && writingValue <= 10) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (writingValue > 10) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.writingValueText.setText("-");
            }
        } else {
            holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.writingValueText.setText("-");
            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
            holder.writingValueText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }

        // pillMode is compared as a string. "0" shows only the recognition pill, "1" shows only
        // the writing pill, and any other value shows both.
        if (FilterSettings.pillMode.equals(String.valueOf(0))) {
            holder.writingPill.setVisibility(View.GONE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        } else if (FilterSettings.pillMode.equals(String.valueOf(1))) {
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.GONE);
        } else {
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        }

        // The deck style is applied on every bind, so a recycled holder never keeps the other
        // state's look.
        if (!this.isFlipped()) {
            applyUnflippedStyle(holder, context);
        } else {
            applyFlippedStyle(holder, context);
        }
    }

    /**
     * Looks up all row views once, at creation. The style methods and bindView then write to these
     * cached references.
     */
    public static class FlashcardViewHolder extends BaseViewHolder {

        public TextView itemNumberText;
        public ImageView removedCross;
        public TextView kanjiText;
        public TextView meaningText;
        public TextView recognitionValueText;
        public TextView writingValueText;
        public ImageView recognitionIcon;
        public ImageView writingIcon;
        public LinearLayout srsArea;
        public MaterialCardView recognitionPill;
        public MaterialCardView writingPill;
        public View frontView;
        public View rearLeftView;
        public View rearRightView;
        public ImageView rearLeftIcon;
        public ImageView rearRightIcon;

        public FlashcardViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);

            this.frontView = view.findViewById(R.id.front_view);
            this.rearLeftView = view.findViewById(R.id.rear_left_view);
            this.rearLeftIcon = view.findViewById(R.id.rear_left_view_icon);
            this.rearRightView = view.findViewById(R.id.rear_right_view);
            this.rearRightIcon = view.findViewById(R.id.rear_right_view_icon);
            this.itemNumberText = view.findViewById(R.id.item_number);
            this.removedCross = view.findViewById(R.id.removed_item_cross);
            this.kanjiText = view.findViewById(R.id.vocabulary_text_kanji);
            JaSenseiApplication.setJapaneseLocale(kanjiText);
            this.meaningText = view.findViewById(R.id.vocabulary_text_meaning);
            this.recognitionValueText = view.findViewById(R.id.progress_tracking_recognition_value);
            this.recognitionIcon = view.findViewById(R.id.progress_tracking_recognition_icon);
            this.writingIcon = view.findViewById(R.id.progress_tracking_writing_icon);
            this.writingValueText = view.findViewById(R.id.progress_tracking_writing_value);
            this.recognitionPill = view.findViewById(R.id.srs_recognition_pill);
            this.writingPill = view.findViewById(R.id.srs_writing_pill);
            this.srsArea = view.findViewById(R.id.srs_area);
        }

        /**
         * Static accessors that the style methods use to reach the swipe layers and rear icons.
         */
        public static View frontViewOf(FlashcardViewHolder holder) {
            return holder.frontView;
        }

        public static ImageView rearLeftIconOf(FlashcardViewHolder holder) {
            return holder.rearLeftIcon;
        }

        public static ImageView rearRightIconOf(FlashcardViewHolder holder) {
            return holder.rearRightIcon;
        }

        /**
         * Supplies the swipe layers to the base holder: the front view is the row's visible layer,
         * and the two rear views sit behind it on either side.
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

        /**
         * Only defers to the base holder's click handling.
         */
        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
