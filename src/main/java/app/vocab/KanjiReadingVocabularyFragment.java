package app.vocab;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import eu.davidea.fastscroller.FastScroller;

import java.util.ArrayList;


import app.database.VocabularyDao;

import decoration.DividerDecoration;

import app.dictionary.VocabWord;

import kanji2.KanjiSettings;

import ui.kanjidetail.KanjiDicItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Lists the vocabulary words whose ids arrive in the "VOCABULARY_SELECTED_WORD_IDS" argument. They
 * are loaded off the main thread each time the view is created.
 */
public class KanjiReadingVocabularyFragment extends Fragment {

    /**
     * The list of locked vocabulary words
     */
    public RecyclerView recyclerView;

    /**
     * The list adapter
     */
    public FlexibleAdapter adapter;

    /**
     * AsyncTask that loads the vocabulary words selected in locked mode from database
     */
    public LockedVocabularyLoader loadTask = null;

    /**
     * The fast (fling) scroller
     */
    public FastScroller scroller;

    /**
     * Required empty constructor
     */
    public KanjiReadingVocabularyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kanji_reading_vocabulary_locked, container, false);

        // Views must be bound before setUpRecycler, which configures recyclerView and scroller and
        // would otherwise dereference null fields.
        bindViews(view);
        // The adapter must exist before loading starts, because deliverResult drops the result
        // when adapter is null.
        setUpRecycler();

        // start loading locked vocabulary list
        loadSelectedWords();

        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel running vocabulary loading task if any
        if (loadTask != null) {
            // Cancelling stops the cursor loop at its next row and makes deliverResult ignore the
            // result, so no rows reach an adapter whose view is gone.
            loadTask.cancel(true);
            loadTask = null;
        }

        super.onDestroyView();
    }

    /**
     * Set up the recycler and its item adapter.
     */
    private void setUpRecycler() {
        adapter = new app.common.ItemAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        scroller.setAutoHideEnabled(true);
        scroller.setAutoHideDelayInMillis(1000L);
        scroller.setHandleAlwaysVisible(false);
        scroller.setIgnoreTouchesOutsideHandle(false);
        scroller.setMinimumScrollThreshold(70);

        // Enable fast scroll
        adapter.setFastScroller(scroller);
    }

    /**
     * Bind views.
     *
     * @param view the inflated fragment view
     */
    private void bindViews(View view) {
        scroller = view.findViewById(R.id.fast_scroller);
        recyclerView = view.findViewById(R.id.kanji_reading_vocabulary_locked_recyclerview);
    }

    /**
     * Load the vocabulary words that were selected in locked mode from database
     */
    public final void loadSelectedWords() {
        final Bundle arguments = getArguments();
        final ArrayList<Integer> wordIds = (arguments == null)? null : arguments.getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS");

        // Nothing is loaded when the argument is missing or empty, or when the fragment has no
        // context. The adapter then keeps its empty list.
        if ((wordIds != null) && (wordIds.size() != 0) && (getActivity() != null)) {
            // cancel any existing task
            if (loadTask != null) {
                // Only one loader runs at a time. The old one is cancelled before being replaced,
                // so its late result cannot overwrite the new one.
                loadTask.cancel(true);
            }

            // Load settings
            KanjiSettings.loadSettings(getActivity());

            // load vocabulary from DB
            loadTask = new LockedVocabularyLoader(getActivity(), wordIds);
            loadTask.execute();
        }
    }

    /**
     * Loads the locked vocabulary words in the background
     */
    public class LockedVocabularyLoader extends AsyncTask<Void, Void, ArrayList<KanjiDicItem>> {
        public final Context context;
        public final ArrayList wordIds;

        /**
         * Constructor
         *
         * @param c            the context object
         * @param wordIds      locked vocabulary item ids
         */
        public LockedVocabularyLoader(Context c, ArrayList wordIds) {
            this.context = c;
            this.wordIds = wordIds;
        }

        @Override
        public ArrayList<KanjiDicItem> doInBackground(Void... voids) {
            return loadVocabulary(voids);
        }

        public ArrayList<KanjiDicItem> loadVocabulary(Void... voids) {
            final ArrayList<KanjiDicItem> newItems = new ArrayList<>();
            final ArrayList<Long> ids = new ArrayList<>();
            // Ids of zero or below are dropped rather than queried.
            for (Object wordId: wordIds) {
                int id = (int) wordId;
                if (id > 0) {
                    ids.add((long) id);
                }
            }
            // return nothing if no valid id is found
            if (ids.size() == 0) {
                // Returns an empty list rather than null, so the adapter always receives a list.
                return newItems;
            }

            final VocabularyDao vocabularyDao = new VocabularyDao(context);
            Cursor cursor = null;
            try {
                // prepare DB
                vocabularyDao.openDatabase();
                // A null cursor is treated like an empty result.
                cursor = vocabularyDao.findByIds(ids, null);

                //load results into cursor
                if (cursor != null) {
                    // move cursor to -1 position just to be sure
                    cursor.moveToPosition(-1);
                    // loop through results, if any
                    while (((!isCancelled()) && (cursor.moveToNext()))) {
                        // Process cursor row data
                        final VocabWord data = new VocabWord(cursor);
                        // Rows without a row id are skipped, since the item id string is built
                        // from it.
                        if (data.getRowId() != null) {
                            // The item id is built from the vocabulary row id
                            newItems.add(new KanjiDicItem("locked_vocabulary_" + data.getRowId(), data));
                        }
                    }
                }

            } catch (SQLException e) {
                // A database error shows an empty list rather than the rows read so far. The
                // finally block still runs.
                return new ArrayList<>();
            } finally {
                // close DB and cursor
                if (cursor != null) {
                    cursor.close();
                }
                // Runs on every path, including the early return from the catch block, and always
                // after the cursor is closed.
                vocabularyDao.notifyChanged();
            }

            return newItems;
        }

        /**
         * Add the loaded vocabulary data to the adapter
         */
        @Override
        public void onPostExecute(final ArrayList<KanjiDicItem> resultItems) {
            deliverResult(resultItems);
        }

        public void deliverResult(final ArrayList<KanjiDicItem> resultItems) {
            // The cancellation is checked again on the main thread, so a task cancelled after its
            // background work finished leaves the list untouched.
            if (!isCancelled() && (adapter != null)) {
                // Supply it to the adapter
                adapter.updateDataSet(resultItems);
            }
        }
    }

}
