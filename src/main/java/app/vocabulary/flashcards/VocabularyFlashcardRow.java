/*
 * Represents one cell of a vocabulary flashcard grid in a FlexibleAdapter list. The adapter calls
 * createViewHolder to build a FlashcardViewHolder for the row layout and bindViewHolder to redraw
 * the row through bindCard. Each row holds an item and an optional progress object whose concrete
 * classes depend on itemType. It also holds front, back, selection and answer flags that callers
 * set before a rebind. bindCard chooses a front marker, a back marker or a content card, then
 * applies the answer and selection flags last, so those flags decide the final label visibility
 * and outer background.
 */
package app.vocabulary.flashcards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaEntry2;
import app.kana.RepetitionCard;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiProgress;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;


import java.io.Serializable;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class VocabularyFlashcardRow extends AbstractFlexibleItem implements Serializable {
    /**
     * Cast to KanjiEntry when itemType is "japanese_type_kanji" and to KanaEntry2 when it is
     * "japanese_type_kana"; a mismatch throws ClassCastException in bindCard.
     */
    public Object item;
    /**
     * May be null; otherwise it must be a KanjiProgress or RepetitionCard matching itemType, and
     * its interval picks the card colour.
     */
    public Object progress;
    /**
     * Displayed only for rows whose itemType is neither the kanji nor the kana value.
     */
    public String text = "";
    public String itemType = "";
    public boolean selected = false;
    /**
     * True by default, so a newly bound card has an invisible label until this is cleared.
     */
    public boolean answerHidden = true;
    /**
     * bindCard checks frontShown before backShown, so a row with both flags set is drawn as the
     * front marker.
     */
    public boolean frontShown = false;
    public boolean backShown = false;

    public VocabularyFlashcardRow(String id) {
        // Rows can be dragged but not selected through the adapter; the selected field below is
        // tracked separately from FlexibleAdapter selection.
        setSelectable(false);
        setDraggable(true);
    }

    public VocabularyFlashcardRow(String id, Object item, Object progress, String type) {
        this(id);
        this.item = item;
        this.progress = progress;
        this.itemType = type;
    }

    public String getItemType() { return itemType; }

    public Object getItem() { return item; }

    public String getText() {
        return text;
    }

    public boolean isBackShown() { return backShown; }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_flashcards_drawing_row;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality, so two rows built from the same item are distinct entries for the
        // adapter's lookups.
        return this == obj;
    }

    public boolean isFrontShown() { return frontShown; }

    @Override
    public FlashcardViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new FlashcardViewHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // Expects the holder produced by createViewHolder; any other holder type fails this cast.
        bindCard(adapter, (FlashcardViewHolder)holder, position, payloads);
    }

    public void setBackShown(boolean backShown) { this.backShown = backShown; }

    public static class FlashcardViewHolder extends FlexibleViewHolder
    {
        public TextView label;
        public CardView card;
        public CardView cardBackground;
        public ImageView showAllIcon;
        public ImageView hideAllIcon;

        public FlashcardViewHolder(View v, FlexibleAdapter itemAdapter) {
            super(v, itemAdapter);

            // The label is looked up with an id from the ucrop library's R class, so the row
            // layout must contain a view with that id for binding to work.
            this.label = v.findViewById(com.yalantis.ucrop.R.id.text);
            JaSenseiApplication.setJapaneseLocale(this.label);
            this.card = v.findViewById(R.id.cardview);
            this.cardBackground = v.findViewById(R.id.background);
            this.showAllIcon = v.findViewById(R.id.show_all_icon);
            this.hideAllIcon = v.findViewById(R.id.hide_all_icon);
        }

        @Override
        public void onClick(View v)
        {
            super.onClick(v);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFrontShown(boolean frontShown) { this.frontShown = frontShown; }

    public void setAnswerHidden(boolean answerHidden) { this.answerHidden = answerHidden; }

    public void bindCard(FlexibleAdapter adapter, FlashcardViewHolder holder, int position, List payloads)
    {
        Context ctx = holder.itemView.getContext();

        // Front marker: forcing answerHidden to true makes the later visibility step turn the
        // label from GONE to INVISIBLE, and forcing selected to false leaves the outer background
        // transparent.
        if (this.frontShown)
        {
            this.selected = false;
            this.answerHidden = true;

            holder.showAllIcon.setVisibility(View.VISIBLE);
            holder.hideAllIcon.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);

            holder.cardBackground.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.colorTransparent, null));
            holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_dark_blue, null));
        }
        else if (this.backShown)
        {
            // Back marker: the same as the front case, except that the hide-all icon is shown
            // instead of the show-all icon.
            this.selected = false;
            this.answerHidden = true;

            holder.showAllIcon.setVisibility(View.GONE);
            holder.hideAllIcon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);

            holder.cardBackground.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.colorTransparent, null));
            holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_dark_blue, null));
        }
        else {
            holder.hideAllIcon.setVisibility(View.GONE);
            holder.showAllIcon.setVisibility(View.GONE);

            // itemType must match exactly; any other value, including the empty default, falls
            // through to the plain text branch.
            if (this.itemType.equals("japanese_type_kanji"))
            {
                KanjiEntry kanji = (KanjiEntry)this.item;
                holder.label.setText(String.valueOf(kanji.getKanji()));
                // Kanji and kana cards are raised and white, while the plain text branch drops
                // elevation to 0 and makes both card layers transparent.
                holder.card.setCardElevation(5f);
                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_white, null));
                holder.label.setTextColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_dark_blue, null));

                if (this.progress != null)
                {
                    KanjiProgress p = (KanjiProgress)this.progress;

                    // Colours the card by review interval: 0 to 3 gives light red, up to 10 gives
                    // light orange, and above 10 gives light green. For example, interval 2 is
                    // red, 7 is orange and 15 is green.
                    if (p.getInterval() >= 0 && p.getInterval() <= 3)
                    {
                        holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_red, null));
                    }
                    else {
                        if (p.getInterval() <= 10) {
                            holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_orange, null));
                        } else {
                            if (p.getInterval() > 10) {
                                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_green, null));
                            } else {
                                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_grey, null));
                            }
                        }
                    }

                }

            }
            else if (this.itemType.equals("japanese_type_kana")) {
                KanaEntry2 kana = (KanaEntry2)this.item;
                holder.label.setText(String.valueOf(kana.getKana()));
                holder.card.setCardElevation(5f);
                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_white, null));
                holder.label.setTextColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_dark_blue, null));

                if (this.progress != null)
                {
                    RepetitionCard p = (RepetitionCard)this.progress;

                    // Uses the same interval bands as the kanji case, read from the kana
                    // RepetitionCard.
                    if (p.getInterval() >= 0 && p.getInterval() <= 3)
                    {
                        holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_red, null));
                    }
                    else {
                        if (p.getInterval() <= 10) {
                            holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_orange, null));
                        } else {
                            if (p.getInterval() > 10) {
                                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_green, null));
                            } else {
                                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_light_grey, null));
                            }
                        }
                    }

                }
            } else {
                // Plain text row: the label shows the text field instead of a kanji or kana
                // character.
                holder.label.setText(this.getText());
                holder.card.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.colorTransparent, null));
                holder.cardBackground.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.colorTransparent, null));
                holder.card.setCardElevation(0f);
                holder.label.setTextColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_medium_black, null));
            }

        }

        // Applied after every branch, so INVISIBLE here overrides the GONE set in the marker
        // branches and keeps the label's space in the layout.
        if (this.answerHidden)
        {
            holder.label.setVisibility(View.INVISIBLE);
        }
        else {
            holder.label.setVisibility(View.VISIBLE);
        }

        // Also runs last, so a selected row's dark blue outer background replaces whatever colour
        // a branch gave cardBackground.
        if (this.selected)
        {
            holder.cardBackground.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.ja_dark_blue, null));
        }
        else
        {
            holder.cardBackground.setCardBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.colorTransparent, null));
        }

    }

}
