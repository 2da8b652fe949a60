/*
 * Models one flashcard row in a list and paints it onto a FlashcardHolder. The type string decides
 * how content and stats are read: as a kanji entry with its progress, as a kana entry with its
 * repetition card, or as plain text. bindView applies the flags in a fixed order. A shown front or
 * back overrides the card content and resets selected and answerHidden, then answerHidden sets
 * text visibility, then selected sets the background card colour. The setters only change fields,
 * and nothing is redrawn until bindView runs again.
 */
package app.flashcards3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.kana.KanaEntry2;
import app.kana.RepetitionCard;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiProgress;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if the objects held in content and stats are themselves serializable
 * or null.
 */
public class FlashcardItem extends BaseItem2 implements Serializable {

    /**
     * Chooses the bindView branch. "japanese_type_kanji" and "japanese_type_kana" cast content and
     * stats to kanji or kana types, and any other value, including the empty default, shows the
     * text field. It must not be null, since bindView calls equals on it.
     */
    public String type = "";
    /**
     * Its runtime class must match type, or the casts in bindView throw ClassCastException.
     */
    public Object content;
    public Object stats;
    public String text = "";
    public boolean selected = false;
    public boolean answerHidden = true;
    public boolean frontShown = false;
    public boolean backShown = false;

    public FlashcardItem(String text) {
        super();
        this.text = text;
        setDraggable(false);
        setSelectable(true);
    }

    /**
     * Chains to the text constructor, so the item stays non-draggable and selectable.
     */
    public FlashcardItem(String text, Object content, Object stats, String type) {
        this(text);
        this.content = content;
        this.stats = stats;
        this.type = type;
    }

    public static class FlashcardHolder extends BaseViewHolder {
        public TextView textView;
        public CardView cardView;
        public CardView backgroundCard;
        public ImageView showAllIcon;
        public ImageView hideAllIcon;

        /**
         * Each view is looked up by id in the inflated row layout. findViewById returns null for
         * an id the layout lacks, and bindView would then fail when it uses that view.
         */
        public FlashcardHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            textView = (TextView) view.findViewById(R.id.text);
            JaSenseiApplication.setJapaneseLocale(textView);
            cardView = (CardView) view.findViewById(R.id.cardview);
            backgroundCard = (CardView) view.findViewById(R.id.background);
            showAllIcon = (ImageView) view.findViewById(R.id.show_all_icon);
            hideAllIcon = (ImageView) view.findViewById(R.id.hide_all_icon);
        }

        @Override
        public void onClick(final View view) {
            super.onClick(view);
        }
    }

    @Override
    public FlashcardHolder createViewHolder(View view, ItemAdapter adapter) {
        return new FlashcardHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dorbeno_flashcards_drawing_row;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindView(adapter, (FlashcardHolder) holder, position, payloads);
    }

    public void bindView(ItemAdapter adapter, FlashcardHolder holder, int position, List payloads) {

        Context context = holder.itemView.getContext();

        // Front state shows the show-all icon and a dark blue card with the text gone. selected
        // and answerHidden are forced back to their defaults, so the blocks at the end make the
        // text INVISIBLE and the background transparent.
        if (frontShown) {
            selected = false;
            answerHidden = true;
            holder.showAllIcon.setVisibility(View.VISIBLE);
            holder.hideAllIcon.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
            holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else if (backShown) {
            selected = false;
            answerHidden = true;
            holder.showAllIcon.setVisibility(View.GONE);
            holder.hideAllIcon.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
            holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else {
            holder.hideAllIcon.setVisibility(View.GONE);
            holder.showAllIcon.setVisibility(View.GONE);
            if (type.equals("japanese_type_kanji")) {
                KanjiEntry kanjiEntry = (KanjiEntry) content;
                holder.textView.setText(String.valueOf(kanjiEntry.getKanji()));
                holder.cardView.setCardElevation(5f);
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
                // Without stats the card stays white.
                if (stats != null) {
                    KanjiProgress kanjiProgress = (KanjiProgress) stats;
                    // Interval bands pick the card colour: 0 to 3 is red, up to 10 is orange and
                    // above 10 is green. For example, 2 gives red, 7 gives orange and 15 gives
                    // green, while a negative value fails the first test and gets orange.
                    if (kanjiProgress.getInterval() >= 0 && kanjiProgress.getInterval() <= 3) {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
                    } else if (kanjiProgress.getInterval() <= 10) {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
                    } else if (kanjiProgress.getInterval() > 10) {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
                    } else {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
                    }
                }
            } else if (type.equals("japanese_type_kana")) {
                KanaEntry2 kanaEntry = (KanaEntry2) content;
                holder.textView.setText(String.valueOf(kanaEntry.getKana()));
                holder.cardView.setCardElevation(5f);
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
                if (stats != null) {
                    RepetitionCard kanaRawRepetitionCard = (RepetitionCard) stats;
                    // Uses the same bands as the kanji branch, read from the kana repetition card.
                    if (kanaRawRepetitionCard.getInterval() >= 0 && kanaRawRepetitionCard.getInterval() <= 3) {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
                    } else if (kanaRawRepetitionCard.getInterval() <= 10) {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
                    } else if (kanaRawRepetitionCard.getInterval() > 10) {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
                    } else {
                        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
                    }
                }
            } else {
                // Plain-text rows have no card look: they are transparent and flat and use the row
                // text colour.
                holder.textView.setText(getText());
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                holder.cardView.setCardElevation(0f);
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.h_d_drawing_row_text, null));
            }
        }

        // INVISIBLE keeps the text's space in the layout, so hidden and revealed rows stay the
        // same size.
        if (answerHidden) {
            holder.textView.setVisibility(View.INVISIBLE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);
        }

        // Runs last, so selection decides the background card colour after every branch above.
        if (selected) {
            holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else {
            holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
        }
    }

    @Override
    public boolean equals(Object inObject) {
        return false;
    }

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    public String getText() {
        return text;
    }

    public boolean isBackShown() {
        return backShown;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFrontShown() {
        return frontShown;
    }

    public void setBackShown(boolean backShown) {
        this.backShown = backShown;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * While a side is shown, bindView resets this to false on the next bind.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * If backShown is also true, bindView still gives the front precedence.
     */
    public void setFrontShown(boolean frontShown) {
        this.frontShown = frontShown;
    }

    /**
     * bindView also resets this to true while a side is shown.
     */
    public void setAnswerHidden(boolean answerHidden) {
        this.answerHidden = answerHidden;
    }
}
