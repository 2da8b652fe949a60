/*
 * Shows two stacked line charts of vocabulary progress, one for recognition and one for writing,
 * each splitting items into review-soon, well-known and mastered bands over time. onViewCreated
 * opens the stats DAO, looks up the views, configures both charts and starts a ProgressSyncTask
 * with this fragment as its ChartListener. setEnabled then picks the data source and fills both
 * charts, while the other listener callbacks show a message instead. Each load parses Srs JSON
 * into index-based entries and rewrites them as cumulative sums so the filled lines stack, and a
 * tap reverses those sums to show per-band counts for both charts. onPause cancels the task, drops
 * both charts and empties the shared entry lists and index map, and onResume rebuilds and reloads
 * them.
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.animation.Easing;
import com.google.gson.Gson;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.stats.gson.srs.Srs;

import app.chart.ChartListener;
import app.database.StatsDao;
import app.model2.Entity;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.progress.ParamsHolder;
import app.progress.UserProgress;
import app.sync2.ProgressSyncTask;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Acts as its own chart gesture and value listener, so taps on either chart reach the same
 * handlers. It is also the ChartListener that the sync task is constructed with.
 */
public class VocabularyStatsFragment extends Fragment implements ChartListener, OnChartGestureListener, OnChartValueSelectedListener {

    /*--------*/
    /*FIELDS*/
    /*------*/

    public LineChart recognitionChart;
    /**
     * Both chart references are set to null in onPause; onResume takes a null recognitionChart as
     * the sign that the charts must be found and loaded again.
     */
    public LineChart writingChart;
    /**
     * Detail views filled by onValueSelected for the recognition chart: the date, then the review,
     * well-known, mastered and total counts of the tapped point.
     */
    public TextView recognitionDateText;
    public TextView recognitionRedText;
    public TextView recognitionOrangeText;
    public TextView recognitionGreenText;
    public TextView recognitionTotalText;
    /**
     * Detail views for the writing chart, filled from the same tap and the same index as the
     * recognition ones.
     */
    public TextView writingDateText;
    public TextView writingRedText;
    public TextView writingOrangeText;
    public TextView writingGreenText;
    public TextView writingTotalText;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Panel shown by the callbacks that report a problem, and hidden again by setEnabled before
     * the charts load.
     */
    public RelativeLayout messageArea;
    public TextView messageText;
    /**
     * Opened in onViewCreated and queried by both loads for the current user's stats row;
     * onDestroy expects it to be set.
     */
    public StatsDao statsDatabase;
    /**
     * Started in onViewCreated, and again in onResume after a pause; cancelled in onPause.
     */
    public ProgressSyncTask statsLoadTask;

    /**
     * Line colours of the three bands, all fully opaque.
     */
    public int redLineColor = Color.argb(255, 221, 36, 36);
    public int orangeLineColor = Color.argb(255, 255, 182, 67);
    public int greenLineColor = Color.argb(255, 141, 212, 36);

    /**
     * Fill colours for the same bands; their alpha component is 0, while each data set also sets a
     * fill alpha of 255 of its own.
     */
    public int redFillColor = Color.argb(0, 231, 102, 102);
    public int orangeFillColor = Color.argb(0, 255, 204, 123);
    public int greenFillColor = Color.argb(0, 175, 225, 102);

    /**
     * Recognition entries, one per point position. After loadRecognitionChart they hold cumulative
     * values: review stays raw, well-known holds review plus well-known, and mastered holds all
     * three. A load only appends to them; only onPause empties them.
     */
    public ArrayList recognitionMasteredEntries = new ArrayList<Entry>();
    public ArrayList recognitionWellKnownEntries = new ArrayList<Entry>();
    public ArrayList recognitionReviewEntries = new ArrayList<Entry>();

    /**
     * Writing entries, built and stacked the same way as the recognition lists and emptied
     * together with them.
     */
    public ArrayList writingMasteredEntries = new ArrayList<Entry>();
    public ArrayList writingWellKnownEntries = new ArrayList<Entry>();
    public ArrayList writingReviewEntries = new ArrayList<Entry>();

    /**
     * Maps a chart x value, as a Float, to the index in the entry lists. Both loads write the same
     * keys 0, 1, 2 and so on, each mapped to itself, so the two charts share one index. Both
     * charts need the same number of points for a tap on one to read the other's lists.
     */
    public Hashtable indexByXValue = new Hashtable();

    /**
     * Chooses the data source for both loads: true keeps the inline sample JSON, false reads the
     * current user's stored stats. setEnabled overwrites it before loading.
     */
    public boolean useSampleData = true;

    /*--------*/
    /*METHODS*/
    /*------*/

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * Any gesture other than a single tap, such as a fling or long press, clears the highlight on
     * the recognition chart when it ends. Only a tap leaves its selection in place.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            recognitionChart.highlightValues(null);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float x, float y) {

    }

    @Override
    public void onChartScale(MotionEvent me, float x, float y) {

    }

    /**
     * Receives the entry picked on either chart and fills the detail views of both charts for that
     * point, since both charts use the same x index.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The float x is boxed to a Float to match the keys the loads put in; it must be one of
        // those keys.
        int index = ((int) indexByXValue.get(e.getX()));

        //recognition displays
        int review = (int)((Entry) recognitionReviewEntries.get(index)).getY();
        // The lists hold cumulative values, so each band is recovered by subtraction. Example: raw
        // review 30, well-known 10 and mastered 5 are stored as 30, 40 and 45. Here review is 30,
        // well-known is 40 - 30 = 10, and mastered is 45 - 10 - 30 = 5, so the total shown is 45.
        // The int casts truncate any fraction.
        int wellKnown = (int)((Entry) recognitionWellKnownEntries.get(index)).getY() - review;
        int mastered = (int)((Entry) recognitionMasteredEntries.get(index)).getY() - wellKnown - review;
        recognitionRedText.setText(String.valueOf(review));
        recognitionOrangeText.setText(String.valueOf(wellKnown));
        recognitionGreenText.setText(String.valueOf(mastered));
        recognitionTotalText.setText(String.valueOf(mastered + wellKnown + review));

        //writing display
        review = (int)((Entry) writingReviewEntries.get(index)).getY();
        // Same reversal for the writing lists at the same index, reusing the three variables.
        wellKnown = (int)((Entry) writingWellKnownEntries.get(index)).getY() - review;
        mastered = (int)((Entry) writingMasteredEntries.get(index)).getY() - wellKnown - review;
        writingRedText.setText(String.valueOf(review));
        writingOrangeText.setText(String.valueOf(wellKnown));
        writingGreenText.setText(String.valueOf(mastered));
        writingTotalText.setText(String.valueOf(mastered + wellKnown + review));

        //dates
        writingDateText.setText(e.getData().toString());
        recognitionDateText.setText(e.getData().toString());
    }

    /**
     * Nothing is reset here, so the detail views keep showing the last selected point.
     */
    @Override
    public void onNothingSelected() {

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
     * Only inflates the layout; view lookup and chart setup wait for onViewCreated, where
     * getView() returns this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_statistics_vocabulary, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls notifyChanged on the DAO opened in onViewCreated, so statsDatabase must have been
        // set by then.
        statsDatabase.notifyChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The charts are released in onPause, so they are found, set up and loaded again here.
        if (recognitionChart == null && getView() != null) {
            // Reached only after onPause has set the charts to null. On the first resume after
            // onViewCreated the charts are still set, so the load is not started a second time.
            // The detail text views are not looked up again because onPause keeps them.
            recognitionChart = (LineChart) getView().findViewById(R.id.chart_vocabulary_recognition);
            writingChart = (LineChart) getView().findViewById(R.id.chart_vocabulary_writing);
            setupRecognitionChart();
            setupWritingChart();
            // A new task object replaces the one cancelled in onPause.
            statsLoadTask = new ProgressSyncTask(getActivity(), this, false);
            statsLoadTask.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task is cancelled before the charts are released. onDone is then called directly and
        // has an empty body.
        statsLoadTask.cancel(true);
        onDone();

        if (recognitionChart != null) {
            // clear() drops the chart's data. A later load on the same view therefore finds no
            // data sets and builds new ones in the else branch of the load methods.
            recognitionChart.clear();
        }

        if (writingChart != null) {
            writingChart.clear();
        }

        if (recognitionChart != null) {
            // Nulling the references is what tells onResume to rebuild and reload the charts.
            recognitionChart = null;
        }

        if (writingChart != null) {
            writingChart = null;
        }

        // The loads only append, so the lists and the index map are emptied here. This keeps the
        // next load from adding a second run of points after the old ones.
        recognitionMasteredEntries.clear();
        recognitionWellKnownEntries.clear();
        recognitionReviewEntries.clear();

        writingMasteredEntries.clear();
        writingWellKnownEntries.clear();
        writingReviewEntries.clear();
        indexByXValue.clear();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //full screen
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //db
        statsDatabase = new StatsDao(getActivity());
        // The DAO stays open for the fragment's life; both loads query it when useSampleData is
        // false.
        statsDatabase.open();

        //UI
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        messageArea = (RelativeLayout) getView().findViewById(R.id.message_area);
        messageText = (TextView) getView().findViewById(com.yalantis.ucrop.R.id.message);

        // The charts must be found before setupRecognitionChart and setupWritingChart, which use
        // them straight away.
        recognitionChart = (LineChart) getView().findViewById(R.id.chart_vocabulary_recognition);
        writingChart = (LineChart) getView().findViewById(R.id.chart_vocabulary_writing);

        recognitionDateText = (TextView) getView().findViewById(R.id.vocabulary_recognition_detail_date);
        recognitionRedText = (TextView) getView().findViewById(R.id.vocabulary_recognition_detail_red);
        recognitionOrangeText = (TextView) getView().findViewById(R.id.vocabulary_recognition_detail_orange);
        recognitionGreenText = (TextView) getView().findViewById(R.id.vocabulary_recognition_detail_green);
        recognitionTotalText = (TextView) getView().findViewById(R.id.vocabulary_recognition_detail_total);

        writingDateText = (TextView) getView().findViewById(R.id.vocabulary_writing_detail_date);
        writingRedText = (TextView) getView().findViewById(R.id.vocabulary_writing_detail_red);
        writingOrangeText = (TextView) getView().findViewById(R.id.vocabulary_writing_detail_orange);
        writingGreenText = (TextView) getView().findViewById(R.id.vocabulary_writing_detail_green);
        writingTotalText = (TextView) getView().findViewById(R.id.vocabulary_writing_detail_total);

        //setup charts
        setupRecognitionChart();
        setupWritingChart();

        //start async task
        statsLoadTask = new ProgressSyncTask(getActivity(), this, false);
        // Started last, with this fragment as listener, so any callback that loads the charts
        // finds them already configured.
        statsLoadTask.execute();
    }

    /**
     * Configures the recognition chart once per view. It sets this fragment as gesture and value
     * listener and uses an empty description and no-data text. Touch is on, but dragging and axis
     * scaling are off. The left axis gets a placeholder 0..300 range, which the load replaces with
     * the data's lowest and highest. The right axis and legend are hidden, and a 1500 ms vertical
     * animation runs.
     */
    public final void setupRecognitionChart() {
        recognitionChart.setOnChartGestureListener(this);
        recognitionChart.setOnChartValueSelectedListener(this);

        recognitionChart.setDrawGridBackground(true);
        recognitionChart.setDrawBorders(false);

        Description desc = new Description();
        desc.setText("");
        recognitionChart.setDescription(desc);

        // An empty no-data text leaves the chart blank until a load supplies data; problems are
        // reported in the message area instead.
        recognitionChart.setNoDataText("");

        // enable touch gestures
        recognitionChart.setTouchEnabled(true);

        // disable scaling and dragging
        recognitionChart.setDragEnabled(false);
        recognitionChart.setScaleXEnabled(false);
        recognitionChart.setScaleYEnabled(false);

        // force pinch zoom along both axes
        recognitionChart.setPinchZoom(true);

        //Y Axis
        YAxis yAxis = recognitionChart.getAxisLeft();
        yAxis.setAxisMaximum(300f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setDrawGridLines(false);

        //X Axis
        XAxis xAxis = recognitionChart.getXAxis();
        // Granularity 1 keeps labels on whole x values, which are exactly the keys of the label
        // map each load installs; seven labels are requested.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        //right Y Axis
        YAxis yAxisRight = recognitionChart.getAxisRight();
        yAxisRight.setEnabled(false);

        //Legend
        Legend l = recognitionChart.getLegend();
        l.setEnabled(false);

        recognitionChart.animateY(1500, Easing.EaseInOutQuart);
    }

    /**
     * Mirrors setupRecognitionChart step for step for the writing chart, with the same listeners,
     * axes and animation.
     */
    public final void setupWritingChart() {
        writingChart.setOnChartGestureListener(this);
        writingChart.setOnChartValueSelectedListener(this);

        writingChart.setDrawGridBackground(true);
        writingChart.setDrawBorders(false);

        Description desc = new Description();
        desc.setText("");
        writingChart.setDescription(desc);

        writingChart.setNoDataText("");

        // enable touch gestures
        writingChart.setTouchEnabled(true);

        // disable scaling and dragging
        writingChart.setDragEnabled(false);
        writingChart.setScaleXEnabled(false);
        writingChart.setScaleYEnabled(false);

        // force pinch zoom along both axes
        writingChart.setPinchZoom(true);

        //Y Axis
        YAxis yAxis = writingChart.getAxisLeft();
        // Placeholder range, replaced in loadWritingChart by the data's highest and lowest values.
        yAxis.setAxisMaximum(300f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setDrawGridLines(false);

        //X Axis
        XAxis xAxis = writingChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        //right Y Axis
        YAxis yAxisRight = writingChart.getAxisRight();
        yAxisRight.setEnabled(false);

        //Legend
        Legend l = writingChart.getLegend();
        l.setEnabled(false);

        writingChart.animateY(1500, Easing.EaseInOutQuart);
    }

    /**
     * Builds the recognition chart. It starts from the inline sample JSON. When useSampleData is
     * false and a stats row exists for the current user, it uses part 0 of that user's
     * words-learned string instead. The parsed Srs must hold three series in the order review
     * soon, well known, mastered, with value lists of equal length. These become entries whose x
     * is the point's position and are stacked into cumulative values. The entries then either
     * replace the values of existing data sets or go into three new styled ones.
     */
    public final void loadRecognitionChart() {
        String json;

        Gson gson = new Gson();
        // Inline sample in the Srs JSON shape: three keyed series of x/y points, plus highest,
        // lowest and key fields. It is the data shown whenever useSampleData is true or no stats
        // row is found.
        json = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";

        if (!useSampleData) {
            Entity e = SessionHelper.findCurrentUser(getActivity());

            // Stats are looked up by the current user's capitalized title, so this path needs
            // findCurrentUser to return a user.
            Cursor statsCursor = statsDatabase.getStatsByLogin(e.getCapitalizedTitle());
            if (statsCursor != null && statsCursor.getCount() > 0) {
                statsCursor.moveToPosition(0);
                UserProgress userProgress = new UserProgress(statsCursor);
                // The words-learned field holds pipe-separated JSON parts; the pipe is escaped
                // because split takes a regex. Part 0 feeds recognition and part 1 feeds writing,
                // so the string must contain both for the two loads to succeed.
                json = userProgress.getWordsLearned().split("\\|")[0];//data at #0 for recognition
            }
            // instanceof is false for null, so the cursor is closed whenever one was returned,
            // including an empty one.
            if (statsCursor instanceof Cursor) statsCursor.close();
        }
        // If the cursor was null or empty, json still holds the sample at this point.
        Srs chartData = gson.fromJson(json, Srs.class);

        // highest and lowest are truncated to whole numbers and override the 0..300 placeholder
        // set in setup.
        float yMax = chartData.getHighest().intValue();
        float yMin = chartData.getLowest().intValue();
        recognitionChart.getAxisLeft().setAxisMaximum(yMax);
        recognitionChart.getAxisLeft().setAxisMinimum(yMin);

        // Labels are formatted in the app's chosen language: the day of the month, then the
        // abbreviated month name.
        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        DateFormat format = new SimpleDateFormat("dd MMM", locale);

        //chart axis values
        Hashtable<Float, String>  xAxisHash = new Hashtable<>();
        // The loop length comes from the mastered series (index 2), and the other two series are
        // read at the same positions, so they need at least as many points. x is the position i
        // rather than the timestamp, which spaces the points evenly; the timestamp only becomes
        // the label.
        for(int i = 0; i < chartData.getStats().get(2).getValues().size(); i++) {
            // Each point's x is in epoch milliseconds and passes through Timestamp to a Date for
            // formatting.
            Timestamp stamp = new Timestamp(chartData.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());

            xAxisHash.put((float) i, format.format(date));
            // Each position maps to itself, which gives onValueSelected the list index for a
            // tapped x.
            indexByXValue.put((float) i, i);

            float mastered = chartData.getStats().get(2).getValues().get(i).getY();
            float wellKnown = chartData.getStats().get(1).getValues().get(i).getY() ;
            float review = chartData.getStats().get(0).getValues().get(i).getY();

            // Each entry stores its formatted date as data, and onValueSelected shows that date
            // for the tapped point.
            recognitionMasteredEntries.add(new Entry(i, mastered, format.format(date)));
            recognitionWellKnownEntries.add(new Entry(i, wellKnown, format.format(date)));
            recognitionReviewEntries.add(new Entry(i, review, format.format(date)));
        }
        recognitionChart.getXAxis().setValueFormatter(new ParamsHolder(xAxisHash));

        //data: stacked wellKnown and review to mastered
        for(int i = 0; i < recognitionMasteredEntries.size(); i++) {
            // Mastered is stacked first, while well-known still holds its raw value. Doing the
            // well-known pass first would add review into mastered twice. Example: review 30,
            // well-known 10 and mastered 5 make mastered 45 here, and well-known becomes 40 in the
            // next loop.
            float review = ((Entry) recognitionReviewEntries.get(i)).getY();
            float wellKnown = ((Entry) recognitionWellKnownEntries.get(i)).getY();
            float mastered = ((Entry) recognitionMasteredEntries.get(i)).getY();
            ((Entry) recognitionMasteredEntries.get(i)).setY(review + wellKnown + mastered);
        }

        //data: stacked review to wellKnown
        for(int i = 0; i < recognitionMasteredEntries.size(); i++) {
            // Well-known becomes review plus well-known while review stays raw, so the three lines
            // bound nested areas from the bottom up.
            float review = ((Entry) recognitionReviewEntries.get(i)).getY();
            float wellKnown = ((Entry) recognitionWellKnownEntries.get(i)).getY();
            ((Entry) recognitionWellKnownEntries.get(i)).setY(review + wellKnown);
        }

        LineDataSet masteredDataSet, wellKnownDataSet, reviewDataSet;

        // Reuse path: when the chart already holds data sets, their values are replaced. The data
        // and the chart are then both notified so that ranges and drawing are recalculated. After
        // clear() in onPause the chart has no data, so a reloaded view takes the else branch.
        if (recognitionChart.getData() != null &&
                recognitionChart.getData().getDataSetCount() > 0) {
            reviewDataSet = (LineDataSet) recognitionChart.getData().getDataSetByIndex(0);
            wellKnownDataSet = (LineDataSet) recognitionChart.getData().getDataSetByIndex(1);
            masteredDataSet = (LineDataSet) recognitionChart.getData().getDataSetByIndex(2);
            masteredDataSet.setValues(recognitionMasteredEntries);
            wellKnownDataSet.setValues(recognitionWellKnownEntries);
            reviewDataSet.setValues(recognitionReviewEntries);
            recognitionChart.getData().notifyDataChanged();
            recognitionChart.notifyDataSetChanged();
        } else {
            // create the datasets
            masteredDataSet = new LineDataSet(recognitionMasteredEntries, chartData.getStats().get(2).getKey());
            // Each band is a 5-wide line on the left axis, without circles and filled below; only
            // the colours differ between the three sets. The labels come from the series keys.
            masteredDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            masteredDataSet.setColor(greenLineColor);
            masteredDataSet.setDrawCircleHole(false);
            masteredDataSet.setLineWidth(5);
            masteredDataSet.setCircleRadius(3f);
            masteredDataSet.setFillAlpha(255);
            masteredDataSet.setDrawFilled(true);
            masteredDataSet.setFillColor(greenFillColor);
            masteredDataSet.setCircleHoleColor(Color.BLACK);
            masteredDataSet.setDrawCircles(false);

            wellKnownDataSet = new LineDataSet(recognitionWellKnownEntries, chartData.getStats().get(1).getKey());
            wellKnownDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            wellKnownDataSet.setColor(orangeLineColor);
            wellKnownDataSet.setDrawCircleHole(false);
            wellKnownDataSet.setLineWidth(5);
            wellKnownDataSet.setCircleRadius(3f);
            wellKnownDataSet.setFillAlpha(255);
            wellKnownDataSet.setDrawFilled(true);
            wellKnownDataSet.setFillColor(orangeFillColor);
            wellKnownDataSet.setCircleHoleColor(Color.BLACK);
            wellKnownDataSet.setDrawCircles(false);

            reviewDataSet = new LineDataSet(recognitionReviewEntries, chartData.getStats().get(0).getKey());
            reviewDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            reviewDataSet.setColor(redLineColor);
            reviewDataSet.setDrawCircleHole(false);
            reviewDataSet.setLineWidth(5);
            reviewDataSet.setCircleRadius(3f);
            reviewDataSet.setFillAlpha(255);
            reviewDataSet.setDrawFilled(true);
            reviewDataSet.setFillColor(redFillColor);
            reviewDataSet.setDrawCircles(false);
            reviewDataSet.setCircleHoleColor(Color.BLACK);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            // The sets are added largest first. Mastered holds the full stack, so the smaller
            // well-known and review areas are drawn over it and each band shows as its own strip.
            dataSets.add(masteredDataSet); // add the datasets
            dataSets.add(wellKnownDataSet);
            dataSets.add(reviewDataSet);

            // create a data object with the datasets
            LineData allData = new LineData(dataSets);
            // Value labels on the points are off; counts appear only in the detail views after a
            // tap.
            allData.setDrawValues(false);

            // set data
            recognitionChart.setData(allData);
            recognitionChart.invalidate();
        }
    }

    /**
     * Mirrors loadRecognitionChart for the writing chart, reading part 1 of the stored
     * words-learned string and filling the writing entry lists.
     */
    public final void loadWritingChart() {
        String json;

        Gson gson = new Gson();
        json = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";

        if (!useSampleData) {
            Entity e = SessionHelper.findCurrentUser(getActivity());

            Cursor statsCursor = statsDatabase.getStatsByLogin(e.getCapitalizedTitle());
            if (statsCursor != null && statsCursor.getCount() > 0) {
                statsCursor.moveToPosition(0);
                UserProgress userProgress = new UserProgress(statsCursor);
                // Part 1 of the pipe-separated string; the stored value needs at least one pipe
                // for this part to exist.
                json = userProgress.getWordsLearned().split("\\|")[1];//data at #1 for writing
            }
            if (statsCursor instanceof Cursor) statsCursor.close();
        }
        // When no stats row was read, this parses the sample, as the recognition load does.
        Srs chartData = gson.fromJson(json, Srs.class);

        float yMax = chartData.getHighest().intValue();
        float yMin = chartData.getLowest().intValue();
        writingChart.getAxisLeft().setAxisMaximum(yMax);
        writingChart.getAxisLeft().setAxisMinimum(yMin);

        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        DateFormat format = new SimpleDateFormat("dd MMM", locale);

        //chart axis values
        Hashtable<Float, String>  xAxisHash = new Hashtable<>();
        for(int i = 0; i < chartData.getStats().get(2).getValues().size(); i++) {
            Timestamp stamp = new Timestamp(chartData.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());

            xAxisHash.put((float) i, format.format(date));
            // These are the same keys and values the recognition load writes, so the map still
            // holds one index per position for both charts.
            indexByXValue.put((float) i, i);

            float mastered = chartData.getStats().get(2).getValues().get(i).getY();
            float wellKnown = chartData.getStats().get(1).getValues().get(i).getY() ;
            float review = chartData.getStats().get(0).getValues().get(i).getY();

            writingMasteredEntries.add(new Entry(i, mastered, format.format(date)));
            writingWellKnownEntries.add(new Entry(i, wellKnown, format.format(date)));
            writingReviewEntries.add(new Entry(i, review, format.format(date)));
        }
        writingChart.getXAxis().setValueFormatter(new ParamsHolder(xAxisHash));

        //data: stacked wellKnown and review to mastered
        for(int i = 0; i < writingMasteredEntries.size(); i++) {
            // Same stacking order as for recognition: mastered takes the full sum before
            // well-known is changed.
            float review = ((Entry) writingReviewEntries.get(i)).getY();
            float wellKnown = ((Entry) writingWellKnownEntries.get(i)).getY();
            float mastered = ((Entry) writingMasteredEntries.get(i)).getY();
            ((Entry) writingMasteredEntries.get(i)).setY(review + wellKnown + mastered);
        }

        //data: stacked review to wellKnown
        for(int i = 0; i < writingMasteredEntries.size(); i++) {
            float review = ((Entry) writingReviewEntries.get(i)).getY();
            float wellKnown = ((Entry) writingWellKnownEntries.get(i)).getY();
            ((Entry) writingWellKnownEntries.get(i)).setY(review + wellKnown);
        }

        LineDataSet masteredDataSet, wellKnownDataSet, reviewDataSet;

        // Taken only when this view's chart still holds data sets from an earlier load since the
        // last clear().
        if (writingChart.getData() != null &&
                writingChart.getData().getDataSetCount() > 0) {
            reviewDataSet = (LineDataSet) writingChart.getData().getDataSetByIndex(0);
            wellKnownDataSet = (LineDataSet) writingChart.getData().getDataSetByIndex(1);
            masteredDataSet = (LineDataSet) writingChart.getData().getDataSetByIndex(2);
            masteredDataSet.setValues(writingMasteredEntries);
            wellKnownDataSet.setValues(writingWellKnownEntries);
            reviewDataSet.setValues(writingReviewEntries);
            writingChart.getData().notifyDataChanged();
            writingChart.notifyDataSetChanged();
        } else {
            // create the datasets
            masteredDataSet = new LineDataSet(writingMasteredEntries, chartData.getStats().get(2).getKey());
            masteredDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            masteredDataSet.setColor(greenLineColor);
            masteredDataSet.setDrawCircleHole(false);
            masteredDataSet.setLineWidth(5);
            masteredDataSet.setCircleRadius(3f);
            masteredDataSet.setFillAlpha(255);
            masteredDataSet.setDrawFilled(true);
            masteredDataSet.setFillColor(greenFillColor);
            masteredDataSet.setCircleHoleColor(Color.BLACK);
            masteredDataSet.setDrawCircles(false);

            wellKnownDataSet = new LineDataSet(writingWellKnownEntries, chartData.getStats().get(1).getKey());
            wellKnownDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            wellKnownDataSet.setColor(orangeLineColor);
            wellKnownDataSet.setDrawCircleHole(false);
            wellKnownDataSet.setLineWidth(5);
            wellKnownDataSet.setCircleRadius(3f);
            wellKnownDataSet.setFillAlpha(255);
            wellKnownDataSet.setDrawFilled(true);
            wellKnownDataSet.setFillColor(orangeFillColor);
            wellKnownDataSet.setCircleHoleColor(Color.BLACK);
            wellKnownDataSet.setDrawCircles(false);


            reviewDataSet = new LineDataSet(writingReviewEntries, chartData.getStats().get(0).getKey());
            reviewDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            reviewDataSet.setColor(redLineColor);
            reviewDataSet.setDrawCircleHole(false);
            reviewDataSet.setLineWidth(5);
            reviewDataSet.setCircleRadius(3f);
            reviewDataSet.setFillAlpha(255);
            reviewDataSet.setDrawFilled(true);
            reviewDataSet.setFillColor(redFillColor);
            reviewDataSet.setDrawCircles(false);
            reviewDataSet.setCircleHoleColor(Color.BLACK);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            // Same draw order as recognition, with the largest cumulative area first.
            dataSets.add(masteredDataSet); // add the datasets
            dataSets.add(wellKnownDataSet);
            dataSets.add(reviewDataSet);

            // create a data object with the datasets
            LineData allData = new LineData(dataSets);
            allData.setDrawValues(false);

            // set data
            writingChart.setData(allData);
            writingChart.invalidate();
        }
    }


    /*----------------*/
    /*EVENT INTERFACE*/
    /*--------------*/

    @Override
    public void onNotPremium() {
        // Each problem callback puts a message string in the message area and shows it, leaving
        // the charts as they are.
        messageText.setText(R.string.stats_not_premium);
        messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag sets the data source for both loads: true keeps the sample, false reads the
        // user's stats. The message area is hidden before loading. Each call appends to the entry
        // lists, which only onPause empties.
        useSampleData = enabled;
        messageArea.setVisibility(View.GONE);
        loadRecognitionChart();
        loadWritingChart();
    }

    @Override
    public void onNoInternetConnection() {
        // Reports a missing connection in the shared message area; a later setEnabled hides it
        // again.
        messageText.setText(R.string.stats_no_internet_connection);
        messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReset() {
        // Asks the user to log in, using the same message area.
        messageText.setText(R.string.stats_log_into_account);
        messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Shows the data-error message; nothing is reloaded here.
        messageText.setText(R.string.stats_data_error);
        messageArea.setVisibility(View.VISIBLE);
    }

    /**
     * Empty body; onPause calls it directly after cancelling the task.
     */
    @Override
    public void onDone() {

    }
}
