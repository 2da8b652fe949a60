/*
 * Lists every phrase from a PhraseDao under a search box and expands a tapped row to show its
 * romaji, kanji and action buttons. onActivityCreated opens the database, finds the search views,
 * builds the adapter through refreshAdapter and attaches the text watcher and the reset listener.
 * onResume reloads the phrases through refreshAdapter. The public handlers read a phrase id from
 * the tag of the clicked view to play audio, toggle the favourite flag or open Showing. onDestroy
 * detaches the watcher, resets the database helper and closes any cursor still held.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import app.display.IconTintHelper;
import help.HelpDialogs;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters.PhraseCursorAdapter;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.Showing;

public class SearchingFragment extends ListFragment {
    //interface SearchHost
    private SearchHost listener;

    //Text watcher
    private TextWatcher textWatcher;

    //Database and cursors
    public PhraseDao database;
    /**
     * Replaced on each refreshAdapter call; it is the cursor the list adapter is currently drawing
     * from.
     */
    public Cursor searchCursor;
    private Cursor favoriteCursor;
    /**
     * Package-visible; onDestroy closes it and sets it to null only when it is non-null.
     */
    Cursor pendingCursor;

    //Views
    EditText searchText;
    private ImageView resetButton;

    public SearchingFragment() {
        // Built once, so the same watcher instance that onActivityCreated adds is the one
        // onDestroy removes.
        this.textWatcher = new SearchTextWatcher(this);
    }

    /**
     * Needs the opened database from onActivityCreated. The first call creates the adapter. Later
     * calls, such as the one from onResume, hand the new cursor to changeCursor, which closes the
     * adapter's previous cursor.
     */
    public final void refreshAdapter() {
        //Load phrases
        this.searchCursor = this.database.getAllPhrases();

        //Set adapter if not set or reset
        if (!(this.getListAdapter() instanceof PhraseCursorAdapter)) {
            PhraseCursorAdapter adapter = new PhraseCursorAdapter(getActivity(), this.searchCursor);
            this.setListAdapter(adapter);
        } else {
            ((PhraseCursorAdapter) this.getListAdapter()).changeCursor(this.searchCursor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set up database
        this.database = new PhraseDao(this.getActivity());

        //Open database
        this.database.open();

        //Set up search views and their default values
        this.searchText = (EditText) this.getView().findViewById(R.id.dorbeno_searching_search_text);
        this.resetButton = (ImageView) this.getView().findViewById(R.id.dorbeno_searching_search_reset);

        //Set adapter
        this.refreshAdapter();

        //Enable text filtering
        this.getListView().setTextFilterEnabled(true);

        //Add text watcher for search auto refresh
        this.searchText.addTextChangedListener(this.textWatcher);

        //Show help for live communication
        HelpDialogs.showHelpDialog(this.getActivity(), "help_live_communication_dorbeno", this.getResources().getString(R.string.dorbeno_help_live_communication));

        //Add click listener for reset button
        this.resetButton.setOnClickListener(new ResetClickListener(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Sets host listener for selection
        this.listener = (SearchHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dorbeno_searching, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Remove text watcher
        this.searchText.removeTextChangedListener(this.textWatcher);

        //Close database
        this.database.resetHelper();

        //Free memory and close cursors if not cleaned up before
        if (this.pendingCursor instanceof Cursor) {
            this.pendingCursor.close();
            this.pendingCursor = null;
        }
        if (this.searchCursor instanceof Cursor) {
            this.searchCursor.close();
            this.searchCursor = null;
        }
        if (this.favoriteCursor instanceof Cursor) {
            this.favoriteCursor.close();
            this.favoriteCursor = null;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        //When user clicks on a phrase, show details of it (romaji, kanji, buttons...)

        //First: remove keyboard
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchText.getWindowToken(), 0);

        //Toggle phrase romaji and kanji forms, as well as audio play button, etc.
        TextView romaji = (TextView) v.findViewById(R.id.dorbeno_searching_phrase_romaji);
        TextView kanji = (TextView) v.findViewById(R.id.dorbeno_searching_phrase_kanji);
        LinearLayout buttons = (LinearLayout) v.findViewById(R.id.dorbeno_searching_phrase_buttons);
        // The romaji view's state decides the toggle, and kanji and buttons always take the same
        // value. GONE shows all three; any other state hides all three.
        if (romaji.getVisibility() == View.GONE) {
            //Show
            romaji.setVisibility(View.VISIBLE);
            kanji.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
        } else {
            //Hide
            romaji.setVisibility(View.GONE);
            kanji.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Refresh list
        this.refreshAdapter();
    }

    public void playAudioHandler(View view) {
        //Play phrase audio
        long ID = (long) view.getTag();
        FavoriteRow.playAudio(this.getActivity(), ID);
    }

    public void setFavoriteHandler(View view) {
        //Set phrase list value in database for favorite toggling
        long ID = (long) view.getTag();
        // The flag is read fresh from the database on every tap. If isFavorite is true, the icon
        // turns grey and setFavorite(0, ID) is written. If it is false, the icon turns yellow and
        // setFavorite(1, ID) is written.
        this.favoriteCursor = this.database.getPhraseById(ID);
        FavoriteRow favoriteRow = new FavoriteRow(this.favoriteCursor);
        ImageView ivFavorite = (ImageView) view;
        if (favoriteRow.isFavorite()) {
            IconTintHelper.tintImageView(this.getActivity(), ivFavorite, R.color.ja_light_medium_grey);
            this.database.setFavorite(0, ID);
            Toast.makeText(this.getActivity(), R.string.dorbeno_phrase_removed_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            IconTintHelper.tintImageView(this.getActivity(), ivFavorite, R.color.ja_yellow);
            this.database.setFavorite(1, ID);
            Toast.makeText(this.getActivity(), R.string.dorbeno_phrase_added_from_your_list, Toast.LENGTH_SHORT).show();
        }
        // Closed once the current flag has been read and the new value written.
        this.favoriteCursor.close();
    }

    public void showInterlocutorHandler(View view) {
        //Open Showing activity and show message to interlocutor
        long ID = (long) view.getTag();
        Intent intent = new Intent(this.getActivity(), Showing.class);
        // Showing receives the phrase id as a long extra under "_id".
        intent.putExtra("_id", ID);
        this.startActivity(intent);
    }

}
