/*
 * Models one cell of a vocabulary drawing test grid and binds it to its row layout: a score badge,
 * the item text, and card colours. bindViewHolder first picks the badge, using layoutHelper's
 * score or, for kanji and kana without a score, a dot. It then chooses one of three displays
 * (show-all icon, hide-all icon, or normal text) from the mode flags, sets text visibility from
 * scoreHidden, and sets the background from selected. The japaneseType string decides which
 * concrete types dictionaryEntry and reviewItem are cast to. Binding also writes back to the item:
 * in show-all and hide-all modes it clears selected and sets scoreHidden.
 */
package app.vocabulary.test;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.handwriting.ScoreResult;
import app.kana.KanaEntry2;
import app.kana.RepetitionCard;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiProgress;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

/**
 * Display state lives in public mutable fields that bindViewHolder reads on every bind, so a
 * change shows only after the adapter rebinds this position.
 */
public class VocabularyDrawingItem extends BaseItem2 implements Serializable {
    public String text = "";
    /**
     * Compared against "japanese_type_kanji" and "japanese_type_kana"; any other value takes the
     * plain-text path and shows no badge unless layoutHelper is set.
     */
    public String japaneseType = "";
    public boolean selected = false;
    /**
     * When true, the text is bound INVISIBLE and still keeps its space in the cell; it starts
     * true, so text stays hidden until setScoreHidden(false).
     */
    public boolean scoreHidden = true;
    /**
     * Checked before hideAllMode, so if both are true the show-all icon wins.
     */
    public boolean showAllMode = false;
    public boolean hideAllMode = false;
    /**
     * Must be a KanjiEntry or a KanaEntry2 matching japaneseType, because binding casts it without
     * a check.
     */
    public Object dictionaryEntry;
    /**
     * Optional; when non-null it must be a KanjiProgress for kanji or a RepetitionCard for kana,
     * and its interval sets the card colour.
     */
    public Object reviewItem;
    /**
     * Holds the score; when non-null it takes priority over the kanji and kana dot in the badge.
     */
    public ScoreResult layoutHelper = null;

    /**
     * Marks the item as not draggable but selectable through the base item's flags.
     */
    public VocabularyDrawingItem(String text) {
        this.text = text;
        this.setDraggable(false);
        this.setSelectable(true);
    }

    /**
     * The two Object arguments must fit japaneseType as described on dictionaryEntry and
     * reviewItem, or binding throws ClassCastException.
     */
    public VocabularyDrawingItem(String text, Object dictionaryEntry, Object reviewItem, String japaneseType) {
        this(text);
        this.dictionaryEntry = dictionaryEntry;
        this.reviewItem = reviewItem;
        this.japaneseType = japaneseType;
    }

    @Override
    public VocabularyDrawingItem.ViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new VocabularyDrawingItem.ViewHolder(view, adapter);
    }

    public String getJapaneseType() {
        return japaneseType;
    }

    public ScoreResult getLayoutHelper() {
        return layoutHelper;
    }

    public Object getDictionaryEntry() {
        return dictionaryEntry;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLayoutHelper(ScoreResult layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setScoreHidden(boolean scoreHidden) {
        this.scoreHidden = scoreHidden;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_test_drawing_row;
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false even for this same instance, so equals-based lookups such as List.indexOf
        // or contains never find this item.
        return false;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // Casts to this item's ViewHolder, the type createViewHolder returns.
        bindViewHolder(adapter, (VocabularyDrawingItem.ViewHolder) holder, position, payloads);
    }

    public void bindViewHolder(ItemAdapter adapter, VocabularyDrawingItem.ViewHolder viewHolder, int position, List payloads) {

        Context context = viewHolder.itemView.getContext();

        // score result
        boolean scoreExists = false;
        if (layoutHelper != null) {
            // we have a general score
            scoreExists = true;
            // Colour thresholds: a score of 65 fails < 50 and passes < 70, so it shows orange;
            // below 50 is red and 70 or more is green.
            int score = layoutHelper.getScore();
            viewHolder.scoreTextView.setText(String.valueOf(score));

            // text color
            if (score < 50) viewHolder.scoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
            else if (score < 70) viewHolder.scoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange_vivid, null));
            else viewHolder.scoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));

        } else if (japaneseType.equals("japanese_type_kanji") || japaneseType.equals("japanese_type_kana")) {
            // Kanji and kana with no score yet still show a dark blue dot, so the badge stays
            // visible.
            scoreExists = true;
            viewHolder.scoreTextView.setText("･");
            viewHolder.scoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else {
            viewHolder.scoreTextView.setText("");
        }

        // text and score setting
        int scoreVisibility = scoreExists ? View.VISIBLE : View.GONE;
        // With no score and no kanji or kana type, the empty badge is GONE and frees its space.
        viewHolder.scoreTextView.setVisibility(scoreVisibility);
        // Both modes force selected off and scoreHidden on, which later makes the background
        // transparent and the text INVISIBLE.
        if (showAllMode) {
            selected = false;
            scoreHidden = true;
            viewHolder.showAllIcon.setVisibility(View.VISIBLE);
            viewHolder.hideAllIcon.setVisibility(View.GONE);
            // This GONE is replaced further down by INVISIBLE, because scoreHidden was just set
            // true.
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
            viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else if (hideAllMode) {
            selected = false;
            scoreHidden = true;
            viewHolder.showAllIcon.setVisibility(View.GONE);
            viewHolder.hideAllIcon.setVisibility(View.VISIBLE);
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
            viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else {
            viewHolder.hideAllIcon.setVisibility(View.GONE);
            viewHolder.showAllIcon.setVisibility(View.GONE);
            // item text display, with colors if kanji or kana
            if (japaneseType.equals("japanese_type_kanji")) {
                // Shows the single kanji from the entry rather than the text field.
                KanjiEntry entry = (KanjiEntry) dictionaryEntry;
                viewHolder.textView.setText(String.valueOf(entry.getKanji()));
                // Kanji and kana cards get a raised white card; the plain-text path below drops
                // elevation to 0.
                viewHolder.cardView.setCardElevation(5.0f);
                viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
                viewHolder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
                if (reviewItem != null) {
                    KanjiProgress progress = (KanjiProgress) reviewItem;
                    // Interval 0 to 3 gives light red; any other value up to 10, negatives
                    // included, gives light orange; above 10 gives light green.
                    if (progress.getInterval() >= 0 && progress.getInterval() <= 3)
                        viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
                    else if (progress.getInterval() <= 10)
                        viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
                    else if (progress.getInterval() > 10)
                        viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
                    else viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
                }
            }
            else if (japaneseType.equals("japanese_type_kana")) {
                // Shows the kana from the entry rather than the text field.
                KanaEntry2 entry = (KanaEntry2) dictionaryEntry;
                viewHolder.textView.setText(String.valueOf(entry.getKana()));
                viewHolder.cardView.setCardElevation(5.0f);
                viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
                viewHolder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
                if (reviewItem != null) {
                    RepetitionCard card = (RepetitionCard) reviewItem;
                    // Same interval bands as kanji: 0 to 3 light red, other values up to 10
                    // (negatives included) light orange, above 10 light green.
                    if (card.getInterval() >= 0 && card.getInterval() <= 3)
                        viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
                    else if (card.getInterval() <= 10)
                        viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
                    else if (card.getInterval() > 10)
                        viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
                    else viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
                }
            } else {
                // Plain text uses white text on a transparent card with no elevation, so no shadow
                // shows around it.
                viewHolder.textView.setText(getText());
                viewHolder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                viewHolder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
                viewHolder.cardView.setCardElevation(0.0f);
                viewHolder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white_always, null));
            }
        }

        // visibility of text
        if (scoreHidden) viewHolder.textView.setVisibility(View.INVISIBLE);
        else viewHolder.textView.setVisibility(View.VISIBLE);

        // selection color
        if (selected) {
            // Resolves the theme's colorSecondaryContainer; with resolveRefs true, typedValue.data
            // holds the final colour int.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorSecondaryContainer, typedValue, true);
            int color = typedValue.data;
            viewHolder.backgroundCard.setCardBackgroundColor(color);
        } else {
            // Also reached in show-all and hide-all modes, since they cleared selected above.
            viewHolder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
        }
    }

    /**
     * Looks up each child view once at construction, so binding only sets properties on them.
     */
    public static class ViewHolder extends BaseViewHolder {

        public TextView textView;
        public TextView scoreTextView;
        public CardView cardView;
        public CardView backgroundCard;
        public ImageView showAllIcon;
        public ImageView hideAllIcon;

        public ViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            textView = view.findViewById(com.yalantis.ucrop.R.id.text);
            scoreTextView = view.findViewById(R.id.score_integer);
            JaSenseiApplication.setJapaneseLocale(textView);
            cardView = view.findViewById(R.id.cardview);
            backgroundCard = view.findViewById(R.id.background);
            showAllIcon = view.findViewById(R.id.show_all_icon);
            hideAllIcon = view.findViewById(R.id.hide_all_icon);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
