/*
 * Records a view with a copy of its bounds and its alignment, so it can be laid out again with a
 * horizontal shift.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemPlacement {

	public View view;
	public RecyclerView.LayoutManager layoutManager;
	public Rect bounds;
	public Alignment align;

	public ItemPlacement(View view, RecyclerView.LayoutManager layoutManager, final Rect bounds, Alignment align) {
		this.view = view;
		this.layoutManager = layoutManager;
		this.bounds = new Rect(bounds);
		this.align = align;
	}

	public void offsetLayout(final int itemOffset){
		// Only centered items move: bounds with left 10 and right 60 and an offset of 20 are laid
		// out from 30 to 80.
		if(align == Alignment.CENTER){
			layoutManager.layoutDecoratedWithMargins(view, bounds.left + itemOffset, bounds.top, bounds.right + itemOffset, bounds.bottom);
		} else {
			layoutManager.layoutDecoratedWithMargins(view, bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}
}
