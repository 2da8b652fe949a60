/*
 * Shows a dialog with review-schedule statistics, either for one phrase list or for today's review
 * queue of one skill, split into five buckets: due today, within 3 days, within 10 days, later,
 * and not yet learned. onCreateView reads the arguments and preferences, opens three stores,
 * builds empty bucket rows, wires the skill toggle and starts a StatsLoadTask. On a worker thread,
 * resolveStats picks the list path or the queue path and computes data for both skills at once.
 * deliverResult then stores the result and renderStats draws the bucket for the current mode, so
 * switching skills only re-renders and runs no new query. The stores opened by initStores are
 * released in onDestroy.
 */
package app.phrases.quizstats;

import com.google.android.material.color.MaterialColors;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.audiocache.Phrase;
import app.database.PhraseDao;
import app.database.PhraseListDao;
import app.database.PhrasesTrackingDb;
import app.display.DialogWindowUtils;
import app.phrasedetail.PhraseDetailFragment;
import app.prefs.AppPreferences;
import srs.PhraseList;
import srs.PhraseTracking;

public class PhrasesQuizStatsFragment extends DialogFragment {
    /**
     * Argument key for the list id to show, read in onCreateView with a default of 1 when missing.
     */
    @NonNull
    private static final String ARG_SELECTED_LIST_ID = "args_selected_list_id";
    /**
     * Argument key for whether the skill toggle card is shown, read with a default of true.
     */
    @NonNull
    private static final String ARG_SHOW_MODE_TOGGLE = "args_show_mode_toggle";
    /**
     * Log tag for failures while loading stats or building a watch item.
     */
    @NonNull
    private static final String TAG = "PhrasebookQuizStats2026";

    /**
     * Skill codes: the int read from the stored skill preference, and the skillMode passed to
     * every tracking-store query.
     */
    private static final int MODE_COMPREHENSION = 1;
    private static final int MODE_EXPRESSION = 0;

    /**
     * Skill whose bucket renderStats draws, overwritten from preferences in onCreateView. Any
     * value other than MODE_COMPREHENSION is drawn as expression, and changing it never reloads
     * data.
     */
    public int mode = MODE_EXPRESSION;
    /**
     * A positive id means a real list, -98 and -99 mean today's review queues, and any other value
     * yields empty stats.
     */
    public Long listId = 1L;
    @NonNull
    public String language = "en";
    public boolean showModeToggle = true;
    /**
     * Titles are resolved on the main thread in onCreateView so the background task can use them
     * without touching resources.
     */
    public String expressionTitle = "";
    public String comprehensionTitle = "";

    /**
     * Opened by initStores and released by releaseStores; resolveStats returns empty stats while
     * the tracking or phrase store is null.
     */
    @Nullable
    public PhraseListDao listStatsRepo;
    @Nullable
    public PhraseDao phraseRepo;
    @Nullable
    public PhrasesTrackingDb quizStatsRepo;
    /**
     * View fields are all assigned in bindViews from the inflated layout.
     */
    @Nullable
    public MaterialButton expressionButton;
    @Nullable
    public MaterialButton comprehensionButton;
    @Nullable
    public View contentContainer;
    @Nullable
    public View modeToggleCard;
    @Nullable
    public MaterialButtonToggleGroup modeToggleGroup;
    @Nullable
    public ColoredStackedBar distributionBar;
    @Nullable
    public TextView listNameView;
    @Nullable
    public TextView listSizeView;
    @Nullable
    public TextView emptyWatchView;
    @Nullable
    public LinearLayout distributionContainer;
    @Nullable
    public LinearLayout watchItemsContainer;
    @Nullable
    public ContentLoadingProgressBar progressBar;

    /**
     * Last delivered result; renderStats draws nothing while it is null, that is, before the first
     * delivery.
     */
    @Nullable
    public QuizStats stats;
    /**
     * The load in flight, cleared on delivery, on cancellation and by cancelLoadTask.
     */
    @Nullable
    public StatsLoadTask loadTask;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Order matters here: views are bound before any method touches them, and arguments and
     * preferences are read before the toggle setup uses showModeToggle and mode. Titles and stores
     * are ready before startLoad hands work to the background task.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets its content, which the
        // dialog receives only after this view is returned.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_dorbeno_quiz_stats_2026, container, false);
        bindViews(view);
        if (getArguments() != null) {
            listId = getArguments().getLong(ARG_SELECTED_LIST_ID, 1L);
            showModeToggle = getArguments().getBoolean(ARG_SHOW_MODE_TOGGLE, true);
        }
        if (getActivity() != null) {
            // The preference value becomes the starting mode; the toggle and renderStats both
            // treat any value other than 1 as expression.
            SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
            mode = preferences.getInt("skill_aimed", MODE_EXPRESSION);
            language = AppPreferences.getLanguage(getActivity());
        }
        expressionTitle = getString(R.string.todays_review_expression);
        comprehensionTitle = getString(R.string.todays_review_comprehension);
        updateModeToggleVisibility();
        initStores();
        // The rows are created empty once; later loads only update their text through
        // setRowCounts, which finds them by tag.
        buildDistributionRows();
        setupModeToggle();
        startLoad();
        return view;
    }

    /**
     * The dialog window exists by onStart, so sizing happens here: full screen on screens not
     * flagged large, or a 0.50 width ratio on large ones.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getDialog() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.50f));
            }
        }
    }

    /**
     * Cancels the task before releasing the stores its queries use, and nulls them so a later
     * release is a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoadTask();
        releaseStores();
    }

    /**
     * deliverResult writes to views, so the task is cancelled as soon as the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelLoadTask();
    }

    public void onStatsVisibilityChanged(boolean visible) {
    }

    /**
     * findViewById gives null for an id absent from the layout, which is why these fields are
     * nullable.
     */
    private void bindViews(@NonNull View root) {
        expressionButton = root.findViewById(R.id.button_mode_expression);
        comprehensionButton = root.findViewById(R.id.button_mode_comprehension);
        contentContainer = root.findViewById(R.id.content_container);
        distributionContainer = root.findViewById(R.id.distribution_rows_container);
        progressBar = root.findViewById(R.id.loading_progressbar);
        modeToggleCard = root.findViewById(R.id.mode_toggle_card);
        modeToggleGroup = root.findViewById(R.id.mode_toggle_group);
        distributionBar = root.findViewById(R.id.srs_distribution_bar);
        listNameView = root.findViewById(R.id.text_list_name);
        listSizeView = root.findViewById(R.id.text_list_size);
        emptyWatchView = root.findViewById(R.id.text_watch_empty);
        watchItemsContainer = root.findViewById(R.id.watch_items_container);
    }

    private void updateModeToggleVisibility() {
        View modeToggle = modeToggleCard;
        if (modeToggle == null) {
            return;
        }
        modeToggle.setVisibility(showModeToggle ? View.VISIBLE : View.GONE);
    }

    /**
     * removeAllViews stops a second call from duplicating rows. The five tags must match the ones
     * used by renderBucketRows, and only the first row gets no top margin. "Today" and "within 3
     * days" share red, just as the stacked bar merges those two counts into one segment.
     */
    private void buildDistributionRows() {
        distributionContainer.removeAllViews();
        addDistributionRow("row_today", getString(R.string.kanji_to_review_today), ContextCompat.getColor(requireContext(), R.color.ja_red), true);
        addDistributionRow("row_within_3", getString(R.string.kanji_to_review_within_3_days), ContextCompat.getColor(requireContext(), R.color.ja_red), false);
        addDistributionRow("row_within_10", getString(R.string.kanji_to_review_within_10_days), ContextCompat.getColor(requireContext(), R.color.ja_orange), false);
        addDistributionRow("row_over_10", getString(R.string.kanji_to_review_in_more_than_10_days), ContextCompat.getColor(requireContext(), R.color.ja_green), false);
        addDistributionRow("row_not_learned", getString(R.string.dialogue_bucket_not_yet_learned), ContextCompat.getColor(requireContext(), R.color.ja_medium_grey), false);
    }

    /**
     * The check state is set before the listener is attached, so the initial selection does not
     * call onModeToggled. With the toggle hidden no listener is added, and the mode can then
     * change only through onModeSelected.
     */
    private void setupModeToggle() {
        syncModeToggle();
        if (!showModeToggle) {
            return;
        }
        modeToggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> onModeToggled(group, checkedId, isChecked));
    }

    /**
     * Checks the comprehension button when mode is 1 and the expression button for any other
     * value; does nothing if a toggle view is missing.
     */
    private void syncModeToggle() {
        if (modeToggleGroup == null || expressionButton == null || comprehensionButton == null) {
            return;
        }
        modeToggleGroup.check(mode == MODE_COMPREHENSION ? comprehensionButton.getId() : expressionButton.getId());
    }

    /**
     * Hides the content and shows the spinner until deliverResult swaps them back. Any earlier
     * task is cancelled so only one load runs, and a new task object is made each time because an
     * AsyncTask instance can execute only once.
     */
    private void startLoad() {
        contentContainer.setVisibility(View.GONE);
        progressBar.show();
        cancelLoadTask();
        loadTask = new StatsLoadTask();
        loadTask.execute();
    }

    /**
     * cancel(true) may interrupt the worker thread; a cancelled task gets onCancelled instead of
     * onPostExecute, so its result is never delivered.
     */
    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Each store is created and opened only while its field is null, so repeated calls do not
     * reopen it; without an activity nothing is opened and resolveStats returns empty stats.
     */
    private void initStores() {
        if (getActivity() == null) {
            return;
        }
        if (listStatsRepo == null) {
            listStatsRepo = new PhraseListDao(getActivity());
            listStatsRepo.open();
        }
        if (phraseRepo == null) {
            phraseRepo = new PhraseDao(getActivity());
            phraseRepo.open();
        }
        if (quizStatsRepo == null) {
            quizStatsRepo = new PhrasesTrackingDb(getActivity());
            quizStatsRepo.open4();
        }
    }

    /**
     * Nulls each field after releasing it, so a repeated call or a later initStores starts fresh.
     */
    private void releaseStores() {
        if (listStatsRepo != null) {
            listStatsRepo.resetHelper();
            listStatsRepo = null;
        }
        if (phraseRepo != null) {
            phraseRepo.resetHelper();
            phraseRepo = null;
        }
        if (quizStatsRepo != null) {
            quizStatsRepo.closeAdapter();
            quizStatsRepo = null;
        }
    }

    /**
     * Runs on the worker thread and picks the data path from listId. For example, 5 loads list
     * stats, -98 loads today's expression queue, and 0 or -3 give empty stats with an empty title.
     */
    @NonNull
    public final QuizStats resolveStats() {
        if (getActivity() == null || quizStatsRepo == null || phraseRepo == null) {
            return emptyStats("");
        }

        if (listId > 0) {
            return loadListStats();
        }
        // Special list ids: today's review for the expression (-98) and comprehension (-99) skills
        if (listId == -98L) {
            return loadQuizStats(MODE_EXPRESSION);
        }
        if (listId == -99L) {
            return loadQuizStats(MODE_COMPREHENSION);
        }

        return emptyStats("");
    }

    /**
     * Reads the list row for the localized name, element count and phrase ids, then builds buckets
     * for both skills so the toggle needs no reload. The finally block closes the list cursor on
     * every return and on exceptions.
     */
    @NonNull
    public final QuizStats loadListStats() {
        Cursor listCursor = null;
        try {
            listCursor = listStatsRepo.getListById(listId);
            if (listCursor == null || listCursor.getCount() <= 0) {
                return emptyStats("");
            }

            PhraseList list = new PhraseList(listCursor);
            String listName = list.getLocalizedName(language);
            // A negative element count is clamped to 0, which makes every percentage 0.
            int listCount = Math.max(0, list.getElementCount());
            ArrayList<String> phraseIds = list.getElementsList();
            return new QuizStats(
                    listName,
                    listCount,
                    buildBucketStats(listCount, phraseIds, MODE_EXPRESSION),
                    buildBucketStats(listCount, phraseIds, MODE_COMPREHENSION)
            );
        } finally {
            closeCursor(listCursor);
        }
    }

    /**
     * Counts today's review queue for one skill, using the cursor's row count as the list size.
     * Rows whose phraseId is not positive still count toward the size but are not added to
     * phraseIds, so the size can exceed the number of ids.
     */
    @NonNull
    public final QuizStats loadQuizStats(int skillMode) {
        Cursor phraseCursor = null;
        try {
            phraseCursor = quizStatsRepo.fetchElementsToReviewToday2(skillMode);
            int listCount = phraseCursor == null ? 0 : phraseCursor.getCount();
            ArrayList<String> phraseIds = new ArrayList<>();
            if (phraseCursor != null && phraseCursor.getCount() > 0) {
                // Puts the cursor before the first row, so the loop starts at row 0 whatever
                // position getCount left it in.
                phraseCursor.moveToPosition(-1);
                while (phraseCursor.moveToNext()) {
                    long phraseId = phraseCursor.getLong(phraseCursor.getColumnIndexOrThrow("phraseId"));
                    if (phraseId > 0) {
                        phraseIds.add(String.valueOf(phraseId));
                    }
                }
            }

            String title = skillMode == MODE_EXPRESSION ? expressionTitle : comprehensionTitle;
            // Only the requested skill's bucket is filled. The other skill stays all zeros with no
            // watch items, so the setup opening these stats hides the toggle.
            return new QuizStats(
                    title,
                    listCount,
                    skillMode == MODE_EXPRESSION ? buildBucket(listCount, phraseIds, MODE_EXPRESSION) : emptyBucket(),
                    skillMode == MODE_COMPREHENSION ? buildBucket(listCount, phraseIds, MODE_COMPREHENSION) : emptyBucket()
            );
        } finally {
            closeCursor(phraseCursor);
        }
    }

    /**
     * Runs four tracking queries restricted to the ids and counts their rows; countRows closes
     * each cursor. Not learned is whatever the list size leaves over. For example, 50 phrases with
     * 5, 10, 8 and 12 gives 15 not learned and percentages of 10, 20, 16 and 24, with a remainder
     * of 30. The five percentages add to 100 whenever the four counts together do not exceed the
     * list size.
     */
    @NonNull
    public final BucketStats buildBucketStats(int listCount, @Nullable ArrayList<String> phraseIds, int skillMode) {
        int todayCount = countRows(quizStatsRepo.fetchElementsToReviewTodayForIds(skillMode, phraseIds));
        int within3Count = countRows(quizStatsRepo.queryEarlyIntervalForIds(skillMode, phraseIds));
        int within10Count = countRows(quizStatsRepo.queryMidIntervalForIds(skillMode, phraseIds));
        int over10Count = countRows(quizStatsRepo.queryLongIntervalForIds(skillMode, phraseIds));
        // Clamped so counts that overlap, or that exceed the list size, cannot make this negative.
        int notLearnedCount = Math.max(0, listCount - todayCount - within3Count - within10Count - over10Count);
        int todayPercent = percentOf(todayCount, listCount);
        int within3Percent = percentOf(within3Count, listCount);
        int within10Percent = percentOf(within10Count, listCount);
        int over10Percent = percentOf(over10Count, listCount);
        int notLearnedPercent = remainderPercent(listCount, todayPercent, within3Percent, within10Percent, over10Percent);

        return new BucketStats(
                todayCount,
                todayPercent,
                within3Count,
                within3Percent,
                within10Count,
                within10Percent,
                over10Count,
                over10Percent,
                notLearnedCount,
                notLearnedPercent,
                loadWatchItems(skillMode, phraseIds)
        );
    }

    /**
     * A fresh list each time, so no two buckets share one watch list.
     */
    @NonNull
    public final BucketStats emptyBucket() {
        return new BucketStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, new ArrayList<>());
    }

    // Every phrase of the list counts as due today
    @NonNull
    public final BucketStats buildBucket(int listCount, @Nullable ArrayList<String> phraseIds, int skillMode) {
        return new BucketStats(listCount, listCount > 0 ? 100 : 0, 0, 0, 0, 0, 0, 0, 0, 0, loadWatchItems(skillMode, phraseIds));
    }

    /**
     * Works in two passes: the tracking query fixes the order and the distinct ids, then a phrase
     * query fetches display text. Ids with no phrase row, or whose row fails to build, are
     * dropped. The result is empty for null or empty ids and when tracking returns no rows.
     */
    @NonNull
    private List<WatchItem> loadWatchItems(int skillMode, @Nullable ArrayList<String> phraseIds) {
        ArrayList<WatchItem> items = new ArrayList<>();
        if (phraseIds == null || phraseIds.isEmpty()) {
            return items;
        }

        ArrayList<Long> orderedPhraseIds = new ArrayList<>();
        Cursor trackingCursor = null;
        try {
            trackingCursor = quizStatsRepo.queryShakyForIds(skillMode, phraseIds, 20, false);
            if (trackingCursor != null && trackingCursor.getCount() > 0) {
                trackingCursor.moveToPosition(-1);
                while (trackingCursor.moveToNext()) {
                    PhraseTracking tracking = new PhraseTracking(trackingCursor);
                    long phraseId = tracking.getPhraseId();
                    // The first occurrence of an id wins, so the tracking order is kept without
                    // duplicates.
                    if (phraseId > 0 && !orderedPhraseIds.contains(phraseId)) {
                        orderedPhraseIds.add(phraseId);
                    }
                }
            }
        } finally {
            closeCursor(trackingCursor);
        }

        if (orderedPhraseIds.isEmpty()) {
            return items;
        }

        // Items are keyed by id so the final order comes from the tracking query rather than from
        // this cursor.
        HashMap<Long, WatchItem> phraseItemsById = new HashMap<>();
        Cursor phraseCursor = null;
        try {
            phraseCursor = phraseRepo.getPhrasesSorted(orderedPhraseIds);
            if (phraseCursor != null && phraseCursor.getCount() > 0) {
                phraseCursor.moveToPosition(-1);
                while (phraseCursor.moveToNext()) {
                    // A per-row try logs and skips one bad phrase row instead of losing the whole
                    // watch list.
                    try {
                        Phrase phrase = new Phrase(phraseCursor);
                        phraseItemsById.put(
                                phrase.getPhraseId(),
                                new WatchItem(phrase.getPhraseId(), phraseLabel(phrase), phraseSubtitle(phrase))
                        );
                    } catch (Exception exception) {
                        Log.w(TAG, "Failed to build a dorbeno watch item", exception);
                    }
                }
            }
        } finally {
            closeCursor(phraseCursor);
        }

        // Keep the order of the tracking query
        for (Long phraseId : orderedPhraseIds) {
            WatchItem item = phraseItemsById.get(phraseId);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Falls back from formatted text, to the meaning in the current language, to romaji, and
     * finally to an empty string. Each value is trimmed first, so text that is only whitespace
     * counts as missing.
     */
    @NonNull
    public final String phraseLabel(@NonNull Phrase phrase) {
        String formattedText = trimOrEmpty(phrase.getFormattedText(false, false, false));
        if (!TextUtils.isEmpty(formattedText)) {
            return formattedText;
        }
        String meaning = trimOrEmpty(phrase.getMeaning(language));
        if (!TextUtils.isEmpty(meaning)) {
            return meaning;
        }
        String romaji = trimOrEmpty(phrase.getRomaji());
        if (!TextUtils.isEmpty(romaji)) {
            return romaji;
        }
        return "";
    }

    /**
     * Picks a second line that differs from the label: the meaning if it is not the label, else
     * romaji if it is not the label, else an empty string. For example, a phrase with no formatted
     * text uses its meaning as the label, so the subtitle falls through to romaji.
     */
    @NonNull
    public final String phraseSubtitle(@NonNull Phrase phrase) {
        String label = phraseLabel(phrase);
        String meaning = trimOrEmpty(phrase.getMeaning(language));
        if (!TextUtils.isEmpty(meaning) && !TextUtils.equals(meaning, label)) {
            return meaning;
        }
        String romaji = trimOrEmpty(phrase.getRomaji());
        if (!TextUtils.isEmpty(romaji) && !TextUtils.equals(romaji, label)) {
            return romaji;
        }
        return "";
    }

    @NonNull
    public final String trimOrEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Draws the bucket for the current mode. The bar takes over 10 days, within 10 days, today
     * plus within 3 days merged, and not learned, in that order. animate is false on first
     * delivery and true on a mode change.
     */
    private void renderStats(boolean animate) {
        if (stats == null) {
            return;
        }

        BucketStats buckets = mode == MODE_COMPREHENSION ? stats.comprehensionBuckets : stats.expressionBuckets;
        listNameView.setText(stats.title);
        listSizeView.setText(getString(R.string.quiz_stats_2026_list_size, stats.listSize));
        distributionBar.setSegments(
                buckets.over10Count,
                buckets.within10Count,
                buckets.todayCount + buckets.within3Count,
                buckets.notLearnedCount,
                animate
        );

        renderBucketRows(buckets);
        renderWatchItems(buckets.watchItems);
    }

    /**
     * Integer division rounds down, so 2 of 3 gives 66; a value or total of 0 or less gives 0.
     */
    private int percentOf(int value, int total) {
        if (value <= 0 || total <= 0) {
            return 0;
        }
        return (value * 100) / total;
    }

    /**
     * Gives 100 minus the sum, so rounding loss lands in this bucket: 3 phrases split 1, 1, 1 give
     * 33 each and 1 here. It never goes below 0 and gives 0 for an empty list.
     */
    private int remainderPercent(int total, int... percentages) {
        if (total <= 0) {
            return 0;
        }
        int used = 0;
        for (int percentage : percentages) {
            used += percentage;
        }
        return Math.max(0, 100 - used);
    }

    /**
     * Closes the cursor in finally, so the caller must pass a freshly opened cursor and not use it
     * afterwards.
     */
    private int countRows(@Nullable Cursor cursor) {
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Accepts null and already-closed cursors, so every finally block can call it without checks.
     */
    private void closeCursor(@Nullable Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Adds an 8dp gap above every row except the first.
     */
    private void addDistributionRow(@NonNull String tag, @NonNull String label, int dotColor, boolean first) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = first ? 0 : dpToPx(8);
        distributionContainer.addView(createDistributionRow(tag, label, dotColor), params);
    }

    /**
     * Clears the previous items so a mode change replaces the list rather than adding to it; the
     * empty message shows only when there are no items.
     */
    private void renderWatchItems(@NonNull List<WatchItem> items) {
        watchItemsContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addWatchItem(items.get(i), i == 0);
        }
        emptyWatchView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void addWatchItem(@NonNull WatchItem item, boolean first) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = first ? 0 : dpToPx(8);
        watchItemsContainer.addView(createWatchItemView(item), params);
    }

    public final void renderBucketRows(@NonNull BucketStats buckets) {
        setRowCounts("row_today", buckets.todayCount, buckets.todayPercent);
        setRowCounts("row_within_3", buckets.within3Count, buckets.within3Percent);
        setRowCounts("row_within_10", buckets.within10Count, buckets.within10Percent);
        setRowCounts("row_over_10", buckets.over10Count, buckets.over10Percent);
        setRowCounts("row_not_learned", buckets.notLearnedCount, buckets.notLearnedPercent);
    }

    /**
     * Finds the row card by its tag, then its two text views by the "count" and "percentage" tags
     * set in createDistributionRow. A row that is not found is skipped.
     */
    private void setRowCounts(@NonNull String tag, int count, int percentage) {
        View row = distributionContainer.findViewWithTag(tag);
        if (row == null) {
            return;
        }
        TextView countView = row.findViewWithTag("count");
        TextView percentageView = row.findViewWithTag("percentage");
        countView.setText(formatCount(count));
        percentageView.setText(formatPercent(percentage));
    }

    @NonNull
    private String formatCount(int count) {
        return String.format(Locale.getDefault(), "%d", count);
    }

    @NonNull
    private String formatPercent(int percentage) {
        // The doubled percent sign is a literal one, so 25 becomes "(25%)".
        return String.format(Locale.getDefault(), "(%d%%)", percentage);
    }

    /**
     * The card carries the row tag that setRowCounts searches for. The label's weight of 1 takes
     * the remaining width, while the fixed 40dp count and 56dp percentage columns, both aligned to
     * the end, line up across the five rows.
     */
    @NonNull
    private View createDistributionRow(@NonNull String tag, @NonNull String label, int dotColor) {
        MaterialCardView rowCard = new MaterialCardView(requireContext());
        rowCard.setTag(tag);
        rowCard.setCardElevation(0f);
        rowCard.setRadius(dpToPx(16));
        rowCard.setStrokeWidth(dpToPx(1));
        rowCard.setStrokeColor(cardStrokeColor());
        rowCard.setCardBackgroundColor(cardBackgroundColor());

        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setMinimumHeight(dpToPx(48));
        content.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));

        View dot = new View(requireContext());
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
        dotParams.setMarginEnd(dpToPx(12));
        dot.setLayoutParams(dotParams);
        dot.setBackground(createDotDrawable(dotColor));

        TextView labelView = new TextView(requireContext());
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        labelView.setText(label);
        labelView.setTextAppearance(requireContext(), R.style.JaText_Body_Medium);
        labelView.setTextColor(resolveThemeColor(R.attr.colorOnSurface));

        TextView countView = new TextView(requireContext());
        countView.setTag("count");
        countView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), ViewGroup.LayoutParams.WRAP_CONTENT));
        countView.setGravity(Gravity.END);
        countView.setTextAppearance(requireContext(), R.style.JaText_Body_Medium_Emphasized);
        countView.setTextColor(resolveThemeColor(R.attr.colorOnSurface));

        TextView percentageView = new TextView(requireContext());
        percentageView.setTag("percentage");
        percentageView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(56), ViewGroup.LayoutParams.WRAP_CONTENT));
        percentageView.setGravity(Gravity.END);
        percentageView.setTextAppearance(requireContext(), R.style.JaText_Body_Small_Muted);
        percentageView.setTextColor(resolveThemeColor(R.attr.colorOnSurfaceVariant));

        content.addView(dot);
        content.addView(labelView);
        content.addView(countView);
        content.addView(percentageView);
        rowCard.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rowCard;
    }

    /**
     * A clickable card that opens phrase detail; the subtitle line is added only when it is
     * non-empty, and both lines stop at two with an ellipsis.
     */
    @NonNull
    public final View createWatchItemView(@NonNull WatchItem item) {
        MaterialCardView card = new MaterialCardView(requireContext());
        card.setCardElevation(0f);
        card.setRadius(dpToPx(16));
        card.setStrokeWidth(dpToPx(1));
        card.setStrokeColor(cardStrokeColor());
        card.setCardBackgroundColor(cardBackgroundColor());
        card.setClickable(true);
        card.setFocusable(true);
        card.setOnClickListener(v -> onWatchItemClicked(item, v));

        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));

        TextView textView = new TextView(requireContext());
        textView.setText(item.phraseText);
        textView.setTextAppearance(requireContext(), R.style.JaText_Title_Small_Emphasized);
        textView.setTextColor(resolveThemeColor(R.attr.colorOnSurface));
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(textView);

        if (!TextUtils.isEmpty(item.phraseSubtitle)) {
            TextView subtitleView = new TextView(requireContext());
            LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            subtitleParams.topMargin = dpToPx(4);
            subtitleView.setLayoutParams(subtitleParams);
            subtitleView.setText(item.phraseSubtitle);
            subtitleView.setTextAppearance(requireContext(), R.style.JaText_Body_Small_Muted);
            subtitleView.setTextColor(resolveThemeColor(R.attr.colorOnSurfaceVariant));
            subtitleView.setMaxLines(2);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            content.addView(subtitleView);
        }

        card.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return card;
    }

    @NonNull
    private GradientDrawable createDotDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A theme attribute may point to a color resource, which is then loaded through ContextCompat;
     * otherwise the raw color value in data is used.
     */
    private int resolveThemeColor(int attrRes) {
        TypedValue typedValue = new TypedValue();
        requireContext().getTheme().resolveAttribute(attrRes, typedValue, true);
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(requireContext(), typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * Scales by screen density and rounds; at density 2.75, 8dp becomes 22px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * requireContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Blends onSurface at 2% over surface for the card fill; the stroke below uses 8% so the
     * border reads slightly darker.
     */
    private int cardBackgroundColor() {
        int surfaceColor = resolveThemeColor(R.attr.colorSurface);
        int textColor = resolveThemeColor(R.attr.colorOnSurface);
        return MaterialColors.layer(surfaceColor, textColor, 0.02f);
    }

    private int cardStrokeColor() {
        int surfaceColor = resolveThemeColor(R.attr.colorSurface);
        int textColor = resolveThemeColor(R.attr.colorOnSurface);
        return MaterialColors.layer(surfaceColor, textColor, 0.08f);
    }

    /**
     * Both skills get their own empty bucket, and the list size is 0.
     */
    @NonNull
    public final QuizStats emptyStats(@NonNull String title) {
        return new QuizStats(title, 0, emptyBucket(), emptyBucket());
    }

    /**
     * The toggle group also reports the button that lost its check, so only the checked event is
     * used; changing the mode re-renders without reloading.
     */
    private void onModeToggled(@NonNull MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        mode = checkedId == R.id.button_mode_comprehension ? MODE_COMPREHENSION : MODE_EXPRESSION;
        renderStats(true);
    }

    public final void onWatchItemClicked(@NonNull WatchItem item, @NonNull View view) {
        openPhraseList(item.phraseId);
    }

    /**
     * Opens the phrase detail dialog for one phrase id, with the list-manager-button argument set
     * to 0; ids of 0 or less and a missing activity are ignored.
     */
    public final void openPhraseList(long phraseId) {
        if (getActivity() == null || phraseId <= 0) {
            return;
        }

        PhraseDetailFragment fragment = new PhraseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("args_selected_phrase_id_long", phraseId);
        bundle.putInt("args_display_list_manager_button", 0);
        fragment.setArguments(bundle);
        JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
    }

    /**
     * Lets a caller set the mode from outside; null is ignored and any value other than 1 becomes
     * expression, after which the toggle and bars are updated.
     */
    public void onModeSelected(@Nullable Integer selectedMode) {
        if (selectedMode == null) {
            return;
        }
        mode = selectedMode == MODE_COMPREHENSION ? MODE_COMPREHENSION : MODE_EXPRESSION;
        syncModeToggle();
        renderStats(true);
    }

    /**
     * Result of one load: a title, the list size used for percentages, and one bucket set per
     * skill.
     */
    public static class QuizStats {
        @NonNull
        public final String title;
        public final int listSize;
        @NonNull
        public final BucketStats expressionBuckets;
        @NonNull
        public final BucketStats comprehensionBuckets;

        public QuizStats(
                @NonNull String title,
                int listSize,
                @NonNull BucketStats expressionBuckets,
                @NonNull BucketStats comprehensionBuckets
        ) {
            this.title = title;
            this.listSize = listSize;
            this.expressionBuckets = expressionBuckets;
            this.comprehensionBuckets = comprehensionBuckets;
        }
    }

    /**
     * Counts and percentages for the five review buckets of one skill, plus the phrases listed
     * under them.
     */
    public static class BucketStats {
        public final int todayCount;
        public final int todayPercent;
        public final int within3Count;
        public final int within3Percent;
        public final int within10Count;
        public final int within10Percent;
        public final int over10Count;
        public final int over10Percent;
        public final int notLearnedCount;
        public final int notLearnedPercent;
        @NonNull
        public final List<WatchItem> watchItems;

        public BucketStats(
                int todayCount,
                int todayPercent,
                int within3Count,
                int within3Percent,
                int within10Count,
                int within10Percent,
                int over10Count,
                int over10Percent,
                int notLearnedCount,
                int notLearnedPercent,
                @NonNull List<WatchItem> watchItems
        ) {
            this.todayCount = todayCount;
            this.todayPercent = todayPercent;
            this.within3Count = within3Count;
            this.within3Percent = within3Percent;
            this.within10Count = within10Count;
            this.within10Percent = within10Percent;
            this.over10Count = over10Count;
            this.over10Percent = over10Percent;
            this.notLearnedCount = notLearnedCount;
            this.notLearnedPercent = notLearnedPercent;
            this.watchItems = watchItems;
        }
    }

    /**
     * One watch-list entry: the phrase id opened on click and its two display lines.
     */
    public static class WatchItem {
        public final long phraseId;
        @NonNull
        public final String phraseText;
        @NonNull
        public final String phraseSubtitle;

        public WatchItem(long phraseId, @NonNull String phraseText, @NonNull String phraseSubtitle) {
            this.phraseId = phraseId;
            this.phraseText = phraseText;
            this.phraseSubtitle = phraseSubtitle;
        }
    }

    /**
     * An inner class, so it can call the fragment's query methods and write its fields.
     * doInBackground runs resolveStats on a worker thread, and any exception is logged and turned
     * into empty stats so the dialog still leaves its loading state.
     */
    public class StatsLoadTask extends AsyncTask<Void, Void, QuizStats> {
        public StatsLoadTask() {
        }

        @Override
        public QuizStats doInBackground(Void... params) {
            try {
                return resolveStats();
            } catch (Exception exception) {
                Log.e(TAG, "Failed to load Dorbeno quiz stats 2026 data", exception);
                return emptyStats("");
            }
        }

        @Override
        public void onPostExecute(QuizStats result) {
            deliverResult(result);
        }

        @Override
        public void onCancelled() {
            // Clears the field so a later cancelLoadTask has nothing to cancel.
            loadTask = null;
        }

        /**
         * Runs on the main thread and drops results that arrive after the fragment is detached or
         * the task is cancelled. It then stores the result, using empty stats for null, swaps the
         * spinner for the content, re-checks the toggle and draws without animation.
         */
        public void deliverResult(@Nullable QuizStats result) {
            if (!isAdded() || isCancelled()) {
                return;
            }
            loadTask = null;
            stats = result == null ? emptyStats("") : result;
            progressBar.hide();
            contentContainer.setVisibility(View.VISIBLE);
            syncModeToggle();
            renderStats(false);
        }
    }
}
