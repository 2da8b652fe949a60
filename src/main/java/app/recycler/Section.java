/*
 * A section's alignment and item count, centered and empty by default; copy duplicates both.
 */
package app.recycler;

public class Section {

	public Alignment align = Alignment.CENTER;
	public int size = 0;

	public static Section copy(final Section other) {
		final Section copy = new Section();
		copy.align = other.align;
		copy.size = other.size;
		return copy;
	}
}
