/*
 * Shows one non-interactive RecyclerView row for a dictionary word on a kanji detail screen. The
 * row holds the written form with its reading, the meaning, an optional line of word natures and
 * comment, and an audio button. bindDetails reads text from the VocabWord in the app language and
 * stores the word's row id as the audio button's tag. The holder's click listener reads that tag
 * back and plays audio through the Activity it finds by unwrapping the view's context. The static
 * KanjiSettings.wordExamplesRomaji decides whether the reading appears as romaji or kana. Equality
 * uses only the character.
 */
package ui.kanjidetail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.dictionary.VocabWord;
import app.prefs.AppPreferences;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import kanji2.KanjiSettings;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

public class KanjiDicItem extends BaseItem2 implements Serializable {
    public VocabWord kanjiData;
    public String character;

    public KanjiDicItem(String character, VocabWord kanjiData) {
        this.character = character;
        this.kanjiData = kanjiData;
        // Disable specific behaviors by default
        this.setSelectable(false);
        this.setDraggable(false);
        this.setSwipeable(false);
    }

    // Disable activation of list item
    @Override
    public boolean isEnabled() {
        return false;
    }

    // Create and return view holder for this item type
    @Override
    public KanjiDicViewHolder createViewHolder(View itemView, ItemAdapter adapter) {
        return new KanjiDicViewHolder(itemView, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_dic;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof KanjiDicItem) {
            KanjiDicItem that = (KanjiDicItem) other;
            return this.character.equals(that.character); // Check if the characters are equal
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (character.hashCode());
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Bind item data into the view holder
        bindDetails(adapter, (KanjiDicViewHolder) holder, position, payloads);
    }

    // Bind elements
    public void bindDetails(ItemAdapter adapter, KanjiDicViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();

        // Get word data
        String meaning = kanjiData.getMeaningText(AppPreferences.getLanguage(context), 0, false);
        String romaji = kanjiData.getRomaji();
        String kana = kanjiData.getKana();
        String kanji = kanjiData.getKanji();
        String natures = kanjiData.getLocalizedNaturesJoined(context, 0, ", ");
        String comment = kanjiData.getMeaning(AppPreferences.getLanguage(context));

        // Set values
        Spanner readingText = new Spanner();
        readingText.append(kanji);
        readingText.append("  ");
        // A value of 1 appends uppercase romaji in dark blue at half size. Any other value appends
        // the kana in grey at 0.8 size, and leaves it out when it equals the written form, as for
        // a kana-only word.
        if (KanjiSettings.wordExamplesRomaji == 1) {
            readingText.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.scaleSize(0.5f));
        } else { // Display kana
            if (!kanji.equals(kana)) {
                readingText.append(kana, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.scaleSize(0.8f));
            }
        }
        getKanjiText(holder).setText(readingText);
        getMeaningText(holder).setText(meaning);

        // Set comment text
        if (natures.length() > 0 || comment.length() > 1) {
            getCommentText(holder).setVisibility(View.VISIBLE);
            Spanner natureText = new Spanner();
            if (natures.length() > 0) {
                natureText.append(natures, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.font("sans-serif-condensed"));
            }
            if (comment.length() > 1) {
                if (natures.length() > 0) {
                    // The separator is added only when both parts are present.
                    natureText.append(" - ");
                }
                natureText.append(comment, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }
            getCommentText(holder).setText(natureText);
        }
        else {
            // The text is cleared as well as hidden so a recycled holder carries no old comment.
            getCommentText(holder).setVisibility(View.GONE);
            getCommentText(holder).setText("");
        }

        // Set values for further use
        getAudioButton(holder).setTag(kanjiData.getRowId());
    }

    // ViewHolder class
    public static class KanjiDicViewHolder extends BaseViewHolder {
        public TextView kanjiText;
        public TextView meaningText;
        public TextView commentText;
        public MaterialButton audioButton;
        public ConstraintLayout japaneseArea;

        /**
         * Accepts any ItemAdapter, with no cast to a narrower adapter type.
         */
        public KanjiDicViewHolder(@NonNull View itemView, @NonNull ItemAdapter adapter) {
            super(itemView, adapter);

            // Views
            japaneseArea = itemView.findViewById(R.id.japanese_area);

            audioButton = itemView.findViewById(R.id.audio_button);

            // UI data
            kanjiText = itemView.findViewById(R.id.kanji);
            meaningText = itemView.findViewById(R.id.meaning);
            commentText = itemView.findViewById(R.id.comment);

            // Format
            JaSenseiApplication.setJapaneseLocale(kanjiText);

            // Button
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is attached once per holder but reads the tag only at click
                    // time, so it always uses the most recently bound word.
                    Activity activity = findActivity(view.getContext());
                    // Playback is skipped when no Activity is found in the context chain.
                    if (activity != null) {
                        VocabWord.playAudio(activity, (Long) view.getTag(), true, null, 1.0f);
                    }
                }
            });
        }

        /**
         * Walks the ContextWrapper chain through getBaseContext and returns the first Activity it
         * meets. For example, a theme wrapper around an Activity resolves in one step. The method
         * returns null once the chain reaches a context that is not a wrapper.
         */
        public final Activity findActivity(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        // Item clicks do nothing
        @Override
        public void onClick(View view) {}
    }

    // Getters
    public static TextView getKanjiText(KanjiDicViewHolder holder) {
        return holder.kanjiText;
    }
    public static TextView getMeaningText(KanjiDicViewHolder holder) {
        return holder.meaningText;
    }
    public static TextView getCommentText(KanjiDicViewHolder holder) {
        return holder.commentText;
    }
    public static MaterialButton getAudioButton(KanjiDicViewHolder holder) {
        return holder.audioButton;
    }
}
