package app.chart;

/**
 * Callbacks for chart start, stop, done, reset and refresh, plus an enable toggle.
 */
public interface ChartListener {
    
    public void onStart();
    public void onStop();
    public void onDone();
    public void onReset();
    public void onRefresh();
    public void setEnabled(boolean b);
    
}
