/*
 * Builds one list row per word from the cursor, creating a row in newView and filling it in
 * bindView each time a row is shown or reused. Every text field and the button strip read an int
 * flag from the module preferences on each bind, so a changed option shows once the rows are bound
 * again. The row's clickable parts get the word id as tag, so a click handler on them can read
 * which word it belongs to.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.core.words.ExampleWord;

import app.prefs.AppPreferences;

/**
 * Rows of the vocabulary learning list: the kanji, kana, romaji, meaning and comment of each word,
 * each shown or hidden by the display options of the module settings, the personal-list star and
 * the word buttons (audio, kana, kanji). The word buttons and the star carry the word id as tag.
 */
public class WordLearningAdapter extends CursorAdapter {
    private final SharedPreferences prefs;

    public WordLearningAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer, so the rows change only when the adapter is given
        // a new cursor.
        super(context, cursor, 0);
        prefs = context.getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row to its parent itself.
        return LayoutInflater.from(context).inflate(R.layout.vocabulary_learning_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ExampleWord word = new ExampleWord(cursor);
        Long wordId = word.getWordId();
        String language = AppPreferences.getLanguage(context);

        show((TextView) view.findViewById(R.id.vocabulary_learning_row_kanji), word.getKanji(), "learning_display_kanji");
        show((TextView) view.findViewById(R.id.vocabulary_learning_row_kana), word.getKana(), "learning_display_kana");
        show((TextView) view.findViewById(R.id.vocabulary_learning_row_romaji), word.getRomaji(), "learning_display_romaji");
        show((TextView) view.findViewById(R.id.vocabulary_learning_row_source), word.getMeaningText(language, 5, false), "learning_display_source");
        show((TextView) view.findViewById(R.id.vocabulary_learning_row_comment), word.getMeaning(language), "learning_display_comment");

        ImageView favorite = (ImageView) view.findViewById(R.id.vocabulary_learning_row_favorite);
        favorite.setImageResource(word.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        favorite.setTag(wordId);
        view.findViewById(R.id.vocabulary_learning_row_audio).setTag(wordId);
        view.findViewById(R.id.vocabulary_learning_row_kana_info).setTag(wordId);
        view.findViewById(R.id.vocabulary_learning_row_kanji_info).setTag(wordId);
        // Same rule as the text fields: a missing key counts as 1 and shows the buttons; only 0
        // hides them.
        view.findViewById(R.id.vocabulary_learning_phrase_buttons).setVisibility(
                prefs.getInt("learning_display_buttons", 1) == 0 ? View.GONE : View.VISIBLE);
    }

    private void show(TextView textView, String text, String preferenceKey) {
        textView.setText(text);
        // Shown only when the flag is not 0 and the text is non-empty: with
        // learning_display_romaji at 1 but an empty romaji, the view is GONE. Visibility is set
        // both ways because a reused row still carries the previous word's state.
        boolean visible = prefs.getInt(preferenceKey, 1) != 0 && text != null && text.length() > 0;
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
