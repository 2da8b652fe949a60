/*
 * Binds rows of a kanji-list cursor to row views for a list widget. newView inflates the radicals
 * row layout. bindView wraps the cursor's current row in a RadicalSet and sets its name, two
 * four-segment SRS bars, icon, lock look and element count. The inflater, database and user
 * language are captured once in the constructor and shared by every binding.
 */
package kanji.lists2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.R;
import app.kanji7.KanjiListSelectorFragment;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.util.Hashtable;

import app.database.DatabaseHelper;
import app.kanji.RadicalSet;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;

/**
 * Cursor Adapter to show each row of the Kanji List.
 */
public class KanjiListCursorAdapter extends CursorAdapter {

    public final LayoutInflater inflater;
    /**
     * The language is read once here, so a change made while the adapter lives does not reach
     * bindView.
     */
    public final String userKey;
    public Context context = null;
    public KanjiListSelectorFragment.ListSelectorListener listener;
    public FragmentManager fragmentManager;
    /**
     * Taken once from the DatabaseHelper singleton; every bindView reads SRS counts through it.
     */
    public SQLiteDatabase database = null;

    public KanjiListCursorAdapter(Context context, Cursor c, FragmentManager fragmentManager) {
        // The true argument turns on auto-requery, so the cursor is requeried when its content
        // changes.
        super(context, c, true);
        this.inflater = LayoutInflater.from(context);
        this.userKey = AppPreferences.getLanguage(context);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.listener = listener;
        this.database = DatabaseHelper.getInstance(context).getDatabase();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView icon = (ImageView) view.findViewById(R.id.kanji_icon);
        TextView text_list_name = (TextView) view.findViewById(R.id.text_list_name);
        TextView elementCount = (TextView) view.findViewById(R.id.text_number_elements);
        ImageView icon_locked = (ImageView) view.findViewById(R.id.icon_locked);
        ColoredStackedBar progressBar = (ColoredStackedBar) view.findViewById(R.id.progress_recognition);
        ColoredStackedBar masteryBar = (ColoredStackedBar) view.findViewById(R.id.progress_writing);
        // RadicalSet reads the row at the cursor's current position, which CursorAdapter has moved
        // to this view's row before calling bindView.
        RadicalSet list = new RadicalSet(cursor);

        text_list_name.setText(list.getName(userKey));

        // SRS counts
        Hashtable srsCounts = list.getSrsCounts(database);

        // Each count is unboxed with intValue(): a missing key throws NullPointerException and a
        // non-Integer value throws ClassCastException.
        int reconnaissance_green = ((Integer) srsCounts.get("srs_reconnaissance_green")).intValue();
        int reconnaissance_orange = ((Integer) srsCounts.get("srs_reconnaissance_orange")).intValue();
        int reconnaissance_red = ((Integer) srsCounts.get("srs_reconnaissance_red")).intValue();
        int reconnaissance_grey = ((Integer) srsCounts.get("srs_reconnaissance_grey")).intValue();


        int ecriture_green = ((Integer) srsCounts.get("srs_ecriture_green")).intValue();
        int ecriture_orange = ((Integer) srsCounts.get("srs_ecriture_orange")).intValue();
        int ecriture_red = ((Integer) srsCounts.get("srs_ecriture_red")).intValue();
        int ecriture_grey = ((Integer) srsCounts.get("srs_ecriture_grey")).intValue();

        // Segments 1 to 4 take the green, orange, red and grey counts, in the same order for the
        // recognition and writing bars.
        progressBar.setSegmentFraction(1, reconnaissance_green);
        progressBar.setSegmentFraction(2, reconnaissance_orange);
        progressBar.setSegmentFraction(3, reconnaissance_red);
        progressBar.setSegmentFraction(4, reconnaissance_grey);

        masteryBar.setSegmentFraction(1, ecriture_green);
        masteryBar.setSegmentFraction(2, ecriture_orange);
        masteryBar.setSegmentFraction(3, ecriture_red);
        masteryBar.setSegmentFraction(4, ecriture_grey);

        elementCount.setTextColor(ContextCompat.getColor(context, R.color.ja_black));

        try {
            icon.setImageDrawable(list.getDrawable(context));
        } catch (Resources.NotFoundException ex) {
            // On a missing resource the recycled view keeps the icon it showed for an earlier row.
            ex.printStackTrace();
        }

        // Both branches set every look property, so a recycled view never keeps another list's
        // lock or colors. State 1 is unlocked with tag 1; any other state is locked with tag 5.
        if (list.getState() == 1) {
            icon_locked.setVisibility(View.GONE);
            text_list_name.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
            elementCount.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
            text_list_name.setTypeface(null, Typeface.NORMAL);
            view.setTag(Integer.valueOf(1));
        } else {
            icon_locked.setVisibility(View.VISIBLE);
            text_list_name.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_blue));
            elementCount.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_blue));
            text_list_name.setTypeface(null, Typeface.NORMAL);
            view.setTag(Integer.valueOf(5));
        }

        view.setId(list.getRowId().intValue());
        elementCount.setText(String.valueOf(list.getElementCount()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the view itself; parent is still passed so
        // the root's layout params apply.
        return inflater.inflate(R.layout.fragment_radicals_list_selector_row, parent, false);
    }
}
