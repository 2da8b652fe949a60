/*
 * Builds and binds the top card of a kanji detail screen in a RecyclerView: stroke diagram and
 * stroke grid, meaning, counts and JLPT level, day counts colored by range, reading chips and
 * nanori, radical key and name, a parts row, Chinese/Korean/Vietnamese readings, information notes
 * and the saved personal note. The full constructor stores the data, createViewHolder builds a
 * KanjiTopInfoHolder that looks up each view once and sends taps to the callbacks of the
 * KanjiModule adapter, and bindViewHolder hands off to bindKanjiInfo. bindKanjiInfo reads the
 * global KanjiSettings flags on every bind and resets several views to a default before filling
 * them, so a recycled holder does not keep the previous kanji's state. Both factory methods cast
 * the adapter to KanjiModule, so the item only works inside that adapter.
 */
package app.kanjidetail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.FuriganaView;
import com.dorrevio.android.jasensei.views.KanjiStrokesGridView;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import app.common.ItemAdapter;
import app.database.NotesDao;
import app.database.RadicalsDbAdapter;
import app.notes4.StudyRecord;
import app.kanji.Radical;
import app.kanji2.KanjiEntry;
import kanji2.KanjiSettings;
import app.kanji2.Reading;
import app.kanjireading.ReadingChips;
import app.prefs.AppPreferences;
import kanji.KanjiModule;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class KanjiTopInfoItem extends BaseItem2 implements Serializable {

    /**
     * Entry whose data fills every section; bindKanjiInfo reads it through getKanji and
     * dereferences it without a null check, so it must be set before binding.
     */
    public KanjiEntry kanji;
    /**
     * Day count shown as recognition progress; -1 is the default and is shown as a figure dash and
     * colored dark blue by gradeColor.
     */
    public int firstLearnedDays = -1;
    /**
     * Day count shown as writing progress; the full constructor fills it from its daysWritten
     * argument, and -1 means no value, as above.
     */
    public int lastReviewedDays = -1;
    /**
     * Passed to KanjiEntry.getRadical during binding to look up the radical row.
     */
    public RadicalsDbAdapter dataSource;
    /**
     * Used both for the radical name lookup and for the personal note query; only the note query
     * is skipped when it is null.
     */
    public NotesDao database;
    /**
     * Raw reading list given to Reading.selectReadingGroups; the full constructor replaces null
     * with an empty list.
     */
    public ArrayList partsList;

    /**
     * Only marks the item selectable and enabled; the data fields keep their defaults (null
     * references, -1 days), so items meant for binding must come from the full constructor.
     */
    public KanjiTopInfoItem(String identifier) {
        super();

        setSelectable(true);
        setEnabled(true);
    }

    @Override
    public int getLayoutRes() {
        // Layout inflated for this item; every id looked up in KanjiTopInfoHolder must exist in
        // it, since the holder uses the results without null checks.
        return R.layout.fragment_kanji_learning_detailed_kanji_top_info;
    }

    @Override
    public boolean equals(Object anotherObject) {
        return false;
    }

    @Override
    public KanjiTopInfoHolder createViewHolder(View view, ItemAdapter adapter) {
        // Casts the adapter to KanjiModule; any other ItemAdapter causes a ClassCastException
        // here.
        return new KanjiTopInfoHolder(view, (KanjiModule) adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder is cast to KanjiTopInfoHolder, which is what createViewHolder produces for
        // this layout.
        bindKanjiInfo(adapter, (KanjiTopInfoHolder) holder, position, payloads);
    }

    /**
     * Caches every view of the card as a final field and wires tap and long-press listeners once
     * at construction; binding later only changes content and visibility.
     */
    public static class KanjiTopInfoHolder extends BaseViewHolder {
        public final KanjiVGView strokeView;
        public final TextView strokesTitle;
        public final TextView strokesText;
        public final TextView jlptTitle;
        public final TextView jlptText;
        public final TextView frequencyTitle;
        public final TextView frequencyText;
        public final TextView jouyouTitle;
        public final TextView jouyouText;
        public final TextView extraReadingsText;
        public final LinearLayout extraReadingsArea;
        public final TableRow feedbackArea;
        public final TextView meaningText;
        public final TextView informationText;
        public final AppCompatImageView informationButton;
        public final LinearLayout informationArea;
        public final LinearLayout personalNoteArea;
        public final TextView personalNoteTitle;
        public final TextView personalNoteText;
        public final TextView recognitionText;
        public final TextView writingText;
        public final ImageView recognitionIcon;
        public final ImageView writingIcon;
        public final KanjiStrokesGridView strokesGrid;
        public final ChipGroup yomiOnkunChips;
        public final TextView nanoriLabel;
        public final FuriganaView nanoriFurigana;
        public final TextView keyText;
        public final TextView keyCommentText;
        public final AppCompatImageView radicalDetailButton;
        public final TableRow partsRow;
        public final TextView partsText;
        public final AppCompatImageView partsButton;
        public final TableRow radicalRow;

        /**
         * Each listener calls module.getCallbacks() at tap time rather than caching the result, so
         * it reaches whatever callbacks the module holds when the tap happens.
         */
        public KanjiTopInfoHolder(final View itemView, final KanjiModule module) {
            super(itemView, module);

            strokeView = itemView.findViewById(R.id.kanji_vg_view);
            // Stroke size offset and software layer are set once per holder, not per bind, so
            // every kanji shown in this holder shares them.
            strokeView.setStrokeSizeOffset(0.75f);
            strokeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            strokesTitle = itemView.findViewById(R.id.kanji_learning_strokes_title);
            strokesText = itemView.findViewById(R.id.kanji_learning_strokes);
            jlptTitle = itemView.findViewById(R.id.kanji_learning_jlpt_title);
            jlptText = itemView.findViewById(R.id.kanji_learning_jlpt);
            frequencyTitle = itemView.findViewById(R.id.kanji_learning_frequency_title);
            frequencyText = itemView.findViewById(R.id.kanji_learning_frequency);
            jouyouTitle = itemView.findViewById(R.id.kanji_learning_jouyou_title);
            jouyouText = itemView.findViewById(R.id.kanji_learning_jouyou);
            extraReadingsText = itemView.findViewById(R.id.kanji_learning_extra_readings);
            extraReadingsArea = itemView.findViewById(R.id.kanji_learning_extra_readings_area);
            // Applied once at construction, so the locale stays on this text view across every
            // later bind of the holder.
            JaSenseiApplication.setChineseLocale(extraReadingsText);
            feedbackArea = itemView.findViewById(R.id.quiz_feedback_area);
            recognitionIcon = itemView.findViewById(R.id.progress_tracking_recognition_icon);
            recognitionText = itemView.findViewById(R.id.progress_tracking_recognition);
            writingIcon = itemView.findViewById(R.id.progress_tracking_writing_icon);
            writingText = itemView.findViewById(R.id.progress_tracking_writing);
            strokesGrid = itemView.findViewById(R.id.grid_learning_kanji_strokes_order);
            meaningText = itemView.findViewById(R.id.kanji_meaning);
            yomiOnkunChips = itemView.findViewById(R.id.kanji_learning_yomi_onkun_flow);
            nanoriLabel = itemView.findViewById(R.id.kanji_learning_yomi_nanori_label);
            nanoriFurigana = itemView.findViewById(R.id.kanji_learning_yomi_nanori);
            keyText = itemView.findViewById(R.id.kanji_learning_key);
            keyCommentText = itemView.findViewById(R.id.kanji_learning_key_comment);
            radicalDetailButton = itemView.findViewById(R.id.radical_detail_button);
            partsRow = itemView.findViewById(R.id.kanji_learning_parts_row);
            partsText = itemView.findViewById(R.id.kanji_learning_parts);
            partsButton = itemView.findViewById(R.id.kanji_learning_parts_button);

            // personal notebook
            personalNoteArea = itemView.findViewById(R.id.kanji_personal_note_area);
            personalNoteTitle = itemView.findViewById(R.id.kanji_personal_note_title);
            personalNoteText = itemView.findViewById(R.id.kanji_personal_note);
            radicalRow = itemView.findViewById(R.id.radical_row);

            // information notes
            informationArea = itemView.findViewById(R.id.kanji_information_area);
            informationText = itemView.findViewById(R.id.kanji_information_content);
            informationButton = itemView.findViewById(R.id.kanji_information_content_button);

            // Tapping the stroke animation and tapping any cell of the strokes grid both lead to
            // the same onStrokesClick callback.
            strokeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onStrokesClick();
                }
            });
            strokesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // same behavior as a click on the stroke animation view
                    module.getCallbacks().onStrokesClick();
                }
            });

            // The text and icon of recognition and writing all share onProgressClick on a plain
            // tap; only long presses tell the two apart.
            recognitionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onProgressClick();
                }
            });
            recognitionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onProgressClick();
                }
            });
            writingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onProgressClick();
                }
            });
            writingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onProgressClick();
                }
            });

            // Returning true consumes the long press, so Android does not also deliver a click and
            // onProgressClick does not fire after onRecognitionLongClick.
            recognitionText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    module.getCallbacks().onRecognitionLongClick();
                    return true;
                }
            });
            recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    module.getCallbacks().onRecognitionLongClick();
                    return true;
                }
            });
            // Writing text and icon route their long press to onWritingLongClick instead, with the
            // event consumed in the same way.
            writingText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    module.getCallbacks().onWritingLongClick();
                    return true;
                }
            });
            writingIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    module.getCallbacks().onWritingLongClick();
                    return true;
                }
            });

            // The radical row, the key text, its comment and the detail button all open the same
            // radical callback.
            radicalRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onRadicalClick();
                }
            });
            keyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onRadicalClick();
                }
            });
            keyCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onRadicalClick();
                }
            });
            radicalDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onRadicalClick();
                }
            });
            // Parts text and parts button both go to onPartsClick.
            partsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onPartsClick();
                }
            });
            partsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onPartsClick();
                }
            });

            // Information button and information text share onInformationClick; the button is
            // hidden unless bindKanjiInfo finds a tap-to-toggle form.
            informationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onInformationClick();
                }
            });
            informationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onInformationClick();
                }
            });

            // Both the note text and its title open the personal note callback, whether or not a
            // note is saved.
            personalNoteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onPersonalNoteClick();
                }
            });
            personalNoteTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.getCallbacks().onPersonalNoteClick();
                }
            });
        }

        /**
         * These static accessors each return the matching field of the given holder unchanged;
         * bindKanjiInfo reaches every view through them.
         */
        public static ImageView getRecognitionIcon(KanjiTopInfoHolder holder) {
            return holder.recognitionIcon;
        }

        public static KanjiVGView getStrokeView(KanjiTopInfoHolder holder) {
            return holder.strokeView;
        }

        public static KanjiStrokesGridView getStrokesGrid(KanjiTopInfoHolder holder) {
            return holder.strokesGrid;
        }

        public static ImageView getWritingIcon(KanjiTopInfoHolder holder) {
            return holder.writingIcon;
        }

        public static ChipGroup getYomiOnkunChips(KanjiTopInfoHolder holder) {
            return holder.yomiOnkunChips;
        }

        public static TextView getNanoriLabel(KanjiTopInfoHolder holder) {
            return holder.nanoriLabel;
        }

        public static FuriganaView getNanoriFurigana(KanjiTopInfoHolder holder) {
            return holder.nanoriFurigana;
        }

        public static TextView getKeyText(KanjiTopInfoHolder holder) {
            return holder.keyText;
        }

        public static TextView getKeyCommentText(KanjiTopInfoHolder holder) {
            return holder.keyCommentText;
        }

        public static TextView getPartsText(KanjiTopInfoHolder holder) {
            return holder.partsText;
        }

        public static TableRow getPartsRow(KanjiTopInfoHolder holder) {
            return holder.partsRow;
        }

        public static TextView getExtraReadingsText(KanjiTopInfoHolder holder) {
            return holder.extraReadingsText;
        }

        public static LinearLayout getExtraReadingsArea(KanjiTopInfoHolder holder) {
            return holder.extraReadingsArea;
        }

        public static TextView getMeaningText(KanjiTopInfoHolder holder) {
            return holder.meaningText;
        }

        public static AppCompatImageView getInformationButton(KanjiTopInfoHolder holder) {
            return holder.informationButton;
        }

        public static TextView getInformationText(KanjiTopInfoHolder holder) {
            return holder.informationText;
        }

        public static LinearLayout getInformationArea(KanjiTopInfoHolder holder) {
            return holder.informationArea;
        }

        public static TextView getPersonalNoteText(KanjiTopInfoHolder holder) {
            return holder.personalNoteText;
        }

        public static TextView getStrokesText(KanjiTopInfoHolder holder) {
            return holder.strokesText;
        }

        public static TextView getFrequencyText(KanjiTopInfoHolder holder) {
            return holder.frequencyText;
        }

        public static TextView getJouyouText(KanjiTopInfoHolder holder) {
            return holder.jouyouText;
        }

        public static TextView getJlptText(KanjiTopInfoHolder holder) {
            return holder.jlptText;
        }

        public static TextView getRecognitionText(KanjiTopInfoHolder holder) {
            return holder.recognitionText;
        }

        public static TextView getWritingText(KanjiTopInfoHolder holder) {
            return holder.writingText;
        }

        @Override
        public void onClick(final View v) {
            // Adds nothing to the base click handling.
            super.onClick(v);
        }
    }

    /**
     * Chains to the single-argument constructor first so selectable and enabled are set, then
     * stores the data; e.g. a null partsList becomes an empty ArrayList, so later calls always
     * receive a list.
     */
    public KanjiTopInfoItem(String identifier, KanjiEntry kanjiEntry, int daysLearned, int daysWritten, RadicalsDbAdapter dataSource, NotesDao database, ArrayList partsList) {
        this(identifier);

        this.kanji = kanjiEntry;
        this.firstLearnedDays = daysLearned;
        this.lastReviewedDays = daysWritten;
        this.dataSource = dataSource;
        this.database = database;
        this.partsList = partsList != null ? partsList : new ArrayList();
    }

    /**
     * Maps a day count to a color resource by range: 0..3 red, 4..10 orange, above 10 green, and
     * any negative value, including the -1 default, dark blue. For example 3 gives red, 4 orange,
     * 11 green and -1 dark blue.
     */
    private int gradeColor(int daysCount) {
        if (daysCount >= 0 && daysCount <= 3) {
            return R.color.ja_red;
        } else if (daysCount >= 4 && daysCount <= 10) {
            return R.color.ja_orange;
        } else if (daysCount > 10) {
            return R.color.ja_green;
        }
        return R.color.ja_dark_blue;
    }

    /**
     * Fills every section of the card in a fixed order: strokes, basic numbers, progress days,
     * readings, radical key, parts row, foreign readings, information notes, then the personal
     * note, which is the only step that queries storage.
     */
    public void bindKanjiInfo(ItemAdapter adapter, KanjiTopInfoHolder holder, int position, List payloads) {
        final Context context = holder.itemView.getContext();

        // With radicals on, the stroke view gets the kanji's radical stroke positions and the
        // configured color; otherwise color is set to 0 and highlighting is turned off, so a
        // recycled view stops highlighting.
        if (KanjiSettings.displayRadicals == 1) { // radical stroke color and writing
            KanjiTopInfoHolder.getStrokeView(holder).setRadicalStrokesPositions(getKanji().getRadicalStrokesPositions());
            KanjiTopInfoHolder.getStrokeView(holder).setBrushColorRadical(KanjiSettings.radicalColor);
            KanjiTopInfoHolder.getStrokeView(holder).setHighlightRadicalStrokes(true);
        } else {
            KanjiTopInfoHolder.getStrokeView(holder).setBrushColorRadical(0); // reset
            KanjiTopInfoHolder.getStrokeView(holder).setHighlightRadicalStrokes(false);
        }

        // Strokes are passed with false so the diagram is drawn still; the grid always receives
        // the kanji's stroke data, and the drawingStrokes flag only decides whether it is visible.
        KanjiTopInfoHolder.getStrokeView(holder).setStrokes(getKanji().getStrokes(), false); // no animation
        if (KanjiSettings.drawingStrokes == 1) {
            KanjiTopInfoHolder.getStrokesGrid(holder).setVisibility(View.VISIBLE);
        } else {
            KanjiTopInfoHolder.getStrokesGrid(holder).setVisibility(View.GONE);
        }
        KanjiTopInfoHolder.getStrokesGrid(holder).setStrokesDataFromKanji(getKanji());

        // Meaning text is formatted for the language from AppPreferences of this view's context.
        KanjiTopInfoHolder.getMeaningText(holder).setText(getKanji().formatMeaning(AppPreferences.getLanguage(context), -1, true));
        KanjiTopInfoHolder.getStrokesText(holder).setText(String.valueOf(getKanji().getStrokeCount()));
        KanjiTopInfoHolder.getFrequencyText(holder).setText(String.valueOf(getKanji().getFrequency()));
        KanjiTopInfoHolder.getJouyouText(holder).setText(String.valueOf(getKanji().getJouyouGrade()));
        // Only levels 1 to 5 get an "N" prefix: level 3 shows "N3", while 0 or 6 show "-".
        String jlptText = getKanji().getJlptLevel() >= 1 && getKanji().getJlptLevel() <= 5 ? "N" + getKanji().getJlptLevel() : "-";
        KanjiTopInfoHolder.getJlptText(holder).setText(jlptText);
        // Recognition label by days: -1 shows a figure dash, 0 the "today" string, 1 "1 " plus the
        // singular day string, and any other value goes through the plural days format; e.g. 12
        // passes "12" as its argument, and negatives other than -1 also take this branch.
        if (firstLearnedDays == -1) {
            KanjiTopInfoHolder.getRecognitionText(holder).setText("\u2012"); // figure dash
        } else if (firstLearnedDays == 0) {
            KanjiTopInfoHolder.getRecognitionText(holder).setText(context.getString(R.string.today));
        } else if (firstLearnedDays == 1) {
            KanjiTopInfoHolder.getRecognitionText(holder).setText("1 " + context.getString(R.string.day));
        } else {
            KanjiTopInfoHolder.getRecognitionText(holder).setText(context.getString(R.string.days, String.valueOf(firstLearnedDays)));
        }
        // Same mapping as above for the writing label, driven by lastReviewedDays.
        if (lastReviewedDays == -1) {
            KanjiTopInfoHolder.getWritingText(holder).setText("\u2012"); // figure dash
        } else if (lastReviewedDays == 0) {
            KanjiTopInfoHolder.getWritingText(holder).setText(context.getString(R.string.today));
        } else if (lastReviewedDays == 1) {
            KanjiTopInfoHolder.getWritingText(holder).setText("1 " + context.getString(R.string.day));
        } else {
            KanjiTopInfoHolder.getWritingText(holder).setText(context.getString(R.string.days, String.valueOf(lastReviewedDays)));
        }

        // color progress tracking texts + icons by # days
        // red: 0-3, orange: 4-10, green: more than 10, dark blue: anything else
        KanjiTopInfoHolder.getRecognitionText(holder).setTextColor(ContextCompat.getColor(context, gradeColor(firstLearnedDays)));
        KanjiTopInfoHolder.getRecognitionIcon(holder).setColorFilter(ContextCompat.getColor(context, gradeColor(firstLearnedDays)));
        // Writing text and icon are colored from lastReviewedDays, separately from the recognition
        // pair.
        KanjiTopInfoHolder.getWritingText(holder).setTextColor(ContextCompat.getColor(context, gradeColor(lastReviewedDays)));
        KanjiTopInfoHolder.getWritingIcon(holder).setColorFilter(ContextCompat.getColor(context, gradeColor(lastReviewedDays)));

        // One filtered group list feeds both the chips and the nanori row, so both show the same
        // reading set; the nanori flag decides whether nanori groups are kept.
        ArrayList displayedGroups = Reading.selectReadingGroups(partsList, KanjiSettings.displayNanori == 1);
        bindYomiChips((KanjiModule) adapter, context, KanjiTopInfoHolder.getYomiOnkunChips(holder), displayedGroups);
        // Despite its name, bindPartsText fills the nanori label and furigana view from the same
        // groups.
        bindPartsText(KanjiTopInfoHolder.getNanoriLabel(holder), KanjiTopInfoHolder.getNanoriFurigana(holder), displayedGroups);

        /* KEY (RADICAL) */
        Radical radical = getKanji().getRadical(dataSource);

        // variants
        String radicalVariantsString2 = radical.getVariants().replaceAll("\\|", ", ");
        // Variants are stored pipe-separated; "a|b" becomes "a, b" and then "&nbsp;(a, b)", a
        // non-breaking space then the list in parentheses.
        String radicalVariants2 = radicalVariantsString2;
        // Empty variants add nothing, so no empty parentheses appear after the radical.
        if (radicalVariants2.length() > 0) {
            radicalVariants2 = "&nbsp;(" + radicalVariants2 + ")";
        }

        // meaning: remove additionals meanings in parenthesis (take the first one as description)
        String tempMeaningString2 = radical.getMeaning(AppPreferences.getLanguage(context)).replaceAll("\\|", ", ");
        // Pipes in the meaning become commas before truncation.
        String radicalMeaning2 = tempMeaningString2;
        // Cuts at the first " (" only when it is past index 0; "water, river (old)" becomes
        // "water, river", while a meaning starting with " (" is left whole.
        if(radicalMeaning2.indexOf(" (") > 0) {
            radicalMeaning2 = radicalMeaning2.substring(0, radicalMeaning2.indexOf(" ("));
        }

        // populate key area
        String keyTextLabel2 = "<b><big>" + radical.getElement() + "</big></b>" + radicalVariants2 + "&nbsp;&nbsp;" + radicalMeaning2;
        // Legacy HTML mode turns the b and big tags into spans and the &nbsp; entities into
        // non-breaking spaces in the key line.
        KanjiTopInfoHolder.getKeyText(holder).setText(HtmlCompat.fromHtml(keyTextLabel2, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        // hide and populate radical comment if available
        KanjiTopInfoHolder.getKeyCommentText(holder).setText("");
        KanjiTopInfoHolder.getKeyCommentText(holder).setVisibility(View.GONE);
        // The radical name is looked up through database whether or not it is null; a non-empty
        // name shows the comment line, an empty one leaves it cleared and hidden.
        String comment2 = radical.getRadicalName(database);
        if (comment2.length() > 0) {
            KanjiTopInfoHolder.getKeyCommentText(holder).setText(comment2);
            KanjiTopInfoHolder.getKeyCommentText(holder).setVisibility(View.VISIBLE);
        } else {
            KanjiTopInfoHolder.getKeyCommentText(holder).setText("");
            KanjiTopInfoHolder.getKeyCommentText(holder).setVisibility(View.GONE);
        }

        /* PARTS AREA: read nanoris directly from data */
        String nanorisRaw = getKanji().getNanoriReadings();

        // True only when some nanori value is neither the radical element nor one of its variants;
        // the parts row depends on this.
        boolean nanorisContainExtraValues = hasExtraReadings(nanorisRaw, radical);

        // When shown, the raw nanori pipes become spaces, e.g. "ab|cd" shows as "ab cd"; otherwise
        // the text is cleared.
        String partsLabelText = nanorisContainExtraValues ? cleanSeparators(nanorisRaw) : "";
        KanjiTopInfoHolder.getPartsText(holder).setText(partsLabelText);
        KanjiTopInfoHolder.getPartsRow(holder).setVisibility(nanorisContainExtraValues ? View.VISIBLE : View.GONE);

        // Only the text view is forced visible here; whether the whole foreign readings area shows
        // is decided after the text is built.
        KanjiTopInfoHolder.getExtraReadingsText(holder).setVisibility(View.VISIBLE);

        /* EXTRA READINGS AREA (Chinese, Korean, Vietnamese) */
        // make display Chinese readings
        String chineseReadings1 = getKanji().getChineseReadings().replaceAll("\\|", ", ");

        // make display Korean readings
        String koreanReadings1 = getKanji().getKoreanReadings().replaceAll("\\|", ", ");

        // make display Korean romanized (pronunciation)
        String koreanRomanized1 = getKanji().getKoreanRomanized().replaceAll("\\|", ", ");

        // make display Vietnamese readings
        String vietnameseReadings1 = getKanji().getVietnameseReadings().replaceAll("\\|", ", ");

        // Chinese pinyin and pinyin with tones
        String pinyin1 = getKanji().getPinyin();
        // Plain and toned pinyin are compared below to avoid showing the same string twice.
        String pinyinWithTones = getKanji().getPinyinTones();

        // Sections are appended in the order Chinese, Korean, Vietnamese, each starting with its
        // flag image; two spaces go between sections only when an earlier one was added.
        Spanner spannerExtraReadings = new Spanner();

        // Chinese only appears when its readings are non-empty; pinyin alone does not create the
        // section.
        if (chineseReadings1.length() > 0) {
            // Chinese reading with flag drawable
            spannerExtraReadings.append(Spans.image(context, R.drawable.ic_china));
            spannerExtraReadings.append(" ");
            if (pinyin1.length() > 0) {
                String pinyinWithTonesDisplayed = pinyinWithTones;
                // Identical plain and toned pinyin show once followed by a space; for plain "a"
                // and toned "b" the scaled text is "a, b ".
                if (pinyin1.equals(pinyinWithTones)) { // hide second part if identical to the first one
                    pinyinWithTonesDisplayed = " ";
                } else {
                    pinyinWithTonesDisplayed = ", " + pinyinWithTonesDisplayed + " ";
                }
                spannerExtraReadings.append(pinyin1 + pinyinWithTonesDisplayed, Spans.scaleSize(1.3f));
            } else {
                // Without pinyin, the kanji's Chinese fallback text takes its place, unscaled.
                spannerExtraReadings.append(getKanji().getChineseFallback() + " ");
            }
            spannerExtraReadings.append(chineseReadings1);
        }

        if (koreanReadings1.length() > 0) {
            if (chineseReadings1.length() > 0) {
                spannerExtraReadings.append("  ");
            }

            spannerExtraReadings.append(Spans.image(context, R.drawable.ic_korea));
            spannerExtraReadings.append(" ");
            // Korean readings are enlarged by 1.2 and followed by the romanized form at normal
            // size; a missing romanization leaves only the readings.
            spannerExtraReadings.append(koreanReadings1 + " ", Spans.scaleSize(1.2f));
            spannerExtraReadings.append(koreanRomanized1);
        }

        if (vietnameseReadings1.length() > 0) {
            // Vietnamese needs a gap if either earlier section was added, e.g. Korean alone before
            // it still gives two spaces.
            if (chineseReadings1.length() > 0 || koreanReadings1.length() > 0) {
                spannerExtraReadings.append("  ");
            }

            spannerExtraReadings.append(Spans.image(context, R.drawable.ic_vietnam));
            spannerExtraReadings.append(" ");
            spannerExtraReadings.append(vietnameseReadings1);
        }

        // Display extra readings area (Chinese, Korean, Vietnamese)
        KanjiTopInfoHolder.getExtraReadingsText(holder).setText(spannerExtraReadings);
        // The text is built on every bind; the foreignReadings flag only hides or shows its area.
        if (KanjiSettings.foreignReadings == 1) {
            KanjiTopInfoHolder.getExtraReadingsArea(holder).setVisibility(View.VISIBLE);
        } else {
            KanjiTopInfoHolder.getExtraReadingsArea(holder).setVisibility(View.GONE);
        }

        // display useful information associated with kanji if available (like jinmeiyou or old/new forms)
        Spanner spanner = new Spanner();

        // Hidden on every bind and shown again only by a tap-to-toggle shinjitai or kyuujitai
        // entry, so a recycled holder does not keep it.
        KanjiTopInfoHolder.getInformationButton(holder).setVisibility(View.GONE);

        // Each note adds an icon, a small colored condensed label and a description string;
        // jinmeiyou and hyougai can both appear.
        if (getKanji().isJinmeiyou()) {
            spanner.append(Spans.image(context, R.drawable.ic_jinmeiyou)).append(" ");
            spanner.append("JINMEIYOU ", Spans.scaleSize(0.8f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_jinmeiyou)), Spans.font("sans-serif-condensed-medium"));
            spanner.append(context.getString(R.string.jinmeiyou_description));
        }
        if (getKanji().isHyougai()) {
            // Later notes start with two spaces when text already exists, and with one leading
            // space when this is the first note.
            spanner.append(spanner.getLength() > 0 ? " " : "").append(" ");
            spanner.append(Spans.image(context, R.drawable.ic_hyougai)).append(" ");
            spanner.append("HYOUGAI ", Spans.scaleSize(0.8f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_hyougai)), Spans.font("sans-serif-condensed-medium"));
            spanner.append(context.getString(R.string.hyougai_description));
        }
        // Type 1 and type 2 are exclusive; any other type adds no form note. The description
        // format receives the alternate form of the kanji.
        if (getKanji().getShinjitaiType() == 1) { // shinjitai
            spanner.append(spanner.getLength() > 0 ? " " : "").append(" ");
            spanner.append(Spans.image(context, R.drawable.ic_shinjitai)).append(" ");
            spanner.append("SHINJITAI ", Spans.scaleSize(0.8f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_shinjitai)), Spans.font("sans-serif-condensed-medium"));
            spanner.append(context.getString(R.string.shinjitai_description, getKanji().getAlternateForm()));
            // Only a toggleable form gets the extra tap hint and the visible information button.
            if (getKanji().isTapToToggle()) {
                spanner.append(" ");
                spanner.append(context.getString(R.string.shinjitai_description_tap_for_kyuujitai));
                KanjiTopInfoHolder.getInformationButton(holder).setVisibility(View.VISIBLE);
            }
        } else if (getKanji().getShinjitaiType() == 2) { // kyuujitai
            spanner.append(spanner.getLength() > 0 ? " " : "").append(" ");
            spanner.append(Spans.image(context, R.drawable.ic_kyuujitai)).append(" ");
            spanner.append("KYUUJITAI ", Spans.scaleSize(0.8f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_kyuujitai)), Spans.font("sans-serif-condensed-medium"));
            spanner.append(context.getString(R.string.kyuujitai_description, getKanji().getAlternateForm()));
            if (getKanji().isTapToToggle()) {
                spanner.append(" ");
                spanner.append(context.getString(R.string.kyuujitai_description_tap_for_shinjitai));
                KanjiTopInfoHolder.getInformationButton(holder).setVisibility(View.VISIBLE);
            }
        }
        KanjiTopInfoHolder.getInformationText(holder).setText(spanner);
        // The area shows only when some note was appended; a kanji that is neither jinmeiyou nor
        // hyougai and has type 0 hides it.
        if (KanjiTopInfoHolder.getInformationText(holder).getText().length() > 0) {
           KanjiTopInfoHolder.getInformationArea(holder).setVisibility(View.VISIBLE);
        } else {
            KanjiTopInfoHolder.getInformationArea(holder).setVisibility(View.GONE);
        }

        // fill personal note area if existing entry
        KanjiTopInfoHolder.getPersonalNoteText(holder).setText(R.string.tap_to_enter_personal_note);
        // The grey placeholder is set first so a recycled holder shows it again when this kanji
        // has no note.
        KanjiTopInfoHolder.getPersonalNoteText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
        // With no database the placeholder stays.
        if (database != null) {
            StudyRecord item;
            Cursor cursor = null;
            try {
                // Notes are looked up by the kanji id with the "kanji" type.
                cursor = database.getNote2(getKanji().getKanjiId(), "kanji");
                if (cursor != null && cursor.getCount() > 0) {
                    item = new StudyRecord(cursor);
                    // A note made only of whitespace keeps the placeholder; any other note is
                    // shown untrimmed in black.
                    if (item.getNote().trim().length() > 0) {
                        KanjiTopInfoHolder.getPersonalNoteText(holder).setText(item.getNote());
                        KanjiTopInfoHolder.getPersonalNoteText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_black));
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if building the
                // StudyRecord throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Hands the groups and the kana and romaji flags to ReadingChips; the lambda sends a chip's
     * list and title to the module's parts dialog through showParts.
     */
    public final void bindYomiChips(KanjiModule module, Context context, ChipGroup holder, ArrayList<Reading.ReadingGroup> groups) {
        ReadingChips.updateReadingChips(
                context,
                holder,
                groups,
                KanjiSettings.yomiKana == 1,
                KanjiSettings.yomiRomaji == 1,
                (list, title) -> showParts(module, list, title)
        );
    }

    /**
     * Static so the chip lambda can call it with the module alone, without this item.
     */
    public static void showParts(KanjiModule module, ArrayList list, String title) {
        module.getCallbacks().showPartsDialog(list, title);
    }

    /**
     * With kana display off, both views are hidden and nothing is set; otherwise the nanori text
     * decides whether both are shown.
     */
    public final void bindPartsText(TextView label, FuriganaView nanoriView, ArrayList<Reading.ReadingGroup> groups) {
        if (KanjiSettings.yomiKana != 1) {
            label.setVisibility(View.GONE);
            nanoriView.setVisibility(View.GONE);
            return;
        }

        // family 3: nanori readings
        String nanori = joinPartsOfType(groups, 3);
        // An empty join hides the label and furigana and clears the text, so a recycled view does
        // not show a previous kanji's nanori.
        boolean show = nanori.length() > 0;

        label.setVisibility(show ? View.VISIBLE : View.GONE);
        nanoriView.setText(show ? nanori : "");
        nanoriView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps only groups of the given family and skips empty labels; for families and labels
     * [3:"a", 1:"b", 3:"", 3:"c"] with type 3 the result is "a |  c".
     */
    public final String joinPartsOfType(ArrayList<Reading.ReadingGroup> groups, int type) {
        StringBuilder joined = new StringBuilder();

        for (Reading.ReadingGroup group : groups) {
            if (group.getFamily() != type) {
                continue;
            }

            String text = partDisplayText(group);
            if (text.length() == 0) {
                continue;
            }

            if (joined.length() > 0) {
                joined.append(" |  ");
            }
            joined.append(text);
        }

        return joined.toString();
    }

    /**
     * Chooses the romaji label when the romaji flag is 1, else the reading label; the same flag
     * also drives the chips.
     */
    public final String partDisplayText(Reading.ReadingGroup group) {
        return KanjiSettings.yomiRomaji == 1
                ? group.getRomajiLabel()
                : group.getReadingLabel();
    }

    /**
     * Trims the text and adds it only if something remains, so null, empty and blank strings never
     * enter the set.
     */
    public final void addNonEmpty(Set<String> values, String text) {
        String clean = trimOrEmpty(text);
        if (clean.length() > 0) {
            values.add(clean);
        }
    }

    public final String trimOrEmpty(String value) {
        // Turns null into an empty string, so callers can call length() without a null check.
        return value == null ? "" : value.trim();
    }

    /**
     * Example: a radical with element "X" and variants "Y|Z" gives the set {X, Y, Z}; nanori "X|
     * Y" returns false, and "X|W" returns true at "W". Null or blank nanori, or a null radical,
     * return false without building the set.
     */
    public final boolean hasExtraReadings(String nanorisRaw, Radical radical) {
        if (nanorisRaw == null || nanorisRaw.trim().length() == 0 || radical == null) {
            return false;
        }

        Set<String> knownValues = new HashSet<>();
        addNonEmpty(knownValues, radical.getElement());

        String variants = radical.getVariants();
        if (variants != null && variants.length() > 0) {
            for (String variant : variants.split("\\|")) {
                addNonEmpty(knownValues, variant);
            }
        }

        for (String nanori : nanorisRaw.split("\\|")) {
            String cleanNanori = trimOrEmpty(nanori);
            if (cleanNanori.length() > 0 && !knownValues.contains(cleanNanori)) {
                return true;
            }
        }

        return false;
    }

    public final String cleanSeparators(String value) {
        // Pipes become spaces and the ends are trimmed; "a|b|" becomes "a b".
        return value == null ? "" : value.replaceAll("\\|", " ").trim();
    }

    /**
     * @return the kanji
     */
    public KanjiEntry getKanji() {
        // bindKanjiInfo calls this for every field it reads, so changing the public kanji field
        // before a bind changes the whole card.
        return kanji;
    }
}
