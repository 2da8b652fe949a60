/*
 * Cursor adapter that inflates one row layout per phrase and, on each bind, fills the texts,
 * applies the visibility choices, tags the buttons and tints them from the row state and the
 * recording file on disk. The preferences, language and recordings folder are read once in the
 * constructor, but the visibility values are read again on every bind, so a reloaded list shows
 * the latest saved choices.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.learning.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;

import java.io.File;

import app.display.IconTintHelper;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;

/**
 * Phrase rows of the phrases learning list. The source text, kanji and romaji follow the display
 * choices saved in "dorbeno_module_prefs" (1 shows, 0 hides). Every row button holds the phrase
 * id (Long) in its tag; the buttons call the LearningListener handlers of the hosting activity
 * through android:onClick.
 */
public class LearningAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final SharedPreferences prefs;
    private final String language;
    private final String recordingsPath;

    public LearningAdapter(Context context, Cursor cursor) {
        // Flags 0 means no auto-requery and no content observer, so rows change only when the
        // caller swaps or replaces the cursor.
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
        prefs = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        language = AppPreferences.getLanguage(context);
        // A row counts as recorded when this path plus the id plus ".3gp" is a file, e.g. id 42
        // checks ".../recordings/.dorbeno/42.3gp".
        recordingsPath = new ExternalStorageManager(context).getExternalPath() + "/recordings/.dorbeno/";
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because the list attaches the row itself.
        return inflater.inflate(R.layout.dorbeno_learning_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FavoriteRow phrase = new FavoriteRow(cursor);
        // Boxed once so every button of the row carries the same Long tag, which the handlers read
        // back.
        Long id = Long.valueOf(phrase.id);

        TextView sourceView = (TextView) view.findViewById(R.id.dorbeno_learning_phrase_source);
        TextView kanjiView = (TextView) view.findViewById(R.id.dorbeno_learning_phrase_kanji);
        TextView romajiView = (TextView) view.findViewById(R.id.dorbeno_learning_phrase_romaji);
        sourceView.setText(phrase.getSourceText(language));
        kanjiView.setText(phrase.kanji);
        romajiView.setText(phrase.getRomaji());
        // A missing key defaults to 1, so all three texts show until options are applied; any
        // value other than 0 shows.
        sourceView.setVisibility(prefs.getInt("learning_display_source", 1) == 0 ? View.GONE : View.VISIBLE);
        kanjiView.setVisibility(prefs.getInt("learning_display_kanji", 1) == 0 ? View.GONE : View.VISIBLE);
        romajiView.setVisibility(prefs.getInt("learning_display_romaji", 1) == 0 ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.image_dorbeno_learning_phrase_audio).setTag(id);
        view.findViewById(R.id.image_dorbeno_learning_phrase_kanji_info).setTag(id);
        view.findViewById(R.id.image_dorbeno_learning_phrase_speech).setTag(id);

        ImageButton favoriteButton = (ImageButton) view.findViewById(R.id.image_dorbeno_learning_phrase_favorite);
        favoriteButton.setTag(id);
        // The tint is set on every bind, in both states, because rows are reused and would
        // otherwise keep the previous phrase's color.
        IconTintHelper.tintImageView(context, favoriteButton, phrase.isFavorite() ? R.color.ja_yellow : R.color.ja_light_medium_grey);

        ImageButton recordButton = (ImageButton) view.findViewById(R.id.image_dorbeno_learning_phrase_record);
        recordButton.setTag(id);
        // The record button is always grey; only its tag changes per row.
        IconTintHelper.tintImageView(context, recordButton, R.color.ja_light_medium_grey);

        // The recording can only be played once it has been made for this phrase
        ImageButton playRecordedButton = (ImageButton) view.findViewById(R.id.image_dorbeno_learning_phrase_play_recorded);
        playRecordedButton.setTag(id);
        boolean recorded = new File(recordingsPath + phrase.id + ".3gp").isFile();
        IconTintHelper.tintImageView(context, playRecordedButton, recorded ? R.color.ja_green : R.color.ja_light_medium_grey);
        // Both flags are reset on every bind so a reused row from a recorded phrase does not leave
        // playback active for one without a recording.
        playRecordedButton.setEnabled(recorded);
        playRecordedButton.setClickable(recorded);
    }
}
