/*
 * Drives a daily study screen made of a progress header (time studied against the goal, a percent
 * ring, a week tracker and a streak line) followed by a list of cards for the next lesson, daily
 * reviews, learning modules, an optional deal and an optional rate prompt. onCreateView binds
 * views, then setupList creates the adapter, the helper objects, a main-thread handler and a
 * self-reposting runnable. onResume refreshes and starts a five-second refresh loop that onPause
 * and onDestroyView stop. Every refresh goes through refreshContent, which loads a summary, starts
 * a sync, clears the adapter, renders the header and appends the cards. Card callbacks route back
 * into this fragment, which opens dialogs or activities or writes preferences, and then refreshes
 * again.
 */
package app.mainmenu2;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.views.WeeklyStudyTrackerView;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import app.ratecard.TodayRateCardGate;

import deals.PremiumDeal;

import app.home.today.PremiumDealItem;
import app.home.today.ProgressHeaderItem;
import app.home.today.RateAppItem;
import app.home.today.TodayDailyReviewsItem;
import app.home.today.TodayLearningItem;
import app.home.today.TodayLessonItem;

import app.lessons2.LessonCard;
import app.lessons2.LessonResumeSelector;

import app.prefs.AppPreferences;
import app.prefs.TodayModules;

import app.menudialogs.DailyStudyGoalDialogFragment;
import app.menudialogs.PremiumDealDialog;
import app.menudialogs.ProgressReviewFragment;
import app.menudialogs.RateAppDialogFragment;
import app.menudialogs.TodayLearningModulesSheet;

import app.studytime.log.ProgressSummary;
import app.studytime.log.StreakSummary;
import app.studytime.log.TodaySummary;
import app.studytime.log.TodaySync;
import app.studytime.log.TodayReporter;

import app.summary.ModuleCountList;
import app.summary.ModuleCountLoader;

import app.ui.placeholder.PlaceholderItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import quiz.progress.ModuleProbe;
import quiz.progress.ModuleType;
import quiz.progress.QuizLauncher;
import quiz.progress.QuizLauncher2;

/**
 * View and helper fields are filled in onCreateView and cleared in onDestroyView, so every method
 * null-checks them before use.
 */
public class TodayFragment extends Fragment {
    private static final long COUNTDOWN_DELAY_MS = 5000L;
    /**
     * Interval of the periodic refresh loop, equal to the five-second delay above.
     */
    private static final long COUNTDOWN_MS = COUNTDOWN_DELAY_MS;
    /**
     * Wait before the daily-goal hint starts to flash.
     */
    private static final long GOAL_HINT_MS = 1000L;
    private static final long HINT_ANIMATION_DURATION_MS = 700L;
    private static final long PROGRESS_ANIMATION_DELAY_MS = 100L;
    /**
     * Length of the animation that moves the progress ring and percent text from zero to their
     * final values.
     */
    private static final long PROGRESS_ANIMATION_DURATION_MS = 468L;

    /**
     * Set by bindViews; progressPanel also serves as the marker that the header views exist, as
     * checked by hasViews.
     */
    public View progressPanel;
    public TextView durationText;
    public TextView objectiveText;
    public TextView percentText;
    public CircularProgressIndicator progressRing;
    public View textContainer;
    public WeeklyStudyTrackerView weekTracker;
    public TextView streakText;
    public RecyclerView recyclerView;
    /**
     * Stays null until setupList runs, and refreshContent returns early while it is null.
     */
    public PlaceholderItem adapter;
    public RecyclerView.LayoutManager layoutManager;
    public TodayReporter todayStateProvider;
    public TodaySync statsStore;
    public ModuleCountLoader reviewManager;
    public LessonResumeSelector lessonManager;
    public TodayRateCardGate rateManager;
    /**
     * The loading flag and loadTask together allow only one rate-config task to run at a time.
     */
    public LoadRateTask loadTask;
    public Runnable refreshRunnable;
    public Handler handler;
    public YoYo.YoYoString hintAnimation;
    public ValueAnimator progressAnimator;
    public boolean loading;
    /**
     * Starts true so the first onResume animates the progress header; onResume clears it, and
     * requestResumeRefresh sets it again.
     */
    public boolean resumeRefresh = true;
    public ModuleProbe reminderManager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_main_main_menu_today, container, false);
        bindViews(view);
        // Must run after bindViews, because setupList does nothing while recyclerView is still
        // null.
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        cancelRefreshTimer();
        if (loadTask != null) {
            // cancel(false) lets a running background step finish, after which onCancelled still
            // calls finish; resetAndReload then sees a null adapter and skips the refresh.
            loadTask.cancel(false);
        }
        cancelAnimations();
        if (weekTracker != null) {
            weekTracker.stopAnimations();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        // Helpers are nulled as well as views, so setupList builds fresh ones on the next
        // onCreateView, and the null handler and runnable turn postRefreshDelayed into a no-op.
        progressPanel = null;
        durationText = null;
        objectiveText = null;
        percentText = null;
        progressRing = null;
        textContainer = null;
        weekTracker = null;
        streakText = null;
        adapter = null;
        layoutManager = null;
        recyclerView = null;
        todayStateProvider = null;
        statsStore = null;
        reviewManager = null;
        lessonManager = null;
        rateManager = null;
        loadTask = null;
        // Cleared here so a new view can start a rate-config load even if the old task has not
        // reported back yet.
        loading = false;
        reminderManager = null;
        refreshRunnable = null;
        handler = null;
        hintAnimation = null;
        progressAnimator = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops the periodic refresh while the fragment is not in the foreground.
        cancelRefreshTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume, or one flagged through requestResumeRefresh, passes true and
        // animates the progress; later resumes redraw the final values directly.
        refreshContent(resumeRefresh, false);
        resumeRefresh = false;
        // Restarts the loop that onPause stopped.
        postRefreshDelayed();
    }

    /**
     * Refreshes only while a resume refresh is pending, and uses force so the ring shows zero with
     * no animation; resumeRefresh is left set, so the next onResume still plays the animation.
     */
    public void refreshIfResumed() {
        if (!resumeRefresh) {
            return;
        }

        refreshContent(false, true);
    }

    public void requestResumeRefresh() {
        resumeRefresh = true;
    }

    private void setupList() {
        // Creates nothing when there is no context or no list view, and refreshContent then stays
        // a no-op because adapter is null.
        if (getContext() == null || recyclerView == null) {
            return;
        }

        adapter = new PlaceholderItem(new ArrayList<>());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        // Each helper is created only when missing.
        if (todayStateProvider == null) {
            todayStateProvider = new TodayReporter(getContext());
        }
        if (statsStore == null) {
            statsStore = new TodaySync(getContext());
        }
        if (reviewManager == null) {
            reviewManager = new ModuleCountLoader(getContext());
        }
        if (reminderManager == null) {
            reminderManager = new ModuleProbe(getContext());
        }
        if (lessonManager == null) {
            lessonManager = new LessonResumeSelector(getContext());
        }
        if (rateManager == null) {
            rateManager = new TodayRateCardGate(getContext());
        }
        if (handler == null) {
            // Bound to the main looper so the refresh runnable touches views on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }
        if (refreshRunnable == null) {
            // Refreshes and then reschedules itself, which gives a loop every COUNTDOWN_MS until
            // removeCallbacks runs.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshContent(false, false);
                    postRefreshDelayed();
                }
            };
        }

        // On first creation resumeRefresh is true, so this fill uses force and shows the ring at
        // zero; the onResume that follows then animates it up from there.
        refreshContent(false, resumeRefresh);
    }

    /**
     * Gets the summary, triggers a sync, and rebuilds the whole list. animateProgress asks for the
     * animated header, and force shows the ring at zero instead of the summary values.
     */
    public final void refreshContent(boolean animateProgress, boolean force) {
        if (adapter == null) {
            return;
        }

        // The summary call gets true only for an animated, non-forced refresh, such as the first
        // resume; timer and callback refreshes pass false.
        TodaySummary summary = loadTodayState(animateProgress && !force);
        if (statsStore != null) {
            // Runs on every refresh, including each tick of the timer.
            statsStore.startSyncAfterProgress(summary);
        }
        boolean showGoalHint = needsDailyGoalHint();
        // The hint flash plays only on the same animated, non-forced refresh that animates the
        // progress.
        boolean animateHint = showGoalHint && animateProgress && !force;
        // The list is cleared and rebuilt on each call rather than updated item by item.
        adapter.clear();
        // When the layout has no progress panel, the header becomes the first list item and opens
        // the daily-goal sheet when clicked.
        if (hasViews()) {
            renderState(summary, animateProgress, force, showGoalHint, animateHint);
        } else {
            ProgressHeaderItem item = new ProgressHeaderItem(
                    "today_progress_top",
                    summary,
                    animateProgress,
                    force,
                    showGoalHint,
                    animateHint,
                    this::showDailyGoalSheet
            );
            adapter.addItem(item);
        }

        LessonCard nextLesson = loadNextLesson();
        // Cards are appended after the header item, at index 1, or at index 0 when the header
        // lives in the bound views.
        ArrayList timelineItems = buildItems(nextLesson, summary);
        adapter.addItems(adapter.getItemCount(), timelineItems);
    }

    /**
     * Draws the header into the bound views. It first cancels running animations so an earlier
     * progress or hint animation cannot overwrite the new values.
     */
    public final void renderState(TodaySummary summary,
                                  boolean animateProgress,
                                  boolean force,
                                  boolean showGoalHint,
                                  boolean animateHint) {
        if (!hasViews()) {
            return;
        }

        cancelAnimations();

        if (weekTracker != null) {
            weekTracker.stopAnimations();
        }

        // A null summary, for example when todayStateProvider is missing, blanks every header view
        // and removes the click listener.
        if (summary == null) {
            if (durationText != null) {
                durationText.setText(null);
            }
            if (objectiveText != null) {
                objectiveText.setText(null);
                objectiveText.setVisibility(View.GONE);
            }
            if (percentText != null) {
                percentText.setText(null);
            }
            if (progressRing != null) {
                progressRing.setProgress(ZERO_PERCENT);
            }
            if (textContainer != null) {
                textContainer.setOnClickListener(null);
            }
            if (weekTracker != null) {
                weekTracker.setDayItems(null);
            }
            if (streakText != null) {
                streakText.setText(null);
            }
            return;
        }

        ProgressSummary progressSummary = summary.getProgressSummary();
        StreakSummary streakSummary = summary.getStreakSummary();
        if (durationText != null) {
            durationText.setText(formatGoalSummary(progressSummary));
        }
        if (objectiveText != null) {
            // The hint text is always set, and only its visibility depends on whether the hint is
            // still needed.
            objectiveText.setText(R.string.today_screen_daily_goal_hint);
            objectiveText.setVisibility(showGoalHint ? View.VISIBLE : View.GONE);
        }
        if (textContainer != null) {
            textContainer.setOnClickListener(this::onDailyGoalClick);
        }
        if (weekTracker != null) {
            weekTracker.setDayItems(summary.getWeekDays());
        }
        if (streakText != null) {
            // Current and longest streak are passed to the format string as strings.
            streakText.setText(getString(
                    R.string.today_screen_streak_summary,
                    String.valueOf(streakSummary.getCurrentStreak()),
                    String.valueOf(streakSummary.getLongestStreak())
            ));
        }
        if (showGoalHint && animateHint) {
            playHintAnimation();
        }
        // Animates only if the summary has a non-zero session count or percent. With both at zero
        // it skips the animation: force shows zeros, and otherwise the zero values are shown
        // directly.
        if (animateProgress && (progressSummary.getSessionCount() > 0 || progressSummary.getPercent() > 0)) {
            animateProgress(progressSummary);
        } else if (force) {
            showProgress(ZERO_PERCENT, ZERO_PERCENT);
        } else {
            showProgress(progressSummary.getSessionCount(), progressSummary.getPercent());
        }
    }

    public final void postRefreshDelayed() {
        if (handler == null || refreshRunnable == null) {
            return;
        }

        // Removing before posting keeps at most one refresh pending, even when onResume and the
        // runnable both call this.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, COUNTDOWN_MS);
    }

    public final void cancelRefreshTimer() {
        if (handler == null || refreshRunnable == null) {
            return;
        }

        handler.removeCallbacks(refreshRunnable);
    }

    public final void showDailyGoalSheet() {
        if (!isAdded()) {
            return;
        }

        // The tag check stops a second sheet from opening on repeated taps.
        if (getChildFragmentManager().findFragmentByTag("daily_study_goal_bottom_sheet") != null) {
            return;
        }

        // Opening the sheet counts as seeing the hint; the refresh that follows hides the hint
        // text before the sheet appears.
        if (needsDailyGoalHint()) {
            markGoalHintUnderstood();
            refreshContent(false, false);
        }

        DailyStudyGoalDialogFragment sheet = DailyStudyGoalDialogFragment.newInstance();
        sheet.setSelectionListener(this::onGoalChosen);
        sheet.show(getChildFragmentManager(), "daily_study_goal_bottom_sheet");
    }

    /**
     * The chosen minutes are not read here; the refresh rebuilds the header from freshly loaded
     * state.
     */
    public final void onGoalChosen(int dailyGoalMinutes) {
        refreshContent(false, false);
    }

    public final void showLearningModulesSheet() {
        if (!isAdded()) {
            return;
        }

        if (getChildFragmentManager().findFragmentByTag("today_learning_modules_bottom_sheet") != null) {
            return;
        }

        TodayLearningModulesSheet sheet = TodayLearningModulesSheet.newInstance();
        sheet.setSelectionListener(this::onModulesChanged);
        sheet.show(getChildFragmentManager(), "today_learning_modules_bottom_sheet");
    }

    public final void onModulesChanged(List<Integer> selectedModules) {
        refreshContent(false, false);
    }

    public final void onDailyGoalClick(View view) {
        showDailyGoalSheet();
    }

    /**
     * Animates a fraction from 0 to 1 over 468 ms with a decelerating curve, scaling the session
     * count and percent by it on each frame.
     */
    public final void animateProgress(ProgressSummary progressSummary) {
        if (progressSummary == null) {
            return;
        }

        // Starts from zero so the animation always grows from an empty ring.
        showProgress(ZERO_PERCENT, ZERO_PERCENT);
        ValueAnimator animator = ValueAnimator.ofFloat(ZERO_PROGRESS, FULL_PROGRESS);
        animator.setDuration(PROGRESS_ANIMATION_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator(PROGRESS_ANIMATION_INTERPOLATOR));
        animator.addUpdateListener(animation -> onAnimationUpdate(progressSummary, animation));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // cancel() fires onAnimationCancel before onAnimationEnd, so this flag keeps a
            // cancelled run from writing final values or starting the goal-reached animation.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Cleared whether or not the run was cancelled, so cancelAnimations never cancels
                // a finished animator.
                progressAnimator = null;
                if (cancelled) {
                    return;
                }

                showProgress(progressSummary.getSessionCount(), progressSummary.getPercent());
                if (progressSummary.isGoalReached() && weekTracker != null) {
                    weekTracker.animateGoalReached(PROGRESS_ANIMATION_DELAY_MS);
                }
            }
        });
        animator.start();
        // Kept after start so cancelAnimations can stop it from the next render or onDestroyView.
        progressAnimator = animator;
    }

    public final void onAnimationUpdate(ProgressSummary progressSummary, ValueAnimator valueAnimator) {
        // For example, with a session count of 8, a percent of 60 and an animated value of 0.5,
        // the frame shows 4 and 30.
        float animatedValue = (Float) valueAnimator.getAnimatedValue();
        showProgress(Math.round(progressSummary.getSessionCount() * animatedValue),
                Math.round(progressSummary.getPercent() * animatedValue));
    }

    /**
     * The first argument goes to the percent text unclamped except at zero in formatPercent. The
     * second is clamped to 0..100 for the ring, so 130 shows as 100 and -5 as 0.
     */
    public final void showProgress(int percent, int progress) {
        if (percentText != null) {
            percentText.setText(formatPercent(percent));
        }

        if (progressRing != null) {
            int maxProgress = 100;
            progressRing.setProgress(Math.max(ZERO_PERCENT, Math.min(maxProgress, progress)));
        }
    }

    public final void playHintAnimation() {
        if (objectiveText == null) {
            return;
        }

        // Flashes the hint text after a 1000 ms delay, 700 ms per run, repeated once, and keeps
        // the handle so cancelAnimations can stop it.
        hintAnimation = YoYo.with(Techniques.Flash)
                .delay(GOAL_HINT_MS)
                .duration(HINT_ANIMATION_DURATION_MS)
                .repeat(1)
                .playOn(objectiveText);
    }

    public final void cancelAnimations() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        // Only a started animation is stopped, but the handle is dropped in every case.
        if (hintAnimation != null && hintAnimation.isStarted()) {
            hintAnimation.stop(true);
        }
        hintAnimation = null;
    }

    public final void openDailyReviews() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        ProgressReviewFragment fragment = new ProgressReviewFragment();
        JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
    }

    public final void openReminderSettings() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (reminderManager == null) {
            return;
        }

        // When no module has items, the reviews card is rebuilt instead of starting a quiz.
        ModuleType moduleWithItems = reminderManager.getModuleWithItems();
        if (moduleWithItems == null) {
            refreshContent(false, false);
            return;
        }

        QuizLauncher2.launchQuizSetup(getActivity(), moduleWithItems.getModuleId(), moduleWithItems.getQuizMode());
    }

    public final void onLearningModuleClick(int moduleId) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Modules that are not installed go to the install screen instead of the quiz.
        if (needsModuleInstall(moduleId)) {
            openModuleInstall(moduleId);
            return;
        }

        QuizLauncher.launchQuiz(getActivity(), moduleId);
    }

    public final void openLesson(LessonCard lessonCard) {
        if (!isAdded() || getActivity() == null || lessonCard == null) {
            return;
        }

        // A completed lesson card whose lessons module is marked not installed sends the user to
        // the install screen with module id 3.
        if (needsLessonsModule(lessonCard)) {
            android.content.Intent intent = new android.content.Intent(
                    getActivity(),
                    com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity.class
            );
            intent.putExtra("ARGS_SELECTED_MODULE_ID", 3);
            startActivity(intent);
            return;
        }

        android.content.Intent intent = new android.content.Intent(
                getActivity(),
                LessonsMainActivity.class
        );
        // The lesson id is passed so the lessons screen can open that lesson.
        intent.putExtra("TARGET_LESSON_ID", lessonCard.getLessonId());
        startActivity(intent);
    }

    public final void onLessonClick(LessonCard lessonCard) {
        openLesson(lessonCard);
    }

    public final void openPremiumDeal() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        PremiumDealDialog dialog = new PremiumDealDialog();
        JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
    }

    public final void showRatePrompt() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // "prompt" is passed as the source label of the store opening.
        RateAppDialogFragment.openStore(getActivity(), "prompt");
    }

    public final void onRateAppLater() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Sends a review email and then hides the card for two weeks, the same hide window used by
        // onRateAppSkipped.
        RateAppDialogFragment.sendReviewEmail(getActivity());
        hideRateCardFor(TWO_WEEKS_MS);
        refreshContent(false, false);
    }

    public final void onRateAppSkipped() {
        hideRateCardFor(TWO_WEEKS_MS);
        refreshContent(false, false);
    }

    public final void markGoalHintUnderstood() {
        if (getContext() == null) {
            return;
        }

        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "application_prefs");
        if (preferences == null) {
            return;
        }

        // apply() writes asynchronously, but the in-memory value is visible at once, so the
        // refresh right after already reads it.
        preferences.edit().putBoolean("today_daily_goal_hint_understood", true).apply();
    }

    public final void hideRateCardFor(long durationMs) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "application_prefs");
        if (preferences == null) {
            return;
        }

        preferences.edit().putLong(
                "today_rate_card_hidden_until_ms",
                System.currentTimeMillis() + Math.max(ZERO_VALUE, durationMs)
        ).apply();
    }

    public final boolean needsDailyGoalHint() {
        if (getContext() == null) {
            return false;
        }

        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "application_prefs");
        // A missing key defaults to false, so the hint shows until it is marked understood;
        // without preferences the hint is never shown.
        return preferences != null
                && !preferences.getBoolean("today_daily_goal_hint_understood", false);
    }

    public final TodaySummary loadTodayState(boolean isRecordSession) {
        if (todayStateProvider == null) {
            return null;
        }

        // The flag is passed straight through from refreshContent, where it is true only on an
        // animated, non-forced refresh.
        return todayStateProvider.buildTodaySummary(isRecordSession);
    }

    public final ModuleCountList loadReviews() {
        if (reviewManager == null) {
            // Falls back to an empty list so the reviews card can still be built.
            return new ModuleCountList(new ArrayList<>());
        }

        return reviewManager.loadCounts();
    }

    public final ArrayList<Integer> loadLearningModules() {
        return TodayModules.loadEnabledIds(getContext());
    }

    public final LessonCard loadNextLesson() {
        if (lessonManager == null) {
            return null;
        }

        return lessonManager.pickResumeCard();
    }

    /**
     * Builds the cards in display order: the deal card when the deal check passes, then lesson,
     * reviews and learning, then the rate card last when it is allowed.
     */
    public final ArrayList buildItems(LessonCard lessonCard, TodaySummary todaySummary) {
        ArrayList items = new ArrayList<>();

        if (isPremiumUser()) {
            items.add(new PremiumDealItem("today_premium_deal", this::openPremiumDeal));
        }

        TodayLessonItem lesson = new TodayLessonItem("today_lesson", lessonCard, () -> onLessonClick(lessonCard));
        TodayDailyReviewsItem reviews = new TodayDailyReviewsItem("today_daily_reviews", loadReviews(), this::openDailyReviews, this::openReminderSettings);
        TodayLearningItem learning = new TodayLearningItem("today_learning", loadLearningModules(), this::onLearningModuleClick, this::showLearningModulesSheet);

        // A lesson card at position 3 goes before reviews and learning, and in every other case,
        // including a null card, it goes after them.
        if (lessonCard != null && lessonCard.getPosition() == 3) {
            items.add(lesson);
            items.add(reviews);
            items.add(learning);
        } else {
            items.add(reviews);
            items.add(learning);
            items.add(lesson);
        }

        if (shouldShowRateApp(todaySummary)) {
            items.add(new RateAppItem("today_rate_app", this::showRatePrompt, this::onRateAppLater, this::onRateAppSkipped));
        }

        return items;
    }

    /**
     * Each check can hide the card: missing context or summary, a valid deal, missing preferences,
     * a recorded store click, an active hide window, then the gate's own verdict.
     */
    public final boolean shouldShowRateApp(TodaySummary summary) {
        if (getContext() == null || summary == null || summary.getProgressSummary() == null) {
            return false;
        }

        if (isPremiumUser()) {
            return false;
        }

        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "application_prefs");
        if (preferences == null) {
            return false;
        }

        // Any non-zero value under this key hides the card permanently.
        if (preferences.getInt("rate_google_play_link_cliked", 0) != 0) {
            return false;
        }

        long hiddenUntilMs = preferences.getLong("today_rate_card_hidden_until_ms", ZERO_VALUE);
        // Stays hidden until the timestamp written by hideRateCardFor has passed.
        if (hiddenUntilMs > System.currentTimeMillis()) {
            return false;
        }

        if (rateManager == null) {
            rateManager = new TodayRateCardGate(getContext());
        }

        TodayRateCardGate.Visibility rateState = rateManager.getVisibility();
        // While a remote check is due, the card stays hidden and a background load starts; when it
        // finishes, resetAndReload refreshes and this check runs again.
        if (rateState == TodayRateCardGate.Visibility.NEEDS_REMOTE_REFRESH) {
            loadRateConfig();
            return false;
        }

        return rateState == TodayRateCardGate.Visibility.SHOW;
    }

    public final boolean isPremiumUser() {
        return getContext() != null && PremiumDeal.isDealValid(getContext());
    }

    public final boolean hasViews() {
        // Used as the marker that bindViews found the header layout.
        return progressPanel != null;
    }

    /**
     * findViewById returns null for ids not present in the layout, which is why each field is
     * null-checked where it is used.
     */
    private void bindViews(View view) {
        progressPanel = view.findViewById(R.id.today_progress_panel);
        durationText = view.findViewById(R.id.today_duration);
        objectiveText = view.findViewById(R.id.today_objective_explanation);
        percentText = view.findViewById(R.id.today_progress_percent);
        progressRing = view.findViewById(R.id.today_progress_ring);
        textContainer = view.findViewById(R.id.today_text_container);
        weekTracker = view.findViewById(R.id.today_week_tracker);
        streakText = view.findViewById(R.id.today_streak_summary);
        recyclerView = view.findViewById(R.id.today_recycler_view);
    }

    public final boolean needsLessonsModule(LessonCard lessonCard) {
        if (getContext() == null || lessonCard == null || !lessonCard.isCompleted()) {
            return false;
        }

        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "lessons_module_prefs");
        // Only a stored 0, which is also the default for a missing key, counts as not installed.
        return preferences != null && preferences.getInt("module_installed", 0) == 0;
    }

    public final boolean needsModuleInstall(int moduleId) {
        if (getContext() == null) {
            return false;
        }

        // Only ids 0 and 1 are checked, and for them anything but exactly 1 means not installed;
        // other ids never need an install.
        switch (moduleId) {
            case 0:
                SharedPreferences phrasesPreferences = AppPreferences.getPreferences(getContext(), "dorbeno_module_prefs");
                return phrasesPreferences != null && phrasesPreferences.getInt("module_installed", 0) != 1;
            case 1:
                SharedPreferences vocabularyPreferences = AppPreferences.getPreferences(getContext(), "vocabulary_module_prefs");
                return vocabularyPreferences != null && vocabularyPreferences.getInt("module_installed", 0) != 1;
            default:
                return false;
        }
    }

    public final void openModuleInstall(int moduleId) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Ids other than 0 and 1 show no toast but still open the install screen.
        int toastMessageId = 0;
        switch (moduleId) {
            case 0:
                toastMessageId = R.string.install_dorbeno_module;
                break;
            case 1:
                toastMessageId = R.string.install_vocabulary_module;
                break;
        }

        if (toastMessageId != 0) {
            Toast.makeText(getActivity(), getString(toastMessageId), Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(getActivity(), ModuleManagerInstallActivity.class);
        intent.putExtra("ARGS_SELECTED_MODULE_ID", moduleId);
        startActivity(intent);
    }

    public final void loadRateConfig() {
        // Skips the call while a task is in flight or no gate exists.
        if (loading || rateManager == null) {
            return;
        }

        loading = true;
        loadTask = new LoadRateTask(this);
        // Runs on the thread pool so it does not queue behind other serial tasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the fragment only weakly, so a pending task does not keep a destroyed fragment in
     * memory.
     */
    public static class LoadRateTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<TodayFragment> fragmentRef;

        public LoadRateTask(TodayFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TodayFragment fragment = fragmentRef.get();
            // If the fragment is gone or its gate has been cleared, the background step does
            // nothing.
            TodayRateCardGate rateManager = fragment == null ? null : fragment.rateManager;
            if (rateManager == null) {
                return null;
            }

            rateManager.saveRemoteCheck();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Completion and cancellation both end in finish, so the loading flag is always reset
            // when the fragment still exists.
            finish();
        }

        @Override
        protected void onCancelled(Void unused) {
            finish();
        }

        public final void finish() {
            TodayFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.resetAndReload();
        }
    }

    /**
     * Clears the flag before the isAdded check, so a detached fragment can still start a later
     * load.
     */
    public final void resetAndReload() {
        loading = false;
        loadTask = null;
        if (!isAdded()) {
            return;
        }

        refreshContent(false, false);
    }

    public final String formatGoalSummary(ProgressSummary progressSummary) {
        if (getContext() == null || progressSummary == null) {
            return "";
        }

        // Shows progress and goal joined by " / ".
        return formatDuration(progressSummary.getProgressMs())
                + TODAY_SUMMARY_SEPARATOR
                + formatDuration(progressSummary.getGoalMs());
    }

    public final String formatDuration(long durationMs) {
        if (getContext() == null) {
            return "";
        }

        // For example, 125,400 ms gives 125 s, that is 2 min 5 s, and uses the minutes-and-seconds
        // string. 45,000 ms uses the seconds string, while 180,000 ms and 0 ms use the minutes
        // string with 3 and 0.
        long totalSeconds = Math.max(ZERO_VALUE, durationMs / MILLIS_PER_SECOND);
        long minutes = totalSeconds / SECONDS_PER_MINUTE;
        long seconds = totalSeconds % SECONDS_PER_MINUTE;
        if (minutes == ZERO_VALUE && seconds > ZERO_VALUE) {
            return getString(R.string.today_screen_time_seconds_short, seconds);
        }

        if (seconds == ZERO_VALUE) {
            return getString(R.string.today_screen_time_minutes_short, minutes);
        }

        return getString(R.string.today_screen_time_minutes_seconds_short, minutes, seconds);
    }

    public final String formatPercent(int percent) {
        // Negative values show as 0, and values under 10 get a space before the sign: 5 gives "5
        // %" and 42 gives "42%".
        int normalizedPercent = Math.max(ZERO_PERCENT, percent);
        if (normalizedPercent < SUCCESS_RATE_LOW_THRESHOLD) {
            return normalizedPercent + " %";
        }

        return normalizedPercent + "%";
    }

    private static final float PROGRESS_ANIMATION_INTERPOLATOR = 2.2f;
    /**
     * Evaluates to 1.0, the end value of the progress animation.
     */
    private static final float FULL_PROGRESS = 200f / 200f;
    private static final float ZERO_PROGRESS = 0f;
    private static final int ZERO_PERCENT = 0;
    private static final int ZERO_VALUE = 0;
    private static final String TODAY_SUMMARY_SEPARATOR = " / ";
    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final int SUCCESS_RATE_LOW_THRESHOLD = 10;
    /**
     * Fourteen days in milliseconds, 1,209,600,000.
     */
    private static final long TWO_WEEKS_MS = 14L * 24L * 60L * 60L * 1000L;
}
