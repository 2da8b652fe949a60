/*
 * Wraps a read-only copy of the given module counts and works out their total once, so later
 * changes to the caller's list affect neither.
 */
package app.summary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * This class holds module progress summary items.
 */

public class ModuleCountList {

	public final List<ModuleCount> items;
	public final int total;

	public ModuleCountList(List<ModuleCount> items) {
		List<ModuleCount> tempItems = new ArrayList<>();
		if (items != null) {
			tempItems.addAll(items);
		}
		this.items = Collections.unmodifiableList(tempItems);
		int tempTotal = 0;
		for (ModuleCount item : this.items) {
			if (item != null) {
				// Null entries are skipped and negative counts add nothing. A null input list
				// gives an empty list and a total of 0, which isEmpty reports as empty.
				tempTotal += Math.max(0, item.getCount());
			}
		}
		this.total = tempTotal;
	}

	public List<ModuleCount> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

	public boolean isEmpty() {
		return total <= 0;
	}
}
