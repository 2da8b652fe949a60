/*
 * Shows one Phrase as a selectable, draggable row in a FlexibleAdapter list, grouped under a
 * PhrasesHeaderItem section that getHeader and setHeader read and write. The adapter builds a
 * FlashcardViewHolder from the layout named by getLayoutRes, then calls bindViewHolder. That call
 * fills the texts, colours two progress pills from the static caches in VocabularyIdLoader, picks
 * which pills show from its meaningColumn, and ends with showFront or showBack according to the
 * flipped flag. setFlipped only stores the flag, so the look changes only when bind, showFront or
 * showBack runs again.
 */
package app.flashcards2;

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

import java.io.Serializable;
import java.util.List;



import app.audiocache.Phrase;

import app.prefs.AppPreferences;

import app.display.IconTintHelper;

import vocabulary2.VocabularyIdLoader;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.content.res.AppCompatResources;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A flashcard on the phrases browser screen.
 */
public class FlashcardItem extends AbstractFlexibleItem implements ISectionable, Serializable
{
    /**
     * Only read by isEnabled; nothing in this class sets it to false.
     */
    public boolean enabled = true;

    /**
     * bind dereferences this, so a card made with the one-argument constructor must get a phrase
     * before it is bound.
     */
    public Phrase item;
    public PhrasesHeaderItem section;

    /**
     * Shown unchanged in numberText, so a value of 1 displays "1".
     */
    public int itemNumber = 1; // Index number of the item in the current section.
    /**
     * Read only through isFlipped; bind uses it to choose between showFront and showBack.
     */
    public boolean flipped = false;

    /**
     * Marks every card as selectable and draggable, and the four-argument constructor relies on
     * this through this(key).
     */
    public FlashcardItem(String key)
    {
        setSelectable(true);
        setDraggable(true);
    }

    public FlashcardItem(String key, Phrase item, PhrasesHeaderItem section, int itemNumber)
    {
        this(key);
        this.item = item;
        this.section = section;
        this.itemNumber = itemNumber;
    }

    @Override
    public FlashcardViewHolder createViewHolder(View v, FlexibleAdapter adapter)
    {
        return new FlashcardViewHolder(v, adapter);
    }

    /**
     * Gets the section this card is part of.
     *
     * @return Section this card is part of.
     */
    @Override
    public PhrasesHeaderItem getHeader()
    {
        return section;
    }

    /**
     * Sets the section this card is part of.
     *
     * @param section Section this card should be added to.
     */
    public void setSection(PhrasesHeaderItem section)
    {
        this.section = section;
    }

    /**
     * Gets the card's underlying data, the phrase it shows.
     *
     * @return The data behind the card.
     */
    public Phrase getItem()
    {
        return item;
    }

    /**
     * Gets the index of the underlying data in its section.
     *
     * @return The number shown for this item.
     */
    public int getItemNumber()
    {
        return itemNumber;
    }

    public boolean isFlipped()
    {
        return flipped;
    }

    public void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Two cards are equal only when they are the same instance, so two cards holding the same
     * phrase stay distinct in the adapter.
     */
    @Override
    public boolean equals(Object obj)
    {
        return this == obj;
    }

    @Override
    public void setHeader(IHeader category)
    {
        // Only PhrasesHeaderItem categories are accepted; any other type throws
        // ClassCastException.
        setSection((PhrasesHeaderItem) category);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads)
    {
        bind(adapter, (FlashcardViewHolder) viewHolder, position, payloads);
    }

    /**
     * Sets every view property on each call, because the holder may be reused from another row and
     * would otherwise keep that row's colours, texts and visibility.
     */
    public void bind(FlexibleAdapter adapter, FlashcardViewHolder holder, int position, List payloads)
    {
        // Colours and drawables below are resolved through the row's own context, so they follow
        // its theme.
        Context context = holder.itemView.getContext();

        // Selectable background of the card.
        int color = ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null);
        int selected_effect_color = ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null);
        // Grey normally, light blue when selected, with the theme's highlight colour for the touch
        // effect; it is rebuilt and set on each bind.
        Drawable selected = DrawableUtils.getSelectableBackgroundCompat(color, selected_effect_color, DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, selected);

        holder.numberText.setText(String.valueOf(itemNumber));
        // The text of the phrase goes to kanjiText, and the meaning in the language from
        // AppPreferences goes to meaningText.
        holder.kanjiText.setText(item.getFormattedText(false, false, false));
        holder.meaningText.setText(item.getMeaning(AppPreferences.getLanguage(context)));

        // ---- Display recognition stage progression ----
        if (VocabularyIdLoader.idCache.containsKey(item.getPhraseId()))
        {
            // The cached value must be an Integer for this cast and unboxing to succeed.
            int progress = (Integer) VocabularyIdLoader.idCache.get(item.getPhraseId());

            holder.recognitionValue.setText(String.valueOf(progress));
            holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));

            // A cached entry gets white text and a white icon on the coloured pill; the not-cached
            // branch below resets both to dark grey.
            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);

            // Thresholds: 0 to 3 is red, 4 to 10 orange, above 10 green, negative grey. A value of
            // 7 shows "7" on orange, and 12 shows "12" on green.
            if (progress >= 0 && progress <= 3)
            {
                // Zero still takes the red pill but shows "!!" in place of the digit.
                if (progress == 0) { holder.recognitionValue.setText("!!"); }

                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            }
            else if (progress >= 4 && progress <= 10)
            {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            }
            else if (progress > 10)
            {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            }
            else
            {
                // Negative progress value.
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                // A negative value shows "-" on grey, but keeps the white text and icon set above.
                holder.recognitionValue.setText("-");
            }
        }
        else
        {
            // Phrases without an entry get the grey pill, "-" and dark grey icon and text, which
            // undoes any white set while binding an earlier row.
            holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.recognitionValue.setText("-");

            IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
            holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }

        // ---- Display writing stage progression ----
        if (VocabularyIdLoader.rowCache.containsKey(item.getPhraseId()))
        {
            // Same thresholds and colours as the recognition pill, but read from rowCache and
            // applied to the writing views.
            int progress = (Integer) VocabularyIdLoader.rowCache.get(item.getPhraseId());

            holder.writingValue.setText(String.valueOf(progress));
            holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));

            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);

            if (progress >= 0 && progress <= 3)
            {
                if (progress == 0) { holder.writingValue.setText("!!"); }

                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            }
            else if (progress >= 4 && progress <= 10)
            {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            }
            else if (progress > 10)
            {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            }
            else
            {
                // Negative progress value.
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.writingValue.setText("-");
            }
        }
        else
        {
            // Same reset as the recognition pill for phrases that have no entry in rowCache.
            holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.writingValue.setText("-");

            IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
            holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }

        // ---- Show the recognition pill, the writing pill or both, depending on the meaning column setting ----
        if (VocabularyIdLoader.meaningColumn.equals(String.valueOf(1)))
        {
            // A meaningColumn of "1" keeps only the recognition pill; meaningColumn must be
            // non-null, since equals is called on it.
            holder.writingPill.setVisibility(View.GONE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        }
        else if(VocabularyIdLoader.meaningColumn.equals(String.valueOf(0)))
        {
            // A meaningColumn of "0" keeps only the writing pill.
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.GONE);
        }
        else
        {
            // Any other value shows both pills; both visibilities are set in each branch so a
            // reused holder cannot keep a hidden pill.
            holder.writingPill.setVisibility(View.VISIBLE);
            holder.recognitionPill.setVisibility(View.VISIBLE);
        }

        // ---- Adapt design to flipped state ----
        if (!isFlipped())
        {
            showFront(holder, context);
        }
        else
        {
            showBack(holder, context);
        }
    }

    /**
     * Touches the same views as showBack and sets each to the opposite value, so switching sides
     * fully overwrites the previous look.
     */
    public final void showFront(FlashcardViewHolder holder, Context context)
    {
        // The front hides the cross and shows the item number; the back does the reverse.
        holder.removeIcon.setVisibility(View.GONE);
        holder.numberText.setVisibility(View.VISIBLE);

        // The front view gets a white background with black kanji and near-black meaning text.
        FlashcardViewHolder.frontOf(holder).setBackgroundColor(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
        holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
        holder.meaningText.setTextColor(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_black, null));

        // Both rear icons get the same drawable, so the icon is the same whichever side the row is
        // swiped to.
        FlashcardViewHolder.rearLeftIconOf(holder).setImageDrawable(
                AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
        FlashcardViewHolder.rearRightIconOf(holder).setImageDrawable(
                AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
    }

    /**
     * Greys out the background and both texts, and shows the cross in place of the number.
     */
    public final void showBack(FlashcardViewHolder holder, Context context)
    {
        holder.removeIcon.setVisibility(View.VISIBLE);
        holder.numberText.setVisibility(View.GONE);

        FlashcardViewHolder.frontOf(holder).setBackgroundColor(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
        holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
        holder.meaningText.setTextColor(
                ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));

        // Both rear icons get the other drawable from the one used by showFront.
        FlashcardViewHolder.rearLeftIconOf(holder).setImageDrawable(
                AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
        FlashcardViewHolder.rearRightIconOf(holder).setImageDrawable(
                AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
    }

    @Override
    public int getLayoutRes()
    {
        // Every view id that the holder's constructor looks up must exist in this layout; a
        // missing id leaves that field null and bind then throws.
        return R.layout.fragment_dorbeno_flashcards_browse_row;
    }

    /**
     * Holds the row's views, looked up once when the holder is built, so bind does not search the
     * view tree again.
     */
    public static class FlashcardViewHolder extends FlexibleViewHolder
    {
        public View frontView;
        public View rearLeftView;
        public ImageView rearLeftIcon;
        public View rearRightView;
        public ImageView rearRightIcon;

        public ImageView removeIcon;
        public TextView kanjiText;
        public TextView meaningText;
        public TextView numberText;

        public TextView recognitionValue;
        public ImageView recognitionIcon;

        public TextView writingValue;
        public ImageView writingIcon;

        public MaterialCardView recognitionPill;
        public MaterialCardView writingPill;
        public LinearLayout srsArea;

        /**
         * The casts assume each id points to a view of the declared type; otherwise construction
         * throws ClassCastException.
         */
        public FlashcardViewHolder(View v, FlexibleAdapter adapter)
        {
            super(v, adapter);
            frontView = v.findViewById(R.id.front_view);
            rearLeftView = v.findViewById(R.id.rear_left_view);
            rearLeftIcon = (ImageView) v.findViewById(R.id.rear_left_view_icon);
            rearRightView = v.findViewById(R.id.rear_right_view);
            rearRightIcon = (ImageView) v.findViewById(R.id.rear_right_view_icon);

            numberText = (TextView) v.findViewById(R.id.item_number);
            removeIcon = (ImageView) v.findViewById(R.id.removed_item_cross);

            // Japanese typographic conventions for the kanji text.
            kanjiText = (TextView) v.findViewById(R.id.vocabulary_text_kanji);
            // The Japanese locale is set once here, as the holder is built, and not again on each
            // bind.
            JaSenseiApplication.setJapaneseLocale(kanjiText);

            meaningText = (TextView) v.findViewById(R.id.vocabulary_text_meaning);

            recognitionValue = (TextView) v.findViewById(R.id.progress_tracking_recognition_value);
            recognitionIcon = (ImageView) v.findViewById(R.id.progress_tracking_recognition_icon);
            writingIcon = (ImageView) v.findViewById(R.id.progress_tracking_writing_icon);
            writingValue = (TextView) v.findViewById(R.id.progress_tracking_writing_value);
            recognitionPill = (MaterialCardView) v.findViewById(R.id.srs_recognition_pill);
            writingPill = (MaterialCardView) v.findViewById(R.id.srs_writing_pill);
            // srsArea is looked up but nothing in this class reads it.
            srsArea = (LinearLayout) v.findViewById(R.id.srs_area);
        }

        /**
         * These static accessors return the same fields that showFront and showBack change.
         */
        public static View frontOf(FlashcardViewHolder holder)
        {
            return holder.frontView;
        }

        public static ImageView rearLeftIconOf(FlashcardViewHolder holder)
        {
            return holder.rearLeftIcon;
        }

        public static ImageView rearRightIconOf(FlashcardViewHolder holder)
        {
            return holder.rearRightIcon;
        }

        /**
         * Adds nothing to the click handling inherited from FlexibleViewHolder.
         */
        @Override
        public void onClick(View view)
        {
            super.onClick(view);
        }

        /**
         * These three getters return the front and rear views from the layout to
         * FlexibleViewHolder, which moves the front view over the rear ones when the row is
         * swiped.
         */
        @Override
        public View getRearRightView()
        {
            return rearRightView;
        }

        @Override
        public View getFrontView()
        {
            return frontView;
        }

        @Override
        public View getRearLeftView()
        {
            return rearLeftView;
        }
    }
}
