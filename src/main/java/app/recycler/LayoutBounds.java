/*
 * Computes the horizontal limits of a RecyclerView's content area, decides where a section's row
 * starts and checks whether an item still fits.
 */
package app.recycler;

import android.graphics.Point;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutBounds {

	public RecyclerView.LayoutManager layoutManager;
	public RecyclerView recyclerView;

	public LayoutBounds(RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView) {
		this.layoutManager = layoutManager;
		this.recyclerView = recyclerView;
	}

	public static boolean hasItems(Section section) {
		return section.size > 0;
	}

	public static boolean isOutside(int offset, int measuredDimension, int paddingStart, int endBound, final SectionPosition sectionPosition) {
		// the position just past a non-empty section's items always counts as outside
		if (hasItems(sectionPosition.section) && sectionPosition.position == sectionPosition.section.size)
			return true;

		// Right-aligned rows grow leftward, so an item fits while offset minus size stays at or
		// past paddingStart. Other rows grow rightward: with endBound 300, offset 250 and size 80
		// the sum is 330, which is outside.
		switch (sectionPosition.section.align) {
			case RIGHT:
				return offset - measuredDimension < paddingStart;
			case CENTER:
				return offset + measuredDimension > endBound;
			default:
				return offset + measuredDimension > endBound;
		}
	}

	public Point anchorPoint(final SectionPosition sectionPosition) {
		// Right-aligned rows start at the end bound and all others at the start padding; y is
		// always the top padding.
		switch (sectionPosition.section.align) {
			case RIGHT:
				return new Point(endBound(), paddingTop());
			case CENTER:
				return new Point(paddingStart(), paddingTop());
			default:
				return new Point(paddingStart(), paddingTop());
		}
	}

	public int paddingStart() {
		return recyclerView.getPaddingLeft();
	}

	public int endBound() {
		return layoutManager.getWidth() - layoutManager.getPaddingRight();
	}

	public int paddingTop() {
		return layoutManager.getPaddingTop();
	}

	public int usableWidth() {
		return endBound() - paddingStart();
	}
}
