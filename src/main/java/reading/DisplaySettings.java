/*
 * Holds mutable display options for the reading list. It maps one font size level to text size,
 * extra line spacing and a spacing multiplier through three parallel tables.
 */
package reading;

public class DisplaySettings {
  public boolean showFurigana = false;
  public boolean showKana = true;
  public boolean nightMode = false;
  public Long selectedSentenceId = 0L;
  public boolean highlightSelected = false;
  public int fontSizeLevel = 4;

  public float getLineSpacingAdd() {
    // The level is clamped to 0..8 so any value indexes safely. The default of 4 gives size 24,
    // extra spacing 0.5 and multiplier 1.01.
    int level = Math.max(0 , Math.min(this.fontSizeLevel , 8));
    float[] values = new float[]{0.0F , 0.0F , 0.0F , 0.0F , 0.5F , 0.75F , 1.0F , 1.5F , 2.0F};
    return values[level];
  }

  public float getLineSpacingMultiplier() {
    int level = Math.max(0 , Math.min(this.fontSizeLevel , 8));
    float[] values = new float[]{1.0F , 1.0F , 1.0F , 1.0F , 1.01F , 1.02F , 1.03F , 1.04F , 1.055F};
    return values[level];
  }

  public int getTextSize() {
    int level = Math.max(0 , Math.min(this.fontSizeLevel , 8));
    int[] values = new int[]{14 , 16 , 18 , 20 , 24 , 28 , 32 , 40 , 48};
    return values[level];
  }
}
