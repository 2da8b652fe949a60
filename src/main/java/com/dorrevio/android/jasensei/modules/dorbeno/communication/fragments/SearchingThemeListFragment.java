/*
 * Lists phrase themes in the app's language and reports the text of the tapped theme to the host
 * activity. onActivityCreated releases any cursor and DAO left from an earlier view, then opens a
 * new PhraseDao. It shows or hides the more-themes panel from a module preference, and copies
 * theme names from fetchThemes into a list for ThemeListAdapter. The host is cast to
 * ThemeSelectionListener in onAttach and receives each selection through onSelectTheme. onDestroy
 * resets the DAO and closes the theme cursor.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters.ThemeListAdapter;

import java.util.ArrayList;

public class SearchingThemeListFragment extends ListFragment {
    //Theme selection listener
    private ThemeSelectionListener listener;

    //Theme cursor and database
    private PhraseDao database;
    private Cursor themeCursor;

    private boolean loaded = false;

    public SearchingThemeListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get views
        LinearLayout moreThemesLayout = (LinearLayout) this.getView().findViewById(R.id.more_themes_info);

        //Release database and cursor from a previous view
        if (this.themeCursor != null) {
            this.themeCursor.close();
        }
        if (this.database != null) {
            this.database.resetHelper();
        }

        //Set up database
        this.database = new PhraseDao(this.getActivity());

        //Open database
        this.database.open();

        //Show or hide more theme info
        SharedPreferences sp = AppPreferences.getPreferences(this.getActivity().getApplicationContext(), "dorbeno_module_prefs");
        int option = sp.getInt("module_installed", 0);
        // Only a stored value of exactly 1 hides the panel. A missing key reads as 0 and shows it.
        if (option == 1) {
            //User has module installed
            moreThemesLayout.setVisibility(View.GONE);
        } else {
            //User does not have module installed
            moreThemesLayout.setVisibility(View.VISIBLE);
        }

        //Load theme cursor
        this.themeCursor = this.database.fetchThemes();

        //Set up theme list
        ArrayList<String> themes = new ArrayList<String>();
        // The loop reads from the cursor's current position without calling moveToFirst, so it
        // expects fetchThemes to return a cursor already on its first row. An empty cursor yields
        // an empty list.
        while (!this.themeCursor.isAfterLast()) {
            // The language is checked for each row. "fr" takes the theme_fr column and any other
            // value takes theme_en. getColumnIndexOrThrow throws IllegalArgumentException if that
            // column is missing.
            themes.add(AppPreferences.getLanguage(this.getActivity()).equals("fr") ? this.themeCursor.getString(this.themeCursor.getColumnIndexOrThrow("theme_fr")) : this.themeCursor.getString(this.themeCursor.getColumnIndexOrThrow("theme_en")));
            this.themeCursor.moveToNext();
        }

        //Set adapter if not set
        if (!(this.getListAdapter() instanceof ThemeListAdapter)) {
            ThemeListAdapter adapter = new ThemeListAdapter(this.getActivity(), themes);
            this.setListAdapter(adapter);
        } else {
            // Keeps the existing adapter and swaps in the new list, so notifyDataSetChanged
            // redraws the rows without a new adapter.
            ThemeListAdapter adapter = (ThemeListAdapter) this.getListAdapter();
            adapter.themes = themes;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Sets host listener for selection
        this.listener = (ThemeSelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dorbeno_searching_list, container, false);
    }

    /**
     * Releases the DAO and cursor before handing off to the parent's teardown.
     */
    @Override
    public void onDestroy() {
        //Close database
        if (this.database != null) {
            this.database.resetHelper();
        }

        //Close cursors
        if (this.themeCursor instanceof Cursor) {
            this.themeCursor.close();
        }

        //Call parent
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Marks the tapped row as selected before the theme is reported.
        v.setSelected(true);
        TextView themeText = (TextView) v.findViewById(R.id.dorbeno_theme);
        // Stays "" when the row has no dorbeno_theme view, and the listener then receives an
        // empty theme.
        String selectedTheme = "";
        if (themeText instanceof TextView) {
            selectedTheme = themeText.getText().toString();
        }
        this.listener.onSelectTheme(selectedTheme);
    }
}
