/*
 * Binds each adjective row of a cursor to a row of the save layout, showing kanji, romaji and a
 * meaning chosen by the app language, and sets the view id to the row id. newView inflates the row
 * and bindView fills it, possibly on a recycled view.
 */
package app.adjectives3;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import app.prefs.AppPreferences;
import vocab.WordEntry;

public class SaveRowAdapter extends CursorAdapter {

	public final LayoutInflater inflater;
	public final SharedPreferences prefs;
	/**
	 * Fixed at construction, so changing the language needs a new adapter before the meanings
	 * switch.
	 */
	public final String language;

	public SaveRowAdapter(Context context, Cursor c) {
		super(context, c);

		inflater = LayoutInflater.from(context);
		language = AppPreferences.getLanguage(context);
		prefs = AppPreferences.getPreferences(context, "adjectives_module_prefs");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView kanjiField = (TextView) view.findViewById(R.id.adjective_kanji);
		TextView readingField = (TextView) view.findViewById(R.id.adjective_romaji);
		TextView meaningField = (TextView) view.findViewById(R.id.adjective_sens);

		WordEntry wordEntry = new WordEntry(cursor);
		String kanjiStr = wordEntry.kanjiDisplay();
		String readingStr = wordEntry.romajiDisplay();
		String meaningStr;
		// French is used only for "fr", with English as the fallback when the French text is
		// empty; any other language gets English directly.
		if (language.equals("fr")) {
			meaningStr = wordEntry.getMeaningFr();

			// use English meaning instead if French is unavailable
			if (meaningStr.equals("")) {
				meaningStr = wordEntry.getMeaningEn();
			}
		}
		else {
			meaningStr = wordEntry.getMeaningEn();
		}

		// Converting through a string makes the view id equal the row id; a row id beyond the int
		// range makes parseInt throw.
		view.setId(Integer.parseInt(String.valueOf(wordEntry.getRowId())));
		kanjiField.setText(kanjiStr);
		readingField.setText(readingStr);
		meaningField.setText(meaningStr);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.fragment_adjectives_lists_mylists_save_row, parent, false);
	}
}
