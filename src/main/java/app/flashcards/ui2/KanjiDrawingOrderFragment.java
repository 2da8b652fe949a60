/*
 * Shows a dialog with the stroke-order drawing of one database entry, plus a second grid for its
 * compound drawing when the entry has one. onCreateView binds both grids and opens a KanaDao.
 * onResume reads the entry id from the arguments, queries it, wraps a single-row result in a
 * KanaEntry2 and fills the grids through updateStrokeGrids. The cursor stays in a field until the
 * next resume replaces it or onDestroy closes it.
 */
package app.flashcards.ui2;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiStrokesGridView;

import app.database.KanaDao;
import app.display.DialogWindowUtils;
import app.kana.KanaEntry2;

public class KanjiDrawingOrderFragment extends DialogFragment {

    /**
     * Built from cursor in onResume; it stays null until a lookup returns exactly one row, and
     * updateStrokeGrids reads it without a check.
     */
    public KanaEntry2 kanjiStrokeCursor;
    public KanjiStrokesGridView strokeOrderGrid;
    public KanjiStrokesGridView compoundStrokeOrderGrid;
    public long selectedElementId = 0L;
    public KanaDao drawingOrderDatabase;
    public Cursor cursor;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public KanjiDrawingOrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_kanji_drawing_order, container, false);

        strokeOrderGrid = (KanjiStrokesGridView) view.findViewById(R.id.grid_stroke_order);
        compoundStrokeOrderGrid = (KanjiStrokesGridView) view.findViewById(R.id.grid_stroke_order_compound);
        // The DAO is opened once here and kept for the fragment's lifetime; onResume queries it
        // and onDestroy resets it.
        drawingOrderDatabase = new KanaDao(getActivity());
        drawingOrderDatabase.open();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drawingOrderDatabase.resetHelper();
        // instanceof is false for null, so this closes the cursor only when a lookup has run.
        if (cursor instanceof Cursor) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume; an id of 0, which getLong also returns when the argument is
        // absent, skips the lookup and leaves the grids as they were.
        selectedElementId = getArguments().getLong("args_selected_element_id");
        if (selectedElementId > 0L) {
            // Closes the previous cursor before replacing it, so repeated resumes do not leave
            // open cursors behind.
            if (cursor != null) {
                cursor.close();
            }
            cursor = drawingOrderDatabase.getKanaById(selectedElementId);
            // Only a single matching row is drawn; zero or several rows leave the grids untouched,
            // though the new cursor is still kept for onDestroy.
            if (cursor != null && cursor.getCount() == 1) {
                kanjiStrokeCursor = new KanaEntry2(cursor);
                updateStrokeGrids();
            }
        }
    }

    // The compound grid is only shown when the entry has a secondary drawing
    public final void updateStrokeGrids() {
        if (kanjiStrokeCursor.getSecondaryDrawing().length() == 0) {
            strokeOrderGrid.showStrokeOrder(kanjiStrokeCursor, false);
            compoundStrokeOrderGrid.setVisibility(View.GONE);
        } else {
            strokeOrderGrid.showStrokeOrder(kanjiStrokeCursor, false);
            compoundStrokeOrderGrid.showStrokeOrder(kanjiStrokeCursor, true);
            compoundStrokeOrderGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width ratio is 0.93 on small screens and 0.4 when screen_is_large is true.
        if (getActivity() != null) {
            final boolean isLargeScreen = getActivity().getResources().getBoolean(R.bool.screen_is_large);
            if (!isLargeScreen) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }
}
