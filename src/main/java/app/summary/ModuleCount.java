package app.summary;

/*
 * This class holds a single module progress summary item.
 */

public class ModuleCount {

	public final int type;
	public final String label;
	public final int count;

	public ModuleCount(int type, String label, int count) {
		this.type = type;
		this.label = label;
		// Negative counts are stored as zero, so count is never below zero.
		this.count = Math.max(0, count);
	}

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}
}
