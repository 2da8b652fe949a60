/*
 * One selectable, draggable phrase row in a FlexibleAdapter list, attached to a PhraseHeaderItem
 * through ISectionable. On each bind, bindRow fills the translation in the app language, the
 * upper-cased romaji and the ruby-formatted sentence. It then reads static flags and the SRS level
 * maps in TranslationManager to choose which views show and how each pill is coloured. Those
 * statics are shared by every row, so they must be set before rows bind, and a change only shows
 * after a rebind. The audio button unwraps its view's context to find the hosting Activity and
 * plays the phrase by id.
 */
package phrases.learning;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.FuriganaView;

import java.io.Serializable;
import java.util.List;

import app.audiocache.Phrase;
import app.translation.TranslationManager;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Selectable phrases row under a PhraseHeaderItem, showing translation, romaji, ruby text, SRS
 * pills and an audio button.
 */
public class PhraseLearningItem extends AbstractFlexibleItem implements ISectionable, Serializable {


    /**
     * Returned by isEnabled; starts true and is not changed by the code here.
     */
    public boolean enabled = true;

    public Phrase phrase;

    public PhraseHeaderItem header;

    public PhraseLearningItem(String id) {
        // Every item is selectable and draggable in the adapter whichever constructor creates it.
        setSelectable(true);
        setDraggable(true);
    }

    /**
     * Chains to the one-argument constructor for the flags, then attaches the phrase and its
     * header; bindRow dereferences phrase, so it must be non-null before binding.
     */
    public PhraseLearningItem(String id, Phrase phrase, PhraseHeaderItem header) {
        this(id);
        this.phrase = phrase;
        this.header = header;
    }


    @Override
    public PhraseViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new PhraseViewHolder(v, adapter);
    }

    @Override
    public PhraseHeaderItem getHeader() {
        return header;
    }

    public Phrase getPhrase() {
        return phrase;
    }

    public void setHeaderItem(PhraseHeaderItem header) {
        this.header = header;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dorbeno_learning_row;
    }


    @Override
    public boolean equals(Object other) {
        // An item compares equal only to itself.
        return this == other;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        PhraseViewHolder phrase_holder = (PhraseViewHolder) holder;

        bindRow(adapter, phrase_holder, position, payloads);
    }

    public void bindRow(FlexibleAdapter adapter, PhraseViewHolder vh, int position, List payloads) {
        Context ctx = vh.itemView.getContext();
        // The activated state mirrors the adapter's selection and is reset on every bind, because
        // recycled holders carry the previous row's state.
        vh.itemView.setActivated(adapter.isSelected(position));

        // The meaning is picked by the language preference read from the row's context.
        String translation = phrase.getMeaning(AppPreferences.getLanguage(ctx));
        String romaji = phrase.getRomaji();
        String sentence = phrase.getFormattedText(true, false, false);

        vh.sourceText.setText(translation);
        // Romaji is upper-cased before display; a null romaji would throw here.
        vh.romajiText.setText(romaji.toUpperCase());
        vh.kanjiView.setRubyText(sentence);

        // SRS pills
        if (TranslationManager.showSrs == 1) {
            // Only a showSrs value of exactly 1 shows the SRS area; any other value takes the else
            // branch, which hides it.
            vh.srsArea.setVisibility(View.VISIBLE);
            // Levels are looked up by phrase id; a phrase missing from the map gets a grey pill
            // showing "-" in dark grey text.
            if (TranslationManager.expressionSrsLevels.containsKey(phrase.getPhraseId())) {
                // The map value is cast and unboxed to int, so a null stored under the id would
                // throw.
                int value = (Integer) TranslationManager.expressionSrsLevels.get(phrase.getPhraseId());
                vh.expressionValue.setText(String.valueOf(value));
                vh.expressionValue.setTextColor(ContextCompat.getColor(ctx, R.color.ja_white));
                // Bands: 2 gives a red pill with "2", 0 gives red with "!!", 7 gives orange, 15
                // gives green, and a negative level such as -1 falls through to a grey pill with
                // "-".
                if (value >= 0 && value <= 3) {
                    // Overwrites the number set just above; text colour stays white.
                    if (value == 0) { vh.expressionValue.setText("!!"); }
                    vh.expressionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_red));
                } else if (value >= 4 && value <= 10) {
                    vh.expressionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_orange));
                } else if (value > 10) {
                    vh.expressionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_green));
                } else {
                    // Reached only for negative levels, which are shown the same as a phrase with
                    // no level.
                    vh.expressionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
                    vh.expressionValue.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
                    vh.expressionValue.setText("-");
                }
            } else {
                vh.expressionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
                vh.expressionValue.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
                vh.expressionValue.setText("-");
            }

            // Same banding and fallback as the expression pill, applied to the comprehension level
            // map.
            if (TranslationManager.comprehensionSrsLevels.containsKey(phrase.getPhraseId())) {
                int value = (Integer) TranslationManager.comprehensionSrsLevels.get(phrase.getPhraseId());
                vh.comprehensionValue.setText(String.valueOf(value));
                vh.comprehensionValue.setTextColor(ContextCompat.getColor(ctx, R.color.ja_white));
                if (value >= 0 && value <= 3) {
                    if (value == 0) { vh.comprehensionValue.setText("!!"); }
                    vh.comprehensionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_red));
                } else if (value >= 4 && value <= 10) {
                    vh.comprehensionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_orange));
                } else if (value > 10) {
                    vh.comprehensionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_green));
                } else {
                    vh.comprehensionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
                    vh.comprehensionValue.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
                    vh.comprehensionValue.setText("-");
                }
            } else {
                vh.comprehensionPill.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
                vh.comprehensionValue.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
                vh.comprehensionValue.setText("-");
            }
            // Pill visibility is independent of the level; a hidden pill is still coloured above.
            if (TranslationManager.showExpressionPill) {
                vh.expressionPill.setVisibility(View.VISIBLE);
            } else {
                vh.expressionPill.setVisibility(View.GONE);
            }
            if (TranslationManager.showComprehensionPill) {
                vh.comprehensionPill.setVisibility(View.VISIBLE);
            } else {
                vh.comprehensionPill.setVisibility(View.GONE);
            }
        } else {
            vh.srsArea.setVisibility(View.GONE);
            vh.statsArea.setVisibility(View.GONE);
        }

        // Runs after either branch, so the stats area is always hidden, whatever showSrs holds.
        vh.statsArea.setVisibility(View.GONE);

        // Audio button
        vh.audioButton.setTag(phrase.getPhraseId());
        // A new listener replaces any earlier one on the recycled button; it looks up the phrase
        // from this item when clicked, not at bind time.
        vh.audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity(v.getContext());
                // If no Activity wraps the context, the click does nothing.
                if (activity == null) {
                    return;
                }

                // Plays the audio of this item's phrase by its id; the other arguments are passed
                // to Phrase.play as given.
                Phrase.play(activity, phraseOf(PhraseLearningItem.this).getPhraseId(), true, null, 1.0F);
            }
        });

        // Text display
        if (TranslationManager.showTranslation == 1) {
            // Each text flag works like showSrs: 1 shows the view and any other value hides it; it
            // is applied on every bind so recycled rows match the current flags.
            vh.sourceText.setVisibility(View.VISIBLE);
        } else {
            vh.sourceText.setVisibility(View.GONE);
        }
        if (TranslationManager.showRomaji == 1) {
            vh.romajiText.setVisibility(View.VISIBLE);
        } else {
            vh.romajiText.setVisibility(View.GONE);
        }
        if (TranslationManager.showKanji == 1) {
            vh.kanjiView.setVisibility(View.VISIBLE);
        } else {
            vh.kanjiView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHeader(IHeader header) {
        // The adapter's header must be a PhraseHeaderItem, otherwise this cast throws
        // ClassCastException.
        setHeaderItem((PhraseHeaderItem) header);
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets values on the
     * cached references.
     */
    public static class PhraseViewHolder extends FlexibleViewHolder {

        public TextView sourceText;

        public TextView romajiText;

        public FuriganaView kanjiView;

        public MaterialButton audioButton;

        public LinearLayout statsArea;

        public TextView percentageText;



        // SRS row info
        public TextView expressionValue;
        public TextView comprehensionValue;
        public MaterialCardView expressionPill;
        public MaterialCardView comprehensionPill;
        public LinearLayout srsArea;


        public PhraseViewHolder(View v, FlexibleAdapter adapter) {
            super(v, adapter);

            audioButton = (MaterialButton) v.findViewById(R.id.image_dorbeno_learning_phrase_audio);
            sourceText = (TextView) v.findViewById(R.id.dorbeno_learning_phrase_source);
            kanjiView = (FuriganaView) v.findViewById(R.id.dorbeno_learning_phrase_kanji);
            romajiText = (TextView) v.findViewById(R.id.dorbeno_learning_phrase_romaji);

            statsArea = (LinearLayout) v.findViewById(R.id.text_dorbeno_learning_phrase_statistics_area);
            percentageText = (TextView) v.findViewById(R.id.text_dorbeno_learning_phrase_statistics_percentage);

            // SRS row
            expressionValue = (TextView) v.findViewById(R.id.progress_tracking_expression_value);
            comprehensionValue = (TextView) v.findViewById(R.id.progress_tracking_comprehension_value);
            expressionPill = (MaterialCardView) v.findViewById(R.id.srs_expression_pill);
            comprehensionPill = (MaterialCardView) v.findViewById(R.id.srs_comprehension_pill);
            srsArea = (LinearLayout) v.findViewById(R.id.srs_area);

            // The Japanese locale is applied to the ruby text view once per holder rather than on
            // each bind.
            JaSenseiApplication.setJapaneseLocale(kanjiView);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }

    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it meets an Activity. A
     * themed wrapper around an Activity is resolved in one step. It returns null once a context
     * that is not a wrapper is reached without finding an Activity.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

    public static Phrase phraseOf(PhraseLearningItem item) {
        return item.phrase;
    }

}
