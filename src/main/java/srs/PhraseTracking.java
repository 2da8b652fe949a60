/*
 * Holds one tracking row read from a cursor: a phrase id, a competence, and that phrase's
 * repetition, ease, interval and correct and wrong answer counts. Objects are built from query
 * results such as those in PhraseList's findPhraseIds methods, which read only the phrase id.
 */
package srs;

import android.database.Cursor;

public class PhraseTracking {

	public long id;
	public long phraseId;
	public int competence;
	public int repetitions;
	public float easeFactor;
	public int responseQuality;
	public int totalCorrect;
	public int totalWrong;
	public float percentCorrect;
	public int interval;
	public String lastRepetition;
	public int sync;

	/**
	 * Every column read here must be present in the cursor's result set, because
	 * getColumnIndexOrThrow throws IllegalArgumentException for a missing name. The cursor must
	 * already be on a row, and each query feeding this constructor has to select all twelve
	 * columns.
	 */
	public PhraseTracking(Cursor cursor){

		this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		this.phraseId = cursor.getLong(cursor.getColumnIndexOrThrow("phraseId"));
		this.competence = cursor.getInt(cursor.getColumnIndexOrThrow("competence"));
		this.repetitions = cursor.getInt(cursor.getColumnIndexOrThrow("repetitions"));
		this.easeFactor = cursor.getFloat(cursor.getColumnIndexOrThrow("facteur_facilite"));
		this.responseQuality = cursor.getInt(cursor.getColumnIndexOrThrow("qualite_reponse"));
		this.totalCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("total_justes"));
		this.totalWrong = cursor.getInt(cursor.getColumnIndexOrThrow("total_faux"));
		this.percentCorrect = cursor.getFloat(cursor.getColumnIndexOrThrow("pourcentage_justes"));
		this.interval = cursor.getInt(cursor.getColumnIndexOrThrow("intervalle"));
		this.lastRepetition = cursor.getString(cursor.getColumnIndexOrThrow("derniere_repetition"));
		this.sync = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));

	}

	public float getEaseFactor() {
		return easeFactor;
	}

	public int getInterval() {
		return interval;
	}

	public long getPhraseId() {
		return phraseId;
	}

	public int getResponseQuality() {
		return responseQuality;
	}

	public int getRepetitions() {
		return repetitions;
	}

	public int getTotalWrong() {
		return totalWrong;
	}

	public int getTotalCorrect() {
		return totalCorrect;
	}

	public long getId() {
		return id;
	}
}
