/*
 * Lists the grammar points used by the host's current phrases and lets the user open one or toggle
 * it as a favorite. onAttach takes the activity as a SettingsProvider, onCreate opens three DAOs,
 * and onCreateView builds the RecyclerView with an empty adapter. Each onResume runs reloadItems,
 * which gathers the distinct grammar ids from the phrases, queries them and hands the cursor to a
 * LoadItemsTask. That task builds GrammarItems off the main thread and pushes them into the
 * adapter. onPause cancels the task, and onDestroy releases the DAOs and clears the grammar DAO so
 * later reloads are skipped.
 */
package app.grammar;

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
import app.database.DialogueDao;
import app.database.GrammarDao;
import app.database.PhraseDao;
import decoration.DividerDecoration;
import app.dialogues2.Dialogue;
import app.grammar2.GrammarEntry;
import grammar.module.GrammarListAdapter;
import app.ui.grammar.GrammarItem;

public class GrammarReferenceFragment extends Fragment implements GrammarListAdapter.ItemActionListener {

	/**
	 * Set in onAttach by casting the activity; an activity that does not implement
	 * SettingsProvider makes that cast throw.
	 */
	public SettingsProvider host;
	public GrammarDao database;
	public DialogueDao sessionStore;
	public FrameLayout recyclerContainer;
	public RecyclerView recyclerView;
	public PhraseDao queryHelper;
	public RecyclerView.LayoutManager layoutManager;
	public GrammarListAdapter adapter;
	public List items;
	/**
	 * The grammar cursor from the last reload; LoadItemsTask also stores its cursor here when that
	 * cursor has rows.
	 */
	public Cursor cursor;
	/**
	 * At most one load runs at a time, because reloadItems cancels the previous task before
	 * starting another.
	 */
	public LoadItemsTask loadTask;


	public GrammarReferenceFragment() {
		this.items = new ArrayList();
	}

	private void setupRecyclerView() {
		// Starts with no items; the data set arrives later through LoadItemsTask.deliverResult.
		this.adapter = new GrammarListAdapter(null, this);
		this.adapter.setDisplayHeadersAtStartUp(false);
		this.adapter.setStickyHeaders(false);
		this.layoutManager = (RecyclerView.LayoutManager)(new SmoothScrollLinearLayoutManager((Context)this.getActivity()));
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.addItemDecoration(new DividerDecoration((Context)this.getActivity()));
		this.recyclerView.setAdapter(this.adapter);
		this.adapter.addListener(new ItemAdapter.OnItemClickListener(){
			@Override
			public boolean onItemClick(View view, int position) {
				// Only GrammarItem rows open the details screen; other item types are ignored, yet
				// the click is still reported as handled by returning true.
				if (GrammarReferenceFragment.getAdapter(GrammarReferenceFragment.this).getItem(position) instanceof GrammarItem) {
					GrammarItem item = (GrammarItem)GrammarReferenceFragment.getAdapter(GrammarReferenceFragment.this).getItem(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("ARGS_SELECTED_GRAMMAR_ID", item.getGrammar().getId());
					intent.putExtras(bundle);
					intent.setClass((Context)GrammarReferenceFragment.this.getActivity(), LearningDetailsActivity.class);
					GrammarReferenceFragment.this.startActivity(intent);
				}

				return true;
			}
		});
	}

	private void bindViews(View view) {
		this.recyclerContainer = (FrameLayout)view.findViewById(R.id.recycler_view_container);
		this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
	}

	public void reloadItems() {
		// Reads host from onAttach before any of the activity or DAO checks below.
		ArrayList phrases = this.host.getSettings().getPhraseIds();
		ArrayList grammarIds = new ArrayList();
		if (this.getActivity() != null && this.database != null && this.queryHelper != null) {
			Cursor phrasesCursor = this.queryHelper.getPhrasesSorted(phrases);
			if (phrasesCursor != null && phrasesCursor.getCount() > 0) {
				phrasesCursor.moveToPosition(-1);

				while(phrasesCursor.moveToNext()) {
					Phrase phrase = new Phrase(phrasesCursor);
					ArrayList phraseGrammarIds = phrase.getGrammarIds();

					// Ids are merged in first-seen order without duplicates: phrases with ids [3,
					// 5] and [5, 7] yield [3, 5, 7].
					for(int i = 0; i < phraseGrammarIds.size(); ++i) {
						if (!grammarIds.contains(phraseGrammarIds.get(i))) {
							// Elements are cast to Long, so phrase grammar ids must be Long
							// values.
							grammarIds.add((Long)phraseGrammarIds.get(i));
						}
					}
				}

			}

			if (phrasesCursor != null) {
				phrasesCursor.close();
			}

			// With no grammar ids nothing is queried, and the adapter keeps its previous items.
			if (grammarIds.size() > 0) {
				this.cursor = this.database.findByIds(grammarIds);
				if (this.loadTask != null) {
					// A cancelled task skips delivery and closes its own cursor in onCancelled.
					this.loadTask.cancel(true);
				}

				if (this.cursor != null) {
					this.loadTask = new LoadItemsTask(this.cursor);
					this.loadTask.execute(new Void[0]);
				}
			}
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.host = (SettingsProvider)this.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.database = new GrammarDao((Context)this.getActivity());
		this.database.open();

		this.sessionStore = new DialogueDao((Context)this.getActivity());
		this.sessionStore.open();

		this.queryHelper = new PhraseDao((Context)this.getActivity());
		this.queryHelper.open();

		this.getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reading_study_reference_grammar, container, false);
		this.bindViews(view);
		this.setupRecyclerView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.database != null) {
			this.database.invalidateCache();
		}

		if (this.sessionStore != null) {
			this.sessionStore.resetDatabase();
		}

		if (this.queryHelper != null) {
			this.queryHelper.resetHelper();
		}

		// Setting database to null makes onResume and onItemAction do nothing after destruction.
		this.database = null;
		this.cursor = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling keeps a pending result from reaching the adapter while the fragment is
		// paused.
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.getActivity() != null && this.database != null) {
			this.reloadItems();
		}

	}

	/**
	 * Toggles the favorite flag of the grammar row at the given position: a stored 1 becomes 0 and
	 * any other value becomes 1. The new value is written both to the database and to the item's
	 * model before the row is redrawn.
	 */
	@Override
	public void onItemAction(long itemId, int position) {
		if (this.database != null) {
			Cursor cursor = this.database.findById(itemId);
			if (cursor != null) {
				// A missing or duplicated id changes nothing, but the cursor is still closed.
				if (cursor.getCount() == 1) {
					GrammarEntry grammarEntry = new GrammarEntry(cursor);
					GrammarItem item = (GrammarItem)this.adapter.getItem(position);
					if (grammarEntry.getFavorite() == 1) {
						this.database.updateFavorite(0, itemId);
						item.getGrammar().setFavorite(0);
					} else {
						this.database.updateFavorite(1, itemId);
						item.getGrammar().setFavorite(1);
					}

					this.recyclerView.getAdapter().notifyItemChanged(position);
				}

				cursor.close();
			}
		}

	}

	/**
	 * Static accessors that the inner listener and task use to reach the fragment's fields.
	 */
	public static final List setItems(GrammarReferenceFragment fragment, List items) {
		fragment.items = items;
		return items;
	}

	public static final Cursor getCursor(GrammarReferenceFragment fragment) {
		return fragment.cursor;
	}

	public static final Cursor setCursor(GrammarReferenceFragment fragment, Cursor cursor) {
		fragment.cursor = cursor;
		return cursor;
	}

	public static final GrammarListAdapter getAdapter(GrammarReferenceFragment fragment) {
		return fragment.adapter;
	}

	public static final List getItems(GrammarReferenceFragment fragment) {
		return fragment.items;
	}

	/**
	 * Must be implemented by the hosting activity; its settings supply the phrase ids that drive
	 * reloadItems.
	 */
	public interface SettingsProvider {
		Dialogue getSettings();
	}

	/**
	 * Turns a grammar cursor into GrammarItems in the background and owns that cursor, closing it
	 * in onPostExecute or onCancelled.
	 */
	public class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {
		public Cursor cursor;
		public String text;
		public boolean loaded;

		public LoadItemsTask(Cursor cursor) {
			super();
			this.cursor = cursor;
			this.text = "";
			this.loaded = false;
		}

		public Boolean loadItems(Void... params) {
			GrammarReferenceFragment parentFragment = GrammarReferenceFragment.this;
			// A fresh list replaces the items on each run, so the adapter never gets rows from an
			// earlier load.
			GrammarReferenceFragment.setItems(parentFragment, new ArrayList());
			// a non-empty cursor handed to the task replaces the fragment's cursor
			if (this.cursor != null && this.cursor.getCount() > 0) {
				GrammarReferenceFragment.setCursor(parentFragment, this.cursor);
			}

			if (this.cursor != null && this.cursor.getCount() > 0) {
				this.cursor.moveToPosition(-1);
				ArrayList entries = new ArrayList();

				while (this.cursor.moveToNext()) {
					// After cancellation the remaining rows are skipped, but the loop still walks
					// to the end of the cursor.
					if (!this.isCancelled()) {
						entries.add(new GrammarEntry(this.cursor));
					}
				}

				for (int i = 0; i < entries.size(); ++i) {
					GrammarEntry entry = (GrammarEntry)entries.get(i);
					GrammarReferenceFragment.getItems(parentFragment).add(new GrammarItem(String.valueOf(entry.getId()), entry));
				}
			}

			return Boolean.TRUE;
		}

		public void deliverResult(Boolean result) {
			// Delivery needs a live adapter, an attached activity and a task that was not
			// cancelled; otherwise the items are built but never shown.
			if (GrammarReferenceFragment.getAdapter(GrammarReferenceFragment.this) != null && GrammarReferenceFragment.this.getActivity() != null && !this.isCancelled()) {
				GrammarReferenceFragment.getAdapter(GrammarReferenceFragment.this).updateDataSet(GrammarReferenceFragment.getItems(GrammarReferenceFragment.this));
			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			return loadItems(params);
		}

		@Override
		public void onPostExecute(Boolean result) {
			deliverResult(result);
			if (this.cursor != null) {
				this.cursor.close();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			Log.d("TASK STUDY REFERENCE GRAMMAR LIST", "CANCELLED");
			if (this.cursor != null) {
				this.cursor.close();
			}
		}
	}
}
