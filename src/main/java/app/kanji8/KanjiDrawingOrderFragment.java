/*
 * Shows the stroke order of a single kanji in a dialog. onCreateView inflates the layout, shows
 * only the plain strokes grid and opens the kanji database. onResume reads the kanji id from the
 * fragment arguments, loads that row and hands it to the grid. onDestroy closes the database and
 * any open cursor, so the database must be opened in onCreateView before onResume queries it.
 */
package app.kanji8;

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

import app.database.KanjiDb;
import app.display.DialogWindowUtils;
import app.kanji2.KanjiEntry;

public class KanjiDrawingOrderFragment extends DialogFragment {
	public KanjiStrokesGridView strokesGrid;
	public KanjiStrokesGridView compoundStrokesGrid;

	public KanjiDb kanjiDb;
	public Cursor cursor;

	/**
	 * Zero means no kanji is chosen; onResume only queries when the argument is positive.
	 */
	public long selectedId = 0;
	public KanjiEntry kanjiRow;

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
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View v = inflater.inflate(R.layout.fragment_kanji_drawing_order, container, false);

		// get views
		strokesGrid = v.findViewById(R.id.grid_stroke_order);
		// Only the plain grid is shown here; this fragment never makes the compound grid visible.
		compoundStrokesGrid = v.findViewById(R.id.grid_stroke_order_compound);
		strokesGrid.setVisibility(View.VISIBLE);
		compoundStrokesGrid.setVisibility(View.GONE);

		kanjiDb = new KanjiDb(getActivity());
		kanjiDb.open5();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// dialog width ratio depends on screen size
		if (getActivity() != null) {
			// Large screens get a dialog 0.4 of the screen width, others 0.93.
			if (getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		selectedId = getArguments().getLong("args_selected_element_id");
		if (selectedId > 0) {
			// The previous cursor is closed first, so repeated resumes do not leave cursors open.
			if (cursor != null) {
				cursor.close();
			}
			cursor = kanjiDb.fetchById(selectedId);
			// Only an exact single match is shown; zero or several rows leave the grid unchanged.
			if (cursor != null && cursor.getCount() == 1) {
				kanjiRow = new KanjiEntry(cursor);
				updateStrokeGrid();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		kanjiDb.close();
		// instanceof is false for null, so this also skips closing when onResume never queried.
		if (cursor instanceof Cursor) {
			cursor.close();
		}
	}

	private void updateStrokeGrid() {
		strokesGrid.setStrokesDataFromKanji(kanjiRow);
	}
}
