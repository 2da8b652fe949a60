package app.furigana;

import java.util.HashMap;

/**
 * Base of the fixed reading tables: a subclass fills readings (written form to accepted readings)
 * or mappings (kanji numeral to digits and back) when the table is made. A repeated put keeps the
 * last array.
 */
public abstract class ReadingMapBase {

	protected final HashMap<String, String[]> readings = new HashMap<>();
	protected final HashMap<String, String[]> mappings = new HashMap<>();

	public ReadingMapBase() {
		populateReadings();
		populateMappings();
	}

	/** Fills readings; a table that holds none keeps it empty. */
	public void populateReadings() {
	}

	/** Fills mappings; a table that holds none keeps it empty. */
	public void populateMappings() {
	}
}
