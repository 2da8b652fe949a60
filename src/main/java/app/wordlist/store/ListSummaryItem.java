/*
 * Immutable vocabulary entry that adds kanji, kana, romaji, part of speech, translation, tags,
 * rank and frequency to the id, count, name and description passed up to CategoryInfo. Each text
 * field is turned from null into an empty string when the object is built, so none of the getters
 * can return null.
 */
package app.wordlist.store;

import app.deck.CategoryInfo;

public class ListSummaryItem extends CategoryInfo {

	public final String translation;
	public final int rank;
	public final String kana;
	public final String kanji;
	public final int frequency;
	public final String part;
	public final String romaji;
	public final String tags;

	/**
	 * Only the text fields are null-guarded; rank and frequency are stored exactly as given.
	 */
	public ListSummaryItem(long id, int count, String name, String description, String kanji, String kana, String romaji, String part, String translation, int rank, int frequency, String tags) {
		super(id, count, name, description);
		this.translation = translation != null ? translation : "";
		this.rank = rank;
		this.kana = kana != null ? kana : "";
		this.kanji = kanji != null ? kanji : "";
		this.frequency = frequency;
		this.part = part != null ? part : "";
		this.romaji = romaji != null ? romaji : "";
		this.tags = tags != null ? tags : "";
	}

	public String getTranslation() {
		return translation;
	}

	public String getKanji() {
		return kanji;
	}

	public String getKana() {
		return kana;
	}

	public String getPart() {
		return part;
	}

	public String getRomaji() {
		return romaji;
	}

	public String getTags() {
		return tags;
	}

}
