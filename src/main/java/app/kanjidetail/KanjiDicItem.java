/*
 * Renders one dictionary word entry as a list row under a KanjiHeaderItem section. The row has a
 * headword line with the kanji plus either romaji or kana, the meaning, an optional comment line
 * and an audio button. The adapter, which must be a KanjiModule, creates a KanjiDicHolder that
 * caches the views and wires the audio button once. Each bind reads the VocabWord and builds
 * styled text with Spanner. It also stores the entry's row id on the button, so a click plays the
 * word currently bound. Equality and hashing use key alone.
 */
package app.kanjidetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.VocabWord;
import app.prefs.AppPreferences;
import kanji.KanjiModule;
import kanji2.KanjiSettings;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class KanjiDicItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    public VocabWord entry = null;
    public KanjiHeaderItem group = null;
    public String key = "";
    public String headword = "";
    public boolean enabled = false;

    /**
     * The library's enabled flag is switched off here, while isEnabled reports the separate
     * enabled field, which also starts false.
     */
    public KanjiDicItem(String key, VocabWord entry, KanjiHeaderItem group) {
        this.key = key;
        this.entry = entry;
        this.group = group;

        this.setSelectable(false);
        this.setEnabled(false);
        this.setSwipeable(false);
    }

    @Override
    public KanjiDicItem.KanjiDicHolder createViewHolder(final View view, FlexibleAdapter adapter) {
        // The cast requires this item to live in a KanjiModule adapter; the holder needs it to
        // reach the audio callbacks.
        return new KanjiDicHolder(view, (KanjiModule) adapter);
    }

    @Override
    public KanjiHeaderItem getHeader() {
        return this.group;
    }

    public String getHeadword() {
        return headword;
    }

    public void setGroup(KanjiHeaderItem group) {
        this.group = group;
    }

    public void setHeadword(String headword) {
        this.headword = headword;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_dic;
    }

    /**
     * Entries with the same key are equal regardless of the word they hold, and hashCode follows
     * the same key.
     */
    @Override
    public boolean equals(Object o) {
        boolean sameKey = false;

        if (o instanceof KanjiDicItem) {
            sameKey = this.key.equals(((KanjiDicItem)o).key);
        }

        return sameKey;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void bindViewHolder(
            FlexibleAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads)
    {
        bindDicItem(adapter, (KanjiDicItem.KanjiDicHolder) holder, position, payloads);
    }

    @Override
    public void setHeader(IHeader category) {
        setGroup((KanjiHeaderItem) category);
    }

    public void bindDicItem(
            FlexibleAdapter adapter,
            KanjiDicItem.KanjiDicHolder holder,
            int position,
            List payloads)
    {
        // Default styles and elements
        String meaningStr = "";
        String kanaStr = "";
        String kanjiStr = "";
        String romajiStr = "";
        String commentStr = "";

        Context context = holder.itemView.getContext();

        // Meaning and comment texts are taken in the language stored in the app preferences.
        meaningStr = entry.getMeaningText(AppPreferences.getLanguage(context), 0, false);
        romajiStr = entry.getRomaji();
        kanaStr = entry.getKana();
        kanjiStr = entry.getKanji();
        commentStr = entry.getLocalizedNaturesJoined(context, 0, ", ");

        String mainComment = entry.getMeaning(AppPreferences.getLanguage(context));

        // Kanji and kana / romaji
        Spanner headwordSpanner = new Spanner();
        headwordSpanner.append(kanjiStr);

        // Bolds the headword where it occurs in the kanji text appended just before, for example
        // the target character inside a compound word.
        headwordSpanner.span(this.getHeadword(), Spans.bold());

        headwordSpanner.append("  ");

        // With the romaji setting equal to 1 the reading is shown as uppercase romaji in dark blue
        // at half size; otherwise kana is shown in grey at 80% size.
        if (KanjiSettings.wordExamplesRomaji == 1) {
            headwordSpanner.append(
                    romajiStr.toUpperCase(),
                    Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)),
                    Spans.scaleSize(0.5f)
            );
        } else {
            // Kana is skipped when it equals the kanji string, as for a word written only in kana,
            // so the reading is not printed twice.
            if (!kanjiStr.equals(kanaStr)) {
                headwordSpanner.append(
                        kanaStr,
                        Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)),
                        Spans.scaleSize(0.8f)
                );
            }
        }

        KanjiDicHolder.getKanjiView(holder).setText(headwordSpanner);

        // Meaning
        KanjiDicHolder.getMeaningView(holder).setText(meaningStr);

        // The rest
        if (commentStr.length() > 0 || mainComment.length() > 1) {
            KanjiDicHolder.getCommentView(holder).setVisibility(View.VISIBLE);

            Spanner commentSpanner = new Spanner();

            if (commentStr.length() > 0) {
                commentSpanner.append(
                        commentStr,
                        Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)),
                        Spans.font("sans-serif-condensed")
                );
            }

            if (mainComment.length() > 1) {
                if (commentStr.length() > 0) {
                    // The separator is only added when both parts are present.
                    commentSpanner.append(" - ");
                }

                commentSpanner.append(
                        mainComment,
                        Spans.foreground(
                                ContextCompat.getColor(context, R.color.ja_dark_blue)
                        ),
                        Spans.font("sans-serif-light"),
                        Spans.italic()
                );
            }

            KanjiDicHolder.getCommentView(holder).setText(commentSpanner);
        } else {
            // The text is cleared as well as hidden so a recycled holder carries nothing of an
            // earlier entry.
            KanjiDicHolder.getCommentView(holder).setVisibility(View.GONE);
            KanjiDicHolder.getCommentView(holder).setText("");
        }

        // So we can match on audio if needed
        KanjiDicHolder.getAudioButton(holder).setTag(entry.getRowId());
    }

    public static class KanjiDicHolder extends FlexibleViewHolder {

        public ConstraintLayout japaneseArea;
        public MaterialButton audioButton;
        public TextView kanjiView;
        public TextView meaningView;
        public TextView commentView;

        public KanjiDicHolder(View view, final KanjiModule module) {
            super(view, module);
            japaneseArea = view.findViewById(R.id.japanese_area);
            audioButton = view.findViewById(R.id.audio_button);
            kanjiView = view.findViewById(R.id.kanji);
            meaningView = view.findViewById(R.id.meaning);
            commentView = view.findViewById(R.id.comment);

            JaSenseiApplication.setJapaneseLocale(kanjiView);

            // The listener is set once per holder and reads the row id from the button tag at
            // click time. After recycling it therefore plays whichever entry was bound last. The
            // tag must hold a Long or the cast fails.
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    module.getCallbacks().playAudio((Long) view.getTag());
                }
            });
        }

        public static TextView getKanjiView(KanjiDicHolder holder) {
            return holder.kanjiView;
        }

        public static TextView getMeaningView(KanjiDicHolder holder) {
            return holder.meaningView;
        }

        public static TextView getCommentView(KanjiDicHolder holder) {
            return holder.commentView;
        }

        public static MaterialButton getAudioButton(KanjiDicHolder holder) {
            return holder.audioButton;
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
