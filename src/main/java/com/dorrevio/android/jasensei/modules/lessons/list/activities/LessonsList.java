/*
 * Lists every lesson from LessonsDao and opens the tapped one in LessonContainer, passing the row
 * id as "lessonId". A search panel and an options panel toggle so that at most one is shown at a
 * time. Listener objects built with this activity are wired in onCreate, and several fields are
 * package-private so same-package classes can reach them. The back key returns to MainMenu instead
 * of just finishing.
 */
package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.content.Context;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;
import app.database.LessonsDao;
import com.dorrevio.android.jasensei.modules.lessons.lesson.activities.LessonContainer;
import com.dorrevio.android.jasensei.modules.lessons.list.adapters.LessonsListAdapter;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;

public class LessonsList extends ListActivity {

    /**
     * Opened in onCreate, which must happen before loadLessons queries it.
     */
    LessonsDao database;
    SharedPreferences preferences;
    private Button downloadButton;
    private ImageView searchIcon;
    private ImageView optionsIcon;
    LinearLayout optionsPanel;
    LinearLayout searchPanel;
    private RadioButton commentYesButton;
    private RadioButton commentNoButton;
    private Button applyButton;
    EditText searchText;
    private ImageView searchResetButton;
    /** Display comment option chosen in the options panel, saved by the apply button. */
    int displayComment = 1;

    /**
     * Created at field initialisation with this activity, added to searchText in onCreate and
     * removed in onDestroy.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);

    /**
     * Shows the search panel (hiding the options panel) or hides it
     */
    void toggleSearchView()
    {
        // Opening search always closes options. Closing search leaves the options panel as it is.
        if (searchPanel.getVisibility() == View.GONE) {
            searchPanel.setVisibility(View.VISIBLE);
            optionsPanel.setVisibility(View.GONE);
        }
        else {
            searchPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the options panel (hiding the search panel) or hides it
     */
    void toggleOptionsView()
    {
        // Mirror of toggleSearchView: opening options always closes search.
        if (optionsPanel.getVisibility() == View.GONE) {
            optionsPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);
        }
        else {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to load the lessons in the listview
     */
    public final void loadLessons()
    {
        Cursor lessonCursor;

        // Always queries every lesson; this method applies no search filter.
        lessonCursor = database.getAllLessons();

        // Managing and then immediately un-managing the cursor leaves it under the adapter's
        // control, so the activity will not deactivate or requery it on lifecycle changes.
        startManagingCursor(lessonCursor);

        // The instanceof test is also false when no adapter is set yet, so the first call creates
        // the adapter and later calls only swap its cursor.
        if (!(this.getListAdapter() instanceof LessonsListAdapter)) {
            this.setListAdapter(new LessonsListAdapter(this, lessonCursor));
        }
        else {
            ((LessonsListAdapter) this.getListAdapter()).changeCursor(lessonCursor);
        }

        stopManagingCursor(lessonCursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lessons_list);

        downloadButton = (Button) findViewById(R.id.ButtonDownload);
        searchIcon = (ImageView) findViewById(R.id.lessons_learning_search_view);
        optionsIcon = (ImageView) findViewById(R.id.lessons_learning_options_view);
        optionsPanel = (LinearLayout) findViewById(R.id.lessons_learning_options);
        searchPanel = (LinearLayout) findViewById(R.id.lessons_learning_search);
        commentYesButton = (RadioButton) findViewById(R.id.display_comment_yes);
        commentNoButton = (RadioButton) findViewById(R.id.display_comment_no);
        applyButton = (Button) findViewById(R.id.options_apply_button);
        searchText = (EditText) findViewById(R.id.lessons_searching_search_text);
        searchResetButton = (ImageView) findViewById(R.id.lessons_searching_search_reset);

        database = new LessonsDao(this);

        database.open();

        // Opened but not read anywhere in this file.
        preferences = getSharedPreferences("lessons_module_prefs", Context.MODE_PRIVATE);

        getListView().setTextFilterEnabled(true);

        searchText.addTextChangedListener(searchWatcher);

        // Runs after database.open(), which loadLessons depends on.
        loadLessons();

        //reset search field button
        searchResetButton.setOnClickListener(new SearchResetListener(this));

        //OnClick listener for the download button
        downloadButton.setOnClickListener(new DownloadListener(this));

        //OnClick listener for the toggle search view button
        searchIcon.setOnClickListener(new SearchViewListener(this));

        //OnClick listener for the toggle options view button
        optionsIcon.setOnClickListener(new OptionsViewListener(this));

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

        // Detaches the watcher that onCreate attached.
        searchText.removeTextChangedListener(searchWatcher);

        database.notifyChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventProcessed = false;

        //intercept back button
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent fullCirle = new Intent();
            // CLEAR_TOP brings an existing MainMenu forward and finishes the activities above it,
            // including this list.
            fullCirle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fullCirle.setClass(LessonsList.this, MainMenu.class);
            startActivity(fullCirle);

            // Returning true consumes the key, so the default back action does not also run.
            isEventProcessed = true;
        }
        else {
            isEventProcessed =  super.onKeyDown(keyCode, event);
        }

        return isEventProcessed;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent();
        // id is the adapter's item id for the tapped row, which LessonContainer reads back as
        // "lessonId".
        intent.putExtra("lessonId", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, LessonContainer.class);
        startActivity(intent);
    }
}
