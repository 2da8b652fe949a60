// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no registry here serves.
// Chart data keeps its data sets and the value settings given for all of them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> dataSets;
    protected float yMax = -Float.MAX_VALUE;
    protected float yMin = Float.MAX_VALUE;
    protected float xMax = -Float.MAX_VALUE;
    protected float xMin = Float.MAX_VALUE;
    private ValueFormatter valueFormatter;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        this(arrayToList(dataSets));
    }

    private static <T> List<T> arrayToList(T[] array) {
        List<T> list = new ArrayList<>();
        for (T item : array) {
            list.add(item);
        }
        return list;
    }

    /** Works out the bounds of the data again, after its entries changed. */
    public void notifyDataChanged() {
        yMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        // A null list throws here, unlike MPAndroidChart, which returns early and leaves the
        // bounds at their reset values.
        for (T set : dataSets) {
            DataSet<?> dataSet = (DataSet<?>) set;
            if (dataSet.getEntryCount() == 0) {
                continue;
            }
            yMax = Math.max(yMax, dataSet.getYMax());
            yMin = Math.min(yMin, dataSet.getYMin());
            xMax = Math.max(xMax, dataSet.getXMax());
            xMin = Math.min(xMin, dataSet.getXMin());
        }
    }

    public int getDataSetCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (dataSets == null || index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /**
     * This setter and the next two keep the value only on the data, unlike MPAndroidChart, which
     * passes the formatter, text colour or text size on to each data set.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
        for (T set : dataSets) {
            ((DataSet<?>) set).setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        for (T set : dataSets) {
            ((DataSet<?>) set).setHighlightEnabled(enabled);
        }
    }
}
