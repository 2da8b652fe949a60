/*
 * Shows the stroke order of one radical in a dialog. onCreateView inflates the layout, shows the
 * main stroke grid, hides the compound grid and opens a RadicalsDbAdapter. onResume then reads the
 * selected id from the arguments, queries that row and hands the radical's drawing paths to the
 * grid. onDestroy closes the adapter and any cursor. The adapter has to be opened in onCreateView
 * before onResume can query it.
 */
package app.flashcards.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiStrokesGridView;

import app.database.RadicalsDbAdapter;
import app.display.DialogWindowUtils;
import app.kanji.Radical;

public class KanjiDrawingOrderDialogFragment extends DialogFragment {

    //region - vars
    public Cursor cursor;
    public RadicalsDbAdapter drawer;
    public Radical kanjiData;
    /**
     * Zero means no element is selected; onResume queries only for ids above zero.
     */
    public long selectedElementId = 0;
    //endregion

    //region - Views
    public KanjiStrokesGridView strokesGrid;
    public KanjiStrokesGridView compoundStrokesGrid;
    //endregion

    private void showStrokes() {
        strokesGrid.setStrokesDataFromPaths(kanjiData.getDrawingPaths());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remove title from dialog
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.fragment_kanji_drawing_order, container, false);

        // Views assignation
        strokesGrid = (KanjiStrokesGridView) v.findViewById(R.id.grid_stroke_order);
        compoundStrokesGrid = (KanjiStrokesGridView) v.findViewById(R.id.grid_stroke_order_compound);

        // Manage visibilities
        strokesGrid.setVisibility(View.VISIBLE);
        compoundStrokesGrid.setVisibility(View.GONE);

        // Initialize db connection
        drawer = new RadicalsDbAdapter(getActivity());
        // The adapter stays open for the fragment's lifetime and is closed in onDestroy.
        drawer.open();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close db connection
        drawer.closeHelper();
        // instanceof is false for null, so this also covers the case where onResume never assigned
        // a cursor.
        if (cursor instanceof Cursor) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments must be set, and a missing key reads as 0, which skips loading. This runs
        // on every resume, so the row is queried again each time the dialog returns to the
        // foreground.
        selectedElementId = getArguments().getLong("args_selected_element_id");
        // Load data
        if (selectedElementId > 0) {
            cursor = drawer.queryById(selectedElementId, cursor);
            // Should always be 1
            if (cursor != null && cursor.getCount() == 1) {
                kanjiData = new Radical(cursor);
                showStrokes();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.4f));
            }
        }
    }
}
