/*
 * Pairs a section with an index into it; copy also duplicates the section, while wrap shares the
 * given section and leaves the position at 0.
 */
package app.recycler;

public class SectionPosition {

	public Section section;
	public int position;

	public static SectionPosition copy(final SectionPosition other) {
		final SectionPosition sectionPosition = new SectionPosition();
		sectionPosition.position = other.position;
		sectionPosition.section = Section.copy(other.section);
		return sectionPosition;
	}

	public static SectionPosition wrap(Section section) {
		final SectionPosition sectionPosition = new SectionPosition();
		sectionPosition.section = section;
		return sectionPosition;
	}
}
