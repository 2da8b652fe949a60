package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import help.HelpDialogs;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters.PhraseCursorAdapter;

/**
 * Searches all phrases. Row buttons call the public handlers below, which read a Long phrase id
 * from the clicked view's tag.
 */
public class Searching extends ListActivity {
    /**
     * The same watcher instance is added in onCreate and removed in onDestroy, so it must not be
     * replaced between the two.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    PhraseDao database;
    EditText searchText;
    private ImageView resetButton;

    // Refreshes the list (as you search)
    public final void refreshList() {
        // Get cursor
        Cursor cursor = database.getAllPhrases();

        // Update adapter according to cursor changes
        if (getListAdapter() instanceof PhraseCursorAdapter) {
            ((PhraseCursorAdapter) getListAdapter()).changeCursor(cursor);
        } else {
            // The adapter is built only on the first call. Later calls swap in the new cursor, and
            // changeCursor closes the previous one.
            setListAdapter(new PhraseCursorAdapter(this, cursor));
        }
    }

    // Defines what happens on activity load
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dorbeno_searching);

        // Database loads the collection
        database = new PhraseDao(this);
        // The database stays open from here until onDestroy. refreshList and the handlers both
        // need it open.
        database.open();

        // Search text
        searchText = (EditText) findViewById(R.id.dorbeno_searching_search_text);

        // Reset button
        resetButton = (ImageView) findViewById(R.id.dorbeno_searching_search_reset);

        // Fill the list & make the adapter filtering
        refreshList();
        getListView().setTextFilterEnabled(true);

        // Filter conditions
        searchText.addTextChangedListener(searchWatcher);

        // Helper dialog launching
        HelpDialogs.showHelpDialog(this, "help_live_communication_dorbeno", getResources().getString(R.string.dorbeno_help_live_communication));

        // Listeners
        resetButton.setOnClickListener(new ResetClickListener(this));
    }

    // Defines what happens on activity destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy watcher
        searchText.removeTextChangedListener(searchWatcher);

        // Destroy the database instance
        database.resetHelper();
    }

    // Defines what happens on list element click
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);

        // Hide keyboard (to have a better view of all searching results)
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened by the search field so more results fit on screen.
        mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

        // Phrase info
        TextView romajiView = (TextView) view.findViewById(R.id.dorbeno_searching_phrase_romaji);
        TextView kanjiView = (TextView) view.findViewById(R.id.dorbeno_searching_phrase_kanji);
        LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.dorbeno_searching_phrase_buttons);

        // Display or hide the phrase info (romaji & kanji)
        if (romajiView.getVisibility() == View.GONE) {
            // The romaji view alone decides the state, so all three views must be shown or hidden
            // together.
            romajiView.setVisibility(View.VISIBLE);
            kanjiView.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            romajiView.setVisibility(View.GONE);
            kanjiView.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    // Defines what happens on activity resume (screen orientation change or return on current activity)
    @Override
    protected void onResume() {
        // Refresh adapter
        refreshList();

        // The list is queried before super.onResume. On first start it is queried twice: once in
        // onCreate and once here.
        super.onResume();
    }

    // Play the phrase sound
    public void playAudioHandler(View view) {
        // The tag must hold a non-null Long; any other value throws here.
        FavoriteRow.playAudio(this, ((Long) view.getTag()).longValue());
    }

    // Set whether or not phrase is in personal list
    public void setFavoriteHandler(View view) {
        // Get the phrase ID selected
        long selectedPhraseId = (Long) view.getTag();

        // Query the phrase
        Cursor cursor = database.getPhraseById(selectedPhraseId);
        startManagingCursor(cursor);

        // Process the phrase information
        FavoriteRow phraseHelper = new FavoriteRow(cursor);

        // Add/remove from personal list
        ImageView image = (ImageView) view;
        // The stored favourite flag decides the toggle, not the current icon. Writing 0 removes
        // the phrase and 1 adds it. Only the clicked icon changes; the list is not reloaded.
        if (phraseHelper.isFavorite()) {
            image.setImageResource(R.drawable.star_off);
            database.setFavorite(0, selectedPhraseId);
            Toast.makeText(getApplicationContext(), R.string.dorbeno_phrase_removed_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            image.setImageResource(R.drawable.star_on);
            database.setFavorite(1, selectedPhraseId);
            Toast.makeText(getApplicationContext(), R.string.dorbeno_phrase_added_from_your_list, Toast.LENGTH_SHORT).show();
        }

        // Clean
        stopManagingCursor(cursor);
        // Management is stopped first so the activity never acts on a cursor already closed here.
        cursor.close();
    }

    // Sends the active phrase id to the Showing activity
    public void showInterlocutorHandler(View view) {
        // Get interlocutor phrase id
        long selectedPhraseId = (Long) view.getTag();

        // Switch activity
        Intent intent = new Intent(this, Showing.class);
        // The id is passed under the BaseColumns._ID key, so a receiver must read that same key.
        intent.putExtra(BaseColumns._ID, selectedPhraseId);
        startActivity(intent);
    }
}
