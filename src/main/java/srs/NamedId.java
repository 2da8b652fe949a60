/*
 * Pairs a numeric id with a text label, and toString returns the label so string rendering shows
 * it.
 */
package srs;

public class NamedId {
	public String label;
	public long id;

	public NamedId(long id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return this.getLabel();
	}
}
