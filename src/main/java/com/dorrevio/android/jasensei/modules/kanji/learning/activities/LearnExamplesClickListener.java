/*
 * Button handler that looks up example words for the current kanji in the vocabulary database. It
 * opens vocabulary learning on the first word's id. The database is opened and closed within the
 * click, and nothing starts when the kanji has no example.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;

import com.dorrevio.android.jasensei.database.VocabularyDatabase;

/**
 * Opens the vocabulary learning on the first word written with the current kanji.
 */
class LearnExamplesClickListener implements View.OnClickListener {
    private final Learning learning;

    LearnExamplesClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        VocabularyDatabase vocabularyDatabase = new VocabularyDatabase(learning);
        vocabularyDatabase.open();
        Cursor examples = vocabularyDatabase.fetchExamplesForKanji(learning.currentKanji.getId());
        long wordId = -1;
        if (examples.moveToFirst()) {
            wordId = examples.getLong(examples.getColumnIndexOrThrow(BaseColumns._ID));
        }
        // The cursor and database are closed before the activity starts, so neither stays open
        // once this screen is left.
        examples.close();
        vocabularyDatabase.close();
        if (wordId > -1) {
            Intent intent = new Intent(learning, com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.Learning.class);
            intent.putExtra(BaseColumns._ID, wordId);
            learning.startActivity(intent);
        }
    }
}
