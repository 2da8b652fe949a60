/*
 * Numbers learning list. It loads numbers from NumberDao into NumbersLearningAdapter according to
 * the group position stored in preferences: all, favourites, or one group. The kanji/romaji and
 * comment radio buttons are initialised from the same preferences. Tapping a row plays the audio
 * ids stored in the row view's tag as a sequence. setFavoriteHandler flips a number's favourite
 * flag in the database and swaps its star image in place. The search and options panels toggle so
 * that at most one is visible.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import help.HelpDialogs;
import app.vocabulary2.Vocabulary;
import app.database.NumberDao;
import com.dorrevio.android.jasensei.modules.numbers.learning.adapters.NumbersLearningAdapter;

import java.util.StringTokenizer;

public class Learning extends ListActivity
{
    /**
     * Static, so it is shared by every instance and keeps the last application context set in
     * onCreate.
     */
    private static Context appContext;

    NumberDao database;
    SharedPreferences preferences;
    private ImageView optionsIcon;
    private ImageView searchIcon;
    private Spinner groupsSpinner;
    LinearLayout optionsPanel;
    LinearLayout searchPanel;
    private LinearLayout controlsPanel;
    private RadioButton kanjiButton;
    private RadioButton romajiButton;
    private RadioButton commentYesButton;
    private RadioButton commentNoButton;
    private Button applyButton;
    EditText searchText;
    private ImageView searchResetButton;

    /**
     * Built at field initialisation with this activity; attached in onCreate and detached in
     * onDestroy.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);

    /**
     * Shows the search panel (hiding the options panel and showing the search help) or hides it
     */
    void toggleSearchView()
    {
        // Opening the search panel also hides options and passes the "help_search_numbers" key to
        // HelpDialogs. Closing it leaves options untouched.
        if (searchPanel.getVisibility() == View.GONE)
        {
            searchPanel.setVisibility(View.VISIBLE);
            optionsPanel.setVisibility(View.GONE);
            HelpDialogs.showHelpDialog(this, "help_search_numbers", getResources().getString(R.string.numbers_help_search));
        }
        else
        {
            searchPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the options panel (hiding the search panel) or hides it
     */
    void toggleOptionsView()
    {
        // Opening options always hides search; closing it leaves search untouched.
        if (optionsPanel.getVisibility() == View.GONE)
        {
            optionsPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);
        }
        else
        {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to load the numbers in the listview
     */
    public final void loadNumbers()
    {
        Cursor numberCursor;

        // If nothing is stored, position 2 is used here. Position 0 means all numbers, 1 means
        // favourites, and any other value is passed on unchanged as the group.
        int selectedGroupPosition = preferences.getInt("learning_selected_group_position", 2);
        String selectedGroupString = preferences.getString("learning_selected_group_value", "");
        if(selectedGroupPosition == 0)
        {
            numberCursor = database.getAllNumbers();
        }
        else if(selectedGroupPosition == 1)
        {
            numberCursor = database.getFavoriteNumbers();
        }
        else
        {
            // The spinner position itself is the group argument, so position 3 calls
            // getNumbersByGroup(3).
            numberCursor = database.getNumbersByGroup(selectedGroupPosition);
        }

        // As in loadLessons, the cursor is managed only briefly and then left to the adapter,
        // which keeps it across reloads.
        startManagingCursor(numberCursor);

        // False also when no adapter exists yet, so the first load creates the adapter and later
        // loads swap in the new cursor.
        if (!(this.getListAdapter() instanceof NumbersLearningAdapter))
        {
            this.setListAdapter(new NumbersLearningAdapter(this, numberCursor));
        }
        else
        {
            ((NumbersLearningAdapter) this.getListAdapter()).changeCursor(numberCursor);
        }

        stopManagingCursor(numberCursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numbers_learning);

        // Stored before the DAO is created, so the static field is set for the rest of this
        // activity's life.
        appContext = getApplicationContext();

        database = new NumberDao(this);

        database.open();

        preferences = getSharedPreferences("numbers_module_prefs", Context.MODE_PRIVATE);

        optionsIcon = (ImageView) findViewById(R.id.numbers_learning_options_view);
        searchIcon = (ImageView) findViewById(R.id.numbers_learning_search_view);
        groupsSpinner = (Spinner) findViewById(R.id.numbers_learning_groups_spinner);
        optionsPanel = (LinearLayout) findViewById(R.id.numbers_learning_options);
        searchPanel = (LinearLayout) findViewById(R.id.numbers_learning_search);
        controlsPanel = (LinearLayout) findViewById(R.id.numbers_learning_controls);
        kanjiButton = (RadioButton) findViewById(R.id.display_japanese_kanji);
        romajiButton = (RadioButton) findViewById(R.id.display_japanese_romaji);
        commentYesButton = (RadioButton) findViewById(R.id.display_comment_yes);
        commentNoButton = (RadioButton) findViewById(R.id.display_comment_no);
        applyButton = (Button) findViewById(R.id.options_apply_button);
        searchText = (EditText) findViewById(R.id.numbers_searching_search_text);
        searchResetButton = (ImageView) findViewById(R.id.numbers_searching_search_reset);

        getListView().setTextFilterEnabled(true);

        searchText.addTextChangedListener(searchWatcher);


        Spinner spinner = (Spinner) findViewById(R.id.numbers_learning_groups_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.numbers_groups, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // Any stored value other than "kanji" checks the romaji button.
        String japonais = preferences.getString("learning_display_japonais", "kanji"); 
        if (japonais.equals("kanji"))
        {
            kanjiButton.setChecked(true);
            romajiButton.setChecked(false);
        }
        else
        {
            kanjiButton.setChecked(false);
            romajiButton.setChecked(true);
        }

        // Only a stored 0 selects "no"; the default 1 and any other value select "yes".
        if( preferences.getInt("learning_display_comment",1) == 0 )
        {
            commentYesButton.setChecked(false);
            commentNoButton.setChecked(true);
        }
        else
        {
            commentYesButton.setChecked(true);
            commentNoButton.setChecked(false);
        }

        // Restores the saved spinner position, defaulting to 0. The initial list is loaded
        // directly by loadNumbers on the next line.
        groupsSpinner.setSelection(preferences.getInt("learning_selected_group_position", 0));

        // Runs after the DAO is opened and the preferences are loaded, both of which loadNumbers
        // reads.
        loadNumbers();

        //remove selection button
        searchResetButton.setOnClickListener(new SearchResetListener(this));

        //OnItemSelected listener for the number groups spinner
        groupsSpinner.setOnItemSelectedListener(new GroupSelectedListener(this));

        //OnClick listener for the toggle search view button
        searchIcon.setOnClickListener(new SearchViewListener(this));

        //OnClick listener for the toggle options view button
        optionsIcon.setOnClickListener(new OptionsViewListener(this));

        //OnClick listener for the Japonais setting with the Kanji option
        kanjiButton.setOnClickListener(new KanjiButtonListener(this));

        //OnClick listener for the "japonais" setting with the Romaji option
        romajiButton.setOnClickListener(new RomajiButtonListener(this));

        //OnClick listener for the display comment setting with the "yes" option
        commentYesButton.setOnClickListener(new CommentYesListener(this));

        //OnClick listener for the display comment setting with the "no" option
        commentNoButton.setOnClickListener(new CommentNoListener(this));

        //OnClick listener for the apply options button
        applyButton.setOnClickListener(new ApplyOptionsListener(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Detaches the search watcher added in onCreate.
        searchText.removeTextChangedListener(searchWatcher);

        database.resetDatabase();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Passes the tapped row's view, whose tag holds the audio ids.
        playAudioHandler(v);
    }

    public void playAudioHandler(View pView)
    {
        // String.valueOf turns a null tag into "null", which becomes a single token. A tag of
        // "12|34" gives two ids.
        String midString = String.valueOf(pView.getTag());
        StringTokenizer midTokens = new StringTokenizer(midString, "|");
        String[] mids;

        // StringTokenizer skips empty tokens, so an empty tag returns without playing anything,
        // and "12||34" still yields two ids.
        if (midTokens.countTokens()>0)
        {
            // countTokens is called before any token is consumed, so the array size equals the
            // number of ids.
            mids = new String[midTokens.countTokens()];
            int i = 0;
            while (midTokens.hasMoreTokens())
            {
                mids[i] = midTokens.nextToken();
                i++;
            }
        }
        else
        {
            return;
        }

        // The ids are played in tag order.
        Vocabulary.playAudioSequence(this, mids);
    }

    public void setFavoriteHandler(View pView)
    {
        // The tag must be a Long: a null tag throws NullPointerException on unboxing, and any
        // other type throws ClassCastException.
        long mid = (Long) pView.getTag();
        Cursor numberCursor = database.getNumberById(mid);
        startManagingCursor(numberCursor);
        // The number's current favourite state, read fresh from the database, decides which way
        // the flag flips.
        Vocabulary fi = new Vocabulary(numberCursor);

        ImageView starImage = (ImageView) pView;

        // A favourite is turned off (star_off, flag 0), otherwise it is turned on (star_on, flag
        // 1). Only the tapped star image changes; the list is not reloaded.
        if(fi.isFavorite())
        {
            starImage.setImageResource(R.drawable.star_off);
            database.setFavorite(0, Long.valueOf(mid));
            Toast.makeText(getApplicationContext(), R.string.numbers_learning_number_removed_from_your_list, Toast.LENGTH_SHORT).show();
        }
        else
        {
            starImage.setImageResource(R.drawable.star_on);
            database.setFavorite(1, Long.valueOf(mid));
            Toast.makeText(getApplicationContext(), R.string.numbers_learning_number_added_to_your_list, Toast.LENGTH_SHORT).show();
        }

        // Unmanaged before closing, so the activity does not later touch a closed cursor.
        stopManagingCursor(numberCursor);
        numberCursor.close();
    }
}
