/*
 * Lists the grammar entries linked to the host activity's selected study item. On resume,
 * loadItems takes the entry ids at the host's selected position, reads the matching phrases,
 * gathers their distinct grammar ids and queries those grammar rows. A background task then turns
 * the rows into list items, and the main thread pushes them to the adapter. The fragment's cursor
 * field is shared with that task, so each close checks first that no task is still running.
 * Tapping a row opens a details screen for its grammar id, and the row action flips the favorite
 * flag in both the database and the item.
 */
package app.reading.kanji;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningDetailsActivity;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.audiocache.Phrase;
import app.common.ItemAdapter;
import app.database.GrammarDao;
import app.database.PhraseDao;
import app.database.ReadingDao;
import app.grammar2.GrammarEntry;
import app.reading.ReadingText;
import app.ui.grammar.GrammarItem;
import grammar.module.GrammarListAdapter;

import decoration.DividerDecoration;

public class GrammarReferenceFragment extends Fragment implements GrammarListAdapter.ItemActionListener {
    /**
     * Grammar cursor that backs the list; loadItems and buildItems both assign it, and it is
     * closed only when no task is running or the task has finished.
     */
    public Cursor cursor;
    /**
     * buildItems replaces this on the worker thread with a new list of GrammarItem, which
     * showResult then passes to the adapter.
     */
    public List items = new ArrayList();
    public GrammarListAdapter adapter;
    public LoadGrammarListTask loadTask;
    public FrameLayout recyclerContainer;
    public RecyclerView recyclerView;
    public StudyHost host;
    public RecyclerView.LayoutManager layoutManager;
    public GrammarDao grammarDb;
    public ReadingDao progressDb;
    public PhraseDao statsDb;

    public interface StudyHost{
        ReadingText getStudyData();
        int getSelectedPosition();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the activity itself, so an activity that does not implement StudyHost throws
        // ClassCastException here.
        host = (StudyHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_reading_study_reference_grammar, container, false);
        // bindViews must run before setupRecycler, which uses recyclerView.
        bindViews(view);
        setupRecycler();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAOs are opened here so they exist before onResume calls loadItems.
        grammarDb = new GrammarDao(getActivity());
        grammarDb.open();

        progressDb = new ReadingDao(getActivity());
        progressDb.open();

        statsDb = new PhraseDao(getActivity());
        statsDb.open();

        Bundle args = getArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (grammarDb != null) grammarDb.invalidateCache();
        if (progressDb != null) progressDb.close();
        if (statsDb != null) statsDb.resetHelper();
        grammarDb = null;
        // Closing only when no task is pending or it has finished keeps the cursor open while
        // buildItems may still be reading it.
        if (cursor != null && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel the asynchronous task
        if (loadTask != null) {
            // After this cancel, onPostExecute leaves the adapter alone, and onCancelled closes
            // the task's cursor only if the fragment has not taken it over.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // grammarDb is set to null in onDestroy, so this guard stops loadItems from running after
        // destroy.
        if (getActivity() != null && grammarDb != null) {
            loadItems();
        }
    }

    private void setupRecycler() {
        // The adapter starts with no data; showResult fills it later through updateDataSet.
        adapter = new GrammarListAdapter((List) null, this);
        adapter.setAnimationOnForwardScrolling(false);
        adapter.setAnimationOnReverseScrolling(false);

        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DividerDecoration deco = new DividerDecoration(getActivity());
        recyclerView.addItemDecoration(deco);

        recyclerView.setAdapter(adapter);

        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Only GrammarItem rows open details; the listener returns true for every position
                // either way.
                if (adapter.getItem(position) instanceof GrammarItem) {
                    GrammarItem clickedItem = (GrammarItem) adapter.getItem(position);

                    Intent intent = new Intent();
                    Bundle args = new Bundle();
                    args.putLong("ARGS_SELECTED_GRAMMAR_ID", clickedItem.getGrammar().getId());
                    intent.putExtras(args);
                    intent.setClass(getActivity(), LearningDetailsActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    private void bindViews(View view) {
        recyclerContainer = (FrameLayout) view.findViewById(R.id.recycler_view_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onItemAction(long entryId, int itemPosition) {
        //Toggle favorite status for selected entry
        if (grammarDb != null) {
            // The toggle follows the stored favorite value rather than the item's, e.g. a stored 1
            // writes 0 to both the database and the item's grammar.
            Cursor mCursorEditFavorite = grammarDb.findById(entryId);
            if (mCursorEditFavorite != null) {
                // With zero or several matches nothing changes, but the cursor is still closed
                // below.
                if (mCursorEditFavorite.getCount() == 1) {
                    //Only one result
                    GrammarEntry entry = new GrammarEntry(mCursorEditFavorite);
                    // Assumes the row at itemPosition is a GrammarItem, or the cast throws.
                    GrammarItem item = (GrammarItem)adapter.getItem(itemPosition);
                    if (entry.getFavorite() == 1) {
                        grammarDb.updateFavorite(0, entryId);
                        item.getGrammar().setFavorite(0);
                    } else {
                        grammarDb.updateFavorite(1, entryId);
                        item.getGrammar().setFavorite(1);
                    }
                    // Rebinds only this row so its view shows the new favorite value.
                    recyclerView.getAdapter().notifyItemChanged(itemPosition);
                }
                mCursorEditFavorite.close();
            }
        }


    }




    /**
     * Reads the grammar cursor on a worker thread and delivers the built items on the main thread.
     */
    public class LoadGrammarListTask extends AsyncTask<Void, Void, Boolean> {
        public Cursor cursor;
        public String tag = "";
        public boolean debug = false;

        public LoadGrammarListTask(Cursor cur) {
            this.cursor = cur;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Boolean result = null;
            result = buildItems();
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            //Update adapter list
            if (adapter != null && getActivity() != null) {
                // A cancelled task never touches the adapter.
                if (!isCancelled()) {
                    showResult(result);
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Once buildItems has assigned this cursor to the fragment, the fragment owns it and
            // closes it in onDestroy or in the next loadItems.
            if (cursor != null && cursor != GrammarReferenceFragment.this.cursor) {
                cursor.close();
            }
            Log.d("TASK STUDY REFERENCE GRAMMAR LIST", "CANCELLED");
        }

        public Boolean buildItems(Void... params) {
            int i;
            List<GrammarEntry> grammarData = null;
            items = new ArrayList<GrammarItem>();
            // An empty cursor passed in is not taken over, so the fragment's existing cursor is
            // read instead.
            if (cursor != null && cursor.getCount() > 0) {
                GrammarReferenceFragment.this.cursor = cursor;
            }
            if (GrammarReferenceFragment.this.cursor != null && GrammarReferenceFragment.this.cursor.getCount() > 0) {
                // Rewinding to before the first row lets moveToNext start at row 0 even if the
                // cursor was read before.
                GrammarReferenceFragment.this.cursor.moveToPosition(-1);
                grammarData = new ArrayList<GrammarEntry>();
                while (GrammarReferenceFragment.this.cursor != null && GrammarReferenceFragment.this.cursor.moveToNext()) {
                    // After cancellation the loop still walks the remaining rows but adds none of
                    // them.
                    if (!isCancelled()) {
                        grammarData.add(new GrammarEntry(GrammarReferenceFragment.this.cursor));
                    }
                }
                for (i = 0; i < grammarData.size(); i++) {
                    // The item id is the grammar id as text, e.g. id 42 becomes "42".
                    items.add(new GrammarItem(String.valueOf(grammarData.get(i).getId()), grammarData.get(i)));
                }
            }
            // Always true; showResult does not use the value.
            return true;
        }

        public void showResult(Boolean result) {
            adapter.updateDataSet(items);
        }

    }

    public void loadItems() {
        // This runs before the null checks below, so host must already be set and the selected
        // position must index into getEntries.
        ArrayList<Long> ids = (ArrayList<Long>) host.getStudyData().getEntries().get(host.getSelectedPosition());
        ArrayList<Long> grammarIds = new ArrayList<>();
        if (getActivity() == null || grammarDb == null || statsDb == null) return;
        // Get cursor for phrases from selected ids
        Cursor phrases = statsDb.getPhrasesSorted(ids);
        // Load grammar ids from phrases
        if (phrases != null && phrases.getCount() > 0) {
            phrases.moveToPosition(-1);
            while (phrases.moveToNext()) {
                Phrase phrase = new Phrase(phrases);
                ArrayList<Long> phraseGrammarIds = phrase.getGrammarIds();
                for (int i = 0; i < phraseGrammarIds.size(); i++) {
                    // The contains check drops repeats and keeps first-seen order, e.g. phrases
                    // with [3,5] and [5,7] give [3,5,7].
                    if (!grammarIds.contains(phraseGrammarIds.get(i))) {
                        grammarIds.add(phraseGrammarIds.get(i));
                    }
                }
            }
        }
        // The phrase cursor is closed even when it had no rows.
        if (phrases != null) phrases.close();
        // Load grammar entries
        if (grammarIds.size() > 0) {
            if (cursor != null && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                cursor.close();
            }
            cursor = grammarDb.findByIds(grammarIds);
            // Cancel older task
            if (loadTask != null) {
                // The old task's cursor no longer matches the field, so its onCancelled closes
                // that cursor.
                loadTask.cancel(true);
            }
            if (cursor != null) {
                loadTask = new LoadGrammarListTask(cursor);
                loadTask.execute();
            }
        }
    }
}
