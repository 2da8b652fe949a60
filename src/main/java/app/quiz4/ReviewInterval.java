/*
 * Turns a mode and a factor into a whole number of interval days plus a fixed-period flag; the
 * constructor and setFactor recalculate, while stage is only stored and returned.
 */
package app.quiz4;

public class ReviewInterval {

    /**
     * Assigning mode directly does not recalculate; recalculate must be called afterwards.
     */
    public int mode;
    public boolean fixedPeriod = false;
    public double factor;
    public int intervalDays = 0;
    public int stage;

    public ReviewInterval(int mode, double factor, int stage) {
        this.mode = mode;
        this.factor = factor;
        this.stage = stage;
        this.recalculate();
    }
    public int getIntervalDays() {
        return this.intervalDays;
    }
    public int getStage() {
        return this.stage;
    }
    // Derives the interval from the mode and the factor; unknown modes leave it unchanged.
    public void recalculate() {
        switch (this.mode) {
            case 0:
                this.fixedPeriod = false;
                // The product is truncated toward zero: mode 0 with factor 0.5 gives 2500, and
                // mode 2 with factor 0.0007 gives 1.26, stored as 1.
                this.intervalDays = (int) (factor * 5000);
                break;
            case 1:
                this.fixedPeriod = true;
                this.intervalDays = (int) (factor * 2800);
                break;
            case 2:
                this.fixedPeriod = true;
                this.intervalDays = (int) (factor * 1800);
                break;
        }
    }
    public void setFactor(double factor) {
        this.factor = factor;
        this.recalculate();
    }

}
