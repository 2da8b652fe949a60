package com.dorrevio.android.jasensei.models.kana;

import android.database.Cursor;
import android.graphics.Path;

import java.util.ArrayList;

import app.kana.KanaEntry2;
import app.paths.SvgPathParser;

/**
 * A kana sound with both of its writings: a hiragana row of kana_new read together with its
 * katakana homologue (the columns "katakana", "katakana_drawing" and
 * "katakana_drawing_secondaires" that KanaDatabase joins to it). A kana without a katakana row
 * falls back to the homologue of the hiragana row and has no katakana drawing. The reviews of the
 * today panel also read a due katakana row so, its hiragana homologue in the katakana columns.
 */
public class KanaEntry extends KanaEntry2 {

    public String katakana;
    public String katakanaDrawing;
    public String katakanaSecondaryDrawing;

    public KanaEntry(Cursor cursor) {
        super(cursor);
        katakana = optionalString(cursor, "katakana", homologue);
        katakanaDrawing = optionalString(cursor, "katakana_drawing", "");
        katakanaSecondaryDrawing = optionalString(cursor, "katakana_drawing_secondaires", "");
    }

    private static String optionalString(Cursor cursor, String column, String fallback) {
        int index = cursor.getColumnIndex(column);
        String value = index >= 0 ? cursor.getString(index) : null;
        return value != null ? value : fallback;
    }

    public Long getId() {
        return rowId;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public String getHiragana() {
        return kana;
    }

    public String getKatakana() {
        return katakana;
    }

    /** The drawing of the second part of a two-part hiragana, "" for a single kana. */
    public String getHiraganaCompound() {
        return secondaryDrawing != null ? secondaryDrawing : "";
    }

    /** The drawing of the second part of a two-part katakana, "" for a single kana. */
    public String getKatakanaCompound() {
        return katakanaSecondaryDrawing;
    }

    /**
     * The stroke paths of the kana in the given writing ("hiragana" or "katakana"); compound
     * selects the second part of a two-part kana.
     */
    public ArrayList<Path> getStrokePaths(String mode, boolean compound) {
        String drawing;
        if (mode.equals("hiragana")) {
            drawing = compound ? getHiraganaCompound() : this.drawing;
        } else {
            drawing = compound ? getKatakanaCompound() : katakanaDrawing;
        }
        ArrayList<Path> paths = new ArrayList<Path>();
        SvgPathParser parser = new SvgPathParser();
        if (drawing != null && drawing.length() > 0) {
            for (String individualPath : drawing.split("\\#")) {
                if (individualPath.length() > 0) {
                    paths.add(parser.parse(individualPath));
                }
            }
        }
        return paths;
    }
}
