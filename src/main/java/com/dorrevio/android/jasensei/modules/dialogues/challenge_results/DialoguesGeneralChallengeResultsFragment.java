/*
 * Shows the results of one finished dialogue challenge: the session's duration and animated
 * speaking speed, a gauge and a delayed reward rank measured against the dialogue's own audio
 * speed, and a chart plus table of that dialogue's recent sessions. onCreate reads the session id
 * from the hosting activity's intent. onViewCreated then opens both DAOs, binds views, creates the
 * list adapter, loads the session and its dialogue, and only after that fills the performance,
 * chart and table sections, because those steps read the fields that loading sets. The cursor
 * field is shared by every query and closed after each use. A background task awards remote points
 * for sessions longer than 20 seconds.
 */
package com.dorrevio.android.jasensei.modules.dialogues.challenge_results;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesActivity;
import com.dorrevio.android.jasensei.views.JaSpeedGauge;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import app.modules.ModuleListAdapter;

import app.database.DialogueDao;
import app.database.DialogueResultDao;

import decoration.DividerDecoration;

import challenge.results.ChallengeResultItem;

import app.dialogues2.Dialogue;
import app.dialogues2.DialogueSession;

import app.export.RemoteManager;

import app.model2.SessionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Implements the gauge listener but leaves both callbacks empty, so gauge progress drives nothing
 * here.
 */
public class DialoguesGeneralChallengeResultsFragment extends Fragment implements JaSpeedGauge.GaugeListener {

    // scroll view & main containers
    public ScrollView scrollView;
    public ConstraintLayout mainArea;

    // performance stats section
    public ConstraintLayout performanceArea;
    public JaSpeedGauge speedGauge;
    public TextView speakingSpeedLabel;
    public TextView speakingSpeedValue;
    public TextView speakingSpeedUnit;
    public TextView durationText;
    public ConstraintLayout successArea;
    public ImageView trophyImage;
    public TextView successText;
    public TextView successMessage;
    public TextView pointsEarnedText;
    public MaterialDivider divider;

    // history graph section
    public ConstraintLayout historyGraphArea;
    public TextView historyGraphTitle;
    public TextView historyGraphDescription;
    public LineChart historyChart;

    // history table section
    public ConstraintLayout historyTableArea;
    public TextView historyTableDescription;
    public RecyclerView historyTableRecyclerView;

    // Bottom menu buttons
    public LinearLayout bottomMenu;
    public MaterialButton buttonBack;

    // confetti
    public KonfettiView konfettiView;

    // DB resources
    public DialogueResultDao resultsDbHelper;
    public DialogueDao bestResultsDbHelper;
    /**
     * Reused by every query: loadResults and populateHistoryChart pass it back into the DAO and
     * close it in a finally block, and onDestroy closes it again if it is still set.
     */
    public Cursor cursor;

    // For chart
    public int chartColor = Color.rgb(105, 166, 215);

    // For table
    public FlexibleAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Table rows for the history list; populateHistoryChart replaces this list and hands it to the
     * adapter.
     */
    public List items = new ArrayList<>();

    /**
     * Zero means no session was passed; loadResults only queries when this is above zero, so
     * result stays null and every section that needs it is skipped.
     */
    public long selectedResultId = 0;
    public DialogueSession result;
    /**
     * The dialogue the session belongs to; its audio duration and word count give the reference
     * speed that the gauge and rank are measured against.
     */
    public Dialogue bestResult;

    /**
     * Shared timing in milliseconds: the speed count-up, the gauge animation, the delay before the
     * reward appears, and 16% of it (480 ms) for the reward flip.
     */
    public long animationDuration = 3000; // 3 seconds

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        // get data from Intent
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            selectedResultId = extras.getLong("ARGS_SELECTED_RESULT_ID", 0);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialogues_general_challenge_results, container, false);
    }

    @Override
    public void onDestroy() {
        // Both DAOs may still be null if the view was never created, hence the null checks.
        super.onDestroy();
        if (resultsDbHelper != null)
            resultsDbHelper.resetDatabase();
        if (bestResultsDbHelper != null)
            bestResultsDbHelper.resetDatabase();
        // The instanceof test also fails for null, so it guards close() when no query has run.
        if (cursor instanceof Cursor)
            cursor.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // instantiate db helpers
        resultsDbHelper = new DialogueResultDao(getActivity());
        // The DAOs are opened here, before loadResults and populateHistoryChart query them, and
        // are reset in onDestroy.
        resultsDbHelper.open();
        bestResultsDbHelper = new DialogueDao(getActivity());
        bestResultsDbHelper.open();

        // bind views
        bindViews(view);

        // Configure history list
        setupHistoryList();

        // Load resources (dialogue results)
        loadResults();

        // Populate fields
        showPerformance();

        // Show graph history chart
        populateHistoryChart();

        // only award points if the challenge lasted for more than 20 seconds
        if (result != null && bestResult != null && result.getTotalTime() > 20000)
            new PointsAwardTask().execute();

        // Button events
        buttonBack.setOnClickListener(this::onBackClicked);
    }

    // reference the views of the layout
    private void bindViews(@NonNull View view) {
        // scroll view & main containers
        scrollView = view.findViewById(R.id.scroll_view);
        mainArea = view.findViewById(R.id.main_area);

        // performance stats section
        performanceArea = view.findViewById(R.id.performance_area);
        speedGauge = view.findViewById(R.id.speed_gauge);
        speakingSpeedLabel = view.findViewById(R.id.performance_speaking_speed_label);
        speakingSpeedValue = view.findViewById(R.id.performance_speaking_speed_value);
        speakingSpeedUnit = view.findViewById(R.id.performance_speaking_speed_unit);
        durationText = view.findViewById(R.id.performance_duration);
        successArea = view.findViewById(R.id.performance_success_area);
        trophyImage = view.findViewById(R.id.performance_trophy_image);
        successText = view.findViewById(R.id.performance_success_text);
        successMessage = view.findViewById(R.id.performance_success_message);
        pointsEarnedText = view.findViewById(R.id.performance_success_points_earned);
        divider = view.findViewById(R.id.divider_1);

        // history graph section
        historyGraphArea = view.findViewById(R.id.history_graph_area);
        historyGraphTitle = view.findViewById(R.id.history_graph_title);
        historyGraphDescription = view.findViewById(R.id.history_graph_description);
        historyChart = view.findViewById(R.id.history_graph_chart);

        // history table section
        historyTableArea = view.findViewById(R.id.history_table_area);
        historyTableDescription = view.findViewById(R.id.history_table_description);
        historyTableRecyclerView = view.findViewById(R.id.history_table_recyclerview);

        // Bottom menu buttons
        bottomMenu = view.findViewById(R.id.bottom_menu);
        buttonBack = view.findViewById(R.id.button_back);

        // confetti
        konfettiView = view.findViewById(R.id.konfetti_view);
    }

    // back button clicked
    private void onBackClicked(View view) {
        // return to dialogue selection with the current dialogue preselected
        goToDialogues();
    }

    private void populateHistoryChart() {

        // Without a session there is no dialogue id to query, so the chart and the table stay
        // empty.
        if (result == null)
            return;

        // get results for selected dialogue
        cursor = resultsDbHelper.getResultsByDialogue(result.getDialogueId(), 15, "date_insert DESC", cursor);
        List entries = new ArrayList<>();
        items = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            try {
                int count = cursor.getCount();
                int i = 0;
                // Resets the cursor to before the first row so that the loop's first moveToNext
                // reads row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    DialogueSession current = new DialogueSession(cursor);
                    // X is count - i, so the newest row gets the highest x: with 5 rows, x runs 5,
                    // 4, 3, 2, 1. Table rows keep newest-first order and are labelled by i.
                    entries.add(new Entry(count - i, current.getWordsPerMin()));
                    items.add(new ChallengeResultItem(String.valueOf(i), current.getDateInsert(), current.getTotalTime(), current.getWordsPerMin()));
                    i++;
                }
            } finally {
                // The cursor is closed here, but the field still references it, which is why
                // onDestroy checks it again.
                cursor.close();
            }
        }

        // Reverse entries so chronological order is respected
        Collections.reverse(entries);

        LineDataSet dataSet = new LineDataSet(entries, getString(R.string.speed));
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(chartColor);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setLineWidth(2);
        dataSet.setCircleRadius(3);
        dataSet.setCircleColor(chartColor);
        dataSet.setHighlightEnabled(true);
        dataSet.setFillColor(chartColor);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);

        LineData lineData = new LineData(dataSet);
        historyChart.setData(lineData);

        // configure chart
        historyChart.getLegend().setEnabled(false);
        historyChart.getDescription().setEnabled(false);
        historyChart.setPinchZoom(false);
        XAxis xAxis = historyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));
        // Y axis
        YAxis leftYaxis = historyChart.getAxisLeft();
        leftYaxis.setDrawAxisLine(false);
        leftYaxis.setDrawZeroLine(false);
        leftYaxis.setDrawGridLines(true);
        leftYaxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));
        // Starting the Y axis at 0 keeps speed differences in proportion rather than zooming in on
        // the data range.
        historyChart.getAxisLeft().setAxisMinValue(0);
        historyChart.getAxisRight().setEnabled(false);
        // Granularity 1 keeps the X labels on whole session positions.
        historyChart.getXAxis().setGranularity(1f);
        historyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        historyChart.invalidate();

        // Needs the adapter created in setupHistoryList, which onViewCreated calls first.
        adapter.updateDataSet(items);
    }

    private void showPerformance(){

        if(result == null)
            return;

        // calculate duration
        long totalSeconds = result.getTotalTime() / 1000;
        long minutes = totalSeconds / 60;
        long remainingSeconds = totalSeconds % 60;
        String durationTime = String.format(Locale.getDefault(), "%d'%02d''", minutes, remainingSeconds);

        // show the duration of this attempt
        durationText.setText(String.format(Locale.getDefault(),getString(R.string.dialogues_challenge_yourtime_label), durationTime));

        float bestSpeed = 0f;
        // The reference speed is the dialogue audio's words per minute: 150 words over 60000 ms
        // gives 1 minute, so 150. The check above zero avoids dividing by zero, leaving bestSpeed
        // at 0.
        if(bestResult != null && bestResult.getAudioDuration() > 0) {
            float totalMinutes = (bestResult.getAudioDuration() / 1000f) / 60f;
            bestSpeed = bestResult.getWordCount() / totalMinutes;
        }
        float maxSpeed = result.getWordsPerMin();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, maxSpeed);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(this::onScoreAnimated);

        // The gauge fill is the session speed over the reference, capped at 1: 120 against 150
        // gives 0.8, and 180 against 150 gives 1. With no reference it stays at 0.
        float ratio = bestSpeed > 0 ? Math.min(1f, maxSpeed / bestSpeed ) : 0f;
        speedGauge.animateTo(ratio, animationDuration);
        // The rank is computed now, but showRankReward only displays it once the animations end.
        showRankReward(DialogueSession.getScoreLevel(maxSpeed, bestSpeed));

        // Started last; each frame calls onScoreAnimated, counting the text up from 0 to the
        // session speed over animationDuration.
        animator.start();
    }

    public final void onScoreAnimated(@NonNull ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        // One decimal place in the device locale, so the separator may be a comma.
        speakingSpeedValue.setText(String.format(Locale.getDefault(), "%.1f", value));
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onTargetReached() {

    }

    public final void showRankReward(final int rank) {

        // The Handler is bound to the calling thread's looper, the main thread here, so the
        // delayed code can touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // configure reward based on rank
                switch (rank) {
                    // Rank 1 is bronze, 2 silver and 3 gold; only gold launches confetti, and any
                    // other value hides the trophy and shows the no-reward texts.
                    case 1:
                        trophyImage.setImageResource(R.drawable.ic_bronze_cup_reward);
                        successText.setText(R.string.challenge_success_text_bronze);
                        successMessage.setText(R.string.challenge_success_message_bronze);
                        break;

                    case 2:
                        trophyImage.setImageResource(R.drawable.ic_silver_cup_reward);
                        successText.setText(R.string.challenge_success_text_silver);
                        successMessage.setText(R.string.challenge_success_message_silver);
                        break;

                    case 3:
                        trophyImage.setImageResource(R.drawable.ic_reward_cup_win_trophy_colored);
                        successText.setText(R.string.challenge_success_text_gold);
                        successMessage.setText(R.string.challenge_success_message_gold);
                        launchKonfettiFromRank();
                        break;

                    default:
                        trophyImage.setImageResource(R.drawable.ic_tick_ok_checked_colored);
                        trophyImage.setVisibility(View.GONE);
                        successText.setText(R.string.challenge_success_text_none);
                        successMessage.setText(R.string.challenge_success_message_none);
                        break;
                }

                // The success area is made visible first so the flip animation has a visible view
                // to play on.
                successArea.setVisibility(View.VISIBLE);

                // 3000 × 0.16 rounds to 480 ms.
                YoYo.with(Techniques.FlipInX)
                        .duration(Math.round(animationDuration * 0.16f))
                        .playOn(successArea);
            }
        }, animationDuration);
    }

    /**
     * Emits two streams from the bottom of the view, one across the left half angled at 295 and
     * one across the right half angled at 245, so they cross toward the middle. Positions use the
     * view's current pixel size, which is known here because this runs after the reward delay.
     */
    public final void launchKonfettiFromRank() {

        KonfettiView view = konfettiView;

        // burst from the left half of the view
        view.build()
                .addColors(
                        Color.parseColor("#face3f"),
                        Color.parseColor("#ef3d36"),
                        Color.parseColor("#fc769f"),
                        Color.parseColor("#9155ec"),
                        Color.parseColor("#3bb42f")
                )
                .setDirection(295)
                .setSpeed(4.8f, 5.6f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1400)
                .setRotationEnabled(true)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(10, 7.3f), new nl.dionsegijn.konfetti.models.Size(9, 6.9f))
                .setPosition(0, view.getWidth() * 0.5f, view.getHeight(), view.getHeight() * 0.52f)
                .streamFor(120, 1300);

        // burst from the right half of the view
        view.build()
                .addColors(
                        Color.parseColor("#face3f"),
                        Color.parseColor("#ef3d36"),
                        Color.parseColor("#fc769f"),
                        Color.parseColor("#9155ec"),
                        Color.parseColor("#3bb42f")
                )
                .setDirection(245)
                .setSpeed(4.3f, 5.7f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1400)
                .setRotationEnabled(true)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(10, 7.1f), new nl.dionsegijn.konfetti.models.Size(9, 6.8f))
                .setPosition(view.getWidth() * 0.5f, (float) view.getWidth(), view.getHeight(), view.getHeight() * 0.53f)
                .streamFor(120, 1250);
    }

    /**
     * Runs the remote work off the main thread and returns the points earned, or 0 when nothing
     * was sent.
     */
    public class PointsAwardTask extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... voids) {
            int pointsEarned = 0;
            // Sending only happens with an attached activity, a network and a signed-in user; the
            // saved results and the refreshed profile are both fetched through RemoteManager.
            if (getActivity() != null && JaSenseiApplication.isNetworkAvailable(getActivity()) && SessionHelper.hasCurrentUser(getActivity())) {
                pointsEarned = RemoteManager.saveTestResults(getActivity());
                // refresh user json in cache
                SessionHelper.storeUserJson(RemoteManager.updateProfile(getActivity()), getActivity());
            }
            return pointsEarned;
        }

        @Override
        public void onPostExecute(Integer pointsEarned) {

            // The fragment may have been detached while the background work ran; without this
            // check getString and the toast would have no context.
            if (!isAdded() || getActivity() == null) return;

            // Network and login are checked again on the main thread, so a user who goes offline
            // after sending still sees the delayed-points toast. When online with 0 points,
            // nothing is shown.
            if (!JaSenseiApplication.isNetworkAvailable(getActivity()) || !SessionHelper.hasCurrentUser(getActivity())) {
                // Offline or not logged in
                Toast.makeText(getActivity(), R.string.end_quiz_points_delayed, Toast.LENGTH_LONG).show();
            } else {
                // Logged in
                if (pointsEarned > 0) {

                    // A final copy so the lambda below can capture it.
                    final Integer charcount = pointsEarned;
                    YoYo.with(Techniques.FadeIn)
                            .duration(400)
                            .onStart(animation -> showPointsMessage(charcount, animation))
                            .playOn(pointsEarnedText);
                }
            }
        }

        /**
         * Called from the fade's onStart, so the text is set and made visible just as the fade
         * begins.
         */
        public final void showPointsMessage(@NonNull Integer charcount, @NonNull Animator animation) {
            String message = getString(R.string.points_earned_message, charcount);
            pointsEarnedText.setText(message);
            pointsEarnedText.setVisibility(View.VISIBLE);
        }
    }

    public final void setupHistoryList() {

        // Created with no items; populateHistoryChart fills it later through updateDataSet.
        adapter = new ModuleListAdapter(null, getActivity());
        adapter.setDisplayHeadersAtStartUp(false);
        adapter.setStickyHeaders(false);

        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        historyTableRecyclerView.setLayoutManager(layoutManager);
        historyTableRecyclerView.setHasFixedSize(false);

        DividerDecoration itemDecoration = new DividerDecoration(getActivity());
        historyTableRecyclerView.addItemDecoration(itemDecoration);
        historyTableRecyclerView.setAdapter(adapter);

        // click events on items
        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {

            // Returning true consumes the click, so no selection or other handling follows.
            @Override
            public boolean onItemClick(View view, int position) {
                // clicks on items are ignored
                return true;
            }
        });
    }

    /**
     * Runs two lookups in order: the session by its id, then the dialogue named by the session's
     * dialogue id. Each cursor is closed in a finally block, and a missing row leaves the matching
     * field null.
     */
    public final void loadResults() {

        // get selected dialogue result
        if (selectedResultId > 0) {
            try {
                cursor = resultsDbHelper.getResultById(selectedResultId, cursor);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = new DialogueSession(cursor);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // Without a session there is no dialogue id, so the second lookup is skipped.
            if (result == null)
                return;

            // get corresponding dialogue info
            try {
                cursor = bestResultsDbHelper.getDialogueById(result.getDialogueId());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        bestResult = new Dialogue(cursor);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    public final void goToDialogues() {
        // Falls back to dialogue 1 when no session loaded, so the list still opens with a
        // selection.
        long id = 1;
        if (result != null)
            id = result.getDialogueId();

        if (id > 0) {
            Intent intent = new Intent(getActivity(), DialoguesActivity.class);
            // CLEAR_TOP reuses an existing dialogues screen on the back stack instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ARGS_SELECTED_DIALOGUE_ID", id);
            startActivity(intent);
        }
        // close this screen
        getActivity().finish();
    }
}
