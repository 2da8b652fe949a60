/*
 * Models one tile in a conjugation quiz answer row for a RecyclerView adapter, and repaints it
 * from its fields on each bind. The type string picks the content: a KanjiEntry, a KanaEntry2
 * colored by colorType, or the plain text field, where a single space gets a blank-slot style.
 * After that, invisible hides the text, a visible kana tile replaces its placeholder with the kana
 * itself (turning つ into っ when useSmallTsu is set), and highlighted colors the background card.
 * Callers change fields through the setters and then rebind the item so the view picks them up.
 */
package app.quizconjugate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.kana.KanaEntry2;
import app.kanji2.KanjiEntry;

import com.dorrevio.android.jasensei.R;


import java.io.Serializable;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import androidx.core.content.res.ResourcesCompat;

public class ConjugationAnswerRow extends BaseItem2 implements Serializable {
    /**
     * Must match type: a KanjiEntry for "japanese_type_kanji", a KanaEntry2 for
     * "japanese_type_kana", otherwise the cast in bindAnswerRow fails.
     */
    public Object data;
    /**
     * Shown only for rows whose type is neither kanji nor kana; a single space marks an empty
     * slot.
     */
    public String text = "";
    public String type = "";
    public boolean highlighted = false;
    /**
     * Starts true, so a new tile keeps its text hidden until setInvisible(false) is called and the
     * item is rebound.
     */
    public boolean invisible = true;
    public boolean useSmallTsu = false;
    /**
     * Read only for kana tiles: 1 green, 2 orange, 3 red, any other value white with dark blue
     * text.
     */
    public int colorType = 0;

    public ConjugationAnswerRow(String text) {
        this.setDraggable(false);
        this.setSelectable(true);
    }

    /**
     * The type string chosen here decides which branch of bindAnswerRow runs and how data is cast.
     */
    public ConjugationAnswerRow(String newText, Object newData, String newType) {
        this(newText);
        this.data = newData;
        this.type = newType;
    }

    @Override
    public AnswerViewHolder createViewHolder(View view, ItemAdapter itemAdapter) {
        return new AnswerViewHolder(view, itemAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_verbs_quizconjugate_answer_row;
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }

    public void setText3(String newText) {
        this.text = newText;
    }

    public Object getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setUseSmallTsu(boolean smallTsu) {
        this.useSmallTsu = smallTsu;
    }

    @Override
    public void bindViewHolder(ItemAdapter itemAdapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        // The holder must come from createViewHolder, since it is cast to AnswerViewHolder without
        // a check.
        bindAnswerRow(itemAdapter, (AnswerViewHolder) viewHolder, i, list);
    }

    public void bindAnswerRow(ItemAdapter itemAdapter, AnswerViewHolder answerViewHolder, int i, List list) {
        Context context = answerViewHolder.itemView.getContext();
        // Filled only in the kana branch; left empty elsewhere so the visibility step below does
        // not overwrite the text set by the other branches.
        String text = "";
        if (type.equals("japanese_type_kanji")) {
            KanjiEntry kanjiEntry = (KanjiEntry) data;
            // Kanji tiles set their text directly, trimmed, with a raised white card.
            AnswerViewHolder.getTextView(answerViewHolder).setText(kanjiEntry.getKanji().trim());
            AnswerViewHolder.getCardView(answerViewHolder).setCardElevation(5.0f);
            AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
            AnswerViewHolder.getTextView(answerViewHolder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else if (type.equals("japanese_type_kana")) {
            text = ((KanaEntry2) data).getKana().trim();
            // A fixed placeholder is shown first; the real kana held in the local text replaces it
            // only when the tile is visible.
            AnswerViewHolder.getTextView(answerViewHolder).setText("あ");
            AnswerViewHolder.getCardView(answerViewHolder).setCardElevation(5.0f);
            // For example colorType 2 gives a light orange card with orange text, and 0 falls to
            // the white default.
            int i2 = colorType;
            if (i2 == 1) {
                AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
                AnswerViewHolder.getTextView(answerViewHolder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
            } else if (i2 == 2) {
                AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
                AnswerViewHolder.getTextView(answerViewHolder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
            } else if (i2 != 3) {
                AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
                AnswerViewHolder.getTextView(answerViewHolder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
            } else {
                AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
                AnswerViewHolder.getTextView(answerViewHolder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
            }
        } else {
            AnswerViewHolder.getTextView(answerViewHolder).setText(getText());
            // A single space is the blank-slot style: grey inner card, flat, transparent outer
            // card; any other text is drawn flat on transparent cards in medium black.
            if (getText().equals(" ")) {
                AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_grey, null));
                AnswerViewHolder.getBackgroundCard(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                AnswerViewHolder.getCardView(answerViewHolder).setCardElevation(0.0f);
            } else {
                AnswerViewHolder.getCardView(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                AnswerViewHolder.getBackgroundCard(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                AnswerViewHolder.getCardView(answerViewHolder).setCardElevation(0.0f);
                AnswerViewHolder.getTextView(answerViewHolder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_black, null));
            }
        }
        if (invisible) {
            // INVISIBLE rather than GONE keeps the tile's space in the layout, so the row does not
            // shift when a tile is hidden.
            AnswerViewHolder.getTextView(answerViewHolder).setVisibility(View.INVISIBLE);
        } else {
            if (text.length() > 0) {
                // For example kana "つ" with useSmallTsu set shows "っ"; every other kana is shown
                // unchanged.
                if (text.equals("つ") && useSmallTsu) {
                    text = "っ";
                }
                AnswerViewHolder.getTextView(answerViewHolder).setText(text);
            }
            AnswerViewHolder.getTextView(answerViewHolder).setVisibility(View.VISIBLE);
        }
        // This runs last and always sets the background card, so it decides that card's final
        // color over anything the plain-text branch set above.
        if (highlighted) {
            AnswerViewHolder.getBackgroundCard(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else {
            AnswerViewHolder.getBackgroundCard(answerViewHolder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
        }
    }

    /**
     * Looks up the two cards and the text view once per inflated row so binds reuse them.
     */
    public static class AnswerViewHolder extends BaseViewHolder {
        public CardView backgroundCard;
        public CardView cardView;
        public TextView textView;

        public AnswerViewHolder(View view, ItemAdapter itemAdapter) {
            super(view, itemAdapter);
            this.backgroundCard = (CardView) view.findViewById(R.id.background);
            this.cardView = (CardView) view.findViewById(R.id.cardview);
            this.textView = (TextView) view.findViewById(com.yalantis.ucrop.R.id.text);
        }

        /**
         * Static accessors used by bindAnswerRow to reach the holder's views.
         */
        public static TextView getTextView(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.textView;
        }

        public static CardView getCardView(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.cardView;
        }

        public static CardView getBackgroundCard(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.backgroundCard;
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
