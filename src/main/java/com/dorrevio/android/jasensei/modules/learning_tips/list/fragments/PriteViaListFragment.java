package com.dorrevio.android.jasensei.modules.learning_tips.list.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;

import app.database.LearningTipDao;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.learningtips.LearningTipsAdapter;

import app.model2.SessionHelper;

import app.prefs.AppPreferences;

import app.words.WordRecord;

import learningtips.LearningTipItem;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.community.CommunityActivity;
import com.dorrevio.android.jasensei.modules.learning_tips.container.activities.PriteViaActivity;

import eu.davidea.flexibleadapter.common.SmoothScrollStaggeredLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @file PriteViaListFragment.java
 * @brief Fragment displaying the list of learning tips in a RecyclerView.
 */
public class PriteViaListFragment extends Fragment implements LearningTipsAdapter.ContextProvider {

// ================== VARIABLE DECLARATION =====================================================================================================

    //------------OBJECTS AND VIEWS--------------

    //top level layout
    public ConstraintLayout topBarArea;
    //RecyclerView
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    //list adapter
    public LearningTipsAdapter adapter;
    public ConstraintLayout bottomMenuArea;
    public MaterialButton becomeMemberButton;

    //------------AUXILIARY OBJECTS--------------

    //used to get tips data from db
    public LearningTipDao database;
    //Cursor object for query
    public Cursor cursor;
    //AsyncTask, loads list items in background
    public LoadTipsTask loadTask;
    //load tasks started and not yet finished
    private int pendingTasks = 0;
    //fragment destroyed?
    private boolean destroyed = false;

    //------------VARIABLES--------------

    //build with 1 column only.
    public int columnCount = 1;
    //tips in display list
    public List tipItems = new ArrayList();
    //List loaded?
    public boolean loaded = false;

// ================= LIFECYCLE METHODS =========================================================================================================

    /**
     * @brief Called at fragment creation. Opens database and retrieves parameters passed through bundle.
     * @param savedInstanceState State data passed at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //open new database connection
        database = new LearningTipDao(getActivity());
        // onCreate runs before onCreateView, so the connection is already open when onCreateView
        // calls loadTips. onDestroy closes it.
        database.open();

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    /**
     * @brief Called when fragment view is created. Inflates layout from XML and binds views once layout has been inflated.
     * @param inflater base inflater.
     * @param container container for the fragment.
     * @param savedInstanceState Bundle of state data saved at creation.
     * @return Inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        //inflate layout
        view = inflater.inflate(R.layout.fragment_pritevia_list, container, false);

        //bind views
        bindViews(view);

        //load preferences
        initPreferences();

        //determines column count
        columnCount = getResources().getInteger(R.integer.situations_list_column_count);

        //recycler view
        setupRecycler();

        //load tips list
        loadTips();

        //login register button
        becomeMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //redirect to community module
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommunityActivity.class);
                // CLEAR_TOP removes any activities above an existing CommunityActivity instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            }
        });

        //return built view
        return view;
    }

    /**
     * @brief Called when fragment is destroyed. Closes database cursor and connection. Also cancels load task if running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //close task
        if (loadTask instanceof AsyncTask) {
            // cancel(true) may interrupt the background thread. A cancelled task goes to
            // onCancelled instead of onPostExecute.
            loadTask.cancel(true);
        }
        destroyed = true;
        //tasks still reading close their cursor in onCancelled, and the last one closes the database
        if (pendingTasks > 0) {
            return;
        }

        //close database
        if (database != null) {
            database.closeDatabase();
        }

        //close a last time any existing cursor if needed
        if (cursor instanceof Cursor) {
            // This is the cursor last assigned by loadTips or by the task, since both write the
            // same field.
            cursor.close();
        }

        //now null it
        cursor = null;
    }

// ================= INIT METHODS ==============================================================================================================

    /**
     * @brief Bind view buttons and bind layout components.
     * @param view Inflated view from which to pick widgets to bind.
     */
    private void bindViews(View view){

        //top bar area
        topBarArea = view.findViewById(R.id.topbar_area);
        //recycler view
        recyclerView = view.findViewById(R.id.list_recycler_view);
        //bottom menu area
        bottomMenuArea = view.findViewById(R.id.bottom_menu_area);
        //become member button
        becomeMemberButton = view.findViewById(R.id.become_member);
        //visibility
        if (SessionHelper.hasCurrentUser(getActivity())) {
            // The become-member area is hidden for signed-in users. The check runs only when the
            // view is bound, so signing in later does not hide it until the view is rebuilt.
            bottomMenuArea.setVisibility(View.GONE);
        } else {
            bottomMenuArea.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @brief Opens preferences.
     */
    private void initPreferences() {
        AppPreferences.getPreferences(getActivity(), "pritevia_preferences_file");
    }

    /**
     * @brief Called when fragment view is created and initialized, builds list view for tips. Sets adapter and handles listener.
     */
    private void setupRecycler() {

        //Initialize the Adapter with fragment as listener.
        adapter = new LearningTipsAdapter(null, this);
        adapter.setDisplayHeadersAtStartUp(false);
        adapter.setStickyHeaders(false);
        adapter.hideAllHeaders();

        //LayoutManager
        layoutManager = new SmoothScrollStaggeredLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's size does not depend on its adapter contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //IMPORTANT: set listener once all is initialized
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Only LearningTipItem entries open a tip. Other item types are ignored, but the
                // click is still consumed because the listener returns true.
                if (getAdapter(PriteViaListFragment.this).getItem(position) instanceof LearningTipItem) {
                    LearningTipItem item = (LearningTipItem) getAdapter(PriteViaListFragment.this).getItem(position);

                    //set up preferences etc.
                    AppPreferences.getPreferences(getActivity(), "pritevia_preferences_file");

                    //membership required for all tips but the first one
                    if ( (!SessionHelper.hasCurrentUser(getActivity())) && (item.getTip().getId() != 1)) {
                        //alert
                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());
                        // Without a signed-in user, only tip 1 opens. Any other ID shows this
                        // sign-up prompt instead.
                        alert.setTitle(R.string.become_member_for_free);
                        alert.setMessage(R.string.create_account_for_learning_tips);
                        // Close only dismisses the dialog; the listener does nothing else.
                        alert.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();
                    } else {
                        //open learning tip activity
                        openLearningTip(item.getTip().getId());
                    }
                }
                return true;
            }
        });
    }

// ================= SESSION METHODS ===========================================================================================================

    /**
     * @brief Goes to PriteViaActivity
     * @param tipId Tip to read.
     */
    public void openLearningTip(long tipId) {
        //we pass tip to display as argument
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        //pass tip ID
        extras.putLong("SELECTED_TEXT_ID",tipId);
        // The key must match the one PriteViaActivity reads in onCreate and saves in
        // onSaveInstanceState.
        intent.putExtras(extras);
        intent.setClass(this.getActivity(), PriteViaActivity.class);
        startActivity(intent);
    }

    /**
     * @brief Loads all tips from database and builds the list items in background.
     */
    public void loadTips() {
        //load full list in cursor
        cursor = database.queryAll();
        //now have AsyncTask load items
        if (loadTask != null) {
            // A running task is cancelled first, so only the newest load reaches the adapter. This
            // matters because onResume and onCreateView can both call loadTips.
            loadTask.cancel(true);
            //a finished task no longer reads its cursor; a running one closes it in onCancelled
            if (loadTask.getStatus() == AsyncTask.Status.FINISHED && loadTask.cursor != null) {
                loadTask.cursor.close();
            }
        }
        loadTask = new LoadTipsTask(cursor);
        pendingTasks++;
        // No parameters are passed. doInBackground relies on this being a Void[] array.
        loadTask.execute(new Void[0]);
    }

// ================= GETTERS AND SETTERS =======================================================================================================

    public static LearningTipsAdapter getAdapter(PriteViaListFragment fragment) {return fragment.adapter; }
    public static List getTipItems(PriteViaListFragment fragment) { return fragment.tipItems; }
    public static List setTipItems(PriteViaListFragment fragment, List tipItems) { fragment.tipItems = tipItems; return fragment.tipItems; }
    public static Cursor getCursor(PriteViaListFragment fragment) { return fragment.cursor; }
    public static Cursor setCursor(PriteViaListFragment fragment, Cursor listCursor) { fragment.cursor = listCursor; return fragment.cursor; }
    public static LearningTipDao getDatabase(PriteViaListFragment fragment) { return fragment.database; }

// ================= INNER CLASS FOR DATABASE QUERIES ==========================================================================================

    /**
     * @brief Asynchronously handle items construction, based on search.
     */
    public class LoadTipsTask extends AsyncTask {
        public Cursor cursor;
        //cache
        public String query = null;
        public boolean filtering = false;

        /**
         * @brief Constructor.
         * @param listCursor  Cursor get from database.
         */
        public LoadTipsTask(Cursor listCursor) {
            super();

            // As constructed, query is empty and filtering is false, so the search branch in
            // queryTips is never taken.
            cursor = listCursor;
            //filtering?
            query = "";
            filtering = false;
        }

        /**
         * @brief Actual execution.
         * @param params Execution parameters.
         * @return Boolean.
         */
        public Boolean queryTips(Void... params) {

            // With no context, the task stops early and leaves tipItems as they were.
            // onPostExecute still pushes that list to the adapter.
            if (getActivity() == null) {
                return true;
            }

            if (isCancelled()) {
                return true;
            }

            //building items
            setTipItems(PriteViaListFragment.this, new ArrayList());

            //if searching use requested query
            if ( (query != null) && (filtering) && (query.length() > 0)) {
                //use search cursor
                setCursor(PriteViaListFragment.this, getDatabase(PriteViaListFragment.this).search(query));
            } else {
                // An empty or null cursor is not stored. The field keeps what loadTips set, which
                // is this same cursor, so the list just comes out empty.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        setCursor(PriteViaListFragment.this, cursor);
                    }
                }
            }

            // tipItems was replaced with a fresh list above. If no cursor is available, the
            // adapter receives an empty list.
            if (getCursor(PriteViaListFragment.this) != null) {
                List freeTips = new ArrayList();
                List paidTips = new ArrayList();

                // This rewinds to before the first row, so moveToNext starts at row 0 even if the
                // cursor was read before.
                getCursor(PriteViaListFragment.this).moveToPosition(-1);
                // isCancelled is checked on every row, so a cancelled load stops partway instead
                // of reading the whole cursor.
                while (!isCancelled() && getCursor(PriteViaListFragment.this) != null && getCursor(PriteViaListFragment.this).moveToNext()) {
                    WordRecord tip = new WordRecord(getCursor(PriteViaListFragment.this));
                    // For a non-member, tip 1 is moved to the front and the rest keep cursor
                    // order. Rows 3,1,2 become 1,3,2. For a member, the order stays 3,1,2.
                    if ((!SessionHelper.hasCurrentUser(getActivity())) && (tip.getId() == 1)) {
                        freeTips.add(tip);
                    } else {
                        paidTips.add(tip);
                    }
                }
                //free tip first, then the other ones
                for (int i = 0; i < freeTips.size(); i++) {
                    // Each item's ID is the tip ID as text, for example "1" for tip 1.
                    getTipItems(PriteViaListFragment.this).add(new LearningTipItem(String.valueOf(((WordRecord) freeTips.get(i)).getId()), (WordRecord) freeTips.get(i)));
                }
                for (int i = 0; i < paidTips.size(); i++) {
                    getTipItems(PriteViaListFragment.this).add(new LearningTipItem(String.valueOf(((WordRecord) paidTips.get(i)).getId()), (WordRecord) paidTips.get(i)));
                }
            }

            return true;
        }

        /**
         * @brief Updates list with list results.
         * @param result Boolean.
         */
        public void onTipsLoaded(Boolean result) {
            // A cancelled task leaves the adapter untouched, so a stale list never replaces a
            // newer one.
            if (!isCancelled()) {
                //update adapter
                getAdapter(PriteViaListFragment.this).updateDataSet(getTipItems(PriteViaListFragment.this));
            }
        }

        /**
         * @brief Method doInBackground.
         * @param params Passed params.
         * @return Result.
         */
        @Override
        public Object doInBackground(Object[] params) {
            // The cast holds because loadTips passes a Void[] array. Any other array type would
            // throw ClassCastException.
            return queryTips((Void[])params);
        }

        /**
         * @brief Entry point, called before asynchronous execution.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            //nothing to be done for fragment here
        }

        /**
         * @brief Exit point, called after asynchronous execution was carried.
         * @param result Boolean.
         */
        @Override
        public void onPostExecute(Object result) {
            // queryTips only ever returns true, so the result carries no error information.
            pendingTasks--;
            onTipsLoaded((Boolean)result);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            Log.d("TASK LEARNING TIPS LIST","CANCELLED");
            pendingTasks--;
            //background work has ended, so this cursor is no longer read
            if (cursor != null) {
                cursor.close();
            }
            if (destroyed && pendingTasks == 0 && database != null) {
                database.closeDatabase();
            }
        }
    }

}
