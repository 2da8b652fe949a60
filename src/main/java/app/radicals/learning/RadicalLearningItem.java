/*
 * Binds one radical's details into a single card of a FlexibleAdapter list. The item holds the
 * radical's data, its two practice-day counts and an optional notes database, and populate writes
 * all of it into the views of the nested ViewHolder. The adapter calls createViewHolder for a new
 * view, then bindViewHolder each time the item is shown, and bindViewHolder forwards to populate.
 * populate copies the radical id and both day counts into the holder, and the holder's click
 * listeners read those copies at click time to pass them to the DrawingAdapter's listener. Because
 * holders are reused, populate resets visibility and placeholder text before applying values
 * specific to this radical.
 */
package app.radicals.learning;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaConverter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import app.database.NotesDao;
import app.drawing.DrawingAdapter;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;
import app.kanji.Radical;
import app.prefs.AppPreferences;
import app.notes4.StudyRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

//Adapter item and ViewHolder for the list of radicals
public class RadicalLearningItem extends AbstractFlexibleItem implements Serializable {
    /**
     * Key used by equals and hashCode: two items with the same character are treated as the same
     * list entry, whatever their other fields hold.
     */
    public String radicalCharacter;
    /**
     * Source of nearly every value shown by populate; it must be non-null when the item is bound.
     */
    public Radical radicalData;
    public int daysSinceLastPractice = -1, daysSinceFirstPractice = -1; //-1 when never studied
    /**
     * May be null, in which case populate skips the note lookup and leaves the placeholder prompt.
     */
    public NotesDao database;
    /**
     * Converts the kana name to romaji for the second name line; each item owns its own converter.
     */
    public final KanaConverter kanaConverter = new KanaConverter();

    /**
     * Stores the radical and its practice counts as given; pass -1 for a count that was never
     * recorded so populate shows a dash and the dark blue colour.
     */
    public RadicalLearningItem(String radicalCharacter, Radical radicalData, int lastPracticeDays, int firstPracticeDays, NotesDao database) {
        super();
        this.radicalCharacter = radicalCharacter;
        this.radicalData = radicalData;
        this.daysSinceLastPractice = lastPracticeDays;
        this.daysSinceFirstPractice = firstPracticeDays;
        this.database = database;
        setSelectable(false); //Individual radicals cannot be selected

    }

    /**
     * Maps a day count to a colour resource by range: 0 to 3 red, 4 to 10 orange, above 10 green,
     * and any negative value, including the -1 never-studied marker, dark blue. For example 7
     * falls in the second branch and yields ja_orange, while 11 yields ja_green.
     */
    private int colorForLevel(int days) {
        if (days >= 0 && days <= 3) { //0 to 3 days: rouge (red)
            return R.color.ja_red;
        } else if (days >= 4 && days <= 10) { //Between 4 and 10 days: orange
            return R.color.ja_orange;
        } else if (days > 10) { //More than 10 days
            return R.color.ja_green;
        } else { //Never studied: dark blue
            return R.color.ja_dark_blue;
        }
    }

    @Override
    public ViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // The cast requires the item to live in a DrawingAdapter, whose listener the holder's
        // click handlers call; any other FlexibleAdapter subclass makes this cast throw
        // ClassCastException.
        return new ViewHolder(v, (DrawingAdapter) adapter);
    }

    /**
     * A new count only appears after the item is bound again, since populate is what copies it
     * into the views and into the holder.
     */
    public void setDaysSinceLastPractice(int daysSinceLastPractice) { this.daysSinceLastPractice = daysSinceLastPractice; }
    public void setDaysSinceFirstPractice(int daysSinceFirstPractice) { this.daysSinceFirstPractice = daysSinceFirstPractice; }

    @Override
    public int getLayoutRes() {
        // Layout inflated for this item; its view ids must match the findViewById lookups in the
        // ViewHolder constructor.
        return R.layout.fragment_radicals_learning_detailed_radical_top_info;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the radical data and the day counts, so an updated item with the same
        // character matches the old one; radicalCharacter must be non-null or this and hashCode
        // throw NullPointerException.
        if(o instanceof RadicalLearningItem) {
            RadicalLearningItem p = (RadicalLearningItem) o;
            return this.radicalCharacter.equals(p.radicalCharacter);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same single field.
        return radicalCharacter.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // The cast assumes the holder was built by createViewHolder above.
        populate(adapter, (ViewHolder) viewHolder, position, payloads);
    }

    public void populate(FlexibleAdapter adapter, ViewHolder viewHolder, int position, List payloads) {
        Context context = viewHolder.itemView.getContext();
        // Copying the id and both counts into the holder lets its listeners report the radical
        // bound now, not the one the recycled view showed before.
        viewHolder.setRadicalId(this.radicalData.getRowId()); //Stores the radical ID in the view holder
        viewHolder.setLastPracticeDays(this.daysSinceLastPractice);
        viewHolder.setFirstPracticeDays(this.daysSinceFirstPractice);
        //Stroke order image
        viewHolder.getStrokeView().setStrokes(this.radicalData.getDrawingPaths(), false);
        //Meaning (translation depending on user's selected language)
        final String meaning = this.radicalData.getMeaning(AppPreferences.getLanguage(context));
        // Translations are stored pipe-separated, and replaceAll takes a regex, so the pipe is
        // escaped. For example "water|river" becomes "water, river".
        viewHolder.getMeaningView().setText(meaning.replaceAll("\\|", ", "));
        //Number of strokes
        viewHolder.getStrokesCountView().setText(String.valueOf(this.radicalData.getStrokeCount()));
        //Kangxi number
        viewHolder.getKangxiNumberView().setText(String.valueOf(this.radicalData.getNumber()));
        //Radical name
        String name = this.radicalData.getName().replaceAll("\\|", ", ");
        viewHolder.getNameKanaView().setText(name);
        // The romaji line is derived from the same comma-joined name and upper-cased, so both name
        // lines describe the same reading.
        viewHolder.getNameRomajiView().setText(kanaConverter.toRomaji(name).toUpperCase());
        //Radical variants
        String variants = this.radicalData.getVariants().replaceAll("\\|", " ");
        // Variants are joined with spaces instead of commas; when the result is empty, the row and
        // its divider are hidden together so no stray separator remains.
        if(variants.length()>0) {
            viewHolder.getVariantsView().setText(variants);
            viewHolder.getVariantsRow().setVisibility(View.VISIBLE);
            viewHolder.getVariantsDivider().setVisibility(View.VISIBLE);
        } else { //Don't show variants if no variant for this radical
            viewHolder.getVariantsRow().setVisibility(View.GONE);
            viewHolder.getVariantsDivider().setVisibility(View.GONE);
        }
        //Radical description (translation depending on user's selected language)
        viewHolder.getDescriptionView().setText(this.radicalData.getDescription(AppPreferences.getLanguage(context)));
        //Frequency
        int groupNum = this.radicalData.getFrequencyGroup();
        // Made visible first because a recycled holder may still have it hidden from a radical
        // without frequency data.
        viewHolder.getFrequencyButton().setVisibility(View.VISIBLE);
        // Groups 1 to 5 pick arrows from straight up to straight down; for example group 3 gets
        // the right-pointing arrow. Any other value, such as 0, falls to default and hides the
        // button.
        switch(groupNum) {
            case 1:
                viewHolder.getFrequencyButton().setIconResource(R.drawable.ic_arrow_up);
                break;
            case 2:
                viewHolder.getFrequencyButton().setIconResource(R.drawable.ic_arrow_up_right);
                break;
            case 3:
                viewHolder.getFrequencyButton().setIconResource(R.drawable.ic_arrow_right);
                break;
            case 4:
                viewHolder.getFrequencyButton().setIconResource(R.drawable.ic_arrow_down_right);
                break;
            case 5:
                viewHolder.getFrequencyButton().setIconResource(R.drawable.ic_arrow_down);
                break;
            default:
                viewHolder.getFrequencyButton().setVisibility(View.GONE); //No frequency info for this radical: hide the button
        }
        //Positions
        StringTokenizer st;
        // StringTokenizer skips empty tokens, so "left||bottom" yields two tokens and an empty
        // position string yields none.
        st = new StringTokenizer(this.radicalData.getPosition(), "|");
        ArrayList<String> positionsList = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            positionsList.add(st.nextToken());
        }
        // Hidden before parsing so a recycled holder does not keep a second image from a radical
        // that had two positions; it is shown again only when a second token exists.
        viewHolder.getPosition2Image().setVisibility(View.GONE);
        if ((positionsList.size() > 0) && (positionsList.get(0) != null) && (positionsList.get(0).length() > 0)) {
            String positionName =  "radical_pos_" +positionsList.get(0);
            // The drawable is found by a name built from the token, so token "left" gives
            // radical_pos_left; each token must match an existing drawable, since getIdentifier
            // returns 0 for an unknown name and getDrawable then throws
            // Resources.NotFoundException.
            Drawable posImage = ContextCompat.getDrawable(context,context.getResources().getIdentifier(positionName, "drawable", context.getPackageName()));
            viewHolder.getPosition1Image().setImageDrawable(posImage);
        }
        if ((positionsList.size() > 1) && (positionsList.get(1) != null) && (positionsList.get(1).length() > 0)) {
            String positionName =  "radical_pos_" +positionsList.get(1);
            Drawable posImage = ContextCompat.getDrawable(context,context.getResources().getIdentifier(positionName, "drawable", context.getPackageName()));
            viewHolder.getPosition2Image().setImageDrawable(posImage);
            viewHolder.getPosition2Image().setVisibility(View.VISIBLE);
        }
        // With no tokens the first image falls back to the general position drawable; tokens after
        // the second are never shown.
        if(positionsList.size() == 0) { //No position info for this radical
            String positionName = "radical_pos_general";
            Drawable posImage = ContextCompat.getDrawable(context,context.getResources().getIdentifier(positionName, "drawable", context.getPackageName()));
            viewHolder.getPosition1Image().setImageDrawable(posImage);
        }

        //Progress tracking
        String daysText;
        // Text for the last-practice count: -1 gives a dash, 0 the today string, 1 a literal "1 "
        // followed by the singular day string, and anything else the days format string, so 5
        // gives R.string.days formatted with "5".
        if (this.daysSinceLastPractice == -1) { //-1 : never studied
            daysText = "-";
        } else if(this.daysSinceLastPractice == 0) { //today
            daysText = context.getString(R.string.today);
        } else if(this.daysSinceLastPractice == 1) { //1 day
            daysText = "1 "+context.getString(R.string.day);
        } else { //i days ago
            daysText = context.getString(R.string.days, String.valueOf(this.daysSinceLastPractice));
        }
        viewHolder.getRecognitionProgressView().setText(daysText);

        // The same rules are applied to the first-practice count, whose text goes into the writing
        // view.
        if (this.daysSinceFirstPractice == -1) { //-1 : never studied
            daysText = "-";
        } else if(this.daysSinceFirstPractice == 0) { //today
            daysText = context.getString(R.string.today);
        } else if(this.daysSinceFirstPractice== 1) { //1 day
            daysText = "1 "+context.getString(R.string.day);
        } else { //i days ago
            daysText = context.getString(R.string.days, String.valueOf(this.daysSinceFirstPractice));
        }
        viewHolder.getWritingProgressView().setText(daysText);

        //Couleur du texte
        viewHolder.getRecognitionProgressView().setTextColor(ContextCompat.getColor(context, colorForLevel(this.daysSinceLastPractice)));
        // The icon and text of each row share one colour from colorForLevel: the recognition row
        // is keyed on the last-practice count, the writing row on the first-practice count.
        viewHolder.getRecognitionIcon().setColorFilter(ContextCompat.getColor(context, colorForLevel(this.daysSinceLastPractice)));
        viewHolder.getWritingProgressView().setTextColor(ContextCompat.getColor(context, colorForLevel(this.daysSinceFirstPractice)));
        viewHolder.getWritingIcon().setColorFilter(ContextCompat.getColor(context, colorForLevel(this.daysSinceFirstPractice)));

        //Note personnelle
        viewHolder.getPersonalNoteView().setVisibility(View.VISIBLE);
        // Both note views are reset to visible with the placeholder prompt before the lookup, so a
        // recycled holder never keeps another radical's note when this one has none or the
        // database is null.
        viewHolder.getPersonalNoteArea().setVisibility(View.VISIBLE);
        viewHolder.getPersonalNoteView().setText(R.string.tap_to_enter_personal_note);
        if(this.database != null) {
            Cursor cursor = null;
            try {
                // The note is fetched by the radical's row id under the "radicaux" category; the
                // cursor is closed in finally even if building the StudyRecord throws.
                cursor = database.getNote2(this.radicalData.getRowId(), "radicaux");
                if (cursor != null && cursor.getCount() > 0) {
                    StudyRecord studyRecord = new StudyRecord(cursor);
                    // A note that is empty or whitespace-only leaves the placeholder prompt in
                    // place.
                    if (studyRecord.getNote().trim().length()>0) {
                        viewHolder.getPersonalNoteView().setVisibility(View.VISIBLE);
                        viewHolder.getPersonalNoteArea().setVisibility(View.VISIBLE);
                        String noteText = studyRecord.getNote().trim();
                        // Only notes longer than one character are capitalised, so "remember the
                        // hook" becomes "Remember the hook"; a one-character note is shown as
                        // stored.
                        if(noteText.length()>1) {
                            noteText = (noteText.substring(0, 1).toUpperCase() + noteText.substring(1)); //Cette ligne met la première lettre en majuscule
                        }
                        viewHolder.getPersonalNoteView().setText(noteText);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Holds the looked-up views of one card plus the id and day counts of the bound item; populate
     * fills them, and the listeners set in the constructor read them when tapped.
     */
    public static class ViewHolder extends FlexibleViewHolder {
        //Values of the bound item, used by the listeners
        public long radicalId = -1;
        /**
         * These stay at -1 until populate sets them, so a click before the first bind would report
         * -1.
         */
        public int lastPracticeDays = -1, firstPracticeDays = -1;

        //Layout elements
        public final TextView meaningView;
        public final KanjiVGView strokeView;
        public final TextView strokesCountView;
        public final MaterialButton frequencyButton;
        public final TextView kangxiNumberView;
        public final RelativeLayout positionsArea;
        public final ImageView position1Image;
        public final ImageView position2Image;
        public final TextView variantsView;
        public final TextView recognitionProgressView;
        public final TextView writingProgressView;
        public final ImageView recognitionIcon;
        public final ImageView writingIcon;
        public final TextView nameKanaView;
        public final TextView nameRomajiView;
        public final LinearLayout descriptionArea;
        public final TextView descriptionView;
        public final TextView personalNoteView;
        public final LinearLayout personalNoteArea;
        public final TableRow variantsRow;
        public final MaterialDivider variantsDivider;

        // ViewHolder constructor
        public ViewHolder(View view, final DrawingAdapter adapter) {
            super(view, adapter);

            //Get layout elements
            this.strokeView = (KanjiVGView) view.findViewById(R.id.radical_vg_view);
            // Stroke size offset and software layer are set once here, so they apply to every
            // radical this holder later shows.
            this.strokeView.setStrokeSizeOffset(0.75f);
            this.strokeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            this.meaningView = (TextView) view.findViewById(R.id.radical_meaning);
            this.strokesCountView = (TextView) view.findViewById(R.id.radical_learning_strokes);
            this.frequencyButton = (MaterialButton) view.findViewById(R.id.radical_learning_frequency);
            this.kangxiNumberView = (TextView) view.findViewById(R.id.radical_learning_kangxi_number);
            this.positionsArea = (RelativeLayout) view.findViewById(R.id.radical_learning_positions_area);
            this.position1Image = (ImageView) view.findViewById(R.id.radical_learning_position_1);
            this.position2Image = (ImageView) view.findViewById(R.id.radical_learning_position_2);
            this.variantsView = (TextView) view.findViewById(R.id.radical_learning_variants);
            this.recognitionProgressView = (TextView) view.findViewById(R.id.progress_tracking_recognition);
            this.writingProgressView = (TextView) view.findViewById(R.id.progress_tracking_writing);
            this.recognitionIcon = (ImageView) view.findViewById(R.id.progress_tracking_recognition_icon);
            this.writingIcon = (ImageView) view.findViewById(R.id.progress_tracking_writing_icon);
            this.nameKanaView = (TextView) view.findViewById(R.id.radical_learning_name_kana);
            this.nameRomajiView = (TextView) view.findViewById(R.id.radical_learning_name_romaji);
            this.descriptionArea = (LinearLayout) view.findViewById(R.id.radical_description_area);
            this.descriptionView = (TextView) view.findViewById(R.id.radical_description);
            this.personalNoteArea = (LinearLayout) view.findViewById(R.id.radical_personal_note_area);
            this.personalNoteView = (TextView) view.findViewById(R.id.radical_personal_note);
            this.variantsRow = (TableRow) view.findViewById(R.id.radical_variants_row);
            this.variantsDivider = (MaterialDivider) view.findViewById(R.id.radical_variants_row_divider);
            //Force japanese locale
            JaSenseiApplication.setJapaneseLocale(variantsView);
            JaSenseiApplication.setJapaneseLocale(nameKanaView);

            //Clics sur les éléments
            // Click listener to see the stroke order
            this.strokeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the frequency and note handlers, this call passes no radical id.
                    adapter.getListener().onStrokeOrderClick();
                }
            });
            // Click listener on the frequency button
            this.frequencyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read through the holder at click time, so it is the one set by the
                    // latest populate.
                    adapter.getListener().onFrequencyClick(ViewHolder.this.getRadicalId());
                }
            });
            //Clic sur les positions
            this.positionsArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getListener().onPositionsClick();
                }
            });
            //Personal note area
            this.personalNoteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getListener().onPersonalNoteClick(ViewHolder.this.getRadicalId());
                }
            });

            // Progress tracking: a click shows the progress, a long click depends on recognition or writing
            this.recognitionProgressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All four progress views, the text and icon of both rows, make this same call
                    // with the id and both counts.
                    adapter.getListener().onProgressTrackingClick(ViewHolder.this.getRadicalId(), ViewHolder.this.getLastPracticeDays(), ViewHolder.this.getFirstPracticeDays());
                }
            });
            this.recognitionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getListener().onProgressTrackingClick(ViewHolder.this.getRadicalId(), ViewHolder.this.getLastPracticeDays(), ViewHolder.this.getFirstPracticeDays());
                }
            });
            this.writingProgressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getListener().onProgressTrackingClick(ViewHolder.this.getRadicalId(), ViewHolder.this.getLastPracticeDays(), ViewHolder.this.getFirstPracticeDays());
                }
            });
            this.writingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getListener().onProgressTrackingClick(ViewHolder.this.getRadicalId(), ViewHolder.this.getLastPracticeDays(), ViewHolder.this.getFirstPracticeDays());
                }
            });
            // Long clicks split by row: recognition text and icon call onRecognitionLongClick,
            // writing text and icon call onWritingLongClick; returning true keeps a long click
            // from also firing the click listener.
            this.recognitionProgressView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    adapter.getListener().onRecognitionLongClick();
                    return true; //Consumes the long click
                }
            });
            this.recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    adapter.getListener().onRecognitionLongClick();
                    return true; //Consumes the long click
                }
            });
            this.writingProgressView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    adapter.getListener().onWritingLongClick();
                    return true; //Consumes the long click
                }
            });
            this.writingIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    adapter.getListener().onWritingLongClick();
                    return true; //Consumes the long click
                }
            });
        }

        /**
         * These private accessors are reachable from populate because it belongs to the enclosing
         * class; the fields themselves are also public.
         */
        private TextView getNameRomajiView() { return this.nameRomajiView; }
        private TextView getVariantsView() { return this.variantsView; }

        public long getRadicalId() {
            return this.radicalId;
        }
        /**
         * Each setter returns the value it just assigned; populate ignores that return.
         */
        public long setRadicalId(long id) {
            return this.radicalId = id;
        }

        public int getLastPracticeDays() {
            return this.lastPracticeDays;
        }
        public int setLastPracticeDays(int days) {
            return this.lastPracticeDays = days;
        }

        public int getFirstPracticeDays() {
            return this.firstPracticeDays;
        }
        public int setFirstPracticeDays(int days) {
            return this.firstPracticeDays = days;
        }

        private TableRow getVariantsRow() { return this.variantsRow; }
        private MaterialDivider getVariantsDivider() { return this.variantsDivider; }
        private TextView getDescriptionView() { return this.descriptionView; }
        private MaterialButton getFrequencyButton() { return this.frequencyButton; }
        private ImageView getPosition2Image() { return this.position2Image; }
        private ImageView getPosition1Image() { return this.position1Image; }
        private TextView getRecognitionProgressView() { return this.recognitionProgressView; }
        private TextView getWritingProgressView() { return this.writingProgressView; }
        private ImageView getRecognitionIcon() { return this.recognitionIcon; }
        private ImageView getWritingIcon() { return this.writingIcon; }
        private TextView getPersonalNoteView() { return this.personalNoteView; }
        private LinearLayout getPersonalNoteArea() { return this.personalNoteArea; }
        private KanjiVGView getStrokeView() { return this.strokeView; }
        private TextView getMeaningView() { return this.meaningView; }
        private TextView getStrokesCountView() { return this.strokesCountView; }
        private TextView getKangxiNumberView() { return this.kangxiNumberView; }
        private TextView getNameKanaView() { return this.nameKanaView; }

        @Override
        public void onClick(View v) {
            // Delegates to FlexibleViewHolder unchanged; taps on the card's parts are handled by
            // the per-view listeners set in the constructor.
            super.onClick(v);
        }
    }
}
