/*
 * Fills the top detail card for one kana in a RecyclerView list: the drawing, the stroke-order
 * grids, the stroke count, the counterpart script, romaji and its variants, the pronunciation, two
 * progress day counts, the personal note, font samples, and a common-mistakes block with up to two
 * similar-kana buttons. The adapter creates a KanaTopInfoHolder, which looks up every view once
 * and sends taps to the KanaPracticeAdapter listener. bindViewHolder then hands off to bindKana,
 * which rewrites each section on every bind. Several sections are switched on only when a static
 * KanaPrefs field equals exactly 1. Days and the note DAO come in through the full constructor,
 * and bindKana reads getKana() without a null check, so the kana must be set before binding.
 */
package app.kanadetail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.database.NotesDao;
import app.kana.FontCatalog;
import app.kana.KanaEntry2;
import app.kana3.KanaTypographyAdapter;
import app.prefs.AppPreferences;
import kana.practice.KanaPracticeAdapter;
import app.common.items.BaseItem2;
import app.notes4.StudyRecord;
import app.common.holders.BaseViewHolder;
import prefs.KanaPrefs;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ExpandableGridView;
import com.dorrevio.android.jasensei.views.KanjiStrokesGridView;
import com.dorrevio.android.jasensei.views.KanjiVGView;
import com.dorrevio.android.jasensei.views.KanjiVGViewLong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Carries the kana to show, the two day counts and an optional note DAO. All four fields are
 * public and are read directly at bind time, so a change made after construction shows up on the
 * next bind.
 */
public class KanaTopInfoItem extends BaseItem2 implements Serializable {
    public KanaEntry2 kana;

    /**
     * Day count for the recognition row. The value -1 means no data and is shown as a dash, and
     * colorForLevel maps -1 to dark blue.
     */
    public int firstDays = -1;
    /**
     * Day count for the writing row, with the same -1 convention as firstDays.
     */
    public int secondDays = -1;

    /**
     * May be null, in which case the personal-note row keeps its grey placeholder text.
     */
    public NotesDao learningDb;

    /**
     * The key argument is not stored. This constructor only marks the item selectable and enabled,
     * so kana stays null and both day counts stay at -1 until the full constructor assigns them.
     */
    public KanaTopInfoItem(String key) {
        setSelectable(true);
        setEnabled(true);
    }

    @NonNull
    @Override
    public KanaTopInfoHolder createViewHolder(@NonNull View view, @Nullable ItemAdapter adapter) {
        // The cast requires the list adapter to be a KanaPracticeAdapter, because the holder's
        // click listeners call getListener on it. Any other ItemAdapter type throws
        // ClassCastException here.
        return new KanaTopInfoHolder(view, (KanaPracticeAdapter)adapter);
    }

    public KanaEntry2 getKana() { return kana; }

    @Override
    public boolean equals(@Nullable Object o) {
        // Returns false for every object, this one included, so any equality-based lookup or diff
        // treats each instance as distinct.
        return false;
    }

    @Override
    public int getLayoutRes() { return R.layout.fragment_kana_learning_detailed_kana_top_info; }

    @SuppressWarnings("all")
    @Override
    public void bindViewHolder(@NonNull ItemAdapter adapter, RecyclerView.ViewHolder holder, int pos, List list) {
        // Run the code below when the item is bind to the viewholder
        bindKana(adapter, (KanaTopInfoHolder)holder, pos, list);
    }

	/**
	 * Every section sets both its shown and hidden state on each call. Holders are reused between
	 * items, so a branch that only showed views would leave views from an earlier kana visible.
	 */
	public void bindKana(@NonNull ItemAdapter adapter, @NonNull KanaTopInfoHolder holder, int pos, List list) {
        Context c = holder.itemView.getContext();

        // An empty secondary drawing selects the single layout, with the plain KanjiVGView and one
        // stroke-order grid. Any other value selects the long view plus a second, compound grid.
        // The same test chooses the font-sample grid further down.
        if (getKana().getSecondaryDrawing().length() == 0) {
            getKanjiVgViewLong(holder).setVisibility(View.GONE);
            getKanjiVgView(holder).setStrokes(getKana().getFullDrawingPaths(), false);
            getKanjiVgView(holder).setVisibility(View.VISIBLE);
            // Stroke order is loaded into the grid even when the grid ends up hidden. Only
            // drawingStrokes == 1 makes it visible, and any other value, 0 or 2 alike, hides it.
            getStrokesOrderGrid(holder).showStrokeOrder(getKana(), false);
            getStrokesOrderCompoundGrid(holder).setVisibility(View.GONE);
            if (KanaPrefs.drawingStrokes == 1) {
                getStrokesOrderGrid(holder).setVisibility(View.VISIBLE);
            } else {
                getStrokesOrderGrid(holder).setVisibility(View.GONE);
            }
        } else {
            getKanjiVgView(holder).setVisibility(View.GONE);
            getKanjiVgViewLong(holder).setStrokes(getKana().getFullDrawingPaths());
            getKanjiVgViewLong(holder).setVisibility(View.VISIBLE);
            getStrokesOrderGrid(holder).showStrokeOrder(getKana(), false);
            // The compound grid gets the same kana with the flag set to true. Its VISIBLE state on
            // the next line is then overridden by the preference check below, so with
            // drawingStrokes other than 1 both grids end hidden.
            getStrokesOrderCompoundGrid(holder).showStrokeOrder(getKana(), true);
            getStrokesOrderCompoundGrid(holder).setVisibility(View.VISIBLE);
            if (KanaPrefs.drawingStrokes == 1) {
                getStrokesOrderGrid(holder).setVisibility(View.VISIBLE);
                getStrokesOrderCompoundGrid(holder).setVisibility(View.VISIBLE);
            } else {
                getStrokesOrderGrid(holder).setVisibility(View.GONE);
                getStrokesOrderCompoundGrid(holder).setVisibility(View.GONE);
            }
        }

        // The total stroke count is shown as a plain number.
        getStrokes(holder).setText(String.valueOf(getKana().getTotalStrokes()));

        // Counterpart
        if (getKana().getFamily().equals("hiragana")) {
            // Only the exact family string "hiragana" gets the Katakana label. Every other family
            // value gets the Hiragana label, and a null family would throw here.
            getCounterpartLabel(holder).setText("Katakana");
        } else {
            getCounterpartLabel(holder).setText("Hiragana");
        }
        // The homologue text is shown as given. The view was set to a Japanese locale in the
        // holder constructor.
        getCounterpart(holder).setText(getKana().getHomologue());

        // Romaji
        getRomaji(holder).setText(getKana().getRomaji().toUpperCase());

        // Romaji variations
        if (KanaPrefs.romajiVariations == 1) {
            // Shown only when romajiVariations is exactly 1. When hidden, the three text views
            // keep whatever text an earlier bind left in them.
            getVariationsArea(holder).setVisibility(View.VISIBLE);
            getHepburn(holder).setText(getKana().getHepburn().toUpperCase());
            getNihonshiki(holder).setText(getKana().getNihonshiki().toUpperCase());
            getKunreishiki(holder).setText(getKana().getKunreishiki().toUpperCase());
        } else {
            getVariationsArea(holder).setVisibility(View.GONE);
        }

        // Pronunciation
        String pron = getKana().getPronunciation(AppPreferences.getLanguage(c));
        // The pronunciation string is chosen by the app language and parsed as legacy-mode HTML,
        // so markup in the data becomes spans rather than literal tags.
        getPronunciation(holder).setText(HtmlCompat.fromHtml(pron, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        // Progress tracking
        if (firstDays == -1) {
            // Day labels are chosen as follows: -1 gives a figure dash, 0 gives the "today"
            // string, 1 gives "1 " plus the singular "day" string, and anything else goes through
            // the "days" format. For example, firstDays = 5 formats R.string.days with "5", and an
            // unexpected -2 also falls to that last branch.
            getRecognitionText(holder).setText("\u2012");
        } else if (firstDays == 0) {
            getRecognitionText(holder).setText(c.getString(R.string.today));
        } else if (firstDays == 1) {
            getRecognitionText(holder).setText("1 "+ c.getString(R.string.day));
        } else {
            getRecognitionText(holder).setText(c.getString(R.string.days, String.valueOf(firstDays)));
        }
        if (secondDays == -1) {
            // Same mapping as the recognition row, applied to secondDays.
            getWritingText(holder).setText("\u2012");
        } else if (secondDays == 0) {
            getWritingText(holder).setText(c.getString(R.string.today));
        } else if (secondDays == 1) {
            getWritingText(holder).setText("1 " + c.getString(R.string.day));
        } else {
            getWritingText(holder).setText(c.getString(R.string.days, String.valueOf(secondDays)));
        }

        // Text and icon tint share one colour per row. For example, 2 days gives red, 7 gives
        // orange, 12 gives green and -1 gives dark blue.
        getRecognitionText(holder).setTextColor(ContextCompat.getColor(c, colorForLevel(firstDays)));
        getRecognitionIcon(holder).setColorFilter(ContextCompat.getColor(c, colorForLevel(firstDays)));
        getWritingText(holder).setTextColor(ContextCompat.getColor(c, colorForLevel(secondDays)));
        getWritingIcon(holder).setColorFilter(ContextCompat.getColor(c, colorForLevel(secondDays)));

        // Personal note
        getPersonalNote(holder).setText(R.string.tap_to_enter_personal_note);
        // The placeholder text and grey colour are reset before the lookup, so a reused holder
        // never keeps the previous kana's note or its black colour.
        getPersonalNote(holder).setTextColor(ContextCompat.getColor(c, R.color.ja_medium_dark_grey));

        if (learningDb != null) {
            Cursor note = null;
            try {
                // The note is looked up by the kana's row id under the type string "kana". The
                // finally block closes the cursor even if building the StudyRecord throws.
                note = learningDb.getNote2(getKana().getRowId(), "kana");
                if (note != null && note.getCount() > 0) {
                    StudyRecord personalNote = new StudyRecord(note);
                    // A note that is empty or only whitespace keeps the placeholder. A non-empty
                    // note is shown untrimmed and in black.
                    if (personalNote.getNote().trim().length() > 0) {
                        getPersonalNote(holder).setText(personalNote.getNote());
                        getPersonalNote(holder).setTextColor(ContextCompat.getColor(c, R.color.ja_black));
                    }
                }
            } finally {
                if (note != null) {
                    note.close();
                }
            }
        }

        // Fonts
        if (KanaPrefs.typographicalExamples == 1) {
            // Shown only when typographicalExamples is exactly 1. Otherwise the whole area is
            // hidden and the grids keep their previous adapters.
            getTypographicExamplesArea(holder).setVisibility(View.VISIBLE);
            // The loop reads catalog keys 0 through size-1 and keeps only element [0] of each
            // String[], wrapped in a one-element list. A catalog of 3 entries therefore becomes
            // [[f0], [f1], [f2]].
            Hashtable<Integer, String[]> fc = new FontCatalog().getFonts();
            ArrayList<List<String>> fonts = new ArrayList<>();
            for (int i=0; i<fc.size(); i++) {
                ArrayList<String> a = new ArrayList<>();
                a.add(fc.get(i)[0]);
                fonts.add(a);
            }
            if (getKana().getSecondaryDrawing().length() == 0) {
                // A fresh adapter is built on every bind. The boolean matches the drawing branch:
                // false for single-drawing kana and true for kana with a secondary drawing.
                getTypographicSingle(holder).setAdapter(new KanaTypographyAdapter(c, fonts, getKana().getKana(), false));
                getTypographicSingle(holder).setVisibility(View.VISIBLE);
                getTypographicDouble(holder).setVisibility(View.GONE);
            } else {
                getTypographicDouble(holder).setAdapter(new KanaTypographyAdapter(c, fonts, getKana().getKana(), true));
                getTypographicDouble(holder).setVisibility(View.VISIBLE);
                getTypographicSingle(holder).setVisibility(View.GONE);
            }
        } else {
            getTypographicExamplesArea(holder).setVisibility(View.GONE);
        }

        // Common mistakes
        getCommonMistakesArea(holder).setVisibility(View.GONE);
        // The area and the comment text both start hidden. They become visible only if the comment
        // list or the similar-kana string below has content.
        getCommonMistakes(holder).setVisibility(View.GONE);

        ArrayList<String> comments = new ArrayList<>();
        // Kana writing variation, when applicable
        if (getKana().getStrokeVariant() == 1) {
            // A stroke variant of exactly 1 adds an explanation formatted with the kana character
            // itself.
            comments.add(c.getString(R.string.kana_writing_variation_explanation, getKana().getKana()));
        }
        // Extra comment for one specific kana
        if (getKana().getRowId() == 15L) {
            // Only row id 15 gets this extra string, regardless of family or any other field.
            comments.add(c.getString(R.string.comment_so));
        }

        if (comments.size() > 0) {
            // Comments are joined with a trailing space each and then trimmed. For example, "A"
            // and "B" become "A B " and then "A B", which is then parsed as HTML.
            String c2 = "";
            for (int i=0; i<comments.size(); i++) {
                c2 += comments.get(i) + " ";
            }
            getCommonMistakesArea(holder).setVisibility(View.VISIBLE);
            getCommonMistakes(holder).setVisibility(View.VISIBLE);
            getCommonMistakes(holder).setText(HtmlCompat.fromHtml(c2.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        }

        // Commonly confused kana characters
        getCommonMistakesConfusions(holder).setVisibility(View.GONE);
        // Both buttons start hidden, so a kana with one similar entry never shows a second button
        // left over from a previous bind.
        getConfusionButton1(holder).setVisibility(View.GONE);
        getConfusionButton2(holder).setVisibility(View.GONE);
        // The similar string holds entries separated by "|", each written as label-id. For
        // example, "X-12|Y-40" puts X on button 1 with tag "12" and Y on button 2 with tag "40".
        // An entry without "-" is skipped but still uses up its index, and entries past the second
        // are ignored. The confusions label stays visible even if no entry produced a button.
        if (getKana().getSimilar().length() > 0) {
            getCommonMistakesArea(holder).setVisibility(View.VISIBLE);
            getCommonMistakesConfusions(holder).setVisibility(View.VISIBLE);

            String[] sl = getKana().getSimilar().split("\\|");
            for (int i=0; i<sl.length; i++) {
                if (sl[i].contains("-")) {
                    String[] l = sl[i].split("-");
                    if (i == 0) {
                        getConfusionButton1(holder).setText(l[0]);
                        // The tag holds the id part as a String, which the click listener later
                        // parses with Long.parseLong.
                        getConfusionButton1(holder).setTag(l[1]);
                        getConfusionButton1(holder).setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        getConfusionButton2(holder).setText(l[0]);
                        getConfusionButton2(holder).setTag(l[1]);
                        getConfusionButton2(holder).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The key is passed to this(key), which does not store it, so only the four data fields are
     * kept.
     */
    public KanaTopInfoItem(String key, KanaEntry2 kana, int firstDays, int secondDays, NotesDao learningDb) {
		this(key);
        this.kana = kana;
		this.firstDays = firstDays;
        this.secondDays = secondDays;
        this.learningDb = learningDb;
	}

	/**
	 * Maps a day count to a colour resource: 0 to 3 is red, 4 to 10 is orange, above 10 is green,
	 * and any negative value, including -1, is dark blue.
	 */
	public final int colorForLevel(int level) {
		if (level >= 0 && level <= 3) {
            return R.color.ja_red;
        } else if (level >= 4 && level <= 10) {
            return R.color.ja_orange;
        } else if (level > 10) {
            return R.color.ja_green;
        }
        return R.color.ja_dark_blue;
	}

    /**
     * Looks up all card views once and wires every click to the adapter's listener. Nothing in the
     * holder depends on which kana is bound.
     */
    public static class KanaTopInfoHolder extends BaseViewHolder {
        public final LinearLayout kanaTopArea;
        public final KanjiVGView kanaVgView;
        public final KanjiVGViewLong kanaVgViewLong;
        public final TextView romaji;
        public final MaterialButton audioButton;
        public final TextView strokesLabel;
        public final TextView strokes;
        public final TextView counterpartLabel;
        public final TextView counterpart;
        public final TableRow quizFeedbackArea;
        public final ImageView recognitionIcon;
        public final TextView recognitionText;
        public final ImageView writingIcon;
        public final TextView writingText;
        public final KanjiStrokesGridView strokesOrderGrid;
        public final KanjiStrokesGridView strokesOrderCompoundGrid;
        public final RelativeLayout pronunciationArea;
        public final TextView pronunciationTitle;
        public final TextView pronunciation;
        public final RelativeLayout variationsArea;
        public final TextView variationsTitle;
        public final TableLayout variationsContent;
        public final TextView hepburn;
        public final TextView nihonshiki;
        public final TextView kunreishiki;
        public final LinearLayout commonMistakesArea;
        public final TextView commonMistakes;
        public final TextView commonMistakesConfusions;
        public MaterialButton confusionButton1;
        public MaterialButton confusionButton2;
        public final LinearLayout personalNoteArea;
        public final TextView personalNoteTitle;
        public final TextView personalNote;
        public final RelativeLayout typographicExamplesArea;
        public final TextView typographicExamplesTitle;
        public final ExpandableGridView typographicSingle;
        public final ExpandableGridView typographicDouble;

        /**
         * Each listener calls adapter.getListener() at click time, not at construction, so it uses
         * whatever listener the adapter holds when the tap happens.
         */
        public KanaTopInfoHolder(View view, KanaPracticeAdapter adapter) {
            super(view, adapter);

            kanaTopArea = view.findViewById(R.id.kana_top_area);
            kanaVgView = view.findViewById(R.id.kana_vg_view);
            kanaVgViewLong = view.findViewById(R.id.kana_vg_view_long);
            // Both drawing views get the same stroke size offset, so switching between single and
            // long layouts keeps a consistent stroke weight.
            kanaVgView.setStrokeSizeOffset(0.75f);
            kanaVgViewLong.setStrokeSizeOffset(0.75f);
            romaji = view.findViewById(R.id.kana_romaji);
            audioButton = view.findViewById(R.id.kana_audio);
            strokesLabel = view.findViewById(R.id.strokes_label);
            strokes = view.findViewById(R.id.kana_strokes);
            counterpartLabel = view.findViewById(R.id.kana_counterpart_label);
            counterpart = view.findViewById(R.id.kana_counterpart);
            quizFeedbackArea = view.findViewById(R.id.quiz_feedback_area);
            recognitionIcon = view.findViewById(R.id.progress_tracking_recognition_icon);
            recognitionText = view.findViewById(R.id.progress_tracking_recognition);
            writingIcon = view.findViewById(R.id.progress_tracking_writing_icon);
            writingText = view.findViewById(R.id.progress_tracking_writing);
            strokesOrderGrid = view.findViewById(R.id.grid_learning_kana_strokes_order);
            strokesOrderCompoundGrid = view.findViewById(R.id.grid_learning_kana_strokes_order_compound);
            pronunciationArea = view.findViewById(R.id.kana_pronunciation_area);
            pronunciationTitle = view.findViewById(R.id.kana_pronunciation_title);
            pronunciation = view.findViewById(R.id.kana_pronunciation);
            variationsArea = view.findViewById(R.id.kana_variations_area);
            variationsTitle = view.findViewById(R.id.kana_variations_title);
            variationsContent = view.findViewById(R.id.kana_variations_content);
            hepburn = view.findViewById(R.id.kana_variations_hepburn);
            nihonshiki = view.findViewById(R.id.kana_variations_nihonshiki);
            kunreishiki = view.findViewById(R.id.kana_variations_kunreishiki);
            commonMistakesArea = view.findViewById(R.id.kana_common_mistakes_area);
            commonMistakes = view.findViewById(R.id.kana_common_mistakes);
            commonMistakesConfusions = view.findViewById(R.id.kana_common_mistakes_confusions);
            confusionButton1 = view.findViewById(R.id.kana_common_mistakes_confusions_button_1);
            confusionButton2 = view.findViewById(R.id.kana_common_mistakes_confusions_button_2);
            personalNoteArea = view.findViewById(R.id.kana_personal_note_area);
            personalNoteTitle = view.findViewById(R.id.kana_personal_note_title);
            personalNote = view.findViewById(R.id.kana_personal_note);
            typographicExamplesArea = view.findViewById(R.id.kana_typographic_examples_area);
            typographicExamplesTitle = view.findViewById(R.id.kana_typographic_examples_title);
            typographicSingle = view.findViewById(R.id.kana_typographic_examples_single);
            typographicDouble = view.findViewById(R.id.kana_typographic_examples_double);

            // These three views show Japanese text, so they are set to a Japanese locale.
            JaSenseiApplication.setJapaneseLocale(confusionButton1);
            JaSenseiApplication.setJapaneseLocale(confusionButton2);
            JaSenseiApplication.setJapaneseLocale(counterpart);

            kanaVgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onKanaDrawingClicked();
                }
            });

            kanaVgViewLong.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onKanaDrawingClicked();
                }
            });

            // A tap on any cell of the plain stroke-order grid acts like a tap on the drawing. The
            // compound grid gets no item listener here.
            strokesOrderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.getListener().onKanaDrawingClicked();
                }
            });

            audioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onAudioClicked();
                }
            });

            // The text and icon of both progress rows all open the same progress-tracking callback
            // on a short tap.
            recognitionText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onProgressTrackingClicked();
                }
            });

            recognitionIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onProgressTrackingClicked();
                }
            });

            writingText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onProgressTrackingClicked();
                }
            });

            writingIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onProgressTrackingClicked();
                }
            });

            // Long clicks return true, which consumes the event so the short-click handler does
            // not also run. Recognition and writing each have their own long-click callback.
            recognitionText.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    adapter.getListener().onRecognitionProgressLongClicked();
                    return true;
                }
            });

            recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    adapter.getListener().onRecognitionProgressLongClicked();
                    return true;
                }
            });

            writingText.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    adapter.getListener().onWritingProgressLongClicked();
                    return true;
                }
            });

            writingIcon.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    adapter.getListener().onWritingProgressLongClicked();
                    return true;
                }
            });

            // Both the note text and its title open the note editor callback.
            personalNote.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onPersonalNoteClicked();
                }
            });

            personalNoteTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onPersonalNoteClicked();
                }
            });

            confusionButton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tag set in bindKana is turned back into a long id. For example, tag "12"
                    // calls onSimilarKanaClicked(12).
                    adapter.getListener().onSimilarKanaClicked(Long.parseLong(String.valueOf(v.getTag())));
                }
            });

            confusionButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.getListener().onSimilarKanaClicked(Long.parseLong(String.valueOf(v.getTag())));
                }
            });
        }

        @Override
        public void onClick(View view) {
            // No behaviour of its own beyond the base class.
            super.onClick(view);
        }
    }

    /**
     * These static accessors only return holder fields. bindKana goes through them rather than
     * reading the fields directly.
     */
    private static TextView getRomaji(KanaTopInfoHolder holder) { return holder.romaji; }

    private static RelativeLayout getVariationsArea(KanaTopInfoHolder holder) { return holder.variationsArea; }

    private static TextView getHepburn(KanaTopInfoHolder holder) { return holder.hepburn; }
    private static KanjiVGViewLong getKanjiVgViewLong(KanaTopInfoHolder holder) { return holder.kanaVgViewLong; }

    private static KanjiVGView getKanjiVgView(KanaTopInfoHolder holder) { return holder.kanaVgView; }

    private static TextView getNihonshiki(KanaTopInfoHolder holder) { return holder.nihonshiki; }

    private static TextView getKunreishiki(KanaTopInfoHolder holder) { return holder.kunreishiki; }

    private static TextView getPronunciation(KanaTopInfoHolder holder) { return holder.pronunciation; }

    private static TextView getRecognitionText(KanaTopInfoHolder holder) { return holder.recognitionText; }

    private static TextView getWritingText(KanaTopInfoHolder holder) { return holder.writingText; }

    private static ImageView getRecognitionIcon(KanaTopInfoHolder holder) { return holder.recognitionIcon; }

    private static ImageView getWritingIcon(KanaTopInfoHolder holder) { return holder.writingIcon; }

    private static TextView getPersonalNote(KanaTopInfoHolder holder) { return holder.personalNote; }

    private static RelativeLayout getTypographicExamplesArea(KanaTopInfoHolder holder) { return holder.typographicExamplesArea; }

    private static ExpandableGridView getTypographicSingle(KanaTopInfoHolder holder) { return holder.typographicSingle; }

    private static KanjiStrokesGridView getStrokesOrderGrid(KanaTopInfoHolder holder) { return holder.strokesOrderGrid; }

    private static ExpandableGridView getTypographicDouble(KanaTopInfoHolder holder) { return holder.typographicDouble; }

    private static LinearLayout getCommonMistakesArea(KanaTopInfoHolder holder) { return holder.commonMistakesArea; }

    private static TextView getCommonMistakes(KanaTopInfoHolder holder) { return holder.commonMistakes; }

    private static TextView getCommonMistakesConfusions(KanaTopInfoHolder holder) { return holder.commonMistakesConfusions; }

    private static MaterialButton getConfusionButton1(KanaTopInfoHolder holder) { return holder.confusionButton1; }

    private static MaterialButton getConfusionButton2(KanaTopInfoHolder holder) { return holder.confusionButton2; }

    private static KanjiStrokesGridView getStrokesOrderCompoundGrid(KanaTopInfoHolder holder) { return holder.strokesOrderCompoundGrid; }

    private static TextView getStrokes(KanaTopInfoHolder holder) { return holder.strokes; }

    private static TextView getCounterpartLabel(KanaTopInfoHolder holder) { return holder.counterpartLabel; }

    private static TextView getCounterpart(KanaTopInfoHolder holder) { return holder.counterpart; }
}
