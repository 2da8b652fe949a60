package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

/** What the activity hosting LearningFragment is told. */
public interface LearningCallbacks {
    /** A word list was chosen (a list id, or -98 / -99 for today's review). */
    void onSelectList(long listId);

    /** The list was loaded; the id of its first word. */
    void onListRefreshed(long firstWordId);

    /** A word of the list was clicked. */
    void onSelectWord(long wordId);
}
