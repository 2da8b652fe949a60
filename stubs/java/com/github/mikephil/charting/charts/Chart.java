// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no registry here serves.
// A plain View that keeps the data, axes and settings that the app gives it and hands them back;
// it draws no chart. Highlighting a value tells the app's listener and marker, as the real chart does.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Keeps the data, axes, description, legend, marker and listeners that the app sets and returns
 * them. setData clears any highlight and, through notifyDataSetChanged, refits the X axis to the
 * data's X bounds. animateX and animateY only record a duration and an easing and start no
 * animation, unlike the library.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    protected XAxis xAxis = new XAxis();
    protected Description description = new Description();
    protected Legend legend = new Legend();
    protected String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    protected boolean highlightPerTapEnabled = true;
    protected boolean drawMarkers = true;
    protected float dragDecelerationFrictionCoef = 0.9f;
    protected MarkerView marker;
    protected Highlight[] indicesToHighlight;
    protected OnChartValueSelectedListener selectionListener;
    protected OnChartGestureListener gestureListener;
    protected int animationDurationX;
    protected int animationDurationY;
    protected Easing.EasingFunction easingX;
    protected Easing.EasingFunction easingY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        indicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Drops the data, so the chart is empty again. */
    public void clear() {
        data = null;
        indicesToHighlight = null;
        invalidate();
    }

    /** Takes the bounds of the data again, after its entries changed. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, newValue));
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkers = enabled;
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        animationDurationX = durationMillis;
        easingX = easing;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animationDurationY = durationMillis;
        easingY = easing;
    }

    /** Highlights the given values (null clears the selection) and tells the listener. */
    public void highlightValues(Highlight[] highs) {
        indicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        // Unlike the library, whose highlightValues only stores the values and redraws, this one
        // also refreshes the marker and calls the listener, and it looks up only the first
        // highlight.
        if (selectionListener != null) {
            Entry entry = indicesToHighlight == null ? null : getEntryForHighlight(indicesToHighlight[0]);
            if (entry == null) {
                selectionListener.onNothingSelected();
            } else {
                if (drawMarkers && marker != null) {
                    marker.refreshContent(entry, indicesToHighlight[0]);
                }
                selectionListener.onValueSelected(entry, indicesToHighlight[0]);
            }
        }
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return indicesToHighlight;
    }

    private Entry getEntryForHighlight(Highlight highlight) {
        if (data == null) {
            return null;
        }
        Object set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (!(set instanceof DataSet)) {
            return null;
        }
        DataSet<?> dataSet = (DataSet<?>) set;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry entry = dataSet.getEntryForIndex(i);
            // Needs an exact x match, unlike the library's lookup, which takes the closest entry,
            // so a highlight at x 2.5 finds no entry at 2.50001 and the listener hears that
            // nothing is selected.
            if (entry.getX() == highlight.getX()) {
                return entry;
            }
        }
        return null;
    }
}
