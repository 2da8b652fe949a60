/*
 * Shows, in a dialog, how the radicals of one list are spread over review-due buckets for two
 * skills, recognition (0) and writing (1), and lists some of them as tappable chips. onCreateView
 * reads the list id and toggle flag from the arguments and the saved skill from preferences, opens
 * three database adapters, builds five bucket rows and starts a LoadStatsTask. The task runs
 * computeStats off the main thread and builds a StatsSummary holding one Distribution per skill.
 * Its onPostExecute stores that summary in currentStats. refreshStats then draws the distribution
 * for the current modeSkill, so switching skills redraws from memory without a new query.
 */
package app.quizstats;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import androidx.core.content.ContextCompat;
import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;
import app.display.DialogWindowUtils;
import androidx.core.graphics.ColorUtils;
import app.kanji.Radical;
import app.kanji.RadicalProgress;
import app.kanji.RadicalSet;
import app.kanji.skills.RadicalLearningFragment;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RadicalsQuizStatsFragment extends DialogFragment {
    private static final String TAG = "RadicalsQuizStats2026";
    /**
     * Tags on the count and percent text views inside every row; setRowCounts searches for them
     * only within one row card, so every row can reuse the same two tags.
     */
    private static final String ROW_TAG_COUNT = "count";
    private static final String ROW_TAG_PERCENTAGE = "percentage";
    /**
     * Tags of the five row cards, used to find a row again inside distributionRowsContainer.
     */
    private static final String ROW_TAG_TODAY = "row_today";
    private static final String ROW_TAG_WITHIN_3_DAYS = "row_within_3";
    private static final String ROW_TAG_WITHIN_10_DAYS = "row_within_10";
    private static final String ROW_TAG_OVER_10_DAYS = "row_over_10";
    private static final String ROW_TAG_NOT_LEARNED = "row_not_learned";

    public View contentContainer;
    public MaterialButton modeRecognitionButton;
    public MaterialButton modeWritingButton;
    public View modeToggleCard;
    public MaterialButtonToggleGroup modeToggleGroup;
    public ColoredStackedBar srsDistributionBar;
    public LinearLayout distributionRowsContainer;
    public TextView textListName;
    public TextView textListSize;
    public ChipGroup watchChipGroup;
    public TextView textWatchEmpty;
    public ContentLoadingProgressBar loadingProgressBar;

    /**
     * Opened by ensureRepositories and closed by releaseResources in onDestroy; computeStats reads
     * them from the background task, so they have to be open while a load runs.
     */
    public RadicalsListsDbAdapter listRepository;
    public RadicalsDbAdapter kanjiRepository;
    public RadicalDao reviewRepository;
    /**
     * The running load, or null; it is cleared when the load finishes or is cancelled, and any
     * earlier task is cancelled before a new one starts.
     */
    public LoadStatsTask statsTask;

    /**
     * Positive values name a saved radical list; -98 and -99 select the review lists handled by
     * statsForSpecialList. Replaced from the arguments when there are any; otherwise it stays 1.
     */
    public Long listId = 1L;
    public String languageTag = "en";
    /**
     * Skill shown: 1 for writing, and any other value is treated as recognition (0). Seeded from
     * the radicals_skill_aimed preference.
     */
    public int modeSkill = 0;
    /**
     * Null until the first load completes; refreshStats does nothing while it is null.
     */
    public StatsSummary currentStats;
    public String recognitionLabel = "";
    public String writingLabel = "";
    /**
     * When false, the toggle card is hidden and no checked listener is attached.
     */
    public boolean showModeToggle = true;

    /**
     * Order matters here: the no-title feature is requested before any content is inflated, views
     * are bound before anything touches them, and the rows exist before a finished load writes
     * counts into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.fragment_radicals_quiz_stats_2026, container, false);
        bindViews(v);
        if (getArguments() != null) {
            // Without arguments the defaults stay in place: list 1 and a visible toggle.
            listId = getArguments().getLong("args_selected_list_id", 1L);
            showModeToggle = getArguments().getBoolean("args_show_mode_toggle", true);
        }
        if (getActivity() != null) {
            // The radicals module keeps its own preferences file; its saved skill decides which
            // distribution is shown first.
            SharedPreferences prefsModule = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
            modeSkill = prefsModule.getInt("radicals_skill_aimed", 0);
            languageTag = AppPreferences.getLanguage(getActivity());
        }
        // Read here on the main thread so that statsForSpecialList, running in the background
        // task, can use them as titles.
        recognitionLabel = getString(R.string.todays_review_recognition);
        writingLabel = getString(R.string.todays_review_writing);
        updateToggleVisibility();
        ensureRepositories();
        buildRows();
        setupModeToggle();
        startStatsLoad();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getDialog() != null) {
            // Screens that are not large get a full-screen dialog; large screens get one sized
            // with a 0.5 width ratio.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onPostExecute from touching views that are gone; its isAdded check
        // covers a task that completes anyway.
        super.onDestroyView();
        cancelStatsLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load is cancelled before the adapters are closed, and releaseResources nulls the
        // fields, so a later computeStats returns empty stats instead of querying.
        cancelStatsLoad();
        releaseResources();
    }

    /**
     * Builds one bucket row: a card tagged with the row tag, holding a colored dot, a label that
     * takes the remaining width, and right-aligned count (40dp) and percent (56dp) columns of
     * fixed width so the numbers line up across rows.
     */
    private View createRow(String tag, String text, int dotColor) {
        MaterialCardView cardView = new MaterialCardView(requireContext());
        cardView.setTag(tag);
        cardView.setCardElevation(0f);
        cardView.setRadius(dpToPx(16));
        cardView.setStrokeWidth(dpToPx(1));
        cardView.setStrokeColor(strokeColor());
        cardView.setCardBackgroundColor(surfaceFillColor());

        LinearLayout rowLayout = new LinearLayout(requireContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setMinimumHeight(dpToPx(48));
        rowLayout.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));

        View colorDot = new View(requireContext());
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
        dotParams.setMarginEnd(dpToPx(12));
        colorDot.setLayoutParams(dotParams);
        colorDot.setBackground(circleDrawable(dotColor));

        TextView textView = new TextView(requireContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        textView.setText(text);
        textView.setTextAppearance(requireContext(), R.style.JaText_Body_Medium);
        textView.setTextColor(resolveThemeColor(R.attr.colorOnSurface));

        TextView countTextView = new TextView(requireContext());
        countTextView.setTag(ROW_TAG_COUNT);
        countTextView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), LinearLayout.LayoutParams.WRAP_CONTENT));
        countTextView.setGravity(Gravity.END);
        countTextView.setTextAppearance(requireContext(), R.style.JaText_Body_Medium_Emphasized);
        countTextView.setTextColor(resolveThemeColor(R.attr.colorOnSurface));

        TextView percentTextView = new TextView(requireContext());
        percentTextView.setTag(ROW_TAG_PERCENTAGE);
        percentTextView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(56), LinearLayout.LayoutParams.WRAP_CONTENT));
        percentTextView.setGravity(Gravity.END);
        percentTextView.setTextAppearance(requireContext(), R.style.JaText_Body_Small_Muted);
        percentTextView.setTextColor(resolveThemeColor(R.attr.colorOnSurfaceVariant));

        rowLayout.addView(colorDot);
        rowLayout.addView(textView);
        rowLayout.addView(countTextView);
        rowLayout.addView(percentTextView);
        cardView.addView(rowLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return cardView;
    }

    private GradientDrawable circleDrawable(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    /**
     * Rounds rather than truncates; for example 16dp at density 2.75 gives 44 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * requireContext().getResources().getDisplayMetrics().density);
    }

    /**
     * If the attribute points to a color resource, that id is resolved through ContextCompat;
     * otherwise the attribute held a literal color, which TypedValue keeps in data.
     */
    private int resolveThemeColor(int attr) {
        TypedValue tv = new TypedValue();
        requireContext().getTheme().resolveAttribute(attr, tv, true);
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(requireContext(), tv.resourceId);
        }
        return tv.data;
    }

    /**
     * Surface color shifted 2% toward the on-surface color; strokeColor below uses 8% for a
     * slightly stronger border.
     */
    private int surfaceFillColor() {
        return ColorUtils.blendARGB(resolveThemeColor(R.attr.colorSurface), resolveThemeColor(R.attr.colorOnSurface), 0.02f);
    }

    private int strokeColor() {
        return ColorUtils.blendARGB(resolveThemeColor(R.attr.colorSurface), resolveThemeColor(R.attr.colorOnSurface), 0.08f);
    }

    /**
     * Clears the container first so a second call does not duplicate rows. Today and within-3-days
     * share the red dot, matching refreshStats, which adds both counts into one bar segment.
     */
    private void buildRows() {
        distributionRowsContainer.removeAllViews();
        addRow(ROW_TAG_TODAY, getString(R.string.kanji_to_review_today), ContextCompat.getColor(requireContext(), R.color.ja_red), true);
        addRow(ROW_TAG_WITHIN_3_DAYS, getString(R.string.kanji_to_review_within_3_days), ContextCompat.getColor(requireContext(), R.color.ja_red), false);
        addRow(ROW_TAG_WITHIN_10_DAYS, getString(R.string.kanji_to_review_within_10_days), ContextCompat.getColor(requireContext(), R.color.ja_orange), false);
        addRow(ROW_TAG_OVER_10_DAYS, getString(R.string.kanji_to_review_in_more_than_10_days), ContextCompat.getColor(requireContext(), R.color.ja_green), false);
        addRow(ROW_TAG_NOT_LEARNED, getString(R.string.dialogue_bucket_not_yet_learned), ContextCompat.getColor(requireContext(), R.color.ja_medium_grey), false);
    }

    private void bindViews(View v) {
        modeRecognitionButton = v.findViewById(R.id.button_mode_recognition);
        modeWritingButton = v.findViewById(R.id.button_mode_writing);
        contentContainer = v.findViewById(R.id.content_container);
        distributionRowsContainer = v.findViewById(R.id.distribution_rows_container);
        loadingProgressBar = v.findViewById(R.id.loading_progressbar);
        modeToggleCard = v.findViewById(R.id.mode_toggle_card);
        modeToggleGroup = v.findViewById(R.id.mode_toggle_group);
        srsDistributionBar = v.findViewById(R.id.srs_distribution_bar);
        textListName = v.findViewById(R.id.text_list_name);
        textListSize = v.findViewById(R.id.text_list_size);
        textWatchEmpty = v.findViewById(R.id.text_watch_empty);
        watchChipGroup = v.findViewById(R.id.watch_chip_group);
    }

    private void addRow(String rowTag, String label, int progressColor, boolean first) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the first row has no top margin; the rest are spaced 8dp apart.
        layoutParams.topMargin = first ? 0 : dpToPx(8);
        distributionRowsContainer.addView(createRow(rowTag, label, progressColor), layoutParams);
    }

    // Used for the review lists: every radical in them counts as due today.
    public final Distribution createDistribution(int total, ArrayList<String> radicalIds, int skill) {
        // The percent is 100 whenever the list is non-empty and every other bucket is zero, so an
        // empty review list gives 0 everywhere.
        return new Distribution(total, total > 0 ? 100 : 0, 0, 0, 0, 0, 0, 0, 0, 0, loadRadicalEntries(skill, radicalIds));
    }

    /**
     * A null mode is ignored; 1 selects writing and any other value selects recognition. The
     * toggle is resynced before redrawing with animation.
     */
    public void onModeChanged(Integer mode) {
        if (mode == null) {
            return;
        }
        modeSkill = mode == 1 ? 1 : 0;
        syncToggleChecked();
        refreshStats(true);
    }

    public void onSelectionChanged(boolean fromPager) {
    }

    /**
     * Does nothing when no load is running; otherwise it cancels the task with interruption
     * allowed and drops the reference.
     */
    private void cancelStatsLoad() {
        if (statsTask != null) {
            statsTask.cancel(true);
            statsTask = null;
        }
    }

    /**
     * Runs on the background thread. A missing activity or adapter gives empty stats with an empty
     * title instead of a query.
     */
    public final StatsSummary computeStats() {
        if (getActivity() == null || listRepository == null || reviewRepository == null || kanjiRepository == null) {
            return createEmptyStats("");
        }
        if (listId > 0) {
            return statsForList();
        }
        // Negative ids stand for today's recognition and writing review lists
        if (listId == -98L) {
            return statsForSpecialList(0);
        }
        if (listId == -99L) {
            return statsForSpecialList(1);
        }
        return createEmptyStats("");
    }

    /**
     * Accepts null and skips a cursor that is already closed, so every finally block can call it.
     */
    private void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Only missing adapters are created, so a second call opens nothing twice. Without an activity
     * nothing opens, and computeStats later returns empty stats.
     */
    private void ensureRepositories() {
        if (getActivity() == null) {
            return;
        }
        if (listRepository == null) {
            listRepository = new RadicalsListsDbAdapter(getActivity());
            listRepository.open();
        }
        if (kanjiRepository == null) {
            kanjiRepository = new RadicalsDbAdapter(getActivity());
            kanjiRepository.open();
        }
        if (reviewRepository == null) {
            reviewRepository = new RadicalDao(getActivity());
            reviewRepository.open6();
        }
    }

    /**
     * Integer division truncates: 2 of 7 gives 28. A value or total of zero or less gives 0.
     */
    private int percentOf(int value, int total) {
        return total > 0 && value > 0 ? (value * 100) / total : 0;
    }

    /**
     * Takes the rest of 100 so the five percents add up to exactly 100 when some radicals are not
     * learned. For example, with total 7 and bucket counts 1, 2, 0, 1, the bucket percents are 14,
     * 28, 0, 14, so not-learned gets 44 instead of the truncated 42. When nothing is unlearned it
     * is 0, and the truncated percents may then total less than 100.
     */
    private int notLearnedPercent(int notLearned, int today, int within3, int within10, int over10) {
        if (notLearned <= 0) {
            return 0;
        }
        return Math.max(0, 100 - today - within3 - within10 - over10);
    }

    /**
     * Closes the cursor it counts, so callers pass a fresh query result and must not use it
     * afterwards; a null cursor counts as 0.
     */
    private int countOf(Cursor c) {
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            closeCursor(c);
        }
    }

    private String formatCount(int value) {
        return String.format(Locale.getDefault(), "%d", value);
    }

    /**
     * Wraps the number in parentheses with a literal percent sign; for example 44 becomes (44%).
     */
    private String formatPercent(int value) {
        return String.format(Locale.getDefault(), "(%d%%)", value);
    }

    /**
     * Builds the chip entries from two queries: the progress query gives radical ids in its own
     * order, then the radicals table gives each id's element as the chip label. Returns an empty
     * list for null or empty input, or when the first query finds nothing.
     */
    private List<RadicalEntry> loadRadicalEntries(int skill, ArrayList<String> radicalIds) {
        ArrayList<RadicalEntry> entries = new ArrayList<>();
        if (radicalIds == null || radicalIds.isEmpty()) {
            return entries;
        }
        ArrayList<Long> orderedRadicalIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = reviewRepository.queryShakyForIds(skill, radicalIds, 20, false);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    RadicalProgress progress = new RadicalProgress(cursor);
                    long rowId = progress.getRadicalId();
                    // Ids of zero or less and repeated ids are skipped, so each radical yields at
                    // most one chip, in first-seen order.
                    if (rowId > 0 && !orderedRadicalIds.contains(rowId)) {
                        orderedRadicalIds.add(rowId);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        if (orderedRadicalIds.isEmpty()) {
            return entries;
        }
        // Keyed by row id so the results can be put back in progress order, whatever order this
        // cursor returns.
        HashMap<Long, RadicalEntry> entryMap = new HashMap<>();
        Cursor radicalsCursor = null;
        try {
            radicalsCursor = kanjiRepository.queryByIdsOrdered(orderedRadicalIds, null);
            if (radicalsCursor != null && radicalsCursor.getCount() > 0) {
                radicalsCursor.moveToPosition(-1);
                while (radicalsCursor.moveToNext()) {
                    Radical radical = new Radical(radicalsCursor);
                    entryMap.put(radical.getRowId(), new RadicalEntry(radical.getRowId(), radical.getElement()));
                }
            }
        } finally {
            closeCursor(radicalsCursor);
        }
        // Keep the order in which the progress query returned the radicals
        for (Long radicalId : orderedRadicalIds) {
            RadicalEntry entry = entryMap.get(radicalId);
            // Ids with no row in the radicals table are dropped instead of being shown with an
            // empty label.
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Runs four count queries for one skill, then takes the not-learned count as whatever remains
     * of total, clamped at 0 in case the buckets add up to more than total. Here the first field
     * of the result holds the due-today count, not the list size.
     */
    public final Distribution queryDistribution(int total, ArrayList<String> radicalIds, int skill) {
        int dueTodayCount = countOf(reviewRepository.fetchElementsToReviewTodayForIds(skill, radicalIds));
        int dueWithin3Count = countOf(reviewRepository.queryEarlyIntervalForIds(skill, radicalIds));
        int dueWithin10Count = countOf(reviewRepository.queryMidIntervalForIds(skill, radicalIds));
        int dueOver10Count = countOf(reviewRepository.queryLongIntervalForIds(skill, radicalIds));
        int notLearnedCount = Math.max(0, total - dueTodayCount - dueWithin3Count - dueWithin10Count - dueOver10Count);
        int todayPercent = percentOf(dueTodayCount, total);
        int within3Percent = percentOf(dueWithin3Count, total);
        int within10Percent = percentOf(dueWithin10Count, total);
        int over10Percent = percentOf(dueOver10Count, total);
        return new Distribution(dueTodayCount, todayPercent, dueWithin3Count, within3Percent, dueWithin10Count, within10Percent,
                dueOver10Count, over10Percent, notLearnedCount, notLearnedPercent(notLearnedCount, todayPercent, within3Percent, within10Percent, over10Percent),
                loadRadicalEntries(skill, radicalIds));
    }

    /**
     * Computes both skills from the same list row, so the toggle never needs another query. A
     * missing list gives empty stats, and a negative element count is clamped to 0.
     */
    public final StatsSummary statsForList() {
        Cursor cursor = null;
        try {
            cursor = listRepository.queryById(listId);
            if (cursor == null || cursor.getCount() <= 0) {
                return createEmptyStats("");
            }
            RadicalSet list = new RadicalSet(cursor);
            String title = list.getName(languageTag);
            int count = Math.max(0, list.getElementCount());
            ArrayList<String> radicalIds = list.getElementList();
            return new StatsSummary(title, count, queryDistribution(count, radicalIds, 0), queryDistribution(count, radicalIds, 1));
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Reads today's due rows for one skill (0 or 1) and fills only that skill's distribution; the
     * other stays empty. count is the number of cursor rows, including any whose radicalId is zero
     * or less; those rows are left out of the chip ids.
     */
    public final StatsSummary statsForSpecialList(int type) {
        Cursor cursor = null;
        try {
            cursor = reviewRepository.fetchElementsToReviewToday2(type);
            int count = cursor == null ? 0 : cursor.getCount();
            ArrayList<String> radicalIds = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long radicalId = cursor.getLong(cursor.getColumnIndexOrThrow("radicalId"));
                    if (radicalId > 0) {
                        radicalIds.add(String.valueOf(radicalId));
                    }
                }
            }
            String title = type == 0 ? recognitionLabel : writingLabel;
            Distribution recognition = type == 0 ? createDistribution(count, radicalIds, 0) : createEmptyDistribution();
            Distribution writing = type == 1 ? createDistribution(count, radicalIds, 1) : createEmptyDistribution();
            return new StatsSummary(title, count, recognition, writing);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Every count and percent is zero and the entry list is a new empty one, so populateChips
     * shows the empty-state text.
     */
    public final Distribution createEmptyDistribution() {
        return new Distribution(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, new ArrayList<>());
    }

    public final StatsSummary createEmptyStats(String title) {
        return new StatsSummary(title, 0, createEmptyDistribution(), createEmptyDistribution());
    }

    /**
     * Does nothing for ids of zero or less or for a detached fragment. Otherwise it opens the
     * radical's learning dialog with the list-manager button flag set to 0.
     */
    public final void openRadicalList(long id) {
        if (getActivity() == null || id <= 0) {
            return;
        }
        RadicalLearningFragment fragment = new RadicalLearningFragment();
        Bundle args = new Bundle();
        args.putLong("args_selected_radical_id_long", id);
        args.putInt("args_display_list_manager_button", 0);
        fragment.setArguments(args);
        JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
    }

    public final void onChipClicked(RadicalEntry entry, View view) {
        openRadicalList(entry.radicalId);
    }

    /**
     * The toggle group reports both the button losing its check and the one gaining it; only the
     * gaining button is handled, so a single switch redraws once.
     */
    private void onModeToggled(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        modeSkill = checkedId == R.id.button_mode_writing ? 1 : 0;
        refreshStats(true);
    }

    /**
     * Picks the distribution for modeSkill and redraws the title, size, bar, rows and chips. The
     * bar gets four segments while the rows show five, because the first field and within-3-days
     * are summed into one segment.
     */
    private void refreshStats(boolean animate) {
        if (currentStats == null) {
            return;
        }
        Distribution distribution = modeSkill == 1 ? currentStats.writingDistribution : currentStats.recognitionDistribution;
        textListName.setText(currentStats.title);
        textListSize.setText(getString(R.string.quiz_stats_2026_list_size, currentStats.count));
        srsDistributionBar.setSegments(
                distribution.over10Days,
                distribution.within10Days,
                distribution.total + distribution.within3Days,
                distribution.notLearned,
                animate);
        updateRowCounts(distribution);
        populateChips(distribution.radicalIds);
    }

    /**
     * Rebuilds the chips from scratch on each call, and a tap on a chip opens that radical. The
     * empty-state text shows only when there are no entries.
     */
    private void populateChips(List<RadicalEntry> entries) {
        watchChipGroup.removeAllViews();
        for (RadicalEntry entry : entries) {
            Chip chip = new Chip(requireContext());
            chip.setChipDrawable(ChipDrawable.createFromAttributes(requireContext(), null, 0, R.style.Widget_Material3_Chip_Assist));
            chip.setCheckable(false);
            chip.setClickable(true);
            chip.setText(entry.label);
            chip.setOnClickListener(view -> onChipClicked(entry, view));
            watchChipGroup.addView(chip);
        }
        textWatchEmpty.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes each adapter that is open and drops it; the review DAO is released through reset, the
     * other two through closeHelper.
     */
    private void releaseResources() {
        if (listRepository != null) {
            listRepository.closeHelper();
            listRepository = null;
        }
        if (kanjiRepository != null) {
            kanjiRepository.closeHelper();
            kanjiRepository = null;
        }
        if (reviewRepository != null) {
            reviewRepository.reset();
            reviewRepository = null;
        }
    }

    /**
     * Finds the row card by its tag, then the count and percent views inside it. Nothing happens
     * if the row is missing.
     */
    private void setRowCounts(String rowTag, int count, int percent) {
        View row = distributionRowsContainer.findViewWithTag(rowTag);
        if (row == null) {
            return;
        }
        TextView countTextView = row.findViewWithTag(ROW_TAG_COUNT);
        TextView percentTextView = row.findViewWithTag(ROW_TAG_PERCENTAGE);
        countTextView.setText(formatCount(count));
        percentTextView.setText(formatPercent(percent));
    }

    /**
     * The checked state is set before the listener is attached, so the first check does not
     * trigger a redraw. With the toggle hidden, a button is still checked but nothing listens to
     * it.
     */
    private void setupModeToggle() {
        syncToggleChecked();
        if (!showModeToggle) {
            return;
        }
        modeToggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> onModeToggled(group, checkedId, isChecked));
    }

    /**
     * Hides the content and shows the spinner until onPostExecute reveals the content again, and
     * cancels any earlier load so an older result cannot overwrite this one.
     */
    private void startStatsLoad() {
        contentContainer.setVisibility(View.GONE);
        loadingProgressBar.show();
        cancelStatsLoad();
        statsTask = new LoadStatsTask();
        statsTask.execute();
    }

    private void syncToggleChecked() {
        // Returns quietly if the layout lacks any of the toggle views.
        if (modeToggleGroup == null || modeRecognitionButton == null || modeWritingButton == null) {
            return;
        }
        modeToggleGroup.check(modeSkill == 1 ? modeWritingButton.getId() : modeRecognitionButton.getId());
    }

    /**
     * Each row is paired with one field and its percent; the today row shows the first field,
     * which is the due-today count or, for a review list, the whole list size.
     */
    public final void updateRowCounts(Distribution distribution) {
        setRowCounts(ROW_TAG_TODAY, distribution.total, distribution.totalPercent);
        setRowCounts(ROW_TAG_WITHIN_3_DAYS, distribution.within3Days, distribution.within3DaysPercent);
        setRowCounts(ROW_TAG_WITHIN_10_DAYS, distribution.within10Days, distribution.within10DaysPercent);
        setRowCounts(ROW_TAG_OVER_10_DAYS, distribution.over10Days, distribution.over10DaysPercent);
        setRowCounts(ROW_TAG_NOT_LEARNED, distribution.notLearned, distribution.notLearnedPercent);
    }

    private void updateToggleVisibility() {
        if (modeToggleCard == null) {
            return;
        }
        modeToggleCard.setVisibility(showModeToggle ? View.VISIBLE : View.GONE);
    }

    /**
     * Immutable bucket counts and percents for one skill, plus the entries shown as chips;
     * radicalIds holds RadicalEntry objects, not raw ids.
     */
    public static class Distribution {
        public final int total;
        public final int totalPercent;
        public final int within3Days;
        public final int within3DaysPercent;
        public final int within10Days;
        public final int within10DaysPercent;
        public final int over10Days;
        public final int over10DaysPercent;
        public final int notLearned;
        public final int notLearnedPercent;
        public final List<RadicalEntry> radicalIds;

        public Distribution(int total, int totalPercent, int within3Days, int within3DaysPercent, int within10Days,
                     int within10DaysPercent, int over10Days, int over10DaysPercent, int notLearned, int notLearnedPercent,
                     List<RadicalEntry> radicalIds) {
            this.total = total;
            this.totalPercent = totalPercent;
            this.within3Days = within3Days;
            this.within3DaysPercent = within3DaysPercent;
            this.within10Days = within10Days;
            this.within10DaysPercent = within10DaysPercent;
            this.over10Days = over10Days;
            this.over10DaysPercent = over10DaysPercent;
            this.notLearned = notLearned;
            this.notLearnedPercent = notLearnedPercent;
            this.radicalIds = radicalIds;
        }
    }

    /**
     * One chip: the radical row id used to open it and the element text shown as its label.
     */
    public static class RadicalEntry {
        public final long radicalId;
        public final String label;

        public RadicalEntry(long radicalId, String label) {
            this.radicalId = radicalId;
            this.label = label;
        }
    }

    /**
     * Result of one load: a title, the list size and one distribution per skill.
     */
    public static class StatsSummary {
        public final String title;
        public final int count;
        public final Distribution recognitionDistribution;
        public final Distribution writingDistribution;

        public StatsSummary(String title, int count, Distribution recognitionDistribution, Distribution writingDistribution) {
            this.title = title;
            this.count = count;
            this.recognitionDistribution = recognitionDistribution;
            this.writingDistribution = writingDistribution;
        }
    }

    /**
     * Inner, non-static task, so it reads the fragment's adapters and fields on a worker thread
     * and posts its result back on the main thread.
     */
    public class LoadStatsTask extends AsyncTask<Void, Void, StatsSummary> {
        @Override
        protected StatsSummary doInBackground(Void... voids) {
            // Any exception from the queries is logged and replaced by empty stats, so the spinner
            // still stops and the content still appears.
            try {
                return computeStats();
            } catch (Exception e) {
                Log.e(TAG, "Failed to load Radicals quiz stats 2026 data", e);
                return createEmptyStats("");
            }
        }

        @Override
        protected void onPostExecute(StatsSummary data) {
            // A result that arrives after the fragment is detached or the load is cancelled is
            // dropped without touching any view.
            if (!isAdded() || isCancelled()) {
                return;
            }
            statsTask = null;
            // A null result is replaced by empty stats so refreshStats always has data; the toggle
            // is resynced before the first, non-animated draw.
            currentStats = data != null ? data : createEmptyStats("");
            loadingProgressBar.hide();
            contentContainer.setVisibility(View.VISIBLE);
            syncToggleChecked();
            refreshStats(false);
        }

        @Override
        protected void onCancelled() {
            // Clears the reference so a later cancelStatsLoad does not try to cancel this task
            // again.
            statsTask = null;
        }
    }
}
