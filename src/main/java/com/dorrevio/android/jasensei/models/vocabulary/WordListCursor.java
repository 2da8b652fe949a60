package com.dorrevio.android.jasensei.models.vocabulary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.dictionary.WordList;

/** A vocabulary list row (vocabulary_listes) as the learning list shows it. */
public class WordListCursor extends WordList {
    /** The list state (etat): 1 for a usable list. */
    public int status;
    /** The English name. */
    public String name;

    public WordListCursor(Cursor cursor) {
        super(cursor);
        status = state;
        name = nameEn;
    }

    /** The ids of the words of the list. */
    public ArrayList<Long> getWordIds() {
        return getElementIds();
    }

    /** The star for the user's own (private) lists; the other lists have no icon (null). */
    public Drawable getIcon(Context context) {
        if ("private".equals(category)) {
            return ContextCompat.getDrawable(context, R.drawable.star_on);
        }
        return null;
    }
}
