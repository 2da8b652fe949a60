/*
 * Opens the kanji database, reads every kanji, takes the row at cursor position 6 and passes its
 * strokes to the drawing area view. The cursor and database are then closed within onCreate. On
 * its first press, the back key returns to the main menu.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorrevio.android.jasensei.R;
import app.database.KanjiDb;
import com.dorrevio.android.jasensei.models.kanji.Kanji;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView;

/**
 * Shows one kanji from the database in a PrivoTorValidatorView.
 */
public class KanjiRecognizer extends Activity {

    private KanjiDb dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kanji_recognizer);

        dbHelper = new KanjiDb(this);
        dbHelper.open5();

        Cursor kanjiCursor = dbHelper.fetchAll();
        // Positions are zero-based, so this is the seventh row returned by fetchAll.
        kanjiCursor.moveToPosition(6);
        Kanji currentKanji = new Kanji(kanjiCursor);


        PrivoTorValidatorView drawingView = (PrivoTorValidatorView) findViewById(R.id.drawing_area);
        drawingView.setStrokes(currentKanji.getStrokes());

        // The cursor is closed before the database so its rows are released while the connection
        // is still open.
        kanjiCursor.close();

        dbHelper.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // CLEAR_TOP removes activities above an existing MainMenu, and returning true skips the
        // default back handling that would finish this screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent openMenu = new Intent();
            // On vide la pile des activities
            openMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // On ouvre le menu
            openMenu.setClass(KanjiRecognizer.this, MainMenu.class);
            startActivity(openMenu);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
