/*
 * Binds kana rows of a cursor to plain text cells for a gallery. newView builds a centred 36sp
 * text view with 8dp padding, and bindView fills it from the cursor's current row. The kanaMode
 * field chooses which writing is shown. bindView reads it on every bind, so after setKanaMode,
 * cells already bound keep their old text until they are bound again.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorrevio.android.jasensei.models.kana.KanaEntry;

/**
 * The kana of the learning gallery, one per cursor row (rows read by KanaDatabase), shown in the
 * current writing: "hiragana" or "katakana".
 */
public class KanaGalleryAdapter extends CursorAdapter {

    public String kanaMode;

    public KanaGalleryAdapter(Context context, Cursor cursor, String kanaMode) {
        super(context, cursor, 0);
        this.kanaMode = kanaMode;
    }

    public void setKanaMode(String kanaMode) {
        this.kanaMode = kanaMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        view.setGravity(Gravity.CENTER);
        // The 8dp padding is converted to pixels for the screen density; at density 2.0, for
        // example, it becomes 16 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor is already positioned on the row to bind; any mode other than exactly
        // "hiragana" shows katakana, and a null mode would throw.
        KanaEntry kana = new KanaEntry(cursor);
        ((TextView) view).setText(kanaMode.equals("hiragana") ? kana.getHiragana() : kana.getKatakana());
    }
}
