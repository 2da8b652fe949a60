/*
 * Fills a Material ChipGroup with kanji reading chips, grouped by reading family.
 * updateReadingChips and refreshReadingChips first clear the group. They then call
 * addReadingChips, which walks the readings and keeps those of one family with a non-empty kana
 * label. Before the first kept reading it adds a non-clickable text marker, then one FuriganaView
 * chip per reading. A chip click sends the reading's ids and a formatted label to a
 * ReadingChipListener. The group is hidden when no chip was added.
 */
package app.kanjireading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.google.android.material.chip.ChipGroup;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.FuriganaView;

import app.kanji2.Reading;
import androidx.core.content.ContextCompat;
import com.google.android.material.color.MaterialColors;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ReadingChips {

    /**
     * Callback for a chip tap, given the reading's id list and its label formatted from the kanji
     * form.
     */
    public interface ReadingChipListener {
        void onSelect(ArrayList wordIds, String readingLabel);
    }

    /**
     * Adds the family heading as a plain, non-interactive frame with centred text. compactMode
     * picks the taller minimum height (ja_space_48 instead of ja_space_32). addReadingChips passes
     * its useRomaji flag here as compactMode.
     */
    public static void addReadingMarker(Context context, ChipGroup chipGroup, String label, boolean compactMode) {
        FrameLayout markerFrame = new FrameLayout(context);
        markerFrame.setMinimumHeight(context.getResources().getDimensionPixelSize(compactMode ? R.dimen.ja_space_48 : R.dimen.ja_space_32));
        markerFrame.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.ja_space_24));
        markerFrame.setClickable(false);
        markerFrame.setFocusable(false);

        TextView markerText = new TextView(context);
        TextViewCompat.setTextAppearance(markerText, R.style.JaUi_KanjiSheet_ReadingFamilyMarker);
        markerText.setText(label);
        markerText.setTextColor(MaterialColors.getColor(markerText, R.attr.colorOnSurfaceVariant));
        markerText.setGravity(Gravity.CENTER);
        markerText.setClickable(false);
        markerText.setFocusable(false);

        // -2 is WRAP_CONTENT and 17 is Gravity.CENTER (CENTER_VERTICAL 16 | CENTER_HORIZONTAL 1),
        // so the text sits centred in the frame.
        FrameLayout.LayoutParams markerParams = new FrameLayout.LayoutParams(-2, -2, 17);
        markerFrame.addView(markerText, markerParams);
        chipGroup.addView(markerFrame);
    }

    public static void addReadingChip(Context context, ChipGroup chipGroup, Reading.ReadingGroup readingItem, int labelColorRes, boolean useRomaji, ReadingChipListener listener) {
        String chipLabel = readingText(readingItem, useRomaji);
        // An empty formatted label returns without adding any view.
        if (chipLabel.length() == 0) {
            return;
        }

        FuriganaView chipView = new FuriganaView(context);
        chipView.setTextAppearance(context, R.style.JaUi_KanjiSheet_ReadingFuriganaChip);
        chipView.setFuriganaReserveSpaceWhenEmpty(false);
        chipView.setRubyText(chipLabel);
        chipView.setTextColor(ContextCompat.getColor(context, labelColorRes));
        chipView.setFuriganaColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
        chipView.setFuriganaSizeRatio(0.55f);
        // Style 1 is Typeface.BOLD and 0 is NORMAL, so joyo readings are shown bold.
        chipView.setTypeface(null, readingItem.isJoyo() ? 1 : 0);
        chipView.setGravity(Gravity.CENTER);
        chipView.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.ja_space_32));
        chipView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.ja_space_12), context.getResources().getDimensionPixelSize(R.dimen.ja_space_4), context.getResources().getDimensionPixelSize(R.dimen.ja_space_12), context.getResources().getDimensionPixelSize(R.dimen.ja_space_4));
        chipView.setBackgroundResource(R.drawable.kanji_reading_chip_background);
        chipView.setClickable(true);
        chipView.setFocusable(true);
        if (listener != null) {
            // The click label is built once from the kanji form, not from the displayed kana or
            // romaji text, and is captured by the lambda. Without a listener the chip is still
            // clickable and focusable but has no click handler.
            String readingLabel = Reading.formatReading(readingItem.getKanjiForm(), readingItem.getFamily());
            chipView.setOnClickListener(v -> {
                notifyChipClick(listener, readingItem, readingLabel, v);
            });
        }

        chipGroup.addView(chipView);
    }

    /**
     * Returns true once any reading of the family passes the filter, so the caller can decide
     * visibility. The marker is added only before the first kept reading, so a family with no
     * readings leaves no orphan heading. Example: readings on "kan", kun "", on "ken" with family
     * 1 give one marker, two chips and true.
     */
    public static boolean addReadingChips(Context context, ChipGroup chipGroup, ArrayList readings, int family, String familyLabel, int labelColorRes, boolean useRomaji, ReadingChipListener listener) {
        boolean addedAny = false;
        Iterator readingIterator = readings.iterator();
        while (readingIterator.hasNext()) {
            Reading.ReadingGroup readingItem = (Reading.ReadingGroup) readingIterator.next();
            // The emptiness test always uses the kana reading label, even when romaji is
            // displayed.
            if (readingItem.getFamily() != family || readingItem.getReadingLabel().length() == 0) {
                continue;
            }
            if (!addedAny) {
                addReadingMarker(context, chipGroup, familyLabel, useRomaji);
            }
            addReadingChip(context, chipGroup, readingItem, labelColorRes, useRomaji, listener);
            addedAny = true;
        }
        return addedAny;
    }

    /**
     * Shows both families, on (family 1) and kun (family 2), each with its own heading and colour.
     * A false useRomaji hides the whole group. showCategories goes into addReadingChips' useRomaji
     * position, so it picks romaji labels and the taller marker.
     */
    public static void updateReadingChips(Context context, ChipGroup chipGroup, ArrayList readings, boolean useRomaji, boolean showCategories, ReadingChipListener listener) {
        // Clearing first keeps repeated calls from stacking chips.
        chipGroup.removeAllViews();
        if (!useRomaji) {
            chipGroup.setVisibility(View.GONE);
            return;
        }

        boolean addedOn = addReadingChips(context, chipGroup, readings, 1, context.getString(R.string.kanji_learning_reading_family_on), R.color.ja_yomi_on, showCategories, listener);
        boolean addedKun = addReadingChips(context, chipGroup, readings, 2, context.getString(R.string.kanji_learning_reading_family_kun), R.color.ja_yomi_kun, showCategories, listener);
        // 0 is View.VISIBLE and 8 is View.GONE.
        chipGroup.setVisibility(addedOn || addedKun ? 0 : 8);
    }

    /**
     * Single-family variant. It hides the group and returns false when not visible; otherwise it
     * returns whether any chip was added.
     */
    public static boolean refreshReadingChips(Context context, ChipGroup chipGroup, ArrayList readings, boolean visible, int family, String familyLabel, int labelColorRes, boolean useRomaji, ReadingChipListener listener) {
        chipGroup.removeAllViews();
        if (!visible) {
            chipGroup.setVisibility(View.GONE);
            return false;
        }

        boolean addedAny = addReadingChips(context, chipGroup, readings, family, familyLabel, labelColorRes, useRomaji, listener);
        chipGroup.setVisibility(addedAny ? 0 : 8);
        return addedAny;
    }

    public static String readingText(Reading.ReadingGroup readingItem, boolean useRomaji) {
        // Chooses the romaji or kana label, then lets Reading.formatReading apply the
        // family-specific formatting.
        String label = useRomaji ? readingItem.getRomajiLabel() : readingItem.getReadingLabel();
        return Reading.formatReading(label, readingItem.getFamily());
    }

    public static void notifyChipClick(ReadingChipListener listener, Reading.ReadingGroup readingItem, String readingLabel, View view) {
        // The listener must be non-null; addReadingChip only wires this call when one was given.
        listener.onSelect(readingItem.getIds(), readingLabel);
    }
}
