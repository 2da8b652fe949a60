package com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;

import app.prefs.AppPreferences;

/**
 * Phrase rows of the phrases search: the phrase in the user's language, then its romaji, kanji
 * and buttons, hidden until the row is tapped. The buttons hold the phrase id (Long) in their
 * tag and call the SearchHost handlers of the hosting activity through android:onClick.
 */
public class PhraseCursorAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final String language;

    public PhraseCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
        language = AppPreferences.getLanguage(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.dorbeno_searching_phrase_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FavoriteRow phrase = new FavoriteRow(cursor);
        Long id = Long.valueOf(phrase.id);

        ((TextView) view.findViewById(R.id.dorbeno_searching_phrase_source)).setText(phrase.getSourceText(language));
        TextView romajiView = (TextView) view.findViewById(R.id.dorbeno_searching_phrase_romaji);
        TextView kanjiView = (TextView) view.findViewById(R.id.dorbeno_searching_phrase_kanji);
        romajiView.setText(phrase.getRomaji());
        kanjiView.setText(phrase.kanji);
        // Recycled rows start folded again
        romajiView.setVisibility(View.GONE);
        kanjiView.setVisibility(View.GONE);
        view.findViewById(R.id.dorbeno_searching_phrase_buttons).setVisibility(View.GONE);

        view.findViewById(R.id.image_dorbeno_searching_phrase_audio).setTag(id);
        view.findViewById(R.id.image_dorbeno_searching_phrase_show).setTag(id);
        ImageView favoriteView = (ImageView) view.findViewById(R.id.image_dorbeno_searching_phrase_favorite);
        favoriteView.setTag(id);
        favoriteView.setImageResource(phrase.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
    }
}
