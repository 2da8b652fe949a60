package app.wordlist.store;

import app.deck.CategoryInfo;

/**
 * Vocabulary entry with the extra word fields. Every text field is non-null, so callers such as
 * matchesQuery can use getTags without a null check.
 */
public class ListSummaryItem extends CategoryInfo {

	public final String reading;
	public final int rank;
	public final String romaji;
	public final String notes;
	public final int frequency;
	public final String example;
	public final String pronunciation;
	public final String tags;

	public ListSummaryItem(long id, int count, String name, String description, String notes, String romaji, String pronunciation, String example, String reading, int rank, int frequency, String tags) {
		super(id, count, name, description);
		// Null text becomes "". The rank and frequency numbers are stored as given.
		this.reading = reading != null ? reading : "";
		this.rank = rank;
		this.romaji = romaji != null ? romaji : "";
		this.notes = notes != null ? notes : "";
		this.frequency = frequency;
		this.example = example != null ? example : "";
		this.pronunciation = pronunciation != null ? pronunciation : "";
		this.tags = tags != null ? tags : "";
	}

	public String getReading() {
		return reading;
	}

	public String getRomaji() {
		return romaji;
	}

	public String getExample() {
		return example;
	}

	public String getPronunciation() {
		return pronunciation;
	}

	public String getTags() {
		return tags;
	}

}
