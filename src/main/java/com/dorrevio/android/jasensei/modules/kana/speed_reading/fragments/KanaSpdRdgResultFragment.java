/*
 * Shows the result of one kana speed-reading quiz. After the view is created, it opens two
 * databases and loads the quiz result row whose id came in the host activity's intent, plus the
 * mission row that result points to. It then animates a speed gauge, a counting speed value and a
 * success or failure sequence. The result's list id also drives a line chart and a table of recent
 * results, and a background task may report the result online and show points earned. Records are
 * loaded once into fields that the display methods read, so loading must come first; one cursor
 * field is reused by every query and released in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.kana.AdventureStage;
import app.kana.TrainingStats;
import app.kana.config.KanaSpdrdgQuizConfig;
import app.database.KanaSpdrdgListDao;
import app.database.SpeedResultDb;
import app.export.RemoteManager;
import app.lessons.LessonListAdapter;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgSetupActivity;
import com.dorrevio.android.jasensei.views.JaSpeedGauge;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kana.spdrdg.results.KanaSpdrdgResultItem;


import nl.dionsegijn.konfetti.KonfettiView;

import decoration.DividerDecoration;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Fragment that is also the gauge's listener (it registers itself in showPerformanceSummary); both
 * callbacks are empty, so gauge progress drives nothing here.
 */
@SuppressWarnings({"ConstantConditions", "deprecation"})
public class KanaSpdRdgResultFragment extends Fragment implements JaSpeedGauge.GaugeListener {

    // views
    private ConstraintLayout topMenuBackground;
    private TextView topMenuTitle;
    private ScrollView scrollView;
    private ConstraintLayout mainArea;
    private ConstraintLayout performanceArea;
    private JaSpeedGauge speedGauge;
    private TextView performanceSpeedLabel;
    private TextView readingSpeedValue;
    private TextView readingSpeedUnit;
    private TextView timeText;
    private ConstraintLayout successArea;
    private ImageView trophyImage;
    private TextView successText;
    private TextView pointsEarnedText;
    private TextView nextMissionText;
    private ConstraintLayout failureArea;
    private ImageView lockGoldImage;
    private ImageView lockGreyImage;
    private TextView failureText;
    private MaterialDivider divider;
    private ConstraintLayout historyGraphArea;
    private TextView historyGraphTitle;
    private MaterialButton historyGraphTitleInfoButton;
    private TextView historyGraphInfoContent;
    private LineChart historyGraphChart;
    private ConstraintLayout historyTableArea;
    private TextView historyTableInfoContent;
    private RecyclerView historyRecyclerView;
    private LinearLayout bottomMenu;
    private MaterialButton backButton;
    private KonfettiView confettiView;
    private TextView kanaBlastText;

    // reference speed for the gauge
    private float referenceSpeed = 0;

    // max speed displayed by gauge (20% above the reference speed)
    private float gaugeMaxSpeed = 0;

    // chart display color
    private int chartColor = Color.rgb(105, 166, 215);

    // Rows for the history table. loadHistoryChart rebuilds this as a new list on each call and
    // hands it to the adapter, in newest-first order, unlike the chart entries, which are
    // reversed.
    private List historyItems = new ArrayList<>();

    private RecyclerView.LayoutManager layoutManager;
    // Created with no items in setupHistoryList; it must exist before loadHistoryChart, which
    // calls updateDataSet on it.
    private FlexibleAdapter adapter;

    // database result id to load data
    private long resultId = 1;

    // database
    private SpeedResultDb resultsDatabase;
    private KanaSpdrdgListDao historyDatabase;
    // Shared by every query in this fragment: each fetch receives the current cursor and its
    // return value replaces it, each loader closes it in a finally block, and onDestroy closes
    // whatever is left.
    private Cursor cursor;

    // variables fetched from database
    private TrainingStats sessionRecord = null;
    // Both records stay null when the result id is not positive or a query finds no row.
    // showPerformanceSummary needs both, while loadHistoryChart and the points check need only
    // sessionRecord.
    private AdventureStage performanceRecord = null;

    // animation duration (ms)
    private long animationDuration = 3000;

    // Flips both info texts together, keyed on the graph text's visibility alone. Showing them
    // also stores false under the force-display key, so the automatic display in onViewCreated
    // happens only until the panel has been shown once; hiding leaves the preference untouched.
    private void toggleInfoPanel() {
        if (historyGraphInfoContent.getVisibility() == View.GONE) {
            // show
            // update preferences
            SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("kana_spdrdg_results_force_display_info", false);
            editor.apply();
            // display content
            historyGraphInfoContent.setVisibility(View.VISIBLE);
            // The views are made visible before the 300 ms fades start, since a fade on a GONE
            // view would not be seen; both fades run at the same time.
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(historyGraphInfoContent);
            historyTableInfoContent.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(historyTableInfoContent);
        } else {
            // hide
            historyGraphInfoContent.setVisibility(View.GONE);
            historyTableInfoContent.setVisibility(View.GONE);
        }
    }

    /**
     * Loading results records for a single quiz (result or full mission).
     */
    private void loadResultRecords() {
        // quiz result
        if (resultId > 0) {
            // Loading runs only for a positive id. Intent extras without the id key give 0 and
            // skip everything, while the field's initial 1 is used when the activity has no extras
            // at all.
            try {
                cursor = resultsDatabase.fetchById(resultId, cursor);
                if (cursor != null) {
                    // do we have data?
                    if (cursor.moveToFirst()) {
                        // if yes, update variable
                        sessionRecord = new TrainingStats(cursor);
                    }
                }
            } finally {
                // Closed here so the next query can take the field; the field still holds this
                // closed cursor until the next fetch replaces it.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // mission line
            if (sessionRecord != null) {
                try {
                    // The mission row is found through the list id stored on the result. It
                    // supplies the level type, cleared flags and speed clamp used by the summary,
                    // and is only looked up when the result row exists.
                    cursor = historyDatabase.getListById(sessionRecord.getListId(), cursor);
                    if (cursor != null) {
                        // do we have data?
                        if (cursor.moveToFirst()) {
                            // if yes, update variable
                            performanceRecord = new AdventureStage(cursor);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    // Prepares the empty history table once per view; items arrive later through loadHistoryChart.
    // Headers are off at start-up and not sticky, and the size is not fixed because the item count
    // changes when data is loaded.
    private void setupHistoryList() {

        adapter = new LessonListAdapter(null, getActivity());

        // behavior
        adapter.setDisplayHeadersAtStartUp(false);
        adapter.setStickyHeaders(false);

        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        historyRecyclerView.setLayoutManager(layoutManager);
        historyRecyclerView.setHasFixedSize(false);

        // Add divider line between items
        historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        //Set the adapter
        historyRecyclerView.setAdapter(adapter);

        // setup item click listener
        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            // Item clicks trigger no action; the listener only returns true.
            @Override
            public boolean onItemClick(View view, int position) {
                return true;
            }
        });

    }

    // Looks up every view from the inflated layout. It must run before any method that touches
    // these fields, which onViewCreated ensures by calling it right after opening the databases.
    private void bindViews(View view) {

        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuTitle = view.findViewById(R.id.top_menu_title);
        scrollView = view.findViewById(R.id.scroll_view);
        mainArea = view.findViewById(R.id.main_area);
        performanceArea = view.findViewById(R.id.performance_area);
        speedGauge = view.findViewById(R.id.speed_gauge);
        performanceSpeedLabel = view.findViewById(R.id.performance_reading_speed_label);
        readingSpeedValue = view.findViewById(R.id.performance_reading_speed_value);
        readingSpeedUnit = view.findViewById(R.id.performance_reading_speed_unit);
        timeText = view.findViewById(R.id.performance_time);
        successArea = view.findViewById(R.id.performance_success_area);
        trophyImage = view.findViewById(R.id.performance_trophy_image);
        successText = view.findViewById(R.id.performance_success_text);
        pointsEarnedText = view.findViewById(R.id.performance_success_points_earned);
        nextMissionText = view.findViewById(R.id.performance_success_next_mission);
        failureArea = view.findViewById(R.id.performance_failure_area);
        lockGoldImage = view.findViewById(R.id.performance_failure_lock_gold);
        lockGreyImage = view.findViewById(R.id.performance_failure_lock_grey);
        failureText = view.findViewById(R.id.performance_failure_text);
        divider = view.findViewById(R.id.divider_1);
        historyGraphArea = view.findViewById(R.id.history_graph_area);
        historyGraphTitle = view.findViewById(R.id.history_graph_title);
        historyGraphTitleInfoButton = view.findViewById(R.id.history_graph_title_info);
        historyGraphInfoContent = view.findViewById(R.id.history_graph_info_content);
        historyGraphChart = view.findViewById(R.id.history_graph_chart);
        historyTableArea = view.findViewById(R.id.history_table_area);
        historyTableInfoContent = view.findViewById(R.id.history_table_info_content);
        historyRecyclerView = view.findViewById(R.id.history_table_recyclerview);
        bottomMenu = view.findViewById(R.id.bottom_menu);
        backButton = view.findViewById(R.id.button_back);
        confettiView = view.findViewById(R.id.konfetti_view); // confetti
        kanaBlastText = view.findViewById(R.id.kana_blast);

    }

    // Returns to quiz setup: CLEAR_TOP brings an existing setup activity forward by removing the
    // activities above it in the task, and finishing the host activity removes this result screen
    // as well.
    private void openSetupScreen() {
        // open setup activity
        Intent quizIntent = new Intent();
        quizIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        quizIntent.setClass(getActivity(), KanaSpdRdgSetupActivity.class);
        startActivity(quizIntent);
        getActivity().finish();
    }

    // Callbacks required by the gauge listener interface; both are left empty.
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onTargetReached() {

    }


    // Off the main thread, it saves the test results remotely and refreshes the user profile,
    // returning the points the save call gives back. It returns 0 when the fragment has no
    // activity, the network is down or no user is signed in.
    private class PointsTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int earned = 0;
            if (getActivity() != null) {
                if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                    // current app user?
                    if (SessionHelper.hasCurrentUser(getActivity())) {
                        // The profile refresh runs only after the results are saved, and its
                        // response is stored as the user's JSON in the session.
                        earned = RemoteManager.saveTestResults(getActivity());
                        // update profile
                        SessionHelper.storeUserJson(RemoteManager.updateProfile(getActivity()), getActivity());
                    }
                }
            }
            return earned;
        }

        /**
         * Runs on the UI thread and rechecks network and user there. If both hold, a positive
         * total fades in and zero shows nothing; if either fails, a toast says points are delayed.
         */
        @Override
        protected void onPostExecute(final Integer points) {
            // points earned for this result
            if (isAdded() && getActivity() != null) {
                // online and current app user? --> yes, display points earned
                if (JaSenseiApplication.isNetworkAvailable(getActivity()) && SessionHelper.hasCurrentUser(getActivity())) {
                    if (points > 0) {
                        YoYo.with(Techniques.FadeIn)
                                .duration(400)
                                .onStart(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        if (getActivity() != null) {
                                            // This local shadows the field of the same name, so
                                            // the field is reached through the outer instance;
                                            // text and visibility are set when the fade starts.
                                            String pointsEarnedText = getString(R.string.points_earned_message, points);
                                            KanaSpdRdgResultFragment.this.pointsEarnedText.setText(pointsEarnedText);
                                            KanaSpdRdgResultFragment.this.pointsEarnedText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                })
                                .playOn(pointsEarnedText);
                    }
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.end_quiz_points_delayed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Launches two confetti streams from the lower part of the view, each with the same five
    // colours. One spawns across the left half (x from 0 to half the width) aimed at 295 degrees,
    // the other across the right half aimed at 245 degrees. Each emits 120 particles per second
    // for about 1.3 s. Positions come from the view's current width and height, so it must run
    // after layout; here it is called from a delayed runnable.
    private void fireConfetti() {
        confettiView.build()
                .addColors(Color.parseColor("#face3f"), Color.parseColor("#ef3d36"), Color.parseColor("#fc769f"), Color.parseColor("#9155ec"), Color.parseColor("#3bb42f"))
                .setDirection(295)
                .setSpeed(4.8f, 5.6f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1400)
                .setRotationEnabled(true)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(10, 7.3f), new nl.dionsegijn.konfetti.models.Size(9, 6.9f))
                .setPosition(0f, confettiView.getWidth() * 0.5f, confettiView.getHeight(), confettiView.getHeight()*0.52f)
                .streamFor(120, 1300);

        confettiView.build()
                .addColors(Color.parseColor("#face3f"), Color.parseColor("#ef3d36"), Color.parseColor("#fc769f"), Color.parseColor("#9155ec"), Color.parseColor("#3bb42f"))
                .setDirection(245)
                .setSpeed(4.3f, 5.7f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1400)
                .setRotationEnabled(true)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(10, 7.1f), new nl.dionsegijn.konfetti.models.Size(9, 6.8f))
                .setPosition(confettiView.getWidth() * 0.5f, (float) confettiView.getWidth(), confettiView.getHeight(), confettiView.getHeight()*0.53f)
                .streamFor(120, 1250);
    }

    // Starts from the lock layout with the failure text hidden, so the locks show first. The grey
    // lock fades fully out over animationDuration (3000 ms), then steps from 0.1 to 0 over
    // round(3000 × 0.33) = 990 ms, leaving the gold lock. After a 3000 ms delay the success area
    // replaces the locks.
    private void playSuccessAnimation() {

        successArea.setVisibility(View.GONE);
        failureArea.setVisibility(View.VISIBLE);
        failureText.setVisibility(View.INVISIBLE);

        // trophy image
        if (performanceRecord.isCleared3()) {
            // gold
            trophyImage.setImageResource(R.drawable.ic_reward_cup_win_trophy_colored);
        } else if (performanceRecord.isCleared2()) {
            // silver
            trophyImage.setImageResource(R.drawable.ic_silver_cup_reward);
        } else if (performanceRecord.isCleared1()) {
            // bronze
            trophyImage.setImageResource(R.drawable.ic_bronze_cup_reward);
        } else {
            // default success
            trophyImage.setImageResource(R.drawable.ic_tick_ok_checked_colored);
        }


        // animation for lock to gold
        ObjectAnimator fadeOutLockGrey;
        fadeOutLockGrey = ObjectAnimator.ofFloat(lockGreyImage, "alpha", 1f, 0f);
        fadeOutLockGrey.setDuration(animationDuration);
        fadeOutLockGrey.setInterpolator(new LinearInterpolator());
        // Create a second animation sequence
        ObjectAnimator blinkAnim;
        blinkAnim = ObjectAnimator.ofFloat(lockGreyImage, "alpha", 0.1f, 0f);
        blinkAnim.setDuration(Math.round(animationDuration * 0.33f));
        blinkAnim.setInterpolator(new LinearInterpolator());
        // Create an AnimatorSet to run the animations in sequence
        AnimatorSet animatorSet = new AnimatorSet();
        // Play the fade out animation followed by the blink animation sequentially
        animatorSet.playSequentially(fadeOutLockGrey, blinkAnim);
        // The two steps run back to back, so the lock animation lasts 3000 + 990 = 3990 ms in
        // total.
        animatorSet.start();

        // The delay equals the first fade's duration, so the reveal starts when the grey lock
        // reaches zero, while the 990 ms second step is still running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // success
                successArea.setVisibility(View.VISIBLE);
                // fire real confetti
                fireConfetti();
                // FlipInX and FadeOut both last round(3000 × 0.16) = 480 ms, so the success area
                // flips in while the locks fade away.
                YoYo.with(Techniques.FlipInX)
                        .duration(Math.round(animationDuration * 0.16f))
                        .playOn(successArea);
                YoYo.with(Techniques.FadeOut)
                        .duration(Math.round(animationDuration * 0.16f))
                        .playOn(failureArea);

                // kana blast text
                kanaBlastText.setVisibility(View.VISIBLE);
                // Only end values are given, so each animator starts from the view's current scale
                // or alpha. Over round(3000 × 0.56) = 1680 ms the text grows to 40 times its size
                // while fading to transparent.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(kanaBlastText, "scaleX", 40f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(kanaBlastText, "scaleY", 40f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(kanaBlastText, "alpha", 0f);
                scaleXAnimator.setDuration(Math.round(animationDuration * 0.56f));
                scaleYAnimator.setDuration(Math.round(animationDuration * 0.56f));
                alphaAnimator.setDuration(Math.round(animationDuration * 0.56f));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the grown, transparent text has finished, GONE takes it out of the
                        // layout.
                        super.onAnimationEnd(animation);
                        // Animation ended, hide the view
                        kanaBlastText.setVisibility(View.GONE);
                    }
                });
                animatorSet.start();

            }
        }, animationDuration);


    }

    // Keeps the lock layout. The grey lock dims from 1 to 0.1 over 3000 ms, then returns to full
    // opacity over 990 ms, restoring the locked look. Both locks start shaking after round(3000 ×
    // 0.83) = 2490 ms, near the end of the dimming.
    private void playFailureAnimation() {

        successArea.setVisibility(View.GONE);
        failureArea.setVisibility(View.VISIBLE);
        failureText.setVisibility(View.INVISIBLE);


        // animation for lock grey
        ObjectAnimator fadeOutLockGrey;
        fadeOutLockGrey = ObjectAnimator.ofFloat(lockGreyImage, "alpha", 1f, 0.1f);
        fadeOutLockGrey.setDuration(animationDuration);
        fadeOutLockGrey.setInterpolator(new LinearInterpolator());
        // Create a second animation sequence
        ObjectAnimator blinkAnim;
        blinkAnim = ObjectAnimator.ofFloat(lockGreyImage, "alpha", 0.1f, 1f);
        blinkAnim.setDuration(Math.round(animationDuration * 0.33f));
        blinkAnim.setInterpolator(new LinearInterpolator());
        // Create an AnimatorSet to run the animations in sequence
        AnimatorSet animatorSet = new AnimatorSet();
        // Play the fade out animation followed by the blink animation sequentially
        animatorSet.playSequentially(fadeOutLockGrey, blinkAnim);
        // Dimming and restoring run back to back, for 3990 ms in total.
        animatorSet.start();
        // animation for the locks shaking
        YoYo.with(Techniques.Shake)
                .delay(Math.round(animationDuration * 0.83f))
                .duration(Math.round(animationDuration * 0.5f))
                .onEnd(new YoYo.AnimatorCallback() {
                    // Runs when the grey lock's 1500 ms shake ends, at about 2490 + 1500 = 3990
                    // ms. Only then does the failure text fade in over 480 ms; it is made visible
                    // at the fade's start because it was set INVISIBLE above.
                    @Override
                    public void call(Animator animator) {
                        YoYo.with(Techniques.FadeIn)
                                .duration(Math.round(animationDuration * 0.16f))
                                .onStart(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        failureText.setVisibility(View.VISIBLE);
                                    }
                                })
                                .playOn(failureText);
                    }
                })
                .playOn(lockGreyImage);
        // The gold lock shakes with the same delay but for only 480 ms, and nothing waits on its
        // end.
        YoYo.with(Techniques.Shake)
                .delay(Math.round(animationDuration * 0.83f))
                .duration(Math.round(Math.round(animationDuration * 0.16f)))
                .playOn(lockGoldImage);


    }

    // Reads the result id from the host activity's intent extras, before any view exists;
    // loadResultRecords later uses it once the databases are open.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection UnusedAssignment
        Bundle args = getArguments();

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            resultId = bundle.getLong("ARGS_SELECTED_RESULT_ID", 0);
        }

    }

    // Only inflates the layout; binding and data loading wait for onViewCreated.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kana_spdrdg_result, container, false);
    }

    // Releases what onViewCreated opened. The instanceof test is false for null, so it also guards
    // against a cursor that was never assigned.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // -- close database connection
        resultsDatabase.close();
        historyDatabase.resetHelper();
        // -- release cursor
        if (cursor instanceof Cursor) {
            cursor.close();
        }
    }

    // These lifecycle overrides only call the superclass.
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // The order is required. The databases open before any query, and the views and adapter exist
    // before the chart fills the table. Records load before the summary, the chart and the points
    // check read them.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // database
        resultsDatabase = new SpeedResultDb(getActivity());
        resultsDatabase.open();
        historyDatabase = new KanaSpdrdgListDao(getActivity());
        historyDatabase.open();

        bindViews(view);

        // history
        setupHistoryList();

        // data
        loadResultRecords();
        showPerformanceSummary();
        loadHistoryChart();

        // award points (the task needs an active internet connection and a logged-in user)
        if (sessionRecord != null) {
            // Points are requested only for quizzes with more than 10 questions whose total time
            // exceeds 1500 ms per question. With 12 questions the time must exceed 18,000 ms, so a
            // 17,000 ms run sends nothing.
            if (sessionRecord.getQuestionCount() > 10) {
                if (sessionRecord.getTotalTime() > (sessionRecord.getQuestionCount() * 1500)) {
                    // The task reports back on the UI thread; setup continues here without waiting
                    // for it.
                    new PointsTask().execute();
                }
            }
        }

        // show info panel?
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
        // The key defaults to true, so the info panel opens on its own until toggleInfoPanel first
        // shows it and stores false.
        boolean forceDisplayInfo = preferences.getBoolean("kana_spdrdg_results_force_display_info", true);
        if (forceDisplayInfo) {
            toggleInfoPanel();
        }

        // init click listeners
        historyGraphTitleInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleInfoPanel();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSetupScreen();
            }
        });


    }

    /**
     * Implementation of History graph display, scrollable down.
     */
    public void loadHistoryChart() {

        // nothing to load without a result record
        if (sessionRecord == null) {
            return;
        }

        // -- read database
        cursor = resultsDatabase.fetchByLesson(sessionRecord.getListId(), 15, "date_insert DESC", cursor);
        // -- display graph
        List values = new ArrayList<Entry>();
        int count;
        TrainingStats item;
        String element_label;
        String element_date;
        long element_time;
        float element_speed;
        // A fresh list replaces the earlier items on each call, so repeated loads don't accumulate
        // rows.
        historyItems = new ArrayList<>(); // reset history list array
        if (cursor != null && cursor.getCount() > 0) {
            count = 0;
            try {
                // Position -1 is before the first row, so the moveToNext loop visits every row
                // starting with the first.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Rows arrive newest first, so x is the row count minus the index. With 3 rows
                    // the newest gets x = 3 and the oldest x = 1. Table labels use the index
                    // itself, so the newest row is labelled 0.
                    item = new TrainingStats(cursor);
                    // dataset for the chart
                    values.add(new Entry((float) cursor.getCount() - count, item.getCharsPerMinute()));
                    // dataset for the history table
                    element_label = String.valueOf(count);
                    element_date = item.getInsertDate();
                    element_time = item.getTotalTime();
                    element_speed = item.getCharsPerMinute();
                    historyItems.add(new KanaSpdrdgResultItem(element_label, element_date, element_time, element_speed));
                    count++;
                }
            } finally {
                // The finally block closes the cursor even if building an item throws; the chart
                // and table keep whatever was added before that.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // reverse data order for the chart
        Collections.reverse(values);

        // After the reverse, the entries run from x = 1 to x = N in ascending order, which the
        // line chart expects. An empty cursor leaves an empty data set and an empty table.
        LineDataSet lineSet = new LineDataSet(values, "Reading Speed");
        lineSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineSet.setColor(chartColor);//Set the color of the line graph
        lineSet.setValueTextColor(Color.BLACK);//Set the highlighted color of line graph to black
        lineSet.setLineWidth(2f);//Set the graph line size
        lineSet.setCircleRadius(3f);//Set the line circle size
        lineSet.setCircleColor(chartColor);//Set the color of the circle's center
        lineSet.setHighlightEnabled(true);//Fill the circle with the color specified above
        lineSet.setFillColor(chartColor);//Set filling color for the graph line
        lineSet.setDrawValues(false);//Hide the value of every point in the graph
        lineSet.setDrawFilled(true);//Set area under the graph line visibility to true

        // axis
        XAxis xAxis = historyGraphChart.getXAxis();
        xAxis.setDrawGridLines(false);//Set visibility of X axis to false, i.e., hide the X-axis

        xAxis.setDrawAxisLine(false);//Hiding the X-axis vertical lines is done here.
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));
        YAxis leftYAxis = historyGraphChart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);//Hiding the left Y-axis vertical lines is done here.
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setDrawGridLines(true);//Set visibility of left Y axis to true
        leftYAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));

        LineData data = new LineData(lineSet);
        historyGraphChart.setData(data);
        historyGraphChart.getLegend().setEnabled(false);//Hide the graph key

        // general
        historyGraphChart.getDescription().setEnabled(false);
        historyGraphChart.setPinchZoom(false);
        // The y axis starts at zero rather than at the lowest speed shown, so differences between
        // results are not exaggerated.
        historyGraphChart.getAxisLeft().setAxisMinValue(0f);//Set bottom Y axis value to 0
        historyGraphChart.getAxisRight().setEnabled(false);
        // Granularity 1 keeps x labels on whole positions, one per stored result.
        historyGraphChart.getXAxis().setGranularity(1f);
        historyGraphChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);


        //Call invalidate() method to refresh the graph whenever the new data is loaded
        historyGraphChart.invalidate();

        // update history area (after loading historyItems variable)...
        // -- refresh list display
        adapter.updateDataSet(historyItems);

    }

    /**
     * Display performance gauge and related info.
     */
    public void showPerformanceSummary() {
        // only apply if there is data to display
        if (sessionRecord != null && performanceRecord != null) {

            // init gauge
            speedGauge.setListener(this);

            // time
            long seconds = sessionRecord.getTotalTime() / 1000L;
            // Total time is in milliseconds: 83,500 ms gives 83 s, so min 1 and sec 23, shown as
            // 1'23'' with seconds padded to two digits.
            long min = seconds / 60L;
            long sec = seconds % 60L;
            String timeString = String.format("%d'%02d''", min, sec);
            String timeHistoryString = String.format(getString(R.string.quiz_duration_label), timeString);
            timeText.setText(timeHistoryString);

            // performance
            // -- reference gauge speed
            float weightFactor = KanaSpdrdgQuizConfig.getPerformanceFactor(getActivity(), performanceRecord.getLevelType());
            // The reference speed comes from the mission record, clamped with a factor the quiz
            // config gives for the record's level type; the gauge's full scale is set 20% above
            // it.
            referenceSpeed = performanceRecord.clampToRange(weightFactor);
            gaugeMaxSpeed = referenceSpeed * 1.2f;
            // update for (20% above) gauge point calculation
            float readingSpeed = sessionRecord.getCharsPerMinute();
            // The position is the reading speed as a fraction of full scale, capped at 1. With a
            // reference of 100 the scale is 120, so 90 chars per minute gives 0.75, and 150 gives
            // 1.25, shown as 1.
            float gaugePosition = readingSpeed / gaugeMaxSpeed;
            if (gaugePosition > 1.0f) {
                gaugePosition = 1f;
            }
            // -- display gauge position
            speedGauge.animateTo(gaugePosition, animationDuration);

            // -- display reading speed value
            // (the "alpha" animation only serves as a counter for the displayed value)
            ObjectAnimator speedIndicator;
            // The animator moves the label's alpha from 0 up to the reading speed while the
            // listener writes each animated value as text with one decimal. The number counts up
            // over the same 3000 ms as the gauge needle.
            speedIndicator = ObjectAnimator.ofFloat(readingSpeedValue, "alpha", 0f, readingSpeed);
            speedIndicator.setDuration(animationDuration);
            speedIndicator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    readingSpeedValue.setText(String.format(Locale.getDefault(), "%.1f", value));
                }
            });
            speedIndicator.start();

            // -- success/failure
            int score = sessionRecord.getGrade();
            // A grade of exactly 1 plays the success sequence; any other grade plays the failure
            // sequence. Both run alongside the gauge and counter, since all use animationDuration.
            if (score == 1) {
                // target reached for gauge
                playSuccessAnimation();
            } else {
                // target not reached for gauge
                playFailureAnimation();
            }

        }
    }

}
