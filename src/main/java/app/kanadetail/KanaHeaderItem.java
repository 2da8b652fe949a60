/*
 * Models an expandable header row in a FlexibleAdapter list. The adapter calls createViewHolder to
 * build a KanaHeaderHolder from the layout named by getLayoutRes, then bindViewHolder, which fills
 * the title and a sub-item counter. The settings button follows a separate expanded flag set
 * through setExpandedFlag, not the base class's own expanded state, so callers must update that
 * flag and rebind to show or hide it. Headers compare and hash by key alone.
 */
package app.kanadetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.viewholders.ExpandableViewHolder;

public class KanaHeaderItem extends AbstractExpandableHeaderItem {
	private String key;
	private String label;
	private int count;
	/**
	 * Kept apart from the expanded state that setExpanded manages in the base class; only bind
	 * reads it.
	 */
	private boolean expanded = false;

	public KanaHeaderItem(String key, String label, int count) {
		this.key = key;
		this.label = label;
		this.count = count;
		// Sets the base class state to collapsed; it does not touch the expanded field above.
		setExpanded(false);
	}

	@Override
	public KanaHeaderHolder createViewHolder(View itemView, FlexibleAdapter adapter) {
		return new KanaHeaderHolder(itemView, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter itemAdapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
		bind(itemAdapter, (KanaHeaderHolder) viewHolder, position, payloads);
	}

	public void bind(FlexibleAdapter itemAdapter, KanaHeaderHolder holder, int position, List payloads) {
		holder.titleView.setText(label);
		// The counter reflects sub-items actually attached: three children show "(3)", and with
		// none the view is removed from layout rather than showing "(0)".
		if (getSubItemsCount() > 0) {
			holder.countView.setText("(" + getSubItemsCount() + ")");
			holder.countView.setVisibility(View.VISIBLE);
		} else {
			holder.countView.setVisibility(View.GONE);
		}

		if (isExpandedFlag()) {
			holder.settingsButton.setVisibility(View.VISIBLE);
		} else {
			holder.settingsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the count given to the constructor, which can differ from the sub-item count that
	 * bind displays.
	 */
	public int getCount() {
		return count;
	}

	public boolean isExpandedFlag() {
		return expanded;
	}

	public void setExpandedFlag(boolean value) {
		expanded = value;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_kana_learning_detailed_kana_header;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof KanaHeaderItem) {
			KanaHeaderItem otherItem = (KanaHeaderItem) other;
			// Two headers with the same key are equal even if label or count differ, matching
			// hashCode below.
			return (key.equals(otherItem.key));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (key.hashCode());
	}

	public static class KanaHeaderHolder extends ExpandableViewHolder {
		TextView titleView;
		TextView countView;
		ImageView expandArrow;
		MaterialButton settingsButton;

		KanaHeaderHolder(View itemView, FlexibleAdapter itemAdapter) {
			super(itemView, itemAdapter, true);
			titleView = itemView.findViewById(com.yalantis.ucrop.R.id.title);
			countView = itemView.findViewById(R.id.counter);
			settingsButton = itemView.findViewById(R.id.settings_button);
			expandArrow = itemView.findViewById(R.id.expandable_arrow);
		}
	}
}
