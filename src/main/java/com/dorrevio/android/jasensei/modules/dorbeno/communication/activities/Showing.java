/*
 * Shows one phrase, its source-language text and its kanji, and plays the phrase's audio file. The
 * phrase id comes from the saved state first and from the intent's "_id" extra second. The row is
 * read through PhraseDao into a FavoriteRow. playAudioHandler builds a file path from the id and
 * plays it with a MediaPlayer kept in a field, so onDestroy can stop and release it together with
 * the phrase cursor.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import app.menu.MenuNavigator;
import app.storage.ExternalStorageManager;

public class Showing extends BaseActivity {

    private TextView sourceView;
    private TextView kanjiView;
    /**
     * The id is a boxed Long so that "no saved id" can be told apart from a real id before the
     * intent is read.
     */
    private Long phraseId;
    private com.dorrevio.android.jasensei.models.phrase.FavoriteRow phraseModel;
    private PhraseDao phraseDatabase;
    /**
     * At most one player is held at a time: each playback releases the previous one, and onDestroy
     * releases the last.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Stays open for the life of the activity and is closed in onDestroy.
     */
    private Cursor phraseCursor;
    private boolean unusedFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dorbeno_showing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_dorbeno);

        sourceView = findViewById(R.id.dorbeno_showing_phrase_source);
        kanjiView = findViewById(R.id.dorbeno_showing_phrase_kanji);
        JaSenseiApplication.setJapaneseLocale(kanjiView);

        // A saved "_id" takes precedence; the intent's extras are read only when there is none.
        phraseId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("_id");
        phraseDatabase = new PhraseDao(this);

        phraseDatabase.open();

        if (phraseId == null) {
            Bundle extras = getIntent().getExtras();
            // Bundle.getLong returns 0 when the key is missing, so an intent with extras but no
            // "_id" gives 0, not null.
            phraseId = (extras == null) ? null : extras.getLong("_id");
        }

        // Only a positive id is looked up; an id of 0 skips the query.
        if (phraseId > 0) {
            phraseCursor = phraseDatabase.getPhraseById(phraseId);
            phraseModel = new com.dorrevio.android.jasensei.models.phrase.FavoriteRow(phraseCursor);
        }

        // The source text is chosen in the language the user set in the app's preferences.
        sourceView.setText(phraseModel.getSourceText(
                app.prefs.AppPreferences.getLanguage(this)));
        kanjiView.setText(phraseModel.kanji);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        phraseDatabase.resetHelper();

        // instanceof is false for null, so this also works as a null check for a cursor that was
        // never opened.
        if (phraseCursor instanceof Cursor) {
            phraseCursor.close();
            phraseCursor = null;
        }

        if (mediaPlayer instanceof MediaPlayer) {
            // stop is called only while audio is playing; release then frees the player in either
            // case.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    public void playAudioHandler(View v) {
        // The id is unboxed here; it is the same id used to load the phrase in onCreate.
        long particleId = phraseId;
        ExternalStorageManager storageHelper = new ExternalStorageManager(this);
        // For example, id 42 gives "<base>/dorbeno/dorbeno_42.mp3".
        String mediaPath = storageHelper.getExternalPath() + "/dorbeno/dorbeno_" + particleId + ".mp3";
        Uri mediaUri = Uri.parse(mediaPath);
        // While this activity is in front, the hardware volume keys control the music stream that
        // playback uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try {
            if (mediaPlayer != null) {
                // Releasing the previous player first means repeated taps never keep several
                // players alive.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(mediaPath);
                // prepare blocks until the file is ready. A missing or unreadable file throws
                // there, so start is never reached.
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            }

        } catch (Exception ex) {
            // Any failure is printed and swallowed, and the new player stays in the field until
            // the next tap or onDestroy releases it.
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

}
