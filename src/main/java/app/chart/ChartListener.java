package app.chart;

/**
 * Callbacks of the stats loading: no internet, not premium, done, reset and refresh, plus an enable toggle.
 */
public interface ChartListener {
    
    public void onNoInternetConnection();
    public void onNotPremium();
    public void onDone();
    public void onReset();
    public void onRefresh();
    public void setEnabled(boolean b);
    
}
