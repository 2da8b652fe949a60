/*
 * Lists the kana speed-reading levels in a sectioned list with sticky headers and returns the
 * level the user picks. onCreate opens the DAO. onCreateView binds views, builds the adapter in
 * setupList and then calls loadItems, which asks the DAO for a cursor and runs LoadItemsTask. The
 * task walks the cursor in the background, building one header and one row per stage and noting
 * the row that matches the saved list id; on the UI thread it then fills the adapter and scrolls
 * to that row. Clicking an open level sends its row id to the target fragment and dismisses the
 * dialog, while onDestroy releases the DAO, the task and the cursor.
 */
package kana2;

import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.database.KanaSpdrdgListDao;
import app.display.DialogWindowUtils;
import app.kana.AdventureStage;
import app.kana.config.KanaSpdrdgQuizConfig;
import app.kana.spdrdg.KanaSpdrdgHeaderItem;
import app.kana.spdrdg.KanaSpdrdgItem;
import app.prefs.AppPreferences;
import app.sections.SectionAdapter;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SpeedReadingListDialog extends DialogFragment implements SectionAdapter.SectionListener {
    /**
     * Implemented by the target fragment; it receives the database row id of the level picked in
     * the list.
     */
    public interface LevelSelectListener {
        void onLevelSelected(long levelId);
    }

    // DB variables
    public Cursor cursor;
    /**
     * Opened in onCreate and nulled in onDestroy; loadItems does nothing while it is null, and
     * onCancelled treats null as the signal to close the cursor.
     */
    public KanaSpdrdgListDao dataSource;

    /**
     * Raw list that each LoadItemsTask run replaces and publishItems hands to the adapter; it
     * holds only KanaSpdrdgItem rows, each carrying its own header.
     */
    public List items = new ArrayList();

    //Views
    public ConstraintLayout topbarArea;
    public RelativeLayout listArea;
    public RecyclerView recyclerView;

    public SectionAdapter adapter;

    // RecyclerView layout manager
    public RecyclerView.LayoutManager layoutManager;
    // callback to target fragment/activity
    public LevelSelectListener targetListener;

    /**
     * Only the latest task is kept here; loadItems cancels the previous one before starting
     * another.
     */
    public LoadItemsTask loadTask; // to fetch items

    private void bindViews(View module) {
        //topbar
        topbarArea = module.findViewById(R.id.topbar_area);
        // list
        listArea = module.findViewById(R.id.list_recycler_view_area);
        recyclerView = module.findViewById(R.id.list_recycler_view);
    }

    /**
     * Needs an attached activity and an open DAO, otherwise it silently does nothing. A new task
     * starts only when the DAO returns a non-null cursor. The old task is cancelled first so a
     * stale run cannot publish over the new one, because a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute.
     */
    public void loadItems() {
        if (getActivity() != null && dataSource != null) {
            // fetch data from DB
            cursor = dataSource.getAllLists(cursor);
            // execute task
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            if (cursor != null) {
                loadTask = new LoadItemsTask(cursor);
                loadTask.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO must be open before onCreateView calls loadItems.
        dataSource = new KanaSpdrdgListDao(getActivity());
        dataSource.open();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which
        // DialogFragment does only after onCreateView returns.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View module = inflater.inflate(R.layout.fragment_kana_spdrdg_list, container, false);

        // The target fragment must implement LevelSelectListener; the click handler calls it when
        // an open level is chosen.
        targetListener = (LevelSelectListener) getTargetFragment();

        // Get views from layout
        bindViews(module);

        // recyclerView setup
        setupList();

        // setupList has run by now, so the adapter exists when the task publishes; publishItems
        // skips the update while the adapter is null.
        loadItems();

        return module;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataSource != null) {
            dataSource.resetHelper();
        }
        // A null DAO is the signal onCancelled uses to close the cursor itself once a cancelled
        // task stops.
        dataSource = null;

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // This is a null check. A task still running closes the cursor itself once it stops.
        if (cursor instanceof Cursor && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Sizing happens in onStart, once the dialog window exists: small screens get a
            // full-screen dialog, and large screens (per the screen_is_large resource) get one
            // half the screen width.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    /**
     * The adapter starts with no items and publishItems fills it later through updateDataSet;
     * headers are shown at start-up and stick while scrolling.
     */
    public final void setupList() {
        // set adapter with null items
        adapter = new SectionAdapter(null, this);
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);

        // set layout manager for recyclerview
        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // on item click
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                if (adapter.getItem(position) instanceof KanaSpdrdgItem) {
                    KanaSpdrdgItem clickedItem = ((KanaSpdrdgItem) adapter.getItem(position));
                    // locked levels show a dialog, otherwise free levels or premium users select the level
                    if (clickedItem.getProgress().getState() != 1 && clickedItem.getProgress().getState() != 2) { // level is locked (etat: 1 validated, 2 current), as its row's icon shows
                        KanaSpdrdgQuizConfig.showLevelLockedDialog(getActivity());

                    } else if (KanaSpdrdgQuizConfig.isValidLevel(clickedItem.getProgress().getRowId())
                            || JaSenseiApplication.isPremium(getActivity())) {

                        // Reached for an unlocked level that is either free per isValidLevel or
                        // opened by a premium user; the row id goes to the target fragment before
                        // the dialog closes.
                        targetListener.onLevelSelected(clickedItem.getProgress().getRowId());
                        dismiss(); // leave, all is done

                    } else {
                        KanaSpdrdgQuizConfig.showPremiumDialog(getActivity());
                    }
                }

                return true;
            }
        });
    }

    /**
     * Async task for loading lists items.
     */
    public class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Cursor passed in by loadItems, which has already stored the same cursor in the dialog's
         * field.
         */
        public Cursor cursor;
        /**
         * Index in items of the row that matches the saved list id, or -1 for no scroll.
         */
        public int selectedPosition = -1;

        public LoadItemsTask(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Runs off the UI thread; the adapter is only touched later, in onPostExecute.
            return buildItems(params);
        }

        /**
         * Always returns true, even for an empty or missing cursor, in which case onPostExecute
         * publishes an empty list.
         */
        public Boolean buildItems(Void... params) {
            // init empty new list
            items = new ArrayList<>();

            // active list id (from prefs)
            long activeListId = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getLong("kana_spdrdg_setup_selected_list_id", -1);

            // check passed cursor
            if (cursor != null && cursor.getCount() > 0) {
                // The task's cursor replaces the dialog's only when it has rows; an empty one
                // leaves the earlier cursor in place.
                SpeedReadingListDialog.this.cursor = cursor;
            }

            if (SpeedReadingListDialog.this.cursor != null && SpeedReadingListDialog.this.cursor.getCount() > 0) {
                // Rewinding to -1 makes the first moveToNext land on row 0, even if the cursor was
                // read before.
                SpeedReadingListDialog.this.cursor.moveToPosition(-1); // start before index 0
                List<AdventureStage> adventureStages = new ArrayList<>();
                while (!isCancelled() && SpeedReadingListDialog.this.cursor != null && SpeedReadingListDialog.this.cursor.moveToNext()) {
                    // After cancellation, no more rows are walked and no more stages are added.
                    if (!isCancelled()) {
                        adventureStages.add(new AdventureStage(SpeedReadingListDialog.this.cursor));
                    }
                }

                // Items are built from the stage list, away from the cursor; each stage gets its
                // own header, titled with the adventure name and pictured by the world number.
                for (int i = 0; i < adventureStages.size(); i++) {
                    // build item
                    String itemTitle = adventureStages.get(i).getAdventureName(getActivity());
                    long itemHeaderId = adventureStages.get(i).getWorld();
                    KanaSpdrdgHeaderItem headerItem = new KanaSpdrdgHeaderItem(itemTitle, getActivity());
                    headerItem.setSubtitle(itemTitle);
                    headerItem.setTextColor(R.color.ja_white_always);
                    headerItem.setImageNumber(itemHeaderId);
                    headerItem.setBackgroundColor(R.color.ja_dark_blue_always);
                    headerItem.setHidden(false);
                    headerItem.setSelectable(true);

                    // The item id is SPDRDG plus the row id, so row 12 gives SPDRDG12.
                    KanaSpdrdgItem item = new KanaSpdrdgItem("SPDRDG" + adventureStages.get(i).getRowId(), adventureStages.get(i), headerItem);
                    items.add(item);

                    // check if is the active one to auto-scroll
                    if (adventureStages.get(i).getRowId() == activeListId) {
                        // The saved id defaults to -1 when unset. If several rows matched, the
                        // last index would win; a saved id found at the third stage gives 2.
                        selectedPosition = i;
                    } // end if active item
                } // end for i
            } // end if-cursor

            return true;
        } // end method

        /**
         * Updates the list and scrolls to the active item.
         *
         * @param success true on success
         */
        public void publishItems(Boolean success) {
            // Skipped when the task was cancelled or the dialog lost its activity, in which case
            // the list keeps its previous contents.
            if (adapter != null && getActivity() != null && !isCancelled()) {
                adapter.updateDataSet(items);
            }

            // scroll
            if (selectedPosition != -1 && recyclerView != null) {
                recyclerView.scrollToPosition(selectedPosition);
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            publishItems(success);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Closes the dialog's cursor only after onDestroy has nulled the DAO; a cancel from
            // loadItems leaves the cursor to the new task.
            if (dataSource == null && SpeedReadingListDialog.this.cursor != null) {
                SpeedReadingListDialog.this.cursor.close();
                SpeedReadingListDialog.this.cursor = null;
            }
            Log.d("TASK DIALOGUES LIST", "CANCELLED");
        }
    }
}
