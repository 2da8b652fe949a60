/*
 * Chart marker that, when a point is highlighted, shows the entry's attached data as text and its
 * Y value as an integer followed by a unit string fixed at construction.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.dorrevio.android.jasensei.R;



public class ChartMarkerView extends MarkerView {
    
    public TextView dateText;
    public TextView valueText;
    public String unit;
    public Context context;

    public ChartMarkerView(Context context, int layout, String unit) {
        super(context, layout);

        dateText = findViewById(R.id.tvDate);
        valueText = findViewById(R.id.tvValue);
        
        this.unit = unit;
        this.context = context;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Every entry shown here needs non-null data attached, because toString is called on it
        // directly.
        dateText.setText(e.getData().toString());
        // The cast truncates toward zero, so a Y of 12.8 with unit "min" shows as "12 min".
        valueText.setText(String.valueOf((int) e.getY()) + " " + unit);
        super.refreshContent(e, highlight);
    }
    
}
