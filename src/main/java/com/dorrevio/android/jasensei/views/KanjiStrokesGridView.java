/*
 * Shows a character's strokes as a non-scrolling grid of square cells, one KanjiVGView per stroke.
 * The inner adapter reads the strokes field. Each setter therefore replaces that list, notifies
 * the adapter and requests a layout, so the grid's full-height measure follows the new stroke
 * count. showStrokeOrder builds the list by splitting a drawing string and parsing each piece.
 * setStrokesDataFromKanji takes the list from the entry.
 */
package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.kana.KanaEntry2;
import app.kanji2.KanjiEntry;
import app.paths.SvgPathParser;

/**
 * Stroke order grid: cell i draws the strokes 1 to i+1 of the character, so the cells read as
 * the order in which it is written.
 */
public class KanjiStrokesGridView extends ExpandableGridView {

    /**
     * Used both as the column width and as each cell's width and height.
     */
    public static final int CELL_SIZE_DP = 56;

    public ArrayList<Path> strokes = new ArrayList<Path>();
    public final StrokesAdapter adapter = new StrokesAdapter();

    public KanjiStrokesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int cellSize = dpToPx(CELL_SIZE_DP);
        setColumnWidth(cellSize);
        // AUTO_FIT makes as many columns as fit at the column width. Example: 320 px wide with 112
        // px cells (density 2) gives 2 columns, with the leftover space spread evenly as spacing.
        setNumColumns(AUTO_FIT);
        setStretchMode(STRETCH_SPACING_UNIFORM);
        setAdapter(adapter);
    }

    /**
     * Rounded to whole pixels: at density 1.5, 56 dp becomes 84 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public void setStrokesDataFromPaths(ArrayList paths) {
        // A null list becomes empty, so getCount returns 0 and the grid shows no cells.
        strokes = paths == null ? new ArrayList<Path>() : paths;
        adapter.notifyDataSetChanged();
        // The grid's height depends on the row count, so it must be measured again.
        requestLayout();
    }

    public void setStrokesDataFromKanji(KanjiEntry kanji) {
        setStrokesDataFromPaths(kanji.getStrokes());
    }

    /**
     * The kana's strokes; for a two-part kana, compound selects the second part's drawing.
     */
    public void showStrokeOrder(KanaEntry2 kana, boolean compound) {
        String drawing = compound ? kana.getSecondaryDrawing() : kana.getDrawing();
        ArrayList<Path> paths = new ArrayList<Path>();
        SvgPathParser parser = new SvgPathParser();
        // A null or empty drawing leaves the grid empty.
        if (drawing != null && drawing.length() > 0) {
            // Each '#'-separated piece is parsed into one stroke, in order; the backslash escapes
            // the character for the regex.
            for (String individualPath : drawing.split("\\#")) {
                paths.add(parser.parse(individualPath));
            }
        }
        setStrokesDataFromPaths(paths);
    }

    public class StrokesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return strokes.size();
        }

        @Override
        public Object getItem(int position) {
            return strokes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only if it is a KanjiVGView.
            KanjiVGView cell = convertView instanceof KanjiVGView ? (KanjiVGView) convertView : new KanjiVGView(getContext(), null);
            int cellSize = dpToPx(CELL_SIZE_DP);
            // The square layout params are set on every bind, including on recycled cells.
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            cell.setForceSquareView(true);
            cell.setActivateBackground(true);
            // Each cell receives the whole stroke list along with its own index.
            cell.setStrokesWithIndex(strokes, position, false);
            // the stroke added in this cell is highlighted with its starting point
            cell.setHighlightStroke(position, true);
            return cell;
        }
    }
}
