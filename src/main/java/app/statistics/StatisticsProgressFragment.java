/*
 * Shows a user's learning progress in four charts: daily points as bars, daily rank as a filled
 * line, and points per skill as a half pie and as bars. onViewCreated binds the views, opens
 * StatsDao, configures each chart through its setup method and then starts a ProgressSyncTask,
 * handing it this fragment as its ChartListener. Of those listener methods, setEnabled fills the
 * charts: it stores its flag in showSampleData, and every load method reads that flag to choose
 * between built-in sample values and the user's stored data. The other listener methods only
 * change the message text or dismiss the refresh dialog. onPause cancels the task and empties the
 * charts, and onResume starts a new task only when the current one is cancelled.
 */
package app.statistics;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import app.chart.ChartMarkerView;
import app.database.StatsDao;
import app.model2.Entity;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.progress.ParamsHolder;
import app.progress.UserProgress;
import app.sync2.ProgressSyncTask;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.stats.gson.points_progress.PointsProgress;
import com.dorrevio.android.jasensei.models.stats.gson.points_progress.PointsProgressStat;
import com.dorrevio.android.jasensei.models.stats.gson.rank_progress.RankProgress;
import com.dorrevio.android.jasensei.models.stats.gson.rank_progress.RankProgressStat;



import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import androidx.core.content.ContextCompat;

/**
 * Registers itself as the value-selection listener on all four charts, but as the gesture listener
 * on the rank chart only; every selection and gesture callback below is empty except
 * onChartGestureEnd.
 */
public class StatisticsProgressFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener, ChartListener
{
	// Colors that look nice
	public int primaryColor = Color.rgb(105, 166, 215);
	public int colorRed = Color.argb(0, 221, 36, 36);
	public int colorOrange = Color.argb(0, 255,182, 67);
	public int colorGreen = Color.argb(0, 141,212, 36);
	public int colorSalmon = Color.argb(0, 231,102,102);
	public int colorPeach = Color.argb(0, 255,204,123);
	public int colorLime = Color.argb(0, 175,225,102);
	public int colorWhite = Color.rgb(255, 255, 255);
	/**
	 * The seven skill colors are applied by position, so their order must match skillLabels and
	 * the entry order in loadSkillsPieData and loadSkillsBarData.
	 */
	public int skillColorLecture = Color.rgb(84, 150, 196);
	public int skillColorWriting = Color.rgb(191, 210, 235);
	public int skillColorOralExpression = Color.rgb(252, 156, 71);
	public int skillColorWrittenExpression = Color.rgb(252, 201, 151);
	public int skillColorOralComprehension = Color.rgb(94, 181, 94);
	public int skillColorWrittenComprehension = Color.rgb(175, 228, 164);
	public int skillColorCulture = Color.rgb(221, 90, 91);
	/**
	 * Filled in onViewCreated from string resources; indices 0 to 6 pair with the seven pie
	 * entries, so it must be set before loadSkillsPieData runs.
	 */
	public String[] skillLabels = null;

	/**
	 * Starts true, so sample values are shown until setEnabled passes false; every load method
	 * copies it at entry.
	 */
	public boolean showSampleData = true;
	public LineChart rankChart;
	public BarChart pointsBarChart;
	public PieChart skillsPieChart;
	public BarChart skillsBarChart;
	public CoordinatorLayout coordinatorLayout;
	public RelativeLayout messageArea;
	public TextView messageText;
	/**
	 * onPause calls cancel on it without a null check, so onViewCreated must have assigned it
	 * before the first pause.
	 */
	public ProgressSyncTask loadTask;
	/**
	 * Created only on the forced-refresh path and otherwise left null, which onDone checks before
	 * dismissing.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Set once per fragment instance, so if onViewCreated runs again on the same instance with the
	 * same force_update argument, the normal path is taken and no second dialog appears.
	 */
	public boolean refreshRequested = false;
	/**
	 * Opened in onViewCreated and queried by loadPointsData and loadRankData through
	 * fetchUserProgress.
	 */
	public StatsDao database;

	@Override
	public void onNotPremium()
	{
		// Like onNoInternetConnection, onReset and onRefresh, this only sets the message text and
		// leaves the message area's visibility unchanged.
		messageText.setText(R.string.stats_not_premium);
	}

	@Override
	public void onNoInternetConnection()
	{
		messageText.setText(R.string.stats_no_internet_connection);
	}

	@Override
	public void setEnabled(boolean show)
	{
		// A true flag means sample data. The message area is hidden before the four charts are
		// rebuilt, and each load method reads the user and database on its own, so their order
		// does not matter.
		showSampleData = show;
		messageArea.setVisibility(View.GONE);
		loadPointsData();
		loadRankData();
		loadSkillsPieData();
		loadSkillsBarData();
	}

	@Override
	public void onReset()
	{
		messageText.setText(R.string.stats_log_into_account);
	}

	@Override
	public void onRefresh()
	{
		messageText.setText(R.string.stats_data_error);
	}

	@Override
	public void onDone()
	{
		// Does nothing when no forced refresh created a dialog; onPause also calls it so a pending
		// refresh dialog does not stay on screen.
		if (progressDialog != null && progressDialog instanceof ProgressDialog)
			progressDialog.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_statistics_progress, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Hide Statusbar
		requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Opened before any chart is loaded, because both time-series load methods query it.
		database = new StatsDao(requireActivity());
		database.open();

		coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
		messageArea = (RelativeLayout) getView().findViewById(R.id.message_area);
		// The message view is looked up through a different R class from the other views, so its
		// id must exist in the inflated layout under that class.
		messageText = (TextView) getView().findViewById(com.yalantis.ucrop.R.id.message);

		rankChart = (LineChart) getView().findViewById(R.id.chart_daily_rank);
		pointsBarChart = (BarChart) getView().findViewById(R.id.chart_daily_points_earned);
		skillsPieChart = (PieChart) getView().findViewById(R.id.chart_skills_pie);
		skillsBarChart = (BarChart) getView().findViewById(R.id.chart_skills_bars);

		// Order is lecture, writing, oral expression, written expression, oral comprehension,
		// written comprehension, culture, matching the skill colors and the entry order of both
		// skill charts.
		skillLabels = new String[]{getString(R.string.skill_short_lecture), getString(R.string.skill_short_dessin),
				getString(R.string.skill_short_expr_orale), getString(R.string.skill_short_expr_ecrite), getString(R.string.skill_short_compr_orale),
				getString(R.string.skill_short_compr_ecrite), getString(R.string.skill_short_culture)};

		// Charts are configured before the task starts, so listeners, axes and markers are in
		// place when setEnabled later fills in data.
		setupRankLineChart();
		setupPointsBarChart();
		setupSkillsPieChart();
		setupSkillsBarChart();

		// A forced sync needs arguments with force_update set to true and no forced refresh yet
		// from this instance; for example, a second onViewCreated with the same arguments fails
		// the third test and takes the else branch.
		if (getArguments() != null && getArguments().getBoolean("force_update", false) && !refreshRequested)
		{
			refreshRequested = true;
			// The dialog is indeterminate and not cancelable, so only onDone, called from the
			// ChartListener side or from onPause, removes it.
			progressDialog = ProgressDialog.show(requireActivity(), "", getString(R.string.stats_refreshing), true);
			progressDialog.setCancelable(false);
			// The boolean passed to the task mirrors the branch: true here, false in the else
			// branch and in onResume.
			loadTask = new ProgressSyncTask(requireActivity(), this, true);
			loadTask.execute();
			Log.i("TESST", "forcing update");
		}
		else
		{
			loadTask = new ProgressSyncTask(requireActivity(), this, false);
			loadTask.execute();
			Log.i("TESST", "not forcing update");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		database.notifyChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A task cancelled in onPause is started again so the cleared charts are reloaded.
		if (loadTask != null && loadTask.isCancelled())
		{
			loadTask = new ProgressSyncTask(requireActivity(), this, false);
			loadTask.execute();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The task is cancelled with interruption allowed, any dialog is dismissed, and then each
		// chart is cleared; clearing drops the chart's data, so the next load call finds getData()
		// null and builds a fresh data set.
		loadTask.cancel(true);
		onDone();
		if (pointsBarChart != null)
		{
			pointsBarChart.clear();
		}
		if (skillsBarChart != null)
		{
			skillsBarChart.clear();
		}
		if (skillsPieChart != null)
		{
			skillsPieChart.clear();
		}
		if (rankChart != null)
		{
			rankChart.clear();
		}
	}

	public final void setupPointsBarChart()
	{
		// Value taps on this chart go to onValueSelected, which is empty; the library itself
		// highlights the bar and shows the marker.
		pointsBarChart.setOnChartValueSelectedListener(this);
		pointsBarChart.setDrawBarShadow(false);
		pointsBarChart.setDrawValueAboveBar(false);
		Description description = new Description();
		description.setText("");
		pointsBarChart.setDescription(description);
		// Show no text when there is no data
		pointsBarChart.setNoDataText("");
		pointsBarChart.setDrawMarkerViews(true);
		// The marker is given the suffix "pts" here, whereas the rank chart's marker gets an empty
		// suffix.
		ChartMarkerView markerView = new ChartMarkerView(requireActivity(), R.layout.stats_marker_view_date_value, "pts"); // Custom marker view
		pointsBarChart.setMarkerView(markerView);
		pointsBarChart.setScaleXEnabled(false);
		pointsBarChart.setScaleYEnabled(false);
		pointsBarChart.setPinchZoom(false);
		pointsBarChart.setDrawGridBackground(false);
		XAxis x = pointsBarChart.getXAxis();
		x.setDrawGridLines(false);
		YAxis leftAxis = pointsBarChart.getAxisLeft();
		// Asks for about eight left-axis labels without forcing the count, so the library may
		// choose fewer to get round steps.
		leftAxis.setLabelCount(8, false);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setDrawAxisLine(false);
		YAxis rightAxis = pointsBarChart.getAxisRight();
		rightAxis.setEnabled(false);
		Legend l = pointsBarChart.getLegend();
		l.setEnabled(false);
		pointsBarChart.setDrawMarkerViews(true);
		// Y-axis grow-in animation of 1400 ms; it plays when data is present.
		pointsBarChart.animateY(1400, Easing.EaseInOutQuad);
	}

	public final void setupRankLineChart()
	{
		// This is the only chart that gets gesture callbacks, which onChartGestureEnd uses to
		// clear the rank highlight.
		rankChart.setOnChartGestureListener(this);
		rankChart.setOnChartValueSelectedListener(this);
		rankChart.setDrawGridBackground(false);
		rankChart.setDrawBorders(false);
		Description description = new Description();
		description.setText("");
		rankChart.setDescription(description);
		// Show no text when there is no data
		rankChart.setNoDataText("");
		// enable touch gestures
		rankChart.setTouchEnabled(true);
		// disable scaling and dragging
		rankChart.setDragEnabled(false);
		rankChart.setScaleXEnabled(false);
		rankChart.setScaleYEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		rankChart.setPinchZoom(false);
		XAxis x = rankChart.getXAxis();
		x.setDrawGridLines(false);
		x.setDrawAxisLine(false);
		YAxis leftAxis = rankChart.getAxisLeft();
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawGridLines(true);
		// Inverted so smaller values are drawn higher, which puts a better rank (a lower number)
		// at the top of the chart.
		leftAxis.setInverted(true);
		rankChart.setDrawMarkerViews(true);
		ChartMarkerView markerView = new ChartMarkerView(requireActivity(), R.layout.stats_marker_view_date_value, ""); // Custom marker view
		rankChart.setMarkerView(markerView);
		YAxis rightAxis = rankChart.getAxisRight();
		rightAxis.setEnabled(false);
		// Unlike the bar charts, the rank line is revealed left to right along X.
		rankChart.animateX(1400, Easing.EaseInOutQuad);
		Legend l = rankChart.getLegend();
		l.setEnabled(false);
	}

	public final void setupSkillsBarChart()
	{
		skillsBarChart.setOnChartValueSelectedListener(this);
		// Value taps go to onValueSelected, which is empty, so selection only affects the
		// library's own highlight.
		skillsBarChart.setDrawBarShadow(false);
		skillsBarChart.setDrawValueAboveBar(true);
		Description description = new Description();
		description.setText("");
		skillsBarChart.setDescription(description);
		// Show no text when there is no data
		skillsBarChart.setNoDataText("");
		skillsBarChart.setMaxVisibleValueCount(60);
		skillsBarChart.setScaleXEnabled(false);
		skillsBarChart.setScaleYEnabled(false);
		skillsBarChart.setPinchZoom(false);
		skillsBarChart.setDrawGridBackground(false);
		XAxis x = skillsBarChart.getXAxis();
		// With both axes, grid and legend off, the skill bars are told apart only by their colors.
		x.setEnabled(false);
		YAxis leftAxis = skillsBarChart.getAxisLeft();
		leftAxis.setEnabled(false);
		YAxis rightAxis = skillsBarChart.getAxisRight();
		rightAxis.setEnabled(false);
		Legend l = skillsBarChart.getLegend();
		l.setEnabled(false);
		// Both animations are requested with the same 1400 ms duration and easing.
		skillsBarChart.animateY(1400, Easing.EaseInOutQuad);
		skillsBarChart.animateX(1400, Easing.EaseInOutQuad);
	}

	public final void setupSkillsPieChart()
	{
		// Slices show each skill's share of the total; with the sample values the total is 66261,
		// so lecture's 13725 shows as about 20.7 percent.
		skillsPieChart.setUsePercentValues(true);
		Description description = new Description();
		description.setText("");
		skillsPieChart.setDescription(description);
		// Show no text when there is no data
		skillsPieChart.setNoDataText("");
		skillsPieChart.setDragDecelerationFrictionCoef(0.95f);
		skillsPieChart.setDrawHoleEnabled(true);
		skillsPieChart.setHoleColor(ContextCompat.getColor(requireActivity(), R.color.ja_white));
		skillsPieChart.setTransparentCircleColor(ContextCompat.getColor(requireActivity(), R.color.ja_white));
		skillsPieChart.setTransparentCircleAlpha(110);
		skillsPieChart.setHoleRadius(45f);
		skillsPieChart.setTransparentCircleRadius(45f);
		skillsPieChart.setDrawCenterText(false);
		// An arc of 180 degrees starting at 180 degrees draws only half of the circle, and
		// rotation is turned off so it stays in place.
		skillsPieChart.setMaxAngle(180f); // HALF CHART
		skillsPieChart.setRotationAngle(180f);
		skillsPieChart.setRotationEnabled(false);
		skillsPieChart.setHighlightPerTapEnabled(true);
		skillsPieChart.setOnChartValueSelectedListener(this);
		skillsPieChart.animateY(1400, Easing.EaseInOutQuad);
		skillsPieChart.setDrawEntryLabels(false); // Disables the labels (Lecture, Expression, x percent, etc...) in the pie chart
		
		// CHART POSITION
		int height = (int) (requireActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.27); // 27% of the screen
		// The cast requires the pie chart's parent to be a RelativeLayout; any other parent layout
		// type fails here.
		RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) skillsPieChart.getLayoutParams();
		// A negative bottom margin lets the view extend past its bottom bound by the computed
		// height, for the 180-degree arc that leaves the rest of the circle empty.
		chartParams.setMargins(0, 0, 0, -height);
		skillsPieChart.setLayoutParams(chartParams);

		// LEGEND
		Legend l = skillsPieChart.getLegend();
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		// The legend is drawn inside the chart area, centered at the top.
		l.setDrawInside(true);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

		skillsPieChart.invalidate(); // Refresh chart
	}

	public final void loadPointsData()
	{
		// Manage how the json looks like, variable name has to be the same as the json key (stats, etc...)
		Gson gson = new Gson();

		// Find user
		Entity user = SessionHelper.findCurrentUser(requireActivity());

		// True = create sample data
		boolean sampleData = showSampleData;

		// Sample data, replaced by the stored progress when there is one
		String jsonStats = "{\"stats\":[{\"x\":1466719200000,\"y\":225},{\"x\":1466805600000,\"y\":192},{\"x\":1466892000000,\"y\":221},{\"x\":1466978400000,\"y\":203},{\"x\":1467064800000,\"y\":192},{\"x\":1467151200000,\"y\":223},{\"x\":1467237600000,\"y\":175},{\"x\":1467324000000,\"y\":201},{\"x\":1467410400000,\"y\":243},{\"x\":1467496800000,\"y\":259},{\"x\":1467583200000,\"y\":241},{\"x\":1467669600000,\"y\":290},{\"x\":1467756000000,\"y\":254},{\"x\":1467842400000,\"y\":199},{\"x\":1467928800000,\"y\":231},{\"x\":1468015200000,\"y\":165},{\"x\":1468101600000,\"y\":189},{\"x\":1468188000000,\"y\":171},{\"x\":1468274400000,\"y\":214},{\"x\":1468360800000,\"y\":247},{\"x\":1468447200000,\"y\":210},{\"x\":1468533600000,\"y\":265},{\"x\":1468620000000,\"y\":283},{\"x\":1468706400000,\"y\":265},{\"x\":1468792800000,\"y\":220},{\"x\":1468879200000,\"y\":249},{\"x\":1468965600000,\"y\":243},{\"x\":1469052000000,\"y\":256},{\"x\":1469138400000,\"y\":268},{\"x\":1469224800000,\"y\":231},{\"x\":1469311200000,\"y\":261}],\"highest\":300,\"lowest\":0,\"key\":\"Points\"}";

		if (!sampleData)
		{
			// Only the first row is read; when the cursor is null or empty, the sample JSON above
			// stays in use even though sample data was turned off.
			Cursor c = database.fetchUserProgress(user.getEntityId());
			if (c != null && c.getCount() > 0)
			{
				c.moveToPosition(0);
				UserProgress userProgession = new UserProgress(c);
				jsonStats = userProgession.getPoints();
			}
			// instanceof is false for null, so this closes every non-null cursor, whether or not
			// it held rows.
			if (c instanceof Cursor)
			{
				c.close();
			}
		}

		// Json
		PointsProgress userPointsProgress = gson.fromJson(jsonStats, PointsProgress.class);
		// Value min of the xAxis is -0.5f, max is list.size - 0.5f
		pointsBarChart.getXAxis().setAxisMinimum(-0.5f);
		// For five stats the axis runs from -0.5 to 4.5, so each bar at an integer x sits centered
		// in its own unit slot.
		pointsBarChart.getXAxis().setAxisMaximum(userPointsProgress.getStats().size() + 0f - 0.5f);
		ArrayList<BarEntry> statsList = new ArrayList<>();

		// The month abbreviation in the "dd MMM" labels follows the app's language preference
		// rather than the device locale.
		Locale current = new Locale(AppPreferences.getLanguage(requireActivity()));

		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", current);
		Timestamp stamp;
		Date date;
		// Maps each bar's x index to its date label; ParamsHolder is installed as the X axis value
		// formatter with this table.
		Hashtable<Float, String> LABELS = new Hashtable<Float, String>();

		// Loop on stats to fill value then date inside list
		for (int i = 0; i < userPointsProgress.getStats().size(); i++)
		{
			stamp = new Timestamp(((PointsProgressStat) userPointsProgress.getStats().get(i)).getX().longValue());
			date = new Date(stamp.getTime());
			// X is the stat's index, not its timestamp, so bars are evenly spaced even if days are
			// missing; the third entry gets x 2.0, and its date label goes both into LABELS and
			// into the entry's data object.
			float date_id = i;
			float value_id = ((PointsProgressStat) userPointsProgress.getStats().get(i)).getY();

			LABELS.put(date_id, formatter.format(date));
			statsList.add(new BarEntry(date_id, value_id, formatter.format(date)));
		}

		// X-Axis labels
		XAxis xAxis = pointsBarChart.getXAxis();
		xAxis.setDrawAxisLine(false);
		ParamsHolder xAxisParams = new ParamsHolder(LABELS);
		xAxis.setValueFormatter(xAxisParams);

		// Set data chart
		BarDataSet barDataSet;
		// After a previous load the existing data set only has its values replaced, so the color
		// and bar width set in the else branch carry over; after onPause cleared the chart,
		// getData() is null and a new set is built.
		if (pointsBarChart.getData() != null && pointsBarChart.getData().getDataSetCount() > 0)
		{
			pointsBarChart.getData().getDataSetByIndex(0).setValues(statsList);
			pointsBarChart.getData().notifyDataChanged();
			pointsBarChart.notifyDataSetChanged();
		}
		else
		{
			barDataSet = new BarDataSet(statsList, "Points");
			barDataSet.setColor(primaryColor);
			barDataSet.setDrawValues(false);
			ArrayList dataSets = new ArrayList();
			dataSets.add(barDataSet);

			BarData data = new BarData(dataSets);
			data.setValueTextSize(10f);
			// With one unit between x values, a width of 0.9 leaves a gap of 0.1 between
			// neighboring bars.
			data.setBarWidth(0.9f);

			pointsBarChart.setData(data);
		}
	}

	public final void loadRankData()
	{
		// Manage how the json looks like
		Gson gson = new Gson();

		// Find user
		Entity user = SessionHelper.findCurrentUser(requireActivity());

		// True = create sample data
		boolean sampleData = showSampleData;

		// Sample data, replaced by the stored progress when there is one
		String jsonRanks = "{\"stats\":[{\"x\":1466719200000,\"y\":8682},{\"x\":1466805600000,\"y\":8680},{\"x\":1466892000000,\"y\":8675},{\"x\":1466978400000,\"y\":8670},{\"x\":1467064800000,\"y\":8664},{\"x\":1467151200000,\"y\":8658},{\"x\":1467237600000,\"y\":8653},{\"x\":1467324000000,\"y\":8651},{\"x\":1467410400000,\"y\":8647},{\"x\":1467496800000,\"y\":8637},{\"x\":1467583200000,\"y\":8634},{\"x\":1467669600000,\"y\":8629},{\"x\":1467756000000,\"y\":8625},{\"x\":1467842400000,\"y\":8620},{\"x\":1467928800000,\"y\":8617},{\"x\":1468015200000,\"y\":8615},{\"x\":1468101600000,\"y\":8611},{\"x\":1468188000000,\"y\":8608},{\"x\":1468274400000,\"y\":8607},{\"x\":1468360800000,\"y\":8603},{\"x\":1468447200000,\"y\":8591},{\"x\":1468533600000,\"y\":8587},{\"x\":1468620000000,\"y\":8586},{\"x\":1468706400000,\"y\":8583},{\"x\":1468792800000,\"y\":8580},{\"x\":1468879200000,\"y\":8576},{\"x\":1468965600000,\"y\":8572},{\"x\":1469052000000,\"y\":8570},{\"x\":1469138400000,\"y\":8567},{\"x\":1469224800000,\"y\":8561},{\"x\":1469311200000,\"y\":8556}],\"highest\":\"8540\",\"lowest\":8710,\"key\":\"Ranking by Points\"}";

		if (!sampleData)
		{
			// Same lookup as loadPointsData: the first row is used when present, otherwise the
			// sample JSON remains.
			Cursor c = database.fetchUserProgress(user.getEntityId());
			if (c != null && c.getCount() > 0)
			{
				c.moveToPosition(0);
				UserProgress userProgession = new UserProgress(c);
				jsonRanks = userProgession.getRank();
			}
			if (c instanceof Cursor)
			{
				c.close();
			}
		}

		// Json
		RankProgress userRanksProgress = gson.fromJson(jsonRanks, RankProgress.class);
		ArrayList<Entry> statsList = new ArrayList<>();

		Locale current = new Locale(AppPreferences.getLanguage(requireActivity()));
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", current);

		Timestamp stamp;
		Date date;
		Hashtable<Float, String> LABELS = new Hashtable<Float, String>();

		// Loop on stats to fill value then date inside list
		for (int i = 0; i < userRanksProgress.getStats().size(); i++)
		{
			stamp = new Timestamp(((RankProgressStat) userRanksProgress.getStats().get(i)).getX().longValue());
			date = new Date(stamp.getTime());
			float date_id = i;
			float value_id = ((RankProgressStat) userRanksProgress.getStats().get(i)).getY();

			LABELS.put(date_id, formatter.format(date));
			statsList.add(new Entry(date_id, value_id, formatter.format(date)));
		}

		// X-Axis labels
		XAxis xAxis = rankChart.getXAxis();
		ParamsHolder xAxisParams = new ParamsHolder(LABELS);
		xAxis.setValueFormatter(xAxisParams);

		// Y-Axis min and max
		YAxis yAxis = rankChart.getAxisLeft();
		// highest and lowest may come in either order, so max and min put them right way round;
		// for highest 10 and lowest 50 the axis runs from 10 to 50, and the inverted axis then
		// draws 10 at the top.
		yAxis.setAxisMaximum(Math.max(userRanksProgress.getHighest(), userRanksProgress.getLowest()));
		yAxis.setAxisMinimum(Math.min(userRanksProgress.getHighest(), userRanksProgress.getLowest()));

		// Set data chart
		LineDataSet lineDataSet;
		if (rankChart.getData() != null && rankChart.getData().getDataSetCount() > 0)
		{
			((LineDataSet) rankChart.getData().getDataSetByIndex(0)).setValues(statsList);
			rankChart.getData().notifyDataChanged();
			rankChart.notifyDataSetChanged();
		}
		else
		{
			lineDataSet = new LineDataSet(statsList, "");
			lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			lineDataSet.setColor(primaryColor);
			lineDataSet.setDrawCircleHole(false); // Disable cubic effects
			lineDataSet.setLineWidth(2f);
			lineDataSet.setFillAlpha(150);
			lineDataSet.setDrawFilled(true); // Is circle enabled
			lineDataSet.setFillColor(primaryColor); // Inside is same color
			lineDataSet.setCircleHoleColor(Color.BLACK);
			lineDataSet.setDrawCircles(false); // Disable vertical highlight line

			// Fills chart under line
			lineDataSet.setFillFormatter(new IFillFormatter()
			{
				@Override
				public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider)
				{
					// Read each time the fill is computed, so it follows any later setAxisMinimum
					// from a reload without rebuilding the data set.
					return getLineChart(StatisticsProgressFragment.this).getAxisLeft().getAxisMinimum();
				}
			});

			ArrayList dataSets = new ArrayList();
			dataSets.add(lineDataSet);

			LineData data = new LineData(dataSets);
			// Per-point numbers are not drawn; values appear only through the marker view when a
			// point is highlighted.
			data.setDrawValues(false); // Disable drawing values

			rankChart.setData(data);
		}
		// refresh
		rankChart.invalidate();
	}

	public final void loadSkillsPieData()
	{
		ArrayList<PieEntry> statsList = new ArrayList<>();

		Entity user = SessionHelper.findCurrentUser(requireActivity());
		int pointsLecture = 0;
		int pointsWriting = 0;
		int pointsOralExpression = 0;
		int pointsWrittenExpression = 0;
		int pointsOralComprehension = 0;
		int pointsWrittenComprehension = 0;
		int pointsCulture = 0;

		boolean sampleData = showSampleData;
		if (!sampleData)
		{
			// Each skill property must hold an Integer; the cast and unboxing to int fail if a
			// property is missing or of another type.
			pointsLecture = (Integer) user.getProperties().getProperty("pts_lecture");
			pointsWriting = (Integer) user.getProperties().getProperty("pts_ecriture");
			pointsOralExpression = (Integer) user.getProperties().getProperty("pts_expr_orale");
			pointsWrittenExpression = (Integer) user.getProperties().getProperty("pts_expr_ecrite");
			pointsOralComprehension = (Integer) user.getProperties().getProperty("pts_compr_orale");
			pointsWrittenComprehension = (Integer) user.getProperties().getProperty("pts_compr_ecrite");
			pointsCulture = (Integer) user.getProperties().getProperty("pts_culture");
		}
		else
		{
			// Sample skill points, identical to those in loadSkillsBarData, so both skill charts
			// agree when sample data is shown.
			pointsLecture = 13725;
			pointsWriting = 6758;
			pointsOralExpression = 8245;
			pointsWrittenExpression = 12074;
			pointsOralComprehension = 7925;
			pointsWrittenComprehension = 11287;
			pointsCulture = 6247;
		}

		// Entry index i takes skillLabels[i] and, through setColors below, the i-th skill color.
		statsList.add(new PieEntry(pointsLecture, skillLabels[0]));
		statsList.add(new PieEntry(pointsWriting, skillLabels[1]));
		statsList.add(new PieEntry(pointsOralExpression, skillLabels[2]));
		statsList.add(new PieEntry(pointsWrittenExpression, skillLabels[3]));
		statsList.add(new PieEntry(pointsOralComprehension, skillLabels[4]));
		statsList.add(new PieEntry(pointsWrittenComprehension, skillLabels[5]));
		statsList.add(new PieEntry(pointsCulture, skillLabels[6]));

		// A new data set is built every time; unlike the bar charts, no existing set is reused.
		PieDataSet dataSet = new PieDataSet(statsList, "");

		dataSet.setSliceSpace(2f);
		// A selected slice is pushed out by 4 units, and 2 units of space separate the slices.
		dataSet.setSelectionShift(4f);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(skillColorLecture);
		colors.add(skillColorWriting);
		colors.add(skillColorOralExpression);
		colors.add(skillColorWrittenExpression);
		colors.add(skillColorOralComprehension);
		colors.add(skillColorWrittenComprehension);
		colors.add(skillColorCulture);

		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		data.setValueTextSize(12f);
		// White value text is drawn on top of the colored slices.
		data.setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.ja_white));

		// Custom value formatter
		data.setValueFormatter(new ValueFormatter()
		{
			public DecimalFormat format = new DecimalFormat("###,###,###");
		});

		skillsPieChart.setData(data);
		skillsPieChart.highlightValues(null); // Clear selection
		skillsPieChart.invalidate(); // Refresh chart
	}

	public final void loadSkillsBarData()
	{
		ArrayList<BarEntry> statsList = new ArrayList<>();

		// Reads the same seven properties as loadSkillsPieData, with the same Integer requirement
		// when sample data is off.
		Entity user = SessionHelper.findCurrentUser(requireActivity());
		int pointsLecture = 0;
		int pointsWriting = 0;
		int pointsOralExpression = 0;
		int pointsWrittenExpression = 0;
		int pointsOralComprehension = 0;
		int pointsWrittenComprehension = 0;
		int pointsCulture = 0;

		boolean sampleData = showSampleData;
		if (!sampleData)
		{
			pointsLecture = (Integer) user.getProperties().getProperty("pts_lecture");
			pointsWriting = (Integer) user.getProperties().getProperty("pts_ecriture");
			pointsOralExpression = (Integer) user.getProperties().getProperty("pts_expr_orale");
			pointsWrittenExpression = (Integer) user.getProperties().getProperty("pts_expr_ecrite");
			pointsOralComprehension = (Integer) user.getProperties().getProperty("pts_compr_orale");
			pointsWrittenComprehension = (Integer) user.getProperties().getProperty("pts_compr_ecrite");
			pointsCulture = (Integer) user.getProperties().getProperty("pts_culture");
		}
		else
		{
			pointsLecture = 13725;
			pointsWriting = 6758;
			pointsOralExpression = 8245;
			pointsWrittenExpression = 12074;
			pointsOralComprehension = 7925;
			pointsWrittenComprehension = 11287;
			pointsCulture = 6247;
		}

		// With the axis from 0 to 7 and entries at i + 0.5, each 0.9-wide bar is centered in its
		// unit; the first spans 0.05 to 0.95.
		skillsBarChart.getXAxis().setAxisMinimum(0f);
		skillsBarChart.getXAxis().setAxisMaximum(7f);
		statsList.add(new BarEntry(0.5f, pointsLecture));
		statsList.add(new BarEntry(1.5f, pointsWriting));
		statsList.add(new BarEntry(2.5f, pointsOralExpression));
		statsList.add(new BarEntry(3.5f, pointsWrittenExpression));
		statsList.add(new BarEntry(4.5f, pointsOralComprehension));
		statsList.add(new BarEntry(5.5f, pointsWrittenComprehension));
		statsList.add(new BarEntry(6.5f, pointsCulture));

		BarDataSet barDataSet;
		// As in loadPointsData, only the values are replaced when a data set exists, so the
		// per-skill colors set in the else branch are kept.
		if (skillsBarChart.getData() != null && skillsBarChart.getData().getDataSetCount() > 0)
		{
			skillsBarChart.getData().getDataSetByIndex(0).setValues(statsList);
			skillsBarChart.getData().notifyDataChanged();
			skillsBarChart.notifyDataSetChanged();
		}
		else
		{
			barDataSet = new BarDataSet(statsList, "");

			ArrayList<Integer> colors = new ArrayList<Integer>();
			colors.add(skillColorLecture);
			colors.add(skillColorWriting);
			colors.add(skillColorOralExpression);
			colors.add(skillColorWrittenExpression);
			colors.add(skillColorOralComprehension);
			colors.add(skillColorWrittenComprehension);
			colors.add(skillColorCulture);
			// Colors are applied by position, giving bar i the same color as pie slice i.
			barDataSet.setColors(colors);

			ArrayList dataSets = new ArrayList();
			dataSets.add(barDataSet);

			BarData data = new BarData(dataSets);
			data.setValueTextSize(10f);
			data.setBarWidth(0.9f);

			// Custom value formatter
			data.setValueFormatter(new ValueFormatter()
			{
			});

			skillsBarChart.setData(data);
		}
	}

	/**
	 * Static accessor used by the rank chart's fill formatter to reach this fragment's rankChart
	 * from inside the anonymous class.
	 */
	public static LineChart getLineChart(StatisticsProgressFragment instance)
	{
		return instance.rankChart;
	}

	@Override
	public void onNothingSelected()
	{
	}

	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
	{

	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
	{
		// Only gestures other than a single tap reach rankChart.highlightValues(null); a single tap leaves the
		// chart as it is.
		if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
			rankChart.highlightValues(null);
	}

	@Override
	public void onChartLongPressed(MotionEvent me)
	{

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me)
	{
	}

	@Override
	public void onChartSingleTapped(MotionEvent me)
	{
	}

	@Override
	public void onChartScale(MotionEvent me1, float dX, float dY)
	{

	}

	@Override
	public void onChartTranslate(MotionEvent me1, float dX, float dY)
	{
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float dX, float dY)
	{

	}

	@Override
	public void onValueSelected(Entry entry, Highlight highlight)
	{
	}
}
