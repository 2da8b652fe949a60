/*
 * Draws four stacked area charts of kana progress: hiragana and katakana, each for recognition and
 * for writing. Each chart has three bands (review, well known, mastered) over a run of days.
 * onViewCreated finds the views, configures each chart, opens the stats database and starts a
 * ProgressSyncTask with this fragment as its listener. setEnabled empties the shared entry lists
 * and rebuilds all four charts, either from an embedded sample JSON or from the current user's
 * stored stats row. Each list keeps stacked Y values with the list position as X, so a tap on any
 * chart can un-stack the values for that day into all four detail panels. onPause cancels the task
 * and drops the chart references and data, and onResume finds the charts again and restarts
 * loading.
 */
package app.statistics;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.chart.ChartListener;
import app.database.StatsDao;
import app.model2.Entity;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.progress.ParamsHolder;
import app.progress.UserProgress;
import app.sync2.ProgressSyncTask;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineRadarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.stats.gson.srs.Srs;



import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A fragment that acts as three listeners at once. It receives load outcomes through ChartListener
 * (setEnabled and the message callbacks near the end), and it receives gestures and value
 * selections from all four charts, because every setup method registers this instance on its
 * chart.
 */
public class KanaStatsFragment extends Fragment implements ChartListener, OnChartGestureListener, OnChartValueSelectedListener {

    public CoordinatorLayout coordinatorLayout;

    /**
     * A new task is created and executed in both onViewCreated and onResume, and the current one
     * is cancelled in onPause. Only the most recent task is reachable through this field.
     */
    public ProgressSyncTask statsLoadTask;
    /**
     * Opened in onViewCreated before any load runs, because the load methods query it whenever
     * useLocalData is false. onDestroy calls notifyChanged on it.
     */
    public StatsDao dbHelper;
    /**
     * Hidden by setEnabled at the start of every reload. Made visible by onNotPremium,
     * onNoInternetConnection, onReset and onRefresh, each after messageText has been given its
     * string.
     */
    public RelativeLayout messageArea;
    public TextView messageText;

    //Charts
    public LineChart hiraganaRecognitionChart, hiraganaWritingChart, katakanaRecognitionChart, katakanaWritingChart;

    //TextViews
    public TextView hiraganaRecognitionDateText;
    /**
     * The four date labels are all set to the same formatted day label, taken from the data object
     * of whichever entry was selected.
     */
    public TextView hiraganaWritingDateText;
    public TextView katakanaRecognitionDateText;
    public TextView katakanaWritingDateText;
    /**
     * The red labels show the review count for the selected day. onValueSelected reads that count
     * directly, because the review series is the only one that is not stacked.
     */
    public TextView hiraganaRecognitionRedText;
    public TextView hiraganaWritingRedText;
    public TextView katakanaRecognitionRedText;
    public TextView katakanaWritingRedText;
    /**
     * The orange labels show the well-known count, which is recovered by subtracting the review
     * value from the stacked well-known value.
     */
    public TextView hiraganaRecognitionOrangeText;
    public TextView hiraganaWritingOrangeText;
    public TextView katakanaRecognitionOrangeText;
    public TextView katakanaWritingOrangeText;
    /**
     * The green labels show the mastered count, which is recovered by subtracting both lower bands
     * from the stacked mastered value.
     */
    public TextView hiraganaRecognitionGreenText;
    public TextView hiraganaWritingGreenText;
    public TextView katakanaRecognitionGreenText;
    public TextView katakanaWritingGreenText;
    /**
     * The total labels show the sum of the three un-stacked counts, which equals the stacked
     * mastered value at that day.
     */
    public TextView hiraganaRecognitionTotalText;
    public TextView hiraganaWritingTotalText;
    public TextView katakanaRecognitionTotalText;
    public TextView katakanaWritingTotalText;

    //Colors
    public int redColor;
    public int orangeColor;
    public int greenColor;
    /**
     * The lighter variants are used as fill colors under each line, and the stronger colors above
     * are used for the lines themselves. A band is therefore drawn as a darker edge over a paler
     * area.
     */
    public int lightRedColor;
    public int lightOrangeColor;
    public int lightGreenColor;

    //Values
    public ArrayList<Entry> hiraganaRecognitionMasteredEntries;
    /**
     * Each chart has three lists, one per band. After loading, every entry has X equal to its
     * position in the list and carries the formatted day label as its data. Y holds the raw review
     * count, the review plus well-known sum, and the sum of all three bands, respectively. The
     * lists are cleared by setEnabled and onPause and then appended to by the load methods, so
     * positions match the day order of the source JSON.
     */
    public ArrayList<Entry> hiraganaRecognitionWellKnownEntries;
    public ArrayList<Entry> hiraganaRecognitionReviewEntries;
    public ArrayList<Entry> hiraganaWritingMasteredEntries;
    public ArrayList<Entry> hiraganaWritingWellKnownEntries;
    public ArrayList<Entry> hiraganaWritingReviewEntries;
    public ArrayList<Entry> katakanaRecognitionMasteredEntries;
    public ArrayList<Entry> katakanaRecognitionWellKnownEntries;
    public ArrayList<Entry> katakanaRecognitionReviewEntries;
    public ArrayList<Entry> katakanaWritingMasteredEntries;
    public ArrayList<Entry> katakanaWritingWellKnownEntries;
    public ArrayList<Entry> katakanaWritingReviewEntries;

    /**
     * Maps an entry's X (the float form of its list position) back to that integer position. All
     * four load methods put the same i to i pairs into it, so whichever loads last,
     * onValueSelected can use the result to index every list.
     */
    public Hashtable<Float, Integer> indexByX;

    //Local data only on start
    public boolean useLocalData;

    /**
     * Builds the band colors from RGB components and creates the empty entry lists and the index
     * table up front. The lists and table are then reused for the fragment's lifetime, being
     * cleared and refilled rather than replaced.
     */
    public KanaStatsFragment() {
        redColor = Color.rgb(221, 36, 36);
        orangeColor = Color.rgb(255, 182, 67);
        greenColor = Color.rgb(141, 212, 36);
        lightRedColor = Color.rgb(231, 102, 102);
        lightOrangeColor = Color.rgb(255, 204, 123);
        lightGreenColor = Color.rgb(175, 225, 102);

        hiraganaRecognitionMasteredEntries = new ArrayList<Entry>();
        hiraganaRecognitionWellKnownEntries = new ArrayList<Entry>();
        hiraganaRecognitionReviewEntries = new ArrayList<Entry>();
        hiraganaWritingMasteredEntries = new ArrayList<Entry>();
        hiraganaWritingWellKnownEntries = new ArrayList<Entry>();
        hiraganaWritingReviewEntries = new ArrayList<Entry>();

        katakanaRecognitionMasteredEntries = new ArrayList<Entry>();
        katakanaRecognitionWellKnownEntries = new ArrayList<Entry>();
        katakanaRecognitionReviewEntries = new ArrayList<Entry>();
        katakanaWritingMasteredEntries = new ArrayList<Entry>();
        katakanaWritingWellKnownEntries = new ArrayList<Entry>();
        katakanaWritingReviewEntries = new ArrayList<Entry>();

        indexByX = new Hashtable<>();

        // Starts as true, so any load that runs before setEnabled is called reads the embedded
        // sample instead of the database. setEnabled overwrites this flag with its argument.
        useLocalData = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is inflated with attachToRoot false, because the fragment framework adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_statistics_kana, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database helper was opened in onViewCreated. This notifies it when the fragment is
        // destroyed, after the superclass teardown has run.
        dbHelper.notifyChanged();
    }

    /**
     * Tears down everything that a later onResume will rebuild. It stops the load task, empties
     * the charts, nulls the chart fields so onResume detects the pause, and empties the entry
     * lists and the index table so that the next load starts from position 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The cancel(true) call is made before any chart is touched, so the running load task is
        // asked to stop before its target charts are cleared.
        statsLoadTask.cancel(true);
        // onDone has an empty body in this class, so this call currently has no visible effect.
        onDone();

        // Chart.clear removes the chart's data. The next load therefore finds getData() null and
        // takes the branch that builds fresh data sets, instead of updating sets that no longer
        // exist.
        if (hiraganaRecognitionChart != null) {
            hiraganaRecognitionChart.clear();
        }
        if (hiraganaWritingChart != null) {
            hiraganaWritingChart.clear();
        }

        // The chart fields are null after this point. Anything that uses them, such as a0 or the
        // load methods, depends on onViewCreated or onResume finding them again.
        if (hiraganaRecognitionChart != null) {
            hiraganaRecognitionChart = null;
        }
        if (hiraganaWritingChart != null) {
            hiraganaWritingChart = null;
        }

        // The hiragana lists are cleared here because the load methods only append. Without this,
        // a reload would put the new days after the old ones, and positions would no longer match
        // indexByX.
        hiraganaRecognitionMasteredEntries.clear();
        hiraganaRecognitionWellKnownEntries.clear();
        hiraganaRecognitionReviewEntries.clear();
        hiraganaWritingMasteredEntries.clear();
        hiraganaWritingWellKnownEntries.clear();
        hiraganaWritingReviewEntries.clear();

        // The same clear-then-null sequence as for the hiragana charts, so both katakana charts
        // are also rebuilt from scratch on resume.
        if (katakanaRecognitionChart != null) {
            katakanaRecognitionChart.clear();
        }
        if (katakanaWritingChart != null) {
            katakanaWritingChart.clear();
        }

        if (katakanaRecognitionChart != null) {
            katakanaRecognitionChart = null;
        }
        if (katakanaWritingChart != null) {
            katakanaWritingChart = null;
        }

        katakanaRecognitionMasteredEntries.clear();
        katakanaRecognitionWellKnownEntries.clear();
        katakanaRecognitionReviewEntries.clear();
        katakanaWritingMasteredEntries.clear();
        katakanaWritingWellKnownEntries.clear();
        katakanaWritingReviewEntries.clear();

        // Emptied together with the lists so that no position is left mapped to an entry that no
        // longer exists.
        indexByX.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a pause has nulled the chart fields and while the view still exists. On
        // the first resume, which directly follows onViewCreated, the charts are still set, so no
        // second load task is started.
        if (hiraganaRecognitionChart == null && getView() != null) {
            // The charts are looked up again and set up again, because onPause discarded the
            // references and the earlier chart configuration is not relied on.
            this.hiraganaRecognitionChart = (LineChart) getView().findViewById(R.id.chart_hiragana_recognition);
            this.hiraganaWritingChart = (LineChart) getView().findViewById(R.id.chart_hiragana_writing);
            this.katakanaRecognitionChart = (LineChart) getView().findViewById(R.id.chart_katakana_recognition);
            this.katakanaWritingChart = (LineChart) getView().findViewById(R.id.chart_katakana_writing);

            setupHiraganaRecognitionChart();
            setupHiraganaWritingChart();
            setupKatakanaRecognitionChart();
            setupKatakanaWritingChart();

            // A fresh task object is built each time rather than running the one that onPause
            // cancelled again.
            statsLoadTask = new ProgressSyncTask(getActivity(), this, false);
            statsLoadTask.execute();
        }
    }

    /**
     * Sets up the whole screen once the view exists. Views are looked up first, then the charts
     * are configured, and the load task starts last so that everything it may touch is ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Hide system ui
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Open database
        dbHelper = new StatsDao(getActivity());
        // The database is opened before the task starts, because the load methods read the user's
        // stats through it when useLocalData is false.
        dbHelper.open();

        //Get views
        this.coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        // The message area and its text view are found here so that the four message callbacks can
        // show a status message over the charts.
        this.messageArea = (RelativeLayout) getView().findViewById(R.id.message_area);
        this.messageText = (TextView) getView().findViewById(com.yalantis.ucrop.R.id.message);

        // The chart references must be assigned before the setup calls below, because every setup
        // method dereferences its chart field straight away.
        this.hiraganaRecognitionChart = (LineChart) getView().findViewById(R.id.chart_hiragana_recognition);
        this.hiraganaWritingChart = (LineChart) getView().findViewById(R.id.chart_hiragana_writing);
        this.katakanaRecognitionChart = (LineChart) getView().findViewById(R.id.chart_katakana_recognition);
        this.katakanaWritingChart = (LineChart) getView().findViewById(R.id.chart_katakana_writing);

        // Each chart has five detail labels (date, red, orange, green and total), which
        // onValueSelected fills for the tapped day.
        this.hiraganaRecognitionDateText = (TextView) getView().findViewById(R.id.hiragana_recognition_detail_date);
        this.hiraganaRecognitionRedText = (TextView) getView().findViewById(R.id.hiragana_recognition_detail_red);
        this.hiraganaRecognitionOrangeText = (TextView) getView().findViewById(R.id.hiragana_recognition_detail_orange);
        this.hiraganaRecognitionGreenText = (TextView) getView().findViewById(R.id.hiragana_recognition_detail_green);
        this.hiraganaRecognitionTotalText = (TextView) getView().findViewById(R.id.hiragana_recognition_detail_total);

        this.hiraganaWritingDateText = (TextView) getView().findViewById(R.id.hiragana_writing_detail_date);
        this.hiraganaWritingRedText = (TextView) getView().findViewById(R.id.hiragana_writing_detail_red);
        this.hiraganaWritingOrangeText = (TextView) getView().findViewById(R.id.hiragana_writing_detail_orange);
        this.hiraganaWritingGreenText = (TextView) getView().findViewById(R.id.hiragana_writing_detail_green);
        this.hiraganaWritingTotalText = (TextView) getView().findViewById(R.id.hiragana_writing_detail_total);

        this.katakanaRecognitionDateText = (TextView) getView().findViewById(R.id.katakana_recognition_detail_date);
        this.katakanaRecognitionRedText = (TextView) getView().findViewById(R.id.katakana_recognition_detail_red);
        this.katakanaRecognitionOrangeText = (TextView) getView().findViewById(R.id.katakana_recognition_detail_orange);
        this.katakanaRecognitionGreenText = (TextView) getView().findViewById(R.id.katakana_recognition_detail_green);
        this.katakanaRecognitionTotalText = (TextView) getView().findViewById(R.id.katakana_recognition_detail_total);

        this.katakanaWritingDateText = (TextView) getView().findViewById(R.id.katakana_writing_detail_date);
        this.katakanaWritingRedText = (TextView) getView().findViewById(R.id.katakana_writing_detail_red);
        this.katakanaWritingOrangeText = (TextView) getView().findViewById(R.id.katakana_writing_detail_orange);
        this.katakanaWritingGreenText = (TextView) getView().findViewById(R.id.katakana_writing_detail_green);
        this.katakanaWritingTotalText = (TextView) getView().findViewById(R.id.katakana_writing_detail_total);

        // Each setup registers this fragment as the gesture and selection listener on its chart
        // and sets the fixed axis and styling options. Axis bounds and labels are filled in later
        // by the load methods.
        setupHiraganaRecognitionChart();
        setupHiraganaWritingChart();
        setupKatakanaRecognitionChart();
        setupKatakanaWritingChart();

        // Started last, with this fragment as its listener, so the outcome can arrive through
        // setEnabled or one of the message callbacks.
        statsLoadTask = new ProgressSyncTask(getActivity(), this, false);
        statsLoadTask.execute();
    }

    /**
     * Configures the hiragana recognition chart: touch on but drag and scale off, an empty
     * description, a left axis only, vertical grid lines only, no legend, and a Y reveal
     * animation. The three sibling setup methods apply exactly the same options to their own
     * charts.
     */
    public final void setupHiraganaRecognitionChart() {
        // Both listeners point at this fragment. Taps on this chart reach onValueSelected, and
        // gesture ends reach onChartGestureEnd.
        hiraganaRecognitionChart.setOnChartGestureListener(this);
        hiraganaRecognitionChart.setOnChartValueSelectedListener(this);
        hiraganaRecognitionChart.setDrawGridBackground(true);
        hiraganaRecognitionChart.setDrawBorders(false);

        // The description and the no-data text are both empty strings, so a chart with no data yet
        // shows as a blank grid rather than a caption.
        Description description = new Description();
        description.setText("");
        hiraganaRecognitionChart.setDescription(description);
        hiraganaRecognitionChart.setNoDataText("");

        // enable touch gestures
        hiraganaRecognitionChart.setTouchEnabled(true);

        // disable scaling and dragging
        hiraganaRecognitionChart.setDragEnabled(false);
        // With drag and both scale directions off, touch is kept mainly for tapping a point to
        // select a day.
        hiraganaRecognitionChart.setScaleXEnabled(false);
        hiraganaRecognitionChart.setScaleYEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        hiraganaRecognitionChart.setPinchZoom(true);

        //Y axis
        YAxis leftAxis = hiraganaRecognitionChart.getAxisLeft();
        // The 0 to 300 range is only an initial bound. Each load method replaces it with the
        // parsed highest and lowest values.
        leftAxis.setAxisMaximum(300f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);

        //X axis
        XAxis xAxis = hiraganaRecognitionChart.getXAxis();
        // Granularity 1 keeps X labels on whole numbers. These match the integer positions used as
        // entry X and as keys in the date label table.
        xAxis.setGranularity(1f);
        // Asks the axis for about seven labels across the visible day positions.
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        //Axis right
        hiraganaRecognitionChart.getAxisRight().setEnabled(false);

        //Legend
        hiraganaRecognitionChart.getLegend().setEnabled(false);

        //Chart animation
        hiraganaRecognitionChart.animateY(1500, Easing.EaseInOutQuart);
    }

    /**
     * Applies the same configuration as the recognition setup to the hiragana writing chart, and
     * registers this fragment for its gestures and selections.
     */
    public final void setupHiraganaWritingChart() {
        // Selecting a point here also reaches onValueSelected, which refreshes all four detail
        // panels, not only this chart's panel.
        hiraganaWritingChart.setOnChartGestureListener(this);
        hiraganaWritingChart.setOnChartValueSelectedListener(this);
        hiraganaWritingChart.setDrawGridBackground(true);
        hiraganaWritingChart.setDrawBorders(false);

        Description description = new Description();
        description.setText("");
        hiraganaWritingChart.setDescription(description);
        hiraganaWritingChart.setNoDataText("");

        // enable touch gestures
        hiraganaWritingChart.setTouchEnabled(true);

        // disable scaling and dragging
        hiraganaWritingChart.setDragEnabled(false);
        hiraganaWritingChart.setScaleXEnabled(false);
        hiraganaWritingChart.setScaleYEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        hiraganaWritingChart.setPinchZoom(true);

        //Y axis
        YAxis leftAxis = hiraganaWritingChart.getAxisLeft();
        // The same initial range of 0 to 300, which loadHiraganaWritingChart overwrites with the
        // parsed bounds.
        leftAxis.setAxisMaximum(300f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);

        //X axis
        XAxis xAxis = hiraganaWritingChart.getXAxis();
        // Whole-number X labels, matching the entry positions that loadHiraganaWritingChart
        // assigns.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        //Axis right
        hiraganaWritingChart.getAxisRight().setEnabled(false);

        //Legend
        hiraganaWritingChart.getLegend().setEnabled(false);

        //Chart animation
        hiraganaWritingChart.animateY(1500, Easing.EaseInOutQuart);
    }

    /**
     * Applies the shared chart configuration to the katakana recognition chart and routes its
     * touches to this fragment.
     */
    public final void setupKatakanaRecognitionChart() {
        katakanaRecognitionChart.setOnChartGestureListener(this);
        katakanaRecognitionChart.setOnChartValueSelectedListener(this);
        katakanaRecognitionChart.setDrawGridBackground(true);
        katakanaRecognitionChart.setDrawBorders(false);

        Description description = new Description();
        description.setText("");
        katakanaRecognitionChart.setDescription(description);
        katakanaRecognitionChart.setNoDataText("");

        // enable touch gestures
        katakanaRecognitionChart.setTouchEnabled(true);

        // disable scaling and dragging
        katakanaRecognitionChart.setDragEnabled(false);
        katakanaRecognitionChart.setScaleXEnabled(false);
        katakanaRecognitionChart.setScaleYEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        katakanaRecognitionChart.setPinchZoom(true);

        //Y axis
        YAxis leftAxis = katakanaRecognitionChart.getAxisLeft();
        // An initial bound only. loadKatakanaRecognitionChart sets the real one from the parsed
        // highest and lowest values.
        leftAxis.setAxisMaximum(300f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);

        //X axis
        XAxis xAxis = katakanaRecognitionChart.getXAxis();
        // The X axis uses the same one-step granularity, because the katakana entries also use
        // their list position as X.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        //Axis right
        katakanaRecognitionChart.getAxisRight().setEnabled(false);

        //Legend
        katakanaRecognitionChart.getLegend().setEnabled(false);

        //Chart animation
        katakanaRecognitionChart.animateY(1500, Easing.EaseInOutQuart);
    }

    /**
     * Applies the shared chart configuration to the katakana writing chart, and registers this
     * fragment for its touches.
     */
    public final void setupKatakanaWritingChart() {
        katakanaWritingChart.setOnChartGestureListener(this);
        katakanaWritingChart.setOnChartValueSelectedListener(this);
        katakanaWritingChart.setDrawGridBackground(true);
        katakanaWritingChart.setDrawBorders(false);

        Description description = new Description();
        description.setText("");
        katakanaWritingChart.setDescription(description);
        katakanaWritingChart.setNoDataText("");

        // enable touch gestures
        katakanaWritingChart.setTouchEnabled(true);

        // disable scaling and dragging
        katakanaWritingChart.setDragEnabled(false);
        katakanaWritingChart.setScaleXEnabled(false);
        katakanaWritingChart.setScaleYEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        katakanaWritingChart.setPinchZoom(true);

        //Y axis
        YAxis leftAxis = katakanaWritingChart.getAxisLeft();
        // Replaced during loadKatakanaWritingChart with the parsed bounds.
        leftAxis.setAxisMaximum(300f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);

        //X axis
        XAxis xAxis = katakanaWritingChart.getXAxis();
        // One-step granularity keeps the labels aligned with the integer positions that the date
        // formatter knows.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        //Axis right
        katakanaWritingChart.getAxisRight().setEnabled(false);

        //Legend
        katakanaWritingChart.getLegend().setEnabled(false);

        //Chart animation
        katakanaWritingChart.animateY(1500, Easing.EaseInOutQuart);
    }

    /**
     * Builds the hiragana recognition chart from either the embedded sample or the current user's
     * stored row. It stacks the three series, then updates the existing data sets or creates them.
     * Entries are appended to the field lists, which setEnabled and onPause clear beforehand.
     */
    public final void loadHiraganaRecognitionChart() {
        //Load data
        Gson gson = new Gson();
        // The default input, used when useLocalData is true or when no stored row is found. It has
        // a "stats" list of three series in review, well known, mastered order. Each series has a
        // key used as the data set label, a "values" list of {x, y} pairs, where x is read as
        // epoch milliseconds and y as a count, and a color. The overall "highest" and "lowest"
        // values become the Y bounds.
        String json = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";
        // Only when setEnabled(false) has cleared the flag is the user's stored stats row
        // consulted. Otherwise the sample above is parsed.
        if (!this.useLocalData) {
            //Load and set online data
            Entity connectedUser = SessionHelper.findCurrentUser(getActivity());
            // The stats row is looked up with the current user's capitalized title as the login
            // key.
            Cursor cursorStats = dbHelper.getStatsByLogin(connectedUser.getCapitalizedTitle());
            // A null cursor or a cursor with no rows leaves json as the sample. Only the first row
            // is read when several match.
            if (cursorStats != null && cursorStats.getCount() > 0) {
                cursorStats.moveToPosition(0);
                UserProgress localUserProgress = new UserProgress(cursorStats);
                String hiraganaLearned = localUserProgress.getHiraganaLearned();
                // The pipe must be escaped because split takes a regex, where a bare | means
                // alternation. Part 0 of the hiragana field feeds this recognition chart and part
                // 1 feeds the writing chart. For example, "A|B" splits into ["A", "B"].
                String[] hiraganaLearnedStats = hiraganaLearned.split("\\|");
                //Hiragana
                json = hiraganaLearnedStats[0];
            }

            // The instanceof test is false for null, so the cursor is closed only when the query
            // returned one. It is closed whether or not any rows were read.
            if (cursorStats instanceof Cursor) {
                cursorStats.close();
            }
        }
        // Parsing must produce at least three series. The code below reads stats index 0 (review),
        // 1 (well known) and 2 (mastered) by position.
        Srs hiraganaSrs = gson.fromJson(json, Srs.class);

        //Set max and min values
        float max = hiraganaSrs.getHighest().intValue();
        float min = hiraganaSrs.getLowest().intValue();

        // The Y range comes from the parsed highest and lowest values. Both are truncated to whole
        // numbers by intValue before the float conversion.
        hiraganaRecognitionChart.getAxisLeft().setAxisMaximum(max);
        hiraganaRecognitionChart.getAxisLeft().setAxisMinimum(min);

        // Day labels are formatted in the language stored in the app preferences, not in the
        // device default locale.
        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        // The pattern gives a two-digit day and an abbreviated month name, for example "03 Mar" in
        // English.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM", locale);
        Hashtable dates = new Hashtable();
        // The number of days is taken from the mastered series. The review and well-known series
        // are read at the same position, so each must have at least as many values.
        for (int i = 0; i < hiraganaSrs.getStats().get(2).getValues().size(); i++) {
            // The x value is used as milliseconds, and wrapping it in Timestamp and then Date
            // keeps the same instant. Only the formatted label is kept; the entries themselves use
            // i as X.
            Timestamp stamp = new Timestamp(hiraganaSrs.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());
            // Both tables are keyed by the float position. The dates table feeds the axis
            // formatter, and indexByX lets onValueSelected turn an entry's X back into a list
            // position.
            dates.put((float) i, dateFormat.format(date));
            indexByX.put((float) i, i);

            // Each count is truncated to an int before being stored as a float Y, so fractional
            // counts are dropped.
            float mastered = hiraganaSrs.getStats().get(2).getValues().get(i).getY().intValue();
            float alreadyLearned = hiraganaSrs.getStats().get(1).getValues().get(i).getY().intValue();
            float nowLearned = hiraganaSrs.getStats().get(0).getValues().get(i).getY().intValue();
            // Each entry carries its formatted day as data. onValueSelected shows that label in
            // the date views.
            hiraganaRecognitionMasteredEntries.add(new Entry((float) i, mastered, dateFormat.format(date)));
            hiraganaRecognitionWellKnownEntries.add(new Entry((float) i, alreadyLearned, dateFormat.format(date)));
            hiraganaRecognitionReviewEntries.add(new Entry((float) i, nowLearned, dateFormat.format(date)));
        }

        // ParamsHolder, used here as the X axis value formatter, is given the table from positions
        // to day labels, so the axis shows dates instead of 0, 1, 2 and so on.
        hiraganaRecognitionChart.getXAxis().setValueFormatter(new ParamsHolder(dates));

        //Make data cumulative instead of separate
        for(int i = 0 ; i < hiraganaRecognitionMasteredEntries.size() ; i++) {
            // Stacks the bands so that the filled areas can be drawn on top of each other.
            // Mastered becomes the sum of all three bands. It is computed before well known is
            // modified, so well known is counted only once. For example, review 30, well known 10
            // and mastered 5 give a mastered Y of 45.
            float x1 = hiraganaRecognitionReviewEntries.get(i).getY();
            float y1 = hiraganaRecognitionWellKnownEntries.get(i).getY();
            float z1 = hiraganaRecognitionMasteredEntries.get(i).getY();

            hiraganaRecognitionMasteredEntries.get(i).setY(x1 + y1 + z1);
        }

        // The second pass turns well known into review plus well known. Running it first would
        // make the pass above add review twice (30 + 40 + 5 = 75 instead of 45). After both passes
        // the example reads 45, 40, 30.
        for(int i = 0 ; i < hiraganaRecognitionMasteredEntries.size() ; i++) {
            float x1 = hiraganaRecognitionReviewEntries.get(i).getY();
            float y1 = hiraganaRecognitionWellKnownEntries.get(i).getY();

            hiraganaRecognitionWellKnownEntries.get(i).setY(x1 + y1);
        }

        // If the chart still holds data sets, for example after a reload without a pause, their
        // values are swapped in place so the styling is kept. After onPause cleared the chart,
        // getData() is null and the else branch builds new sets.
        if (hiraganaRecognitionChart.getData() != null &&
                hiraganaRecognitionChart.getData().getDataSetCount() > 0) {
            // This relies on the creation order below: index 0 is mastered, 1 is well known and 2
            // is review.
            LineRadarDataSet masteredSet = (LineDataSet) hiraganaRecognitionChart.getData().getDataSetByIndex(0);
            LineRadarDataSet wellKnownSet = (LineDataSet) hiraganaRecognitionChart.getData().getDataSetByIndex(1);
            LineRadarDataSet reviewSet = (LineDataSet) hiraganaRecognitionChart.getData().getDataSetByIndex(2);

            masteredSet.setValues(hiraganaRecognitionMasteredEntries);
            wellKnownSet.setValues(hiraganaRecognitionWellKnownEntries);
            reviewSet.setValues(hiraganaRecognitionReviewEntries);

            // Both notifications are needed: the data object recomputes its extremes, and the
            // chart recomputes its layout before the next draw.
            hiraganaRecognitionChart.getData().notifyDataChanged();
            hiraganaRecognitionChart.notifyDataSetChanged();
        }
        else {
            //Create dataset and datasets
            LineDataSet masteredSet = new LineDataSet(hiraganaRecognitionMasteredEntries, hiraganaSrs.getStats().get(2).getKey());
            // The mastered set is labeled with series 2's key and plotted against the left axis,
            // the only one enabled, in green with a light green fill.
            masteredSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            masteredSet.setColor(greenColor);
            masteredSet.setDrawCircleHole(false);
            masteredSet.setLineWidth(5f);
            masteredSet.setCircleRadius(3f);
            // A fill alpha of 255 makes the fill fully opaque, so later bands cover the lower part
            // of earlier ones. This is what turns the cumulative lines into separate colored
            // bands.
            masteredSet.setFillAlpha(255);
            masteredSet.setDrawFilled(true);
            masteredSet.setFillColor(lightGreenColor);
            masteredSet.setCircleHoleColor(Color.BLACK);
            // Point circles are turned off, so the circle radius and hole settings above have no
            // visible effect.
            masteredSet.setDrawCircles(false);

            LineDataSet wellKnownSet = new LineDataSet(hiraganaRecognitionWellKnownEntries, hiraganaSrs.getStats().get(1).getKey());
            wellKnownSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            wellKnownSet.setColor(orangeColor);
            wellKnownSet.setDrawCircleHole(false);
            wellKnownSet.setLineWidth(5f);
            wellKnownSet.setCircleRadius(3f);
            wellKnownSet.setFillAlpha(255);
            wellKnownSet.setDrawFilled(true);
            wellKnownSet.setFillColor(lightOrangeColor);
            wellKnownSet.setCircleHoleColor(Color.BLACK);
            wellKnownSet.setDrawCircles(false);

            LineDataSet reviewSet = new LineDataSet(hiraganaRecognitionReviewEntries, hiraganaSrs.getStats().get(0).getKey());
            reviewSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            reviewSet.setColor(redColor);
            reviewSet.setDrawCircleHole(false);
            reviewSet.setLineWidth(5f);
            reviewSet.setCircleRadius(3f);
            reviewSet.setFillAlpha(255);
            reviewSet.setDrawFilled(true);
            reviewSet.setFillColor(lightRedColor);
            reviewSet.setCircleHoleColor(Color.BLACK);
            reviewSet.setDrawCircles(false);

            //Add datasets
            ArrayList dataSets = new ArrayList<>();
            // Sets are drawn in list order. The tallest band (mastered) goes first and the review
            // band last, so the shorter bands paint over the taller ones and every band stays
            // visible.
            dataSets.add(masteredSet);
            dataSets.add(wellKnownSet);
            dataSets.add(reviewSet);

            //Set data
            LineData data = new LineData(dataSets);
            // Per-point value labels are hidden. Counts are shown instead in the detail labels
            // when a point is tapped.
            data.setDrawValues(false);

            hiraganaRecognitionChart.setData(data);
        }
    }

    /**
     * Builds the hiragana writing chart in the same way as the recognition chart, from the same
     * sample or from the second pipe-separated part of the user's hiragana field. Like that
     * method, it appends to its lists, so those must be emptied first.
     */
    public final void loadHiraganaWritingChart() {
        //Load data
        Gson gson = new Gson();
        // The same embedded sample as the other three charts, so in local mode all four charts
        // show identical bands.
        String json = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";
        if (!this.useLocalData) {
            //Load and set online data
            Entity connectedUser = SessionHelper.findCurrentUser(getActivity());
            Cursor cursorStats = dbHelper.getStatsByLogin(connectedUser.getCapitalizedTitle());
            // An empty or null cursor leaves the sample in place. Otherwise only the first row is
            // read.
            if (cursorStats != null && cursorStats.getCount() > 0) {
                cursorStats.moveToPosition(0);
                UserProgress localUserProgress = new UserProgress(cursorStats);
                String hiraganaLearned = localUserProgress.getHiraganaLearned();
                // Part 1 of the pipe-split hiragana field is the writing data. A value without a
                // pipe would leave only part 0.
                String[] hiraganaLearnedStats = hiraganaLearned.split("\\|");
                //Hiragana
                json = hiraganaLearnedStats[1];
            }

            // Closes the cursor only if one was returned, whether or not a row was read.
            if (cursorStats instanceof Cursor) {
                cursorStats.close();
            }
        }
        // The series are read by position here too: 0 is review, 1 is well known and 2 is
        // mastered.
        Srs hiraganaSrs = gson.fromJson(json, Srs.class);

        //Set max and min values
        float max = hiraganaSrs.getHighest().intValue();
        float min = hiraganaSrs.getLowest().intValue();

        // The axis range comes from the parsed highest and lowest values, truncated to whole
        // numbers.
        hiraganaWritingChart.getAxisLeft().setAxisMaximum(max);
        hiraganaWritingChart.getAxisLeft().setAxisMinimum(min);

        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        DateFormat dateFormat = new SimpleDateFormat("dd MMM", locale);
        Hashtable dates = new Hashtable();
        // Day count comes from the mastered series, with the other two series read at the same
        // index.
        for (int i = 0; i < hiraganaSrs.getStats().get(2).getValues().size(); i++) {
            Timestamp stamp = new Timestamp(hiraganaSrs.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());
            dates.put((float) i, dateFormat.format(date));
            // Writes the same i to i pairs as the recognition load. The shared table stays
            // consistent as long as all four charts cover the same number of days.
            indexByX.put((float) i, i);

            float mastered = hiraganaSrs.getStats().get(2).getValues().get(i).getY().intValue();
            float alreadyLearned = hiraganaSrs.getStats().get(1).getValues().get(i).getY().intValue();
            float nowLearned = hiraganaSrs.getStats().get(0).getValues().get(i).getY().intValue();
            // As in the recognition chart, X is the list position and the entry data is the
            // formatted day label.
            hiraganaWritingMasteredEntries.add(new Entry((float) i, mastered, dateFormat.format(date)));
            hiraganaWritingWellKnownEntries.add(new Entry((float) i, alreadyLearned, dateFormat.format(date)));
            hiraganaWritingReviewEntries.add(new Entry((float) i, nowLearned, dateFormat.format(date)));
        }

        // Sets this chart's own axis formatter from its own positions-to-labels table.
        hiraganaWritingChart.getXAxis().setValueFormatter(new ParamsHolder(dates));

        //Make data cumulative instead of separate
        for(int i = 0 ; i < hiraganaWritingMasteredEntries.size() ; i++) {
            // The first stacking pass computes the mastered total from the raw values, before well
            // known is changed by the second pass.
            float x1 = hiraganaWritingReviewEntries.get(i).getY();
            float y1 = hiraganaWritingWellKnownEntries.get(i).getY();
            float z1 = hiraganaWritingMasteredEntries.get(i).getY();

            hiraganaWritingMasteredEntries.get(i).setY(x1 + y1 + z1);
        }

        // Review stays raw, and well known becomes review plus well known.
        for(int i = 0 ; i < hiraganaWritingMasteredEntries.size() ; i++) {
            float x1 = hiraganaWritingReviewEntries.get(i).getY();
            float y1 = hiraganaWritingWellKnownEntries.get(i).getY();

            hiraganaWritingWellKnownEntries.get(i).setY(x1 + y1);
        }

        //Avoid creating dataset if it already exists
        if (hiraganaWritingChart.getData() != null &&
                hiraganaWritingChart.getData().getDataSetCount() > 0) {
            // Index positions follow the creation order in the else branch: mastered, then well
            // known, then review.
            LineRadarDataSet masteredSet = (LineDataSet) hiraganaWritingChart.getData().getDataSetByIndex(0);
            LineRadarDataSet wellKnownSet = (LineDataSet) hiraganaWritingChart.getData().getDataSetByIndex(1);
            LineRadarDataSet reviewSet = (LineDataSet) hiraganaWritingChart.getData().getDataSetByIndex(2);

            masteredSet.setValues(hiraganaWritingMasteredEntries);
            wellKnownSet.setValues(hiraganaWritingWellKnownEntries);
            reviewSet.setValues(hiraganaWritingReviewEntries);

            // Updates the data extremes, then the chart, so the new values are laid out and drawn.
            hiraganaWritingChart.getData().notifyDataChanged();
            hiraganaWritingChart.notifyDataSetChanged();
        }
        else {
            //Create dataset and datasets
            LineDataSet masteredSet = new LineDataSet(hiraganaWritingMasteredEntries, hiraganaSrs.getStats().get(2).getKey());
            // The mastered band is green with a light green opaque fill and is labeled with series
            // 2's key.
            masteredSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            masteredSet.setColor(greenColor);
            masteredSet.setDrawCircleHole(false);
            masteredSet.setLineWidth(5f);
            masteredSet.setCircleRadius(3f);
            masteredSet.setFillAlpha(255);
            masteredSet.setDrawFilled(true);
            masteredSet.setFillColor(lightGreenColor);
            masteredSet.setCircleHoleColor(Color.BLACK);
            masteredSet.setDrawCircles(false);

            LineDataSet wellKnownSet = new LineDataSet(hiraganaWritingWellKnownEntries, hiraganaSrs.getStats().get(1).getKey());
            wellKnownSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            wellKnownSet.setColor(orangeColor);
            wellKnownSet.setDrawCircleHole(false);
            wellKnownSet.setLineWidth(5f);
            wellKnownSet.setCircleRadius(3f);
            wellKnownSet.setFillAlpha(255);
            wellKnownSet.setDrawFilled(true);
            wellKnownSet.setFillColor(lightOrangeColor);
            wellKnownSet.setCircleHoleColor(Color.BLACK);
            wellKnownSet.setDrawCircles(false);

            LineDataSet reviewSet = new LineDataSet(hiraganaWritingReviewEntries, hiraganaSrs.getStats().get(0).getKey());
            reviewSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            reviewSet.setColor(redColor);
            reviewSet.setDrawCircleHole(false);
            reviewSet.setLineWidth(5f);
            reviewSet.setCircleRadius(3f);
            reviewSet.setFillAlpha(255);
            reviewSet.setDrawFilled(true);
            reviewSet.setFillColor(lightRedColor);
            reviewSet.setCircleHoleColor(Color.BLACK);
            reviewSet.setDrawCircles(false);

            //Add datasets
            ArrayList dataSets = new ArrayList<>();
            // The mastered band goes first so the shorter well-known and review bands are painted
            // over it.
            dataSets.add(masteredSet);
            dataSets.add(wellKnownSet);
            dataSets.add(reviewSet);

            //Set data
            LineData data = new LineData(dataSets);
            // Numbers are not drawn on the points.
            data.setDrawValues(false);

            // Attaching the data makes a later reload take the in-place update branch, until a
            // pause clears the chart again.
            hiraganaWritingChart.setData(data);
        }
    }

    /**
     * Builds the katakana recognition chart, using the katakana field of the stored row instead of
     * the hiragana one, with the same stacking and styling as the hiragana charts.
     */
    public final void loadKatakanaRecognitionChart() {
        //Load data
        Gson gson = new Gson();
        // The fallback input when local data is selected or the user has no stored row.
        String json = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";
        if (!this.useLocalData) {
            //Load and set online data
            Entity connectedUser = SessionHelper.findCurrentUser(getActivity());
            // The user's row is looked up under the same login key as in the hiragana loads.
            Cursor cursorStats = dbHelper.getStatsByLogin(connectedUser.getCapitalizedTitle());
            if (cursorStats != null && cursorStats.getCount() > 0) {
                cursorStats.moveToPosition(0);
                UserProgress localUserProgress = new UserProgress(cursorStats);
                // Part 0 of the pipe-split katakana field holds the recognition data.
                String katakanaLearned = localUserProgress.getKatakanaLearned();
                String[] katakanaLearnedStats = katakanaLearned.split("\\|");
                //Katakana
                json = katakanaLearnedStats[0];
            }

            // Closes the cursor only when the query returned one.
            if (cursorStats instanceof Cursor) {
                cursorStats.close();
            }
        }
        // The parsed series must include positions 0, 1 and 2 for the reads below.
        Srs katakanaSrs = gson.fromJson(json, Srs.class);

        //Set max and min values
        float max = katakanaSrs.getHighest().intValue();
        float min = katakanaSrs.getLowest().intValue();

        // Replaces the initial bounds from setup with the parsed values, truncated to whole
        // numbers.
        katakanaRecognitionChart.getAxisLeft().setAxisMaximum(max);
        katakanaRecognitionChart.getAxisLeft().setAxisMinimum(min);

        // Day labels use the language stored in the app preferences.
        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        DateFormat dateFormat = new SimpleDateFormat("dd MMM", locale);
        Hashtable dates = new Hashtable();
        // Loops over the mastered series and reads the same position from the other two series.
        for (int i = 0; i < katakanaSrs.getStats().get(2).getValues().size(); i++) {
            Timestamp stamp = new Timestamp(katakanaSrs.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());
            dates.put((float) i, dateFormat.format(date));
            // Adds the same position-to-position pairs as the hiragana loads, into the same shared
            // table.
            indexByX.put((float) i, i);

            float mastered = katakanaSrs.getStats().get(2).getValues().get(i).getY().intValue();
            float alreadyLearned = katakanaSrs.getStats().get(1).getValues().get(i).getY().intValue();
            float nowLearned = katakanaSrs.getStats().get(0).getValues().get(i).getY().intValue();
            // Each entry has its position as X and the formatted day label as data.
            katakanaRecognitionMasteredEntries.add(new Entry((float) i, mastered, dateFormat.format(date)));
            katakanaRecognitionWellKnownEntries.add(new Entry((float) i, alreadyLearned, dateFormat.format(date)));
            katakanaRecognitionReviewEntries.add(new Entry((float) i, nowLearned, dateFormat.format(date)));
        }

        // Gives this chart its own formatter from positions to day labels.
        katakanaRecognitionChart.getXAxis().setValueFormatter(new ParamsHolder(dates));

        //Make data cumulative instead of separate
        for(int i = 0 ; i < katakanaRecognitionMasteredEntries.size() ; i++) {
            // Mastered becomes the total of all three bands, using well known before the next pass
            // changes it.
            float x1 = katakanaRecognitionReviewEntries.get(i).getY();
            float y1 = katakanaRecognitionWellKnownEntries.get(i).getY();
            float z1 = katakanaRecognitionMasteredEntries.get(i).getY();

            katakanaRecognitionMasteredEntries.get(i).setY(x1 + y1 + z1);
        }

        // Well known becomes review plus well known, and review stays raw.
        for(int i = 0 ; i < katakanaRecognitionMasteredEntries.size() ; i++) {
            float x1 = katakanaRecognitionReviewEntries.get(i).getY();
            float y1 = katakanaRecognitionWellKnownEntries.get(i).getY();

            katakanaRecognitionWellKnownEntries.get(i).setY(x1 + y1);
        }

        // Updates the existing sets in place when the chart still has data. Otherwise new sets are
        // built.
        if (katakanaRecognitionChart.getData() != null &&
                katakanaRecognitionChart.getData().getDataSetCount() > 0) {
            // Dataset indices follow the creation order below.
            LineRadarDataSet masteredSet = (LineDataSet) katakanaRecognitionChart.getData().getDataSetByIndex(0);
            LineRadarDataSet wellKnownSet = (LineDataSet) katakanaRecognitionChart.getData().getDataSetByIndex(1);
            LineRadarDataSet reviewSet = (LineDataSet) katakanaRecognitionChart.getData().getDataSetByIndex(2);

            masteredSet.setValues(katakanaRecognitionMasteredEntries);
            wellKnownSet.setValues(katakanaRecognitionWellKnownEntries);
            reviewSet.setValues(katakanaRecognitionReviewEntries);

            // Both the data object and the chart are notified so that the new values are
            // recomputed and redrawn.
            katakanaRecognitionChart.getData().notifyDataChanged();
            katakanaRecognitionChart.notifyDataSetChanged();
        }
        else {
            //Create dataset and datasets
            LineDataSet masteredSet = new LineDataSet(katakanaRecognitionMasteredEntries, katakanaSrs.getStats().get(2).getKey());
            // Green line with an opaque light green fill, labeled with series 2's key.
            masteredSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            masteredSet.setColor(greenColor);
            masteredSet.setDrawCircleHole(false);
            masteredSet.setLineWidth(5f);
            masteredSet.setCircleRadius(3f);
            masteredSet.setFillAlpha(255);
            masteredSet.setDrawFilled(true);
            masteredSet.setFillColor(lightGreenColor);
            masteredSet.setCircleHoleColor(Color.BLACK);
            masteredSet.setDrawCircles(false);

            // The well-known band is orange with a light orange fill and is labeled with series
            // 1's key.
            LineDataSet wellKnownSet = new LineDataSet(katakanaRecognitionWellKnownEntries, katakanaSrs.getStats().get(1).getKey());
            wellKnownSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            wellKnownSet.setColor(orangeColor);
            wellKnownSet.setDrawCircleHole(false);
            wellKnownSet.setLineWidth(5f);
            wellKnownSet.setCircleRadius(3f);
            wellKnownSet.setFillAlpha(255);
            wellKnownSet.setDrawFilled(true);
            wellKnownSet.setFillColor(lightOrangeColor);
            wellKnownSet.setCircleHoleColor(Color.BLACK);
            wellKnownSet.setDrawCircles(false);

            // The review band is red with a light red fill and is labeled with series 0's key.
            LineDataSet reviewSet = new LineDataSet(katakanaRecognitionReviewEntries, katakanaSrs.getStats().get(0).getKey());
            reviewSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            reviewSet.setColor(redColor);
            reviewSet.setDrawCircleHole(false);
            reviewSet.setLineWidth(5f);
            reviewSet.setCircleRadius(3f);
            reviewSet.setFillAlpha(255);
            reviewSet.setDrawFilled(true);
            reviewSet.setFillColor(lightRedColor);
            reviewSet.setCircleHoleColor(Color.BLACK);
            reviewSet.setDrawCircles(false);

            //Add datasets
            ArrayList dataSets = new ArrayList<>();
            // The tallest band is added first so later bands are drawn over it.
            dataSets.add(masteredSet);
            dataSets.add(wellKnownSet);
            dataSets.add(reviewSet);

            //Set data
            LineData data = new LineData(dataSets);
            // Point values are not drawn.
            data.setDrawValues(false);

            // The next reload updates these sets in place, unless onPause clears the chart first.
            katakanaRecognitionChart.setData(data);
        }
    }

    /**
     * Builds the katakana writing chart from the sample or from the second part of the user's
     * katakana field, with the same stacking and styling as the other three charts.
     */
    public final void loadKatakanaWritingChart() {
        //Load data
        Gson gson = new Gson();
        // The same sample data used for the other three charts.
        String json = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";
        // The stored row is read only when useLocalData is false.
        if (!this.useLocalData) {
            //Load and set online data
            Entity connectedUser = SessionHelper.findCurrentUser(getActivity());
            // Same login key lookup as in the other loads.
            Cursor cursorStats = dbHelper.getStatsByLogin(connectedUser.getCapitalizedTitle());
            if (cursorStats != null && cursorStats.getCount() > 0) {
                cursorStats.moveToPosition(0);
                UserProgress localUserProgress = new UserProgress(cursorStats);
                String katakanaLearned = localUserProgress.getKatakanaLearned();
                // Part 1 of the pipe-split katakana field holds the writing data.
                String[] katakanaLearnedStats = katakanaLearned.split("\\|");
                //Katakana
                json = katakanaLearnedStats[1];
            }

            // Closes the cursor only when one was returned.
            if (cursorStats instanceof Cursor) {
                cursorStats.close();
            }
        }
        // Parses the chosen JSON into series read by position 0, 1 and 2.
        Srs katakanaSrs = gson.fromJson(json, Srs.class);

        //Set max and min values
        float max = katakanaSrs.getHighest().intValue();
        float min = katakanaSrs.getLowest().intValue();

        // Uses the parsed highest and lowest values as this chart's Y range.
        katakanaWritingChart.getAxisLeft().setAxisMaximum(max);
        katakanaWritingChart.getAxisLeft().setAxisMinimum(min);

        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        DateFormat dateFormat = new SimpleDateFormat("dd MMM", locale);
        Hashtable dates = new Hashtable();
        // Days are counted from the mastered series.
        for (int i = 0; i < katakanaSrs.getStats().get(2).getValues().size(); i++) {
            Timestamp stamp = new Timestamp(katakanaSrs.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());
            dates.put((float) i, dateFormat.format(date));
            // The last load to run writes its position pairs into the shared index table. They
            // match the earlier ones for any position that exists in both.
            indexByX.put((float) i, i);

            float mastered = katakanaSrs.getStats().get(2).getValues().get(i).getY().intValue();
            float alreadyLearned = katakanaSrs.getStats().get(1).getValues().get(i).getY().intValue();
            float nowLearned = katakanaSrs.getStats().get(0).getValues().get(i).getY().intValue();
            // Each entry has its position as X and the day label as data.
            katakanaWritingMasteredEntries.add(new Entry((float) i, mastered, dateFormat.format(date)));
            katakanaWritingWellKnownEntries.add(new Entry((float) i, alreadyLearned, dateFormat.format(date)));
            katakanaWritingReviewEntries.add(new Entry((float) i, nowLearned, dateFormat.format(date)));
        }

        // This chart's axis formatter is given its own label table.
        katakanaWritingChart.getXAxis().setValueFormatter(new ParamsHolder(dates));

        //Make data cumulative instead of separate
        for(int i = 0 ; i < katakanaWritingMasteredEntries.size() ; i++) {
            // The mastered total is computed first, while well known still holds its raw value.
            float x1 = katakanaWritingReviewEntries.get(i).getY();
            float y1 = katakanaWritingWellKnownEntries.get(i).getY();
            float z1 = katakanaWritingMasteredEntries.get(i).getY();

            katakanaWritingMasteredEntries.get(i).setY(x1 + y1 + z1);
        }

        // Then well known is replaced by review plus well known.
        for(int i = 0 ; i < katakanaWritingMasteredEntries.size() ; i++) {
            float x1 = katakanaWritingReviewEntries.get(i).getY();
            float y1 = katakanaWritingWellKnownEntries.get(i).getY();

            katakanaWritingWellKnownEntries.get(i).setY(x1 + y1);
        }

        // The existing data sets are reused when present.
        if (katakanaWritingChart.getData() != null &&
                katakanaWritingChart.getData().getDataSetCount() > 0) {
            // Indices follow the mastered, well known, review creation order.
            LineRadarDataSet masteredSet = (LineDataSet) katakanaWritingChart.getData().getDataSetByIndex(0);
            LineRadarDataSet wellKnownSet = (LineDataSet) katakanaWritingChart.getData().getDataSetByIndex(1);
            LineRadarDataSet reviewSet = (LineDataSet) katakanaWritingChart.getData().getDataSetByIndex(2);

            masteredSet.setValues(katakanaWritingMasteredEntries);
            wellKnownSet.setValues(katakanaWritingWellKnownEntries);
            reviewSet.setValues(katakanaWritingReviewEntries);

            // Both notifications are needed to refresh this chart's data and its drawing.
            katakanaWritingChart.getData().notifyDataChanged();
            katakanaWritingChart.notifyDataSetChanged();
        }
        else {
            //Create dataset and datasets
            LineDataSet masteredSet = new LineDataSet(katakanaWritingMasteredEntries, katakanaSrs.getStats().get(2).getKey());
            // Green mastered band with an opaque light green fill, labeled with series 2's key.
            masteredSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            masteredSet.setColor(greenColor);
            masteredSet.setDrawCircleHole(false);
            masteredSet.setLineWidth(5f);
            masteredSet.setCircleRadius(3f);
            masteredSet.setFillAlpha(255);
            masteredSet.setDrawFilled(true);
            masteredSet.setFillColor(lightGreenColor);
            masteredSet.setCircleHoleColor(Color.BLACK);
            masteredSet.setDrawCircles(false);

            LineDataSet wellKnownSet = new LineDataSet(katakanaWritingWellKnownEntries, katakanaSrs.getStats().get(1).getKey());
            wellKnownSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            wellKnownSet.setColor(orangeColor);
            wellKnownSet.setDrawCircleHole(false);
            wellKnownSet.setLineWidth(5f);
            wellKnownSet.setCircleRadius(3f);
            wellKnownSet.setFillAlpha(255);
            wellKnownSet.setDrawFilled(true);
            wellKnownSet.setFillColor(lightOrangeColor);
            wellKnownSet.setCircleHoleColor(Color.BLACK);
            wellKnownSet.setDrawCircles(false);

            LineDataSet reviewSet = new LineDataSet(katakanaWritingReviewEntries, katakanaSrs.getStats().get(0).getKey());
            reviewSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            reviewSet.setColor(redColor);
            reviewSet.setDrawCircleHole(false);
            reviewSet.setLineWidth(5f);
            reviewSet.setCircleRadius(3f);
            reviewSet.setFillAlpha(255);
            reviewSet.setDrawFilled(true);
            reviewSet.setFillColor(lightRedColor);
            reviewSet.setCircleHoleColor(Color.BLACK);
            reviewSet.setDrawCircles(false);

            //Add datasets
            ArrayList dataSets = new ArrayList<>();
            // Mastered goes first so that the shorter bands are drawn over it.
            dataSets.add(masteredSet);
            dataSets.add(wellKnownSet);
            dataSets.add(reviewSet);

            //Set data
            LineData data = new LineData(dataSets);
            // Point values are not drawn.
            data.setDrawValues(false);

            // This chart now holds data, so the next reload updates it in place.
            katakanaWritingChart.setData(data);
        }
    }

    /**
     * Most of the gesture callbacks are empty. Only the gesture end and value selection callbacks
     * act.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartScale(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    /**
     * Called at the end of a gesture on any of the four charts, since every setup registers this
     * fragment.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        // After any gesture other than a single tap, the highlight is cleared, but only on the
        // hiragana recognition chart. Highlights on the other three charts are left as they are.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            hiraganaRecognitionChart.highlightValues(null);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    /**
     * Fills all four detail panels for the tapped day, whichever chart was tapped. It maps the
     * entry's X to a list position through indexByX and un-stacks each chart's three cumulative
     * values at that position. It relies on indexByX holding that X and on every list having an
     * entry at that position.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight dataSetIndex) {
        // The Integer from the table is unboxed to the list position. For example, X 4.0f maps to
        // position 4.
        int index = (int) indexByX.get(entry.getX());

        // Un-stacking reverses the load passes. With stacked values of 30 (review), 40 (well
        // known) and 45 (mastered), review is 30, well known is 40 - 30 = 10, and mastered is 45 -
        // 10 - 30 = 5.
        int nowLearnedValue = (int) hiraganaRecognitionReviewEntries.get(index).getY();
        int alreadyLearnedValue = (int) hiraganaRecognitionWellKnownEntries.get(index).getY() - nowLearnedValue;
        int masteredValue = (int) hiraganaRecognitionMasteredEntries.get(index).getY() - alreadyLearnedValue - nowLearnedValue;

        // The red, orange and green labels match the band colors, and the total label shows 30 +
        // 10 + 5 = 45, the stacked mastered value.
        hiraganaRecognitionRedText.setText(String.valueOf(nowLearnedValue));
        hiraganaRecognitionOrangeText.setText(String.valueOf(alreadyLearnedValue));
        hiraganaRecognitionGreenText.setText(String.valueOf(masteredValue));
        hiraganaRecognitionTotalText.setText(String.valueOf(nowLearnedValue + alreadyLearnedValue + masteredValue));

        // The same position is read from the hiragana writing lists, so the writing panel shows
        // the same day even though a different chart may have been tapped.
        nowLearnedValue = (int) hiraganaWritingReviewEntries.get(index).getY();
        alreadyLearnedValue = (int) hiraganaWritingWellKnownEntries.get(index).getY() - nowLearnedValue;
        masteredValue = (int) hiraganaWritingMasteredEntries.get(index).getY() - alreadyLearnedValue - nowLearnedValue;

        hiraganaWritingRedText.setText(String.valueOf(nowLearnedValue));
        hiraganaWritingOrangeText.setText(String.valueOf(alreadyLearnedValue));
        hiraganaWritingGreenText.setText(String.valueOf(masteredValue));
        hiraganaWritingTotalText.setText(String.valueOf(nowLearnedValue + alreadyLearnedValue + masteredValue));

        // Katakana recognition is un-stacked the same way at the same position.
        nowLearnedValue = (int) katakanaRecognitionReviewEntries.get(index).getY();
        alreadyLearnedValue = (int) katakanaRecognitionWellKnownEntries.get(index).getY() - nowLearnedValue;
        masteredValue = (int) katakanaRecognitionMasteredEntries.get(index).getY() - alreadyLearnedValue - nowLearnedValue;

        katakanaRecognitionRedText.setText(String.valueOf(nowLearnedValue));
        katakanaRecognitionOrangeText.setText(String.valueOf(alreadyLearnedValue));
        katakanaRecognitionGreenText.setText(String.valueOf(masteredValue));
        katakanaRecognitionTotalText.setText(String.valueOf(nowLearnedValue + alreadyLearnedValue + masteredValue));

        // Katakana writing is un-stacked the same way at the same position.
        nowLearnedValue = (int) katakanaWritingReviewEntries.get(index).getY();
        alreadyLearnedValue = (int) katakanaWritingWellKnownEntries.get(index).getY() - nowLearnedValue;
        masteredValue = (int) katakanaWritingMasteredEntries.get(index).getY() - alreadyLearnedValue - nowLearnedValue;

        katakanaWritingRedText.setText(String.valueOf(nowLearnedValue));
        katakanaWritingOrangeText.setText(String.valueOf(alreadyLearnedValue));
        katakanaWritingGreenText.setText(String.valueOf(masteredValue));
        katakanaWritingTotalText.setText(String.valueOf(nowLearnedValue + alreadyLearnedValue + masteredValue));

        // All four date labels show the tapped entry's data, which is the day label formatted
        // during loading.
        hiraganaRecognitionDateText.setText(entry.getData().toString());
        hiraganaWritingDateText.setText(entry.getData().toString());
        katakanaRecognitionDateText.setText(entry.getData().toString());
        katakanaWritingDateText.setText(entry.getData().toString());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * onNotPremium, onNoInternetConnection, onReset and onRefresh each only load a message string
     * into messageText and show the message area. The charts are left as they are, and the message
     * stays visible until setEnabled hides it.
     */
    @Override
    public void onNotPremium() {
        this.messageText.setText(R.string.stats_not_premium);
        this.messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternetConnection() {
        // Shows the no-connection message in the same area.
        this.messageText.setText(R.string.stats_no_internet_connection);
        this.messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReset() {
        // Shows the log-in message.
        this.messageText.setText(R.string.stats_log_into_account);
        this.messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Shows the data error message.
        this.messageText.setText(R.string.stats_data_error);
        this.messageArea.setVisibility(View.VISIBLE);
    }

    /**
     * Empty here. onPause calls it after cancelling the load task.
     */
    @Override
    public void onDone() {
    }

    /**
     * Rebuilds all four charts. The flag decides the data source: true parses the embedded sample
     * and false reads the current user's stored row. Any visible message is hidden, and the
     * appending lists and index table are emptied first. The charts and dbHelper must already be
     * set, as they are after onViewCreated or onResume.
     */
    @Override
    public void setEnabled(boolean enable) {
        // Despite the parameter name, this value only chooses between the sample data and the
        // stored data.
        this.useLocalData = enable;

        // Hides any status message shown by an earlier callback before the charts are redrawn.
        messageArea.setVisibility(View.GONE);

        // Clears every list and the index table before loading, because each load appends from
        // position 0. Without this, a second call would double the days and break the mapping in
        // onValueSelected.
        hiraganaRecognitionMasteredEntries.clear();
        hiraganaRecognitionWellKnownEntries.clear();
        hiraganaRecognitionReviewEntries.clear();
        hiraganaWritingMasteredEntries.clear();
        hiraganaWritingWellKnownEntries.clear();
        hiraganaWritingReviewEntries.clear();
        katakanaRecognitionMasteredEntries.clear();
        katakanaRecognitionWellKnownEntries.clear();
        katakanaRecognitionReviewEntries.clear();
        katakanaWritingMasteredEntries.clear();
        katakanaWritingWellKnownEntries.clear();
        katakanaWritingReviewEntries.clear();
        indexByX.clear();

        // The charts are loaded one after another, and each writes the same positions into the
        // shared index table.
        loadHiraganaRecognitionChart();
        loadHiraganaWritingChart();
        loadKatakanaRecognitionChart();
        loadKatakanaWritingChart();
    }
}
