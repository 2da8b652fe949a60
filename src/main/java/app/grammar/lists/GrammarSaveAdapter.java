/*
 * Binds rows of a grammar cursor to the save-row layout. newView inflates an empty row, and
 * bindView fills it from the cursor's current position, which CursorAdapter sets before each bind.
 * A GrammarEntry built from that row supplies the localized title and description, the JLPT level
 * and the grade image.
 */
package app.grammar.lists;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.grammar2.GrammarEntry;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;

import com.dorrevio.android.jasensei.R;

public class GrammarSaveAdapter extends CursorAdapter {

    public final LayoutInflater inflater;
    public final String language;
    public final SharedPreferences prefs;

    public GrammarSaveAdapter(Context context, Cursor cursor) {

        super(context, cursor);

        inflater = LayoutInflater.from(context);
        language = AppPreferences.getLanguage(context);
        prefs = AppPreferences.getPreferences(context, "grammar_module_prefs");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Fetched on every bind, so a language change shows up the next time rows are rebound.
        final String lang = AppPreferences.getLanguage(context);

        TextView titleView = view.findViewById(R.id.grammar_titre);
        TextView descriptionView = view.findViewById(R.id.grammar_description);
        TextView jlptView = view.findViewById(R.id.grammar_jlpt);
        ImageView gradeView = view.findViewById(R.id.grammar_grade);

        final GrammarEntry entry = new GrammarEntry(cursor);
        final String title = entry.getTitle(lang);
        final String description = entry.getDescription(lang);
        // A JLPT level of 2 is shown as "JLPT N2".
        String grade = "JLPT N" + entry.getJlpt();

        // The entry ID becomes the row's view ID by way of its decimal string, so an ID beyond the
        // int range makes Integer.parseInt throw NumberFormatException.
        view.setId(Integer.parseInt(String.valueOf(entry.getId())));
        titleView.setText(title);
        descriptionView.setText(description);
        jlptView.setText(grade);

        Resources r = context.getResources();
        // Drawables are looked up by name, so grade 4 maps to the drawable called belt_4 in this
        // app's package.
        String gradeName =  "belt_" + entry.getGrade();
        int imageResource = r.getIdentifier(String.valueOf(gradeName), "drawable", context.getPackageName());
        gradeView.setImageDrawable(ContextCompat.getDrawable(context, imageResource));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_grammar_lists_mylists_save_row, parent, false);
    }
}
