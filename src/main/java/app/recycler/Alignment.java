/*
 * Where a section places its items horizontally; all() returns them in declaration order.
 */
package app.recycler;

public enum Alignment {

	LEFT, RIGHT, CENTER;

	public static Alignment[] all() {
		return new Alignment[] { LEFT, RIGHT, CENTER };
	}
}
