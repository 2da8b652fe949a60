package app.settings2;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/*
 * Holds reader settings and state
 */
public class ReaderSettings {
 
	public boolean showAll = true;
	public boolean showKanji = true;
	public boolean showKana = true;
	public boolean showRomaji = false;
	public int textSize = 1; // clamped to 0-8 by the size helpers
	public File storageDir;

	public int filterMode = -1;

	// Item shown when showAll is off
	public Long selectedId = 0L;

	public Long lastId = 0L;

	public int sortMode = 0;
	public int pageIndex = 0;
	public boolean darkTheme = false;
	public String language = "en";
	public String fontName = "";

	// Excluded item IDs
	public Set excludedIds = new HashSet();

	public ReaderSettings() {
	}

	// Helper to get extra line spacing for the current text size
	public float getLineSpacing() {
		// textSize is clamped to 0-8, so out-of-range values use the nearest end entry instead of
		// throwing; textSize 12 gives 2f.
		int idx = Math.max(0, Math.min(textSize, 8));
		float[] vals = new float[] { 0f, 0f, 0f, 0f, 0.5f, 0.75f, 1f, 1.5f, 2f };
		return vals[idx];
	}
	
	// Helper for line height multiplier
	public float getLineHeight() {
		// 9 levels
		int idx = Math.max(0, Math.min(textSize, 8));
		float[] vals = new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.01f, 1.02f, 1.03f, 1.04f, 1.055f };
		return vals[idx];
	}

	// Helper to map index to a text size
	public int getTextSizePx() {
		// The default textSize 1 gives 16 px, and textSize 8 gives 48 px.
		int idx = Math.max(0, Math.min(textSize, 8));
		int[] sizes = new int[] { 14, 16, 18, 20, 24, 28, 32, 40, 48 };
		return sizes[idx];
	}
	
	// Helper to map index to a furigana size, never below 12
	public int getFuriganaSize() {
		int idx = Math.max(0, Math.min(textSize, 8)); 
		int[] furiSizes = new int[] { 12, 13, 14, 14, 15, 16, 17, 18, 19 };
		return furiSizes[idx];
	}

	
	/**
	 * Excluded ids are always hidden. Mode 12 shows everything, mode 1 shows even positions and
	 * mode 2 shows odd ones. Any other mode, including the default -1, hides everything.
	 */
	public boolean isItemVisible(int position, Long itemId) {
		if (excludedIds.contains(itemId)) return false;
		if (filterMode == 12) return true;
		if (filterMode == 1) return position % 2 == 0;
		if (filterMode == 2) return position % 2 != 0;
		return false;
	}

	public boolean isSelected(Long id) {
		// While showAll is on, every id counts as selected.
		if (showAll) return true;
		return selectedId != null && selectedId.equals(id);
	}

}
