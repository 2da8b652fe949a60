// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T> {

    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawFilled;

    public LineRadarDataSet(List<T> values, String label) {
        super(values, label);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setLineWidth(float width) {
        // The width is clamped to 0 to 10 but kept in dp, while MPAndroidChart converts the
        // clamped width to pixels.
        lineWidth = Math.max(0.0f, Math.min(10.0f, width));
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }
}
