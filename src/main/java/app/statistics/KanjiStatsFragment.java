/*
 * Shows two stacked area line charts of kanji study progress, one for recognition and one for
 * writing, each split into review-soon, well-known and mastered counts per day. On view creation
 * it opens the stats DAO, binds the views, styles both charts and starts a ProgressSyncTask that
 * is handed this fragment as its ChartListener. The message callbacks put a text in the message
 * area. setEnabled hides that area and builds both charts from JSON parsed with Gson, taken from
 * the cached user stats row when hasPremium is false. Both charts share indexByX and the six entry
 * lists, so tapping a point fills the detail views of both charts for that day.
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

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Acts as gesture listener and value listener for both charts and as the progress task's listener.
 * Every callback uses views bound in onViewCreated, so none of them can run before that method has
 * finished.
 */
public class KanjiStatsFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener, ChartListener {

    /**
     * Message area views: each ChartListener message callback sets the text and then shows the
     * area, and setEnabled hides it again.
     */
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout messageArea;
    public TextView messageView;

    // CHARTS
    public int redColor = Color.argb(0, 221, 36, 36);
    /**
     * The line colors pair with the light fill colors below: green for mastered, orange for well
     * known and red for review soon. They are applied only when the datasets are first created.
     */
    public int orangeColor = Color.argb(0, 255, 182, 67);
    public int greenColor = Color.argb(0, 141, 212, 36);
    public int lightRedColor = Color.argb(0, 231, 102, 102);
    public int lightOrangeColor = Color.argb(0, 255, 204, 123);
    public int lightGreenColor = Color.argb(0, 175, 225, 102);
    /**
     * Both charts are nulled in onPause and looked up again from the layout in onViewCreated.
     */
    public LineChart recognitionChart, writingChart;
    /**
     * Detail views for the selected day: red, orange and green show each series' own count, total
     * shows their sum, and onValueSelected fills them all.
     */
    public TextView recognitionDateView, recognitionRedView, recognitionOrangeView, recognitionGreenView, recognitionTotalView,
            writingDateView, writingRedView, writingOrangeView, writingGreenView, writingTotalView;
    /**
     * Entry lists, one per series per chart, holding Entry objects. After a load, well known and
     * mastered hold cumulative heights rather than raw counts, so readers must subtract to get
     * each series back. Loads only append to these lists, and only onPause empties them.
     */
    public ArrayList recognitionMasteredEntries = new ArrayList(), recognitionWellKnownEntries = new ArrayList(), recognitionReviewEntries = new ArrayList(),
            writingMasteredEntries = new ArrayList(), writingWellKnownEntries = new ArrayList(), writingReviewEntries = new ArrayList();
    /**
     * Maps a chart x position, the float index, to the list index. Both load methods write the
     * same keys 0..n-1, so this one map serves both charts.
     */
    public Hashtable indexByX = new Hashtable();

    // DATA
    public ProgressSyncTask statsTask;
    /**
     * Opened in onViewCreated and queried in both load methods for the cached stats row.
     */
    public StatsDao databaseHelper;

    // STATUS
    public boolean hasPremium = true;

    /**
     * Inflates the kanji statistics layout without attaching it to the container; the fragment
     * machinery attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics_kanji, container, false);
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
     * Order matters here: the DAO must be open and both charts bound and styled before the sync
     * task starts. setEnabled, one of the ChartListener callbacks, reads the DAO and writes into
     * both charts.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //set full screen
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // database
        databaseHelper = new StatsDao(getActivity());
        // The DAO stays open for the fragment's life; onDestroy calls notifyChanged on it.
        databaseHelper.open();

        // layout
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        messageArea = (RelativeLayout) getView().findViewById(R.id.message_area);
        // This id is resolved through another package's R class, and the view must still exist in
        // this layout or findViewById returns null.
        messageView = (TextView) getView().findViewById(com.yalantis.ucrop.R.id.message);
        recognitionDateView = (TextView) getView().findViewById(R.id.kanji_recognition_detail_date);
        recognitionRedView = (TextView) getView().findViewById(R.id.kanji_recognition_detail_red);
        recognitionOrangeView = (TextView) getView().findViewById(R.id.kanji_recognition_detail_orange);
        recognitionGreenView = (TextView) getView().findViewById(R.id.kanji_recognition_detail_green);
        recognitionTotalView = (TextView) getView().findViewById(R.id.kanji_recognition_detail_total);
        writingDateView = (TextView) getView().findViewById(R.id.kanji_writing_detail_date);
        writingRedView = (TextView) getView().findViewById(R.id.kanji_writing_detail_red);
        writingOrangeView = (TextView) getView().findViewById(R.id.kanji_writing_detail_orange);
        writingGreenView = (TextView) getView().findViewById(R.id.kanji_writing_detail_green);
        writingTotalView = (TextView) getView().findViewById(R.id.kanji_writing_detail_total);

        // CHARTS
        recognitionChart = (LineChart) getView().findViewById(R.id.chart_kanji_recognition);
        // Each chart is styled right after its lookup, so listeners and axis settings are in place
        // before any data arrives.
        setupRecognitionChart();
        writingChart = (LineChart) getView().findViewById(R.id.chart_kanji_writing);
        setupWritingChart();

        // start syncing
        statsTask = new ProgressSyncTask(getActivity(), this, false);
        // The task was handed this fragment, so its outcome comes back through the ChartListener
        // methods below; onPause cancels it.
        statsTask.execute();
    }

    /**
     * Left empty; onPause calls it right after cancelling the task.
     */
    @Override
    public void onDone() {

    }

    /**
     * Shows the data-error message and leaves the charts as they are.
     */
    @Override
    public void onRefresh() {
        messageView.setText(R.string.stats_data_error);
        messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternetConnection() {
        // Same pattern as onRefresh, showing the no-connection text instead.
        messageView.setText(R.string.stats_no_internet_connection);
        messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotPremium() {
        // Shows the not-premium text; the charts are not loaded by this path.
        messageView.setText(R.string.stats_not_premium);
        messageArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReset() {
        // Asks the user to log in; the charts are left untouched.
        messageView.setText(R.string.stats_log_into_account);
        messageArea.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the flag first because both load methods branch on it, then hides any message and
     * builds both charts. The entry lists are not cleared here, so each series holds one point per
     * day only when the lists start empty, as they are after onPause.
     */
    @Override
    public void setEnabled(boolean p) {
        hasPremium = p;
        messageArea.setVisibility(View.GONE);
        loadRecognitionChart();
        loadWritingChart();
    }

    // CHART
    public final void setupRecognitionChart() {
        // Registers this fragment for gestures and value selection, so onValueSelected updates
        // both charts' detail rows whichever chart was tapped.
        recognitionChart.setOnChartGestureListener(this);
        recognitionChart.setOnChartValueSelectedListener(this);
        // background color
        recognitionChart.setDrawGridBackground(true);
        // disable borders
        recognitionChart.setDrawBorders(false);
        // disable description text
        Description d = new Description();
        // An empty description text keeps the chart's corner label blank.
        d.setText("");
        recognitionChart.setDescription(d);
        // no text when there is no data
        recognitionChart.setNoDataText("");
        // enable touch gestures
        recognitionChart.setTouchEnabled(true);
        // disable scaling and dragging, keep pinch zoom
        recognitionChart.setDragEnabled(false);
        recognitionChart.setScaleXEnabled(false);
        recognitionChart.setScaleYEnabled(false);
        recognitionChart.setPinchZoom(true);
        // y axis style
        YAxis leftAxis = recognitionChart.getAxisLeft();
        // 300 is only the starting maximum; loadRecognitionChart replaces both bounds with highest
        // and lowest from the parsed data.
        leftAxis.setAxisMaximum(300f);
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        // x axis style
        XAxis xAxis = recognitionChart.getXAxis();
        // X values are list indexes, so granularity 1 keeps one label slot per day and never
        // labels fractional positions; about seven labels are drawn.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        // disable additional y axis
        YAxis rightAxis = recognitionChart.getAxisRight();
        rightAxis.setEnabled(false);
        // disable legend
        Legend l = recognitionChart.getLegend();
        l.setEnabled(false);
        // animate the data change
        recognitionChart.animateX(1500, Easing.EaseInOutQuart);
    }

    /**
     * Mirrors setupRecognitionChart setting for setting on the writing chart; keep the two in step
     * when changing either one.
     */
    public final void setupWritingChart() {
        writingChart.setOnChartGestureListener(this);
        writingChart.setOnChartValueSelectedListener(this);
        // background color
        writingChart.setDrawGridBackground(true);
        // disable borders
        writingChart.setDrawBorders(false);
        // disable description text
        Description d = new Description();
        d.setText("");
        writingChart.setDescription(d);
        // no text when there is no data
        writingChart.setNoDataText("");
        // enable touch gestures
        writingChart.setTouchEnabled(true);
        // disable scaling and dragging, keep pinch zoom
        writingChart.setDragEnabled(false);
        writingChart.setScaleXEnabled(false);
        writingChart.setScaleYEnabled(false);
        writingChart.setPinchZoom(true);
        // y axis style
        YAxis leftAxis = writingChart.getAxisLeft();
        // Same starting range as recognition, replaced in loadWritingChart.
        leftAxis.setAxisMaximum(300f);
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        // x axis style
        XAxis xAxis = writingChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        // disable additional y axis
        YAxis rightAxis = writingChart.getAxisRight();
        rightAxis.setEnabled(false);
        // disable legend
        Legend l = writingChart.getLegend();
        l.setEnabled(false);
        // animate the data change
        writingChart.animateX(1500, Easing.EaseInOutQuart);
    }

    /**
     * Parses an Srs document whose stats list holds three series in fixed order, and turns each
     * day into entries at x = index. It then stacks the values and either refreshes the existing
     * datasets or creates three new ones.
     */
    public final void loadRecognitionChart() {
        Gson gson = new Gson();
        // Default document, parsed unless the cached row below replaces it; it carries the stats,
        // highest and lowest fields Srs reads.
        String jsonString = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";
        // get data
        if (!hasPremium) {
            // find current user
            Entity user = SessionHelper.findCurrentUser(getActivity());
            // Looks up cached stats by the current user's capitalized title; findCurrentUser must
            // return a user here or this call throws NullPointerException.
            Cursor existingStats = databaseHelper.getStatsByLogin(user.getCapitalizedTitle());
            // get data from cache if exists
            if (existingStats != null && existingStats.getCount() > 0) {
                // move to first row
                existingStats.moveToPosition(0);
                // The cached kanji value holds pipe-separated documents: part 0 is recognition,
                // and loadWritingChart takes part 1. The pipe is escaped because split takes a
                // regex, and an unescaped pipe matches the empty string, splitting between every
                // character.
                jsonString = new UserProgress(existingStats).getKanjiLearned().split("\\|")[0];
            }
            // close stats
            if (existingStats instanceof Cursor)
                existingStats.close();
        }
        // load data
        Srs parsed = gson.fromJson(jsonString, Srs.class);
        // The parsed bounds replace the fixed 0 to 300 range set in setupRecognitionChart.
        float highest = parsed.getHighest(), lowest = parsed.getLowest();
        // update highest
        recognitionChart.getAxisLeft().setAxisMaximum(highest);
        // update lowest
        recognitionChart.getAxisLeft().setAxisMinimum(lowest);
        // Month names follow the app's language setting, not the device locale; the pattern gives
        // a two-digit day and a short month name.
        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", locale);
        // Maps each x index to its date label for the ParamsHolder axis formatter.
        Hashtable replaceLabels = new Hashtable();
        // stats indexes: 0 = review soon, 1 = well known, 2 = mastered
        for (int i = 0; i < parsed.getStats().get(2).getValues().size(); i++) {
            // The mastered series supplies the timestamps and the loop bound for all three series.
            // The other two series must hold at least as many values, aligned by day, or get(i)
            // throws.
            Timestamp stamp = new Timestamp(parsed.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());
            // x is the position i rather than the timestamp, so points sit evenly one per value
            // whatever the gaps between days; this label map puts the date text back on the axis.
            replaceLabels.put((float) i, sdf.format(date));
            // Records the index so onValueSelected can find the list position from a tapped
            // entry's x.
            indexByX.put((float) i, i);
            float y1 = (float) parsed.getStats().get(2).getValues().get(i).getY();
            float y2 = (float) parsed.getStats().get(1).getValues().get(i).getY();
            float y3 = (float) parsed.getStats().get(0).getValues().get(i).getY();
            // Each entry carries its formatted date as data, which onValueSelected shows in both
            // date views.
            recognitionMasteredEntries.add(new Entry((float) i, y1, sdf.format(date)));
            recognitionWellKnownEntries.add(new Entry((float) i, y2, sdf.format(date)));
            recognitionReviewEntries.add(new Entry((float) i, y3, sdf.format(date)));
        }
        // x axis labels
        recognitionChart.getXAxis().setValueFormatter(new ParamsHolder(replaceLabels));
        // stack Y values
        for (int i = 0; i < recognitionMasteredEntries.size(); i++) {
            // Mastered becomes the sum of all three series so its fill reaches the top: review 30,
            // well known 10 and mastered 7 turn mastered into 47. This loop must run before the
            // next one, because that one overwrites the well-known value read here.
            float y3 = ((Entry) recognitionReviewEntries.get(i)).getY();
            float y2 = ((Entry) recognitionWellKnownEntries.get(i)).getY();
            float y1 = ((Entry) recognitionMasteredEntries.get(i)).getY();
            ((Entry) recognitionMasteredEntries.get(i)).setY(y1 + y2 + y3);
        }
        // Well known becomes well known plus review, 10 + 30 = 40 in the example, leaving review
        // as the bottom band.
        for (int i = 0; i < recognitionMasteredEntries.size(); i++) {
            float y3 = ((Entry) recognitionReviewEntries.get(i)).getY();
            float y2 = ((Entry) recognitionWellKnownEntries.get(i)).getY();
            ((Entry) recognitionWellKnownEntries.get(i)).setY(y2 + y3);
        }
        // A chart that already holds datasets gets new values by dataset index. Both notify calls
        // follow so the data object and the chart recompute their bounds before the next draw.
        if (recognitionChart.getData() != null && recognitionChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) recognitionChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) recognitionChart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) recognitionChart.getData().getDataSetByIndex(2);
            set1.setValues(recognitionReviewEntries);
            set2.setValues(recognitionWellKnownEntries);
            set3.setValues(recognitionMasteredEntries);
            recognitionChart.getData().notifyDataChanged();
            recognitionChart.notifyDataSetChanged();
        } else {
            // create the datasets
            LineDataSet set1 = new LineDataSet(recognitionMasteredEntries, parsed.getStats().get(2).getKey());
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(greenColor);
            // Values are hidden here and circles below, so only the line and its fill are drawn;
            // circle radius and value text color matter only if these are switched back on.
            set1.setDrawValues(false);
            set1.setLineWidth(5);
            set1.setCircleRadius(3); // size
            // A fill alpha of 255 makes each fill opaque, which is what covers the lower part of
            // the taller band drawn before it.
            set1.setFillAlpha(255);
            set1.setDrawFilled(true);
            set1.setFillColor(lightGreenColor);
            set1.setValueTextColor(Color.BLACK);
            set1.setDrawCircles(false);
            LineDataSet set2 = new LineDataSet(recognitionWellKnownEntries, parsed.getStats().get(1).getKey());
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(orangeColor);
            set2.setDrawValues(false);
            set2.setLineWidth(5);
            set2.setCircleRadius(3);
            set2.setFillAlpha(255);
            set2.setDrawFilled(true);
            set2.setFillColor(lightOrangeColor);
            set2.setValueTextColor(Color.BLACK);
            set2.setDrawCircles(false);
            LineDataSet set3 = new LineDataSet(recognitionReviewEntries, parsed.getStats().get(0).getKey());
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setColor(redColor);
            set3.setDrawValues(false);
            set3.setLineWidth(5);
            set3.setCircleRadius(3);
            set3.setFillAlpha(255);
            set3.setDrawFilled(true);
            set3.setFillColor(lightRedColor);
            set3.setValueTextColor(Color.BLACK);
            set3.setDrawCircles(false);
            // create a data object with the datasets
            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            dataSets.add(set3);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            // set data
            recognitionChart.setData(data);
        }
    }

    /**
     * Does the same steps as loadRecognitionChart on the writing chart and lists. Both methods
     * write the same indexByX keys, so the two documents need the same number of days for a tap to
     * map onto both charts.
     */
    public final void loadWritingChart() {
        Gson gson = new Gson();
        String jsonString = "{\"stats\":[{\"key\":\"Review soon\",\"values\":[{\"x\":1466719200000,\"y\":30},{\"x\":1466805600000,\"y\":40},{\"x\":1466892000000,\"y\":45},{\"x\":1466978400000,\"y\":51},{\"x\":1467064800000,\"y\":59},{\"x\":1467151200000,\"y\":55},{\"x\":1467237600000,\"y\":67},{\"x\":1467324000000,\"y\":76},{\"x\":1467410400000,\"y\":83},{\"x\":1467496800000,\"y\":92},{\"x\":1467583200000,\"y\":104},{\"x\":1467669600000,\"y\":109},{\"x\":1467756000000,\"y\":120},{\"x\":1467842400000,\"y\":124},{\"x\":1467928800000,\"y\":129},{\"x\":1468015200000,\"y\":135},{\"x\":1468101600000,\"y\":129},{\"x\":1468188000000,\"y\":122},{\"x\":1468274400000,\"y\":127},{\"x\":1468360800000,\"y\":139},{\"x\":1468447200000,\"y\":140},{\"x\":1468533600000,\"y\":143},{\"x\":1468620000000,\"y\":157},{\"x\":1468706400000,\"y\":168},{\"x\":1468792800000,\"y\":175},{\"x\":1468879200000,\"y\":180},{\"x\":1468965600000,\"y\":183},{\"x\":1469052000000,\"y\":185},{\"x\":1469138400000,\"y\":184},{\"x\":1469224800000,\"y\":182},{\"x\":1469311200000,\"y\":190}],\"color\":\"#dd2424\"},{\"key\":\"Well known\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":10},{\"x\":1467324000000,\"y\":12},{\"x\":1467410400000,\"y\":12},{\"x\":1467496800000,\"y\":15},{\"x\":1467583200000,\"y\":14},{\"x\":1467669600000,\"y\":18},{\"x\":1467756000000,\"y\":23},{\"x\":1467842400000,\"y\":27},{\"x\":1467928800000,\"y\":35},{\"x\":1468015200000,\"y\":31},{\"x\":1468101600000,\"y\":32},{\"x\":1468188000000,\"y\":38},{\"x\":1468274400000,\"y\":45},{\"x\":1468360800000,\"y\":47},{\"x\":1468447200000,\"y\":43},{\"x\":1468533600000,\"y\":42},{\"x\":1468620000000,\"y\":46},{\"x\":1468706400000,\"y\":49},{\"x\":1468792800000,\"y\":57},{\"x\":1468879200000,\"y\":65},{\"x\":1468965600000,\"y\":72},{\"x\":1469052000000,\"y\":68},{\"x\":1469138400000,\"y\":70},{\"x\":1469224800000,\"y\":75},{\"x\":1469311200000,\"y\":79}],\"color\":\"#ffb643\"},{\"key\":\"Mastered\",\"values\":[{\"x\":1466719200000,\"y\":0},{\"x\":1466805600000,\"y\":0},{\"x\":1466892000000,\"y\":0},{\"x\":1466978400000,\"y\":0},{\"x\":1467064800000,\"y\":0},{\"x\":1467151200000,\"y\":0},{\"x\":1467237600000,\"y\":0},{\"x\":1467324000000,\"y\":0},{\"x\":1467410400000,\"y\":0},{\"x\":1467496800000,\"y\":0},{\"x\":1467583200000,\"y\":0},{\"x\":1467669600000,\"y\":0},{\"x\":1467756000000,\"y\":0},{\"x\":1467842400000,\"y\":0},{\"x\":1467928800000,\"y\":0},{\"x\":1468015200000,\"y\":0},{\"x\":1468101600000,\"y\":0},{\"x\":1468188000000,\"y\":0},{\"x\":1468274400000,\"y\":0},{\"x\":1468360800000,\"y\":0},{\"x\":1468447200000,\"y\":0},{\"x\":1468533600000,\"y\":0},{\"x\":1468620000000,\"y\":7},{\"x\":1468706400000,\"y\":14},{\"x\":1468792800000,\"y\":18},{\"x\":1468879200000,\"y\":27},{\"x\":1468965600000,\"y\":34},{\"x\":1469052000000,\"y\":42},{\"x\":1469138400000,\"y\":48},{\"x\":1469224800000,\"y\":50},{\"x\":1469311200000,\"y\":56}],\"color\":\"#8dd425\"}],\"highest\":387,\"lowest\":0,\"key\":\"Known items\"}";
        // get data
        if (!hasPremium) {
            // find current user
            Entity user = SessionHelper.findCurrentUser(getActivity());
            Cursor existingStats = databaseHelper.getStatsByLogin(user.getCapitalizedTitle());
            // get data from cache if exists
            if (existingStats != null && existingStats.getCount() > 0) {
                // move to first row
                existingStats.moveToPosition(0);
                // Part 1 is the writing document; a cached value with no pipe makes this index
                // throw ArrayIndexOutOfBoundsException.
                jsonString = new UserProgress(existingStats).getKanjiLearned().split("\\|")[1];
            }
            // close stats
            if (existingStats instanceof Cursor)
                existingStats.close();
        }
        // load data
        Srs parsed = gson.fromJson(jsonString, Srs.class);
        // These bounds replace the writing chart's starting range of 0 to 300.
        float highest = parsed.getHighest(), lowest = parsed.getLowest();
        // update highest
        writingChart.getAxisLeft().setAxisMaximum(highest);
        // update lowest
        writingChart.getAxisLeft().setAxisMinimum(lowest);
        Locale locale = new Locale(AppPreferences.getLanguage(getActivity()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", locale);
        Hashtable replaceLabels = new Hashtable();
        // stats indexes: 0 = review soon, 1 = well known, 2 = mastered
        for (int i = 0; i < parsed.getStats().get(2).getValues().size(); i++) {
            // Timestamps and the loop bound again come from the mastered series, with the other
            // two series read at the same index.
            Timestamp stamp = new Timestamp(parsed.getStats().get(2).getValues().get(i).getX());
            Date date = new Date(stamp.getTime());
            replaceLabels.put((float) i, sdf.format(date));
            // Writes the same keys and values the recognition load already wrote, so the map keeps
            // its content when both documents have equal length.
            indexByX.put((float) i, i);
            float y1 = (float) parsed.getStats().get(2).getValues().get(i).getY();
            float y2 = (float) parsed.getStats().get(1).getValues().get(i).getY();
            float y3 = (float) parsed.getStats().get(0).getValues().get(i).getY();
            writingMasteredEntries.add(new Entry((float) i, y1, sdf.format(date)));
            writingWellKnownEntries.add(new Entry((float) i, y2, sdf.format(date)));
            writingReviewEntries.add(new Entry((float) i, y3, sdf.format(date)));
        }
        // x axis labels
        writingChart.getXAxis().setValueFormatter(new ParamsHolder(replaceLabels));
        // stack Y values
        for (int i = 0; i < writingMasteredEntries.size(); i++) {
            // Same stacking as recognition: mastered takes the three-way sum before well known is
            // raised in the next loop.
            float y3 = ((Entry) writingReviewEntries.get(i)).getY();
            float y2 = ((Entry) writingWellKnownEntries.get(i)).getY();
            float y1 = ((Entry) writingMasteredEntries.get(i)).getY();
            ((Entry) writingMasteredEntries.get(i)).setY(y1 + y2 + y3);
        }
        // Well known plus review, leaving review as the lowest band.
        for (int i = 0; i < writingMasteredEntries.size(); i++) {
            float y3 = ((Entry) writingReviewEntries.get(i)).getY();
            float y2 = ((Entry) writingWellKnownEntries.get(i)).getY();
            ((Entry) writingWellKnownEntries.get(i)).setY(y2 + y3);
        }
        // Reuses the existing datasets when present, as in the recognition path.
        if (writingChart.getData() != null && writingChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) writingChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) writingChart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) writingChart.getData().getDataSetByIndex(2);
            set1.setValues(writingReviewEntries);
            set2.setValues(writingWellKnownEntries);
            set3.setValues(writingMasteredEntries);
            writingChart.getData().notifyDataChanged();
            writingChart.notifyDataSetChanged();
        } else {
            // create the datasets
            LineDataSet set1 = new LineDataSet(writingMasteredEntries, parsed.getStats().get(2).getKey());
            // Styling matches the recognition datasets, set for set; keep the two in step.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(greenColor);
            set1.setDrawValues(false);
            set1.setLineWidth(5);
            set1.setCircleRadius(3); // size
            set1.setFillAlpha(255);
            set1.setDrawFilled(true);
            set1.setFillColor(lightGreenColor);
            set1.setValueTextColor(Color.BLACK);
            set1.setDrawCircles(false);
            LineDataSet set2 = new LineDataSet(writingWellKnownEntries, parsed.getStats().get(1).getKey());
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(orangeColor);
            set2.setDrawValues(false);
            set2.setLineWidth(5);
            set2.setCircleRadius(3);
            set2.setFillAlpha(255);
            set2.setDrawFilled(true);
            set2.setFillColor(lightOrangeColor);
            set2.setValueTextColor(Color.BLACK);
            set2.setDrawCircles(false);
            LineDataSet set3 = new LineDataSet(writingReviewEntries, parsed.getStats().get(0).getKey());
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setColor(redColor);
            set3.setDrawValues(false);
            set3.setLineWidth(5);
            set3.setCircleRadius(3);
            set3.setFillAlpha(255);
            set3.setDrawFilled(true);
            set3.setFillColor(lightRedColor);
            set3.setValueTextColor(Color.BLACK);
            set3.setDrawCircles(false);
            // create a data object with the datasets
            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            dataSets.add(set3);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            // set data
            writingChart.setData(data);
        }
    }

    /**
     * Teardown runs on every pause. It cancels the task with interruption allowed, clears and
     * releases both charts, and empties all entry lists and the index map, so the next setEnabled
     * starts from empty lists.
     */
    @Override
    public void onPause() {
        super.onPause();
        statsTask.cancel(true);
        onDone();
        // clear
        if (recognitionChart != null) recognitionChart.clear();
        if (writingChart != null) writingChart.clear();
        // remove
        if (recognitionChart != null) recognitionChart = null;
        if (writingChart != null) writingChart = null;
        // Emptying the lists matters because both load methods only append to them, and
        // onValueSelected reads them by position.
        recognitionMasteredEntries.clear();
        recognitionWellKnownEntries.clear();
        recognitionReviewEntries.clear();
        writingMasteredEntries.clear();
        writingWellKnownEntries.clear();
        writingReviewEntries.clear();
        // indexByX is cleared along with the lists so no stale x keys outlive them.
        indexByX.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes notifyChanged to the DAO that onViewCreated opened.
        databaseHelper.notifyChanged();
    }

    // CHART LISTENER
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    /**
     * Any gesture other than a single tap clears highlights. It does so only on the recognition
     * chart, even when the gesture ended on the writing chart, since both charts share this
     * listener.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // remove highlight unless the gesture was a single tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            recognitionChart.highlightValues(null);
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
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {	}

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {	}

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {	}

    /**
     * Finds the list index from the tapped entry's x through indexByX, then undoes the stacking
     * for both charts. Review is read as is, well known minus review, and mastered minus both, so
     * stacked values 30, 40 and 47 display as 30, 10 and 7 with a total of 47. The x must be a key
     * a load method wrote, or unboxing the null from the map throws NullPointerException.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        int index = (int) indexByX.get(e.getX());
        // get values recognition
        int y3 = (int) ((Entry) recognitionReviewEntries.get(index)).getY();
        // Float heights are cut to int before subtracting, so any fractional part is dropped.
        int y2 = (int) ((Entry) recognitionWellKnownEntries.get(index)).getY() - y3;
        int y1 = (int) ((Entry) recognitionMasteredEntries.get(index)).getY() - y2 - y3;
        recognitionRedView.setText(String.valueOf(y3));
        recognitionOrangeView.setText(String.valueOf(y2));
        recognitionGreenView.setText(String.valueOf(y1));
        recognitionTotalView.setText(String.valueOf(y1+y2+y3));
        // get values writing
        y3 = (int) ((Entry) writingReviewEntries.get(index)).getY();
        // The same index is applied to the writing lists, so they must hold at least index + 1
        // entries.
        y2 = (int) ((Entry) writingWellKnownEntries.get(index)).getY() - y3;
        y1 = (int) ((Entry) writingMasteredEntries.get(index)).getY() - y2 - y3;
        writingRedView.setText(String.valueOf(y3));
        writingOrangeView.setText(String.valueOf(y2));
        writingGreenView.setText(String.valueOf(y1));
        writingTotalView.setText(String.valueOf(y1+y2+y3));
        // update date fields
        recognitionDateView.setText(e.getData().toString());
        writingDateView.setText(e.getData().toString());
    }

    /**
     * Does nothing, so the detail views keep the last selection.
     */
    @Override
    public void onNothingSelected() {
    }
}
