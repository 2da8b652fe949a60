/*
 * Shows one vocabulary usage in the counters list: the word with its kana or romaji reading, its
 * meaning, an optional comment line, an audio button and an optional picture. The adapter must be
 * a CountersModule, because createViewHolder and the holder's audio click both depend on it.
 * bindContent builds styled text with Spanner from the Usage and its VocabWord, stores the word's
 * row id in the audio button's tag for the click listener, and then calls bindImage. bindImage
 * loads a bitmap through loadImage, which tries a downloaded webp file first and a bundled raw
 * resource second.
 */
package counters.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.common.ItemAdapter;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.counters.CountersModule;
import app.counters2.CounterSettings;
import app.dictionary.VocabWord;
import app.display.JlptSpanner;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import app.common.holders.BaseViewHolder;
import app.vocabulary.Usage;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class VocabularyItem extends BaseItem2 implements ISectionable, Serializable {
    public String identifier;
    public HeaderItem header;

    public Usage vocabulary;
    public boolean enabled = true;

    /**
     * The row can be selected and dragged but not swiped.
     */
    public VocabularyItem(String identifier, Usage vocabulary, HeaderItem header) {
        this.identifier = identifier;
        this.vocabulary = vocabulary;
        this.header = header;
        this.setSelectable(true);
        this.setDraggable(true);
        this.setSwipeable(false);
    }

    public void bindContent(ItemAdapter adapter, VocabularyViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        VocabWord word = this.vocabulary.getWord();

        // Activation is set from the adapter's selection on every bind, so a recycled view does
        // not keep the old row's selected look.
        holder.itemView.setActivated(adapter.isSelected(position));
        String meaning = word.getMeaningText(AppPreferences.getLanguage(context), 0, false);

        String romaji = word.getRomaji();
        String kana = word.getKana();
        String kanji = this.vocabulary.getWordLabel();
        String natureWord = word.getLocalizedNaturesJoined(context, 0, ", ");
        String wordMeaning = word.getMeaning(AppPreferences.getLanguage(context));
        String comment = this.vocabulary.getLocalizedNote(context);
        int jlptLevel = word.getJlptLevel();

        // Vocabulary kanji/kana/romaji
        Spanner spannerWord = new Spanner();
        spannerWord.append(kanji);
        // Uppercase romaji at half size is preferred when the flag equals 1 and romaji is
        // non-empty. Otherwise the kana is added at 0.8 size, but only if it differs from the
        // label. kanji must not be null, since equals is called on it.
        if (CounterSettings.displayReadingRomaji == 1 && romaji != null && romaji.length() > 0) {
            spannerWord.append("  ");
            spannerWord.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.scaleSize(0.5f));
        } else if (kana != null && !kanji.equals(kana)) {
            spannerWord.append("  ");
            spannerWord.append(kana, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.scaleSize(0.8f));
        }
        VocabularyViewHolder.getKanjiView(holder).setText(spannerWord);

        // Vocabulary meaning
        VocabularyViewHolder.getMeaningView(holder).setText(meaning);

        // Vocabulary comment (nature, additional meaning, comment)
        if (natureWord.length() > 0 || wordMeaning.length() > 1 || comment.length() > 0 || jlptLevel > 0) {
            VocabularyViewHolder.getCommentView(holder).setVisibility(View.VISIBLE);
            Spanner spanner = new Spanner();

            // The level badge appears only for levels 1 to 5 and only when the application enables
            // JLPT display. The same check decides below whether a separator follows it.
            if ((jlptLevel >= 1) && (jlptLevel <= 5) && JaSenseiApplication.isJlptDisplayEnabled(context)) {
                spanner.append("N" + String.valueOf(jlptLevel), Spans.foreground(JlptSpanner.getJlptColor(context, jlptLevel)), Spans.font("sans-serif-black"), Spans.scaleSize(0.9f));
            }

            if (natureWord.length() > 0) {
                if ((jlptLevel >= 1) && (jlptLevel <= 5) && JaSenseiApplication.isJlptDisplayEnabled(context)) {
                    // With both a level badge and a nature, the result reads like "N5 noun",
                    // joined by a single space.
                    spanner.append(" ");
                }
                spanner.append(natureWord, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.font("sans-serif-condensed"));
            }

            // " - " joins parts only after an earlier level, nature or meaning. For example,
            // level 5, nature "noun", meaning "count" and a note give "N5 noun - count - note".
            if (wordMeaning.length() > 1) {
                if (natureWord.length() > 0 || ((jlptLevel >= 1) && (jlptLevel <= 5) && JaSenseiApplication.isJlptDisplayEnabled(context))) {
                    spanner.append(" - ");
                }
                spanner.append(wordMeaning, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }

            if (comment.length() > 0) {
                if (natureWord.length() > 0 || wordMeaning.length() > 1 || ((jlptLevel >= 1) && (jlptLevel <= 5) && JaSenseiApplication.isJlptDisplayEnabled(context))) {
                    spanner.append(" - ");
                }
                spanner.append(comment, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }

            VocabularyViewHolder.getCommentView(holder).setText(spanner);
        } else {
            // The text is cleared as well as the view hidden, so a recycled holder cannot show an
            // old comment.
            VocabularyViewHolder.getCommentView(holder).setVisibility(View.GONE);
            VocabularyViewHolder.getCommentView(holder).setText("");
        }

        // The tag is set on every bind because the click listener reads it at click time to pick
        // which audio to play.
        VocabularyViewHolder.getAudioButton(holder).setTag(word.getRowId());
        bindImage(context, holder, vocabulary.getVocabularyId());
    }

    @Override
    public VocabularyViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The cast throws ClassCastException if the list's adapter is not a CountersModule.
        return new VocabularyViewHolder(v, (CountersModule) adapter);
    }

    @Override
    public HeaderItem getHeader() {
        return this.header;
    }

    public Usage getVocabulary() {
        return this.vocabulary;
    }

    /**
     * Takes the label of catalog module 6 as a folder name and returns null when that label is
     * null or empty. The path is the external storage path, then that label, then
     * "vocabulary_<rowId>.webp"; for a rowId of 42 the file is vocabulary_42.webp. A missing file
     * or an IOException gives null, and the stream is closed either way.
     */
    public final Bitmap loadImageFile(Context context, long rowId) {
        ModuleCatalog catalog = new ModuleCatalog(context);
        ContentItem external = catalog.getModule(6);
        if (external.getLabel() == null || external.getLabel().length() == 0) {
            return null;
        }
        ExternalStorageManager storage = new ExternalStorageManager(context);
        File file = new File(storage.getExternalPath() + File.separator + external.getLabel() + File.separator + "vocabulary_" + rowId + ".webp");
        if (!file.exists()) {
            return null;
        }
        try (InputStream stream = new FileInputStream(file)) {
            // BitmapFactory returns null for data it cannot decode, so a damaged file also ends in
            // null and loadImage falls back to the bundled resource.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException ignored) {
            return null;
        }
    }

    public final Bitmap loadRawImage(Context context, long rowId) {
        // The raw resource is looked up by name, so a rowId of 42 looks for vocabulary_image_42.
        // getIdentifier returns 0 when no such resource exists.
        int resId = context.getResources().getIdentifier("vocabulary_image_" + rowId, "raw", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        try (InputStream stream = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException ignored) {
            return null;
        }
    }

    // Prefers the downloaded image, falls back to the bundled one
    public final Bitmap loadImage(Context context, long rowId) {
        // Each call decodes the image again; nothing here caches bitmaps, so each bind reads a
        // file or resource on the calling thread.
        Bitmap bitmap = loadImageFile(context, rowId);
        if (bitmap != null) {
            return bitmap;
        }
        return loadRawImage(context, rowId);
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_vocabulary_usage_row;
    }

    /**
     * Only identifier is compared, so two rows with the same identifier are equal even if they
     * hold different usages. A null identifier makes equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof VocabularyItem) {
            VocabularyItem otherCS = (VocabularyItem) o;
            return this.identifier.equals(otherCS.identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (VocabularyViewHolder) holder, position, payloads);
    }

    /**
     * Only a HeaderItem is accepted; any other IHeader makes the cast throw ClassCastException.
     */
    @Override
    public void setHeader(IHeader scrollPosition) {
        setHeader((HeaderItem)scrollPosition);
    }

    public final void bindImage(Context context, VocabularyViewHolder holder, long rowId) {
        Bitmap bitmap = loadImage(context, rowId);
        if (bitmap != null) {
            VocabularyViewHolder.getWordImageView(holder).setImageBitmap(bitmap);
            VocabularyViewHolder.getWordImageView(holder).setVisibility(View.VISIBLE);
        } else {
            // The old bitmap is cleared and the view hidden, so a recycled row without a picture
            // does not show the previous word's image.
            VocabularyViewHolder.getWordImageView(holder).setImageDrawable(null);
            VocabularyViewHolder.getWordImageView(holder).setVisibility(View.GONE);
        }
    }

    public static class VocabularyViewHolder extends BaseViewHolder {
        public TextView kanji;
        public MaterialButton audioButton;
        public TextView meaning;
        public TextView comment;
        public ShapeableImageView wordImage;

        public VocabularyViewHolder(View itemView, CountersModule host) {
            super(itemView, host);

            this.kanji = itemView.findViewById(R.id.kanji);
            this.audioButton = itemView.findViewById(R.id.audio_button);
            this.meaning = itemView.findViewById(R.id.meaning);
            this.comment = itemView.findViewById(R.id.comment);
            this.wordImage = itemView.findViewById(R.id.word_image);

            // The audio listener is set once per holder. It casts the tag set in bindContent to
            // Long, so it depends on a bind having stored the row id before any click.
            JaSenseiApplication.setJapaneseLocale(this.kanji);
            this.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.getHost().playVocabularyAudio((Long) v.getTag());
                }
            });
        }

        public static TextView getKanjiView(VocabularyViewHolder holder) {
            return holder.kanji;
        }

        public static TextView getMeaningView(VocabularyViewHolder holder) {
            return holder.meaning;
        }

        public static TextView getCommentView(VocabularyViewHolder holder) {
            return holder.comment;
        }

        public static MaterialButton getAudioButton(VocabularyViewHolder holder) {
            return holder.audioButton;
        }

        public static ShapeableImageView getWordImageView(VocabularyViewHolder holder) {
            return holder.wordImage;
        }
    }
}
