/*
 * Sets up a kanji drawing screen: on creation it loads the layout, makes an empty stroke path and
 * a black, round-jointed stroke paint, finds the text view and builds a KanjiDb helper. On its
 * first press only, the back key opens the main menu instead of closing the screen.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import app.database.KanjiDb;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;

public class Generate extends Activity {

    private TextView generateText;

    private KanjiDb dbHelper;

    private Paint paint;

    /**
     * Static, so every instance shares one path; each onCreate replaces it with a fresh empty
     * Path.
     */
    private static Path strokePath;

    private int hintIndex = 0;
    private int timeoutMillis = 7000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kanji_generate);

        strokePath = new Path();

		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setDither(true);
		// The value is ARGB with full alpha, so the paint is opaque black.
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(8);



        generateText = (TextView) findViewById(R.id.textGenerate);

        dbHelper = new KanjiDb(this);
    }   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The check getRepeatCount() == 0 limits this to the first press, so holding back does not
        // start the menu again and again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent openMenu = new Intent();
            // On vide la pile des activities
            openMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // On ouvre le menu
            openMenu.setClass(Generate.this, MainMenu.class);
            startActivity(openMenu);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
