/*
 * Shows reading-speed statistics for the kana speed reading exercise in three charts and a table,
 * and a pair of radio buttons switches between two panel sets. onViewCreated opens the two
 * database helpers and reads the selected list id from the kana_module_prefs preferences. It then
 * binds the views, builds the history list and calls loadStatistics. loadStatistics runs three
 * queries on the result database and fills the history line chart, the history table, the
 * daily-average bar chart and the recent-sessions line chart. The chosen mode is kept in the same
 * preferences under kana_spdrdg_stats_selected_mode, so the last panel set comes back when the
 * view is recreated.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.kana.AdventureStage;
import app.kana.TrainingStats;

import app.database.KanaSpdrdgListDao;
import app.database.SpeedResultDb;
import app.lessons.LessonListAdapter;
import app.prefs.AppPreferences;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.dorrevio.android.jasensei.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kana.spdrdg.results.KanaSpdrdgResultItem;

import decoration.DividerDecoration;

/**
 * Fragment containing charts regarding user statistics on a speed reading mission
 */
public class KanaSpdRdgStatisticsFragment extends Fragment {
    public AdventureStage cachedSetup = null;
    /**
     * Id of the list whose results feed the history chart and table; onViewCreated overwrites it
     * from preferences, again with 1 as the fallback.
     */
    public Long selectedListId = 1L;

    public TrainingStats currentSession = null;
    /**
     * Rows for the history table. Every loadStatistics call rebuilds this as a fresh list, kept in
     * the order the query returns them, newest first.
     */
    public List<KanaSpdrdgResultItem> sessionItems = new ArrayList<>();
    /**
     * Shared tint for line strokes, point circles, area fills and bars in all three charts.
     */
    public int accentColor = Color.rgb(105, 166, 215);
    /**
     * Cursor shared by both session queries in loadStatistics. Each query result is stored here,
     * read, closed in a finally block and then handed to the next fetch call; onDestroy closes it
     * again if it is set.
     */
    public Cursor cursor;

    // layout related
    public ConstraintLayout topMenuBackground;
    public TextView topMenuTitle;
    public MaterialButton topMenuOptions;
    public ScrollView scrollView;
    public View levelIllustrationImage;
    public TextView statisticsTitle;
    public LinearLayout statisticsCategories;

    public RadioGroup modeRadioGroup;
    public RadioButton selectedMissionButton;
    public RadioButton overallButton;

    public MaterialDivider divider;

    public ConstraintLayout historyGraphArea;
    public TextView historyGraphTitle;
    public TextView historyGraphInfo;
    public LineChart historyGraph;

    public ConstraintLayout historyTableArea;
    public TextView historyTableInfo;
    // recyclerView
    public RecyclerView historyTableRecyclerView;
    /**
     * Created in setupHistoryList with no items; loadStatistics supplies the rows through
     * updateDataSet.
     */
    public FlexibleAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;

    public ConstraintLayout overallGraphArea;
    public BarChart overallGraph;

    public ConstraintLayout overallSessionsGraphArea;
    public LineChart overallSessionsGraph;

    // database access
    public KanaSpdrdgListDao setupDb;
    /**
     * Result database read by loadStatistics. Together with setupDb it is opened in onViewCreated
     * only when still null, so a recreated view reuses the helpers already held by this fragment
     * instance.
     */
    public SpeedResultDb statsDb;

    public KanaSpdRdgStatisticsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_kana_spdrdg_statistics, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        boolean isActivity = context instanceof Activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null checks stop a second onViewCreated on the same instance from opening another
        // helper over the one onDestroy will close.
        if (setupDb == null) {
            setupDb = new KanaSpdrdgListDao(getActivity());
            setupDb.open();
        }
        if (statsDb == null) {
            statsDb = new SpeedResultDb(getActivity());
            statsDb.open();
        }

        // Stored as a long; the default 1 matches the field's initial value when no list has been
        // chosen yet.
        selectedListId = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getLong("kana_spdrdg_setup_selected_list_id", 1);

        // Order matters here. Views must be bound before setupHistoryList attaches the adapter to
        // the RecyclerView, and before loadStatistics touches the radio buttons and charts.
        bindViews(view);
        setupHistoryList();
        loadStatistics();

        // Listeners are registered only after loadStatistics, so its setChecked calls while
        // restoring the saved mode do not fire them. Mode 0 shows the per-list history panels;
        // apply writes the preference asynchronously.
        selectedMissionButton.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
                editor.putInt("kana_spdrdg_stats_selected_mode", 0);
                editor.apply();
                selectHistoryMode(KanaSpdRdgStatisticsFragment.this);
            }
        });
        // Mode 1 shows the overall panels; loadStatistics treats any value other than 0 the same
        // way.
        overallButton.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
                editor.putInt("kana_spdrdg_stats_selected_mode", 1);
                editor.apply();
                selectOverallMode(KanaSpdRdgStatisticsFragment.this);
            }
        });
    }

    /**
     * Builds the history table: a LessonListAdapter with no initial items and no headers, a
     * smooth-scrolling linear layout manager, and a divider decoration between rows.
     */
    private void setupHistoryList() {
        adapter = new LessonListAdapter(null, getActivity());
        adapter.setDisplayHeadersAtStartUp(false);
        adapter.setStickyHeaders(false);

        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        historyTableRecyclerView.setLayoutManager(layoutManager);

        // Set to false because the number of rows changes each time loadStatistics replaces the
        // data set.
        historyTableRecyclerView.setHasFixedSize(false);
        DividerDecoration itemDecoration = new DividerDecoration(getActivity());
        historyTableRecyclerView.addItemDecoration(itemDecoration);
        historyTableRecyclerView.setAdapter(adapter);

        // Returning true reports every click as handled; a row tap triggers no further action.
        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                return true;
            }
        });
    }

    // link UI layout objects to their related fields
    private void bindViews(View view) {
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuTitle = view.findViewById(R.id.top_menu_title);
        topMenuOptions = view.findViewById(R.id.top_menu_options);
        scrollView = view.findViewById(R.id.scroll_view);
        levelIllustrationImage = view.findViewById(R.id.level_illustration_image);
        statisticsTitle = view.findViewById(R.id.statistics_title);
        statisticsCategories = view.findViewById(R.id.statistics_categories);
        modeRadioGroup = view.findViewById(R.id.radioGroup);
        selectedMissionButton = view.findViewById(R.id.radioButtonSelectedMission);
        overallButton = view.findViewById(R.id.radioButtonOverall);
        divider = view.findViewById(R.id.divider_0);
        historyGraphArea = view.findViewById(R.id.history_graph_area);
        historyGraphTitle = view.findViewById(R.id.history_graph_title);
        historyGraphInfo = view.findViewById(R.id.history_graph_info_content);
        historyGraph = view.findViewById(R.id.history_graph_chart);
        historyTableArea = view.findViewById(R.id.history_table_area);
        historyTableInfo = view.findViewById(R.id.history_table_info_content);
        historyTableRecyclerView = view.findViewById(R.id.history_table_recyclerview);
        overallGraph = view.findViewById(R.id.overall_graph_chart);
        overallGraphArea = view.findViewById(R.id.overall_graph_area);
        overallSessionsGraph = view.findViewById(R.id.overall_sessions_graph_chart);
        overallSessionsGraphArea = view.findViewById(R.id.overall_sessions_graph_area);
    }

    /**
     * Static entry point that takes the fragment explicitly; the radio listeners pass the
     * enclosing instance.
     */
    public static void selectOverallMode(KanaSpdRdgStatisticsFragment fragment) {
        fragment.showOverallPanels();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden areas take no space in the scroll view.
     */
    public final void showOverallPanels() {
        historyGraphArea.setVisibility(View.GONE);
        historyTableArea.setVisibility(View.GONE);
        overallGraphArea.setVisibility(View.VISIBLE);
        overallSessionsGraphArea.setVisibility(View.VISIBLE);
    }

    public static void selectHistoryMode(KanaSpdRdgStatisticsFragment fragment) {
        fragment.showHistoryPanels();
    }

    public final void showHistoryPanels() {
        historyGraphArea.setVisibility(View.VISIBLE);
        historyTableArea.setVisibility(View.VISIBLE);
        overallGraphArea.setVisibility(View.GONE);
        overallSessionsGraphArea.setVisibility(View.GONE);
    }

    /**
     * Restores the radio state and the visible panels from preferences, then rebuilds every chart
     * and the table from the database. Each call runs three fresh queries and replaces all chart
     * data and table rows.
     */
    public void loadStatistics() {
        // The default of 1 shows the overall panels when no mode has been saved.
        int selectedMode = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getInt("kana_spdrdg_stats_selected_mode", 1);
        if (selectedMode == 0) {
            selectedMissionButton.setChecked(true);
            overallButton.setChecked(false);
            showHistoryPanels();
        } else {
            overallButton.setChecked(true);
            selectedMissionButton.setChecked(false);
            showOverallPanels();
        }

        // Fetches at most 15 sessions of the selected list, ordered newest first by date_insert.
        int limit = 15;
        cursor = statsDb.fetchByLesson(selectedListId, limit, "date_insert DESC", cursor);

        List<Entry> cpmEntries = new ArrayList<>();
        sessionItems = new ArrayList<>();

        // With a null or empty cursor the loop is skipped, and the history chart below receives an
        // empty data set.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                // Moves back to before the first row, so moveToNext visits every row even if the
                // cursor was read before.
                cursor.moveToPosition(-1);
                int count = 0;

                while (cursor.moveToNext()) {
                    // Each row becomes a TrainingStats read from the cursor's current position.
                    // The x value is the row count minus the position, so with 4 rows the x values
                    // come out 4, 3, 2, 1 in read order. The reverse below makes them ascending,
                    // 1, 2, 3, 4, which the line chart expects.
                    TrainingStats session = new TrainingStats(cursor);
                    // Create entry for graph (Y-axis = CPM)
                    cpmEntries.add(new Entry(cursor.getCount()-count, session.getCharsPerMinute()));

                    String insertDate = session.getInsertDate();
                    long avgTime = session.getTotalTime();
                    float cpm = session.getCharsPerMinute();

                    // Table rows keep read order, newest first. The first field is the zero-based
                    // read position as text, not a database id.
                    KanaSpdrdgResultItem sessionItem = new KanaSpdrdgResultItem(
                            String.valueOf(count),
                            insertDate,
                            avgTime,
                            cpm
                    );
                    sessionItems.add(sessionItem);

                    count++;
                }
            } finally {
                // After this close the field still holds the closed cursor, which is passed into
                // the fetchLatest call further down.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // reverse order of speed entries (oldest first)
        Collections.reverse(cpmEntries);

        // Create CPM history dataset
        LineDataSet cpmDataSet = new LineDataSet(cpmEntries, "Reading Speed");
        // Cubic Bézier smoothing with a filled area under the line; point values are not drawn as
        // text.
        cpmDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        cpmDataSet.setColor(accentColor);
        cpmDataSet.setValueTextColor(Color.BLACK);
        cpmDataSet.setLineWidth(2f);
        cpmDataSet.setCircleRadius(3f);
        cpmDataSet.setCircleColor(accentColor);
        cpmDataSet.setHighlightEnabled(true);
        cpmDataSet.setFillColor(accentColor);
        cpmDataSet.setDrawValues(false);
        cpmDataSet.setDrawFilled(true);

        // Customize X-axis
        XAxis historyXAxis = historyGraph.getXAxis();
        historyXAxis.setDrawGridLines(false);
        historyXAxis.setDrawAxisLine(false);
        historyXAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));

        // Customize Y-axis
        YAxis historyAxisLeft = historyGraph.getAxisLeft();
        historyAxisLeft.setDrawAxisLine(false);
        historyAxisLeft.setDrawZeroLine(false);
        historyAxisLeft.setDrawGridLines(true);
        historyAxisLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));

        LineData cpmData = new LineData(cpmDataSet);
        historyGraph.setData(cpmData);

        // Customize Chart appearance
        Legend historyLegend = historyGraph.getLegend();
        historyLegend.setEnabled(false);

        Description historyDesc = historyGraph.getDescription();
        historyDesc.setEnabled(false);

        historyGraph.setPinchZoom(false);

        // Pins the y axis at zero so speeds are measured from a zero baseline rather than the data
        // minimum. Hiding the right axis leaves the left one as the only scale.
        historyGraph.getAxisLeft().setAxisMinValue(0f);
        historyGraph.getAxisRight().setEnabled(false);

        // Set Label interval
        historyGraph.getXAxis().setGranularity(1f);
        // With granularity 1, x labels fall only on whole session positions, and they are placed
        // under the chart.
        historyGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Refresh chart
        historyGraph.invalidate();

        // history table
        adapter.updateDataSet(sessionItems);

        // average chars per minute for the last 15 days
        List<BarEntry> cpmBarEntries = new ArrayList<>();
        // Runs parallel to the bar entries. The bar at x = i takes its date from index i, and the
        // axis formatter below relies on that.
        List<String> dateLabels = new ArrayList<>();
        // Declared outside the try so the finally block can close it.
        Cursor dailyCursor = null;

        try {
            String dateColumn = "date";
            String cpmColumn = "avg_cpm";
            // Up to 15 daily averages, read through the date and avg_cpm columns. The second
            // argument is null here, while the session queries pass in the cursor field.
            dailyCursor = statsDb.fetchDailyAverageCpm(15, null);
            if (dailyCursor != null && dailyCursor.getCount() > 0) {
                dailyCursor.moveToPosition(-1);
                while (dailyCursor.moveToNext()) {
                    // Column indexes are looked up by name on every row.
                    int avg_cpm_index = dailyCursor.getColumnIndex(cpmColumn);
                    float avgCpm = dailyCursor.getFloat(avg_cpm_index);
                    int date_index = dailyCursor.getColumnIndex(dateColumn);
                    String date = dailyCursor.getString(date_index);
                    // x is the current list size, giving 0, 1, 2 and so on in read order. Bars
                    // therefore sit on consecutive integers that line up with dateLabels.
                    cpmBarEntries.add(new BarEntry(cpmBarEntries.size(), avgCpm));
                    dateLabels.add(date);
                }
            }
        } catch (SQLException e) {
            // A database error is only logged. The chart is still built from the days read before
            // the failure, or left empty.
            Log.e("DB_ERROR", "Error fetching speed average: " + e.getMessage());
        } finally {
            if (dailyCursor != null && !dailyCursor.isClosed()) {
                dailyCursor.close();
            }
        }

        // Create CPM dataset
        BarDataSet cpmDataSetBars = new BarDataSet(cpmBarEntries, "Avg Speed Last 15 Days");
        cpmDataSetBars.setColor(accentColor);
        cpmDataSetBars.setValueTextColor(Color.BLACK);
        cpmDataSetBars.setHighlightEnabled(true);
        cpmDataSetBars.setDrawValues(false);

        // Turns an x position back into a date label. It parses the stored text as yyyy-MM-dd,
        // formats it in the default locale's SHORT style and passes the result through
        // shortenDate. An x outside the label range, or text that fails to parse, gives an empty
        // label.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The cast truncates toward zero, so the integer bar positions map straight to
                // label indexes; granularity 1 keeps labels on those integers.
                int index = (int) value;
                if (index >= 0 && index < dateLabels.size()) {
                    String date = dateLabels.get(index);
                    DateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        Date parsedDate = sqlFormat.parse(date);
                        String shortDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(parsedDate);
                        shortDate = shortenDate(shortDate);
                        return shortDate;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return "";
                    }
                }
                return "";
            }

            // When the short date splits on slashes into exactly three parts, only the first two
            // are kept, so a month/day/year style loses its year. A string that does not split
            // into exactly three parts on slashes is returned unchanged.
            public final String shortenDate(String shortDate) {
                String[] parts = shortDate.split("/");
                if (parts.length == 3) {
                    String month = parts[0];
                    String day = parts[1];
                    return month + "/" + day;
                } else {
                    return shortDate;
                }
            }
        };

        // Customize X-axis
        XAxis dailyXAxis = overallGraph.getXAxis();
        dailyXAxis.setDrawGridLines(false);
        dailyXAxis.setDrawAxisLine(false);
        dailyXAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));
        dailyXAxis.setValueFormatter(formatter);
        // Labels are rotated -45 degrees so neighbouring dates do not overlap.
        dailyXAxis.setLabelRotationAngle(-45f);

        // Customize Y-axis
        YAxis dailyAxisLeft = overallGraph.getAxisLeft();
        dailyAxisLeft.setDrawAxisLine(false);
        dailyAxisLeft.setDrawZeroLine(false);
        dailyAxisLeft.setDrawGridLines(true);
        dailyAxisLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));

        BarData barData = new BarData(cpmDataSetBars);
        // Each bar is half as wide as the one-unit spacing between x positions.
        barData.setBarWidth(0.5f);
        overallGraph.setData(barData);

        Legend legend = overallGraph.getLegend();
        legend.setEnabled(false);

        Description desc = overallGraph.getDescription();
        desc.setEnabled(false);

        overallGraph.setPinchZoom(false);

        // Same zero baseline and single left axis as the history chart.
        overallGraph.getAxisLeft().setAxisMinValue(0f);
        overallGraph.getAxisRight().setEnabled(false);

        // Set Label interval
        overallGraph.getXAxis().setGranularity(1f);
        overallGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Refresh chart
        overallGraph.invalidate();

        // CPM for the last 25 sessions
        int limit2 = 25;
        // Fetches up to 25 of the latest sessions. This call takes no list id, so it is not
        // limited to selectedListId. The cursor field, closed above, is passed in again.
        cursor = statsDb.fetchLatest(limit2, cursor);

        List<Entry> cpmEntries2 = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            try {
                cursor.moveToPosition(-1);
                int count2 = 0;

                while (cursor.moveToNext()) {
                    // Uses the same x scheme as the history chart. With 25 rows the first row read
                    // gets x 25 and the last x 1, and the reverse below turns them into ascending
                    // order.
                    TrainingStats session = new TrainingStats(cursor);
                    // Create entry for graph (Y-axis = CPM)
                    cpmEntries2.add(new Entry(cursor.getCount()-count2, session.getCharsPerMinute()));
                    count2++;
                }
            } finally {
                // Closed here as well, so once loadStatistics returns the field holds a closed
                // cursor.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // reverse order of speed entries (oldest first)
        Collections.reverse(cpmEntries2);

        // Create CPM history dataset
        LineDataSet cpmDataSet2 = new LineDataSet(cpmEntries2, "Reading Speed");
        // Styled the same way as the history line chart, so the two line panels look alike.
        cpmDataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        cpmDataSet2.setColor(accentColor);
        cpmDataSet2.setValueTextColor(Color.BLACK);
        cpmDataSet2.setLineWidth(2f);
        cpmDataSet2.setCircleRadius(3f);
        cpmDataSet2.setCircleColor(accentColor);
        cpmDataSet2.setHighlightEnabled(true);
        cpmDataSet2.setFillColor(accentColor);
        cpmDataSet2.setDrawValues(false);
        cpmDataSet2.setDrawFilled(true);

        // Customize X-axis
        XAxis overallXAxis = overallSessionsGraph.getXAxis();
        overallXAxis.setDrawGridLines(false);
        overallXAxis.setDrawAxisLine(false);
        overallXAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));

        // Customize Y-axis
        YAxis overallAxisLeft = overallSessionsGraph.getAxisLeft();
        overallAxisLeft.setDrawAxisLine(false);
        overallAxisLeft.setDrawZeroLine(false);
        overallAxisLeft.setDrawGridLines(true);
        overallAxisLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));

        LineData cpmData2 = new LineData(cpmDataSet2);
        overallSessionsGraph.setData(cpmData2);

        // Customize Chart appearance
        Legend overallSessionsLegend = overallSessionsGraph.getLegend();
        overallSessionsLegend.setEnabled(false);

        Description overallSessionsDesc = overallSessionsGraph.getDescription();
        overallSessionsDesc.setEnabled(false);

        overallSessionsGraph.setPinchZoom(false);

        // Starts the y axis at zero and leaves only the left axis.
        overallSessionsGraph.getAxisLeft().setAxisMinValue(0f);
        overallSessionsGraph.getAxisRight().setEnabled(false);

        // Set Label interval
        overallSessionsGraph.getXAxis().setGranularity(1f);
        overallSessionsGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Refresh chart
        overallSessionsGraph.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // statsDb is closed, while setupDb only has resetHelper called; both were opened in
        // onViewCreated.
        statsDb.close();
        setupDb.resetHelper();
        // instanceof is false for null, so this closes the field only after some query has
        // assigned it.
        if (cursor instanceof Cursor) {
            cursor.close();
        }
    }
}
