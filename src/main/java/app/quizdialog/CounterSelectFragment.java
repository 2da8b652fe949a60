/*
 * Shows the quiz counters from the database as a checkable list and stores the chosen counter ids
 * in CounterQuizPrefs. onCreateView reads the stored preferences, opens the DAO, fills the shared
 * items list from a cursor and ticks the entries whose ids were stored before. After that, only
 * the entries' passed flags change, through row taps and the select-all and clear buttons. The
 * apply button writes the accessible ticked ids back, calls the listener and closes the dialog.
 * Rows that are not accessible show a badge, and tapping them opens the module install screen
 * instead of toggling.
 */
package app.quizdialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import java.util.ArrayList;

import app.counters4.CounterQuizPrefs;
import app.database.CounterQuizDao;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import app.vocabulary.QuizEntry;
import app.vocabulary.VocabularyImages;

import androidx.core.content.ContextCompat;

import decoration.DividerDecoration;

public class CounterSelectFragment extends DialogFragment {

	private MaterialCardView rootCard;
	private ConstraintLayout topbarArea;
	private FrameLayout recyclerViewArea;
	private ConstraintLayout bottomMenu;
	private ConstraintLayout selectedCounterArea;
	private TextView premiumNote;
	private TextView selectedLabel;
	private TextView selectedValue;
	private TextView alertMessage;
	private MaterialButton selectAllButton;
	private MaterialButton clearButton;
	private MaterialButton applyButton;
	private RecyclerView recyclerView;

	/**
	 * The adapter gets this same list, so the fragment's helpers and the rows always see the same
	 * entries. Each entry's passed flag holds whether it is ticked.
	 */
	private ArrayList<QuizEntry> items = new ArrayList<>();
	/**
	 * loadCounters closes the cursor and sets it to null when it is done. onDestroy only closes it
	 * if it is still open at that point.
	 */
	private Cursor cursor;
	private CounterQuizDao database;
	private CounterAdapter adapter;
	private CounterSelectListener listener;

	/**
	 * Called after the selection has been saved and before the dialog closes.
	 */
	public interface CounterSelectListener {
		void onSelectionApplied();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Removes the dialog's title bar. Window features have to be requested before the dialog
		// gets its content.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = inflater.inflate(R.layout.fragment_counters_quiz_find_counter_select_counters, container, false);
		bindViews(view);
		// A null target casts without error and leaves listener null, which the apply handler
		// checks for. A target fragment that does not implement the interface throws
		// ClassCastException here.
		listener = (CounterSelectListener) getTargetFragment();

		// The preferences must be loaded before loadCounters runs, because loadCounters reads
		// selectedCounterIds from them. setupRecyclerView must also come before loadCounters,
		// which calls notifyDataSetChanged on the adapter.
		CounterQuizPrefs.load(getContext());
		database = new CounterQuizDao(getContext());
		database.open();
		setupRecyclerView();
		loadCounters();

		boolean isInstalled = isModuleInstalled();
		premiumNote.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
		premiumNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openModuleManagerScreen();
			}
		});

		// Runs after loading, so the count and the alert reflect the selection restored from the
		// preferences.
		updateCounterLabel();

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll(true);
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll(false);
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first means the stored ids are already updated when the listener is
				// called.
				saveSelectionToStore();
				if (listener != null) {
					listener.onSelectionApplied();
				}
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (database != null) {
			database.notifyChanged();
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getContext() == null) {
			return;
		}
		// Screens without the large flag get a full-screen dialog. Large screens get a dialog half
		// as wide as the screen.
		if (!getContext().getResources().getBoolean(R.bool.screen_is_large)) {
			DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
		} else {
			DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.50f));
		}
	}

	// --- Helpers ---

	private boolean isSameSelection(ArrayList<Long> a, ArrayList<Long> b) {
		// The check depends on order: [3, 5] against [5, 3] gives false, so the caller writes
		// again. A null list also counts as different.
		if (a == null || b == null) {
			return false;
		}
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!a.get(i).equals(b.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps only the ids that are still loaded and accessible, and saves only when the result
	 * differs. Example: stored [4, 9], but id 9 is not in the cursor, so the result is [4] and it
	 * is saved.
	 */
	private void persistSelectionIfChanged() {
		ArrayList<Long> selectedIds = new ArrayList<>();
		for (QuizEntry entry : items) {
			if (entry.isPassed() && entry.isAccessible()) {
				selectedIds.add(entry.getWord().getWordId());
			}
		}
		if (!isSameSelection(CounterQuizPrefs.selectedCounterIds, selectedIds)) {
			CounterQuizPrefs.setSelectedCounterIds(selectedIds);
			CounterQuizPrefs.save(getContext());
		}
	}

	private String formatCounterName(QuizEntry entry) {
		return entry.getWord().getKana() + " / " + entry.getWord().getRomaji();
	}

	/**
	 * Counts every ticked entry, including inaccessible ones. Example: after select all with 10
	 * rows, 2 of them locked, the label shows 10 but applying saves 8 ids.
	 */
	private int countSelected() {
		int count = 0;
		for (QuizEntry entry : items) {
			if (entry.isPassed()) {
				count++;
			}
		}
		return count;
	}

	private void setupRecyclerView() {
		adapter = new CounterAdapter(items);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setHasFixedSize(false);
		recyclerView.addItemDecoration(new DividerDecoration(getContext()));
		recyclerView.setAdapter(adapter);
	}

	private void bindViews(View view) {
		alertMessage = view.findViewById(R.id.alert_message);
		applyButton = view.findViewById(R.id.apply_button);
		bottomMenu = view.findViewById(R.id.bottom_menu);
		clearButton = view.findViewById(R.id.clear_button);
		premiumNote = view.findViewById(R.id.premium_note);
		recyclerView = view.findViewById(R.id.recyclerview);
		recyclerViewArea = view.findViewById(R.id.recyclerview_area);
		rootCard = view.findViewById(R.id.root_card_container);
		selectAllButton = view.findViewById(R.id.select_all_button);
		selectedCounterArea = view.findViewById(R.id.selected_counter_area);
		selectedLabel = view.findViewById(R.id.selected_label);
		selectedValue = view.findViewById(R.id.selected_value);
		topbarArea = view.findViewById(R.id.topbar_area);
	}

	private boolean isModuleInstalled() {
		if (getContext() == null) {
			return false;
		}
		SharedPreferences prefs = AppPreferences.getPreferences(getContext(), "counters_module_prefs");
		// The module counts as installed only when the stored int is exactly 1. A missing key
		// reads as 0.
		return prefs.getInt("module_installed", 0) == 1;
	}

	private void loadCounters() {
		items.clear();

		cursor = database.getQuizCounters();
		if (cursor != null) {
			// Moves the cursor back before the first row, so the moveToNext loop visits every row,
			// starting with the first.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()) {
				QuizEntry entry = new QuizEntry(cursor);
				// Restore the stored selection
				entry.setPassed(CounterQuizPrefs.selectedCounterIds.contains(entry.getWord().getWordId()));
				items.add(entry);
			}
			cursor.close();
			// Setting the field to null stops onDestroy from closing the cursor a second time.
			cursor = null;
		}

		// Right after loading, drops stored ids that no longer match an accessible row.
		persistSelectionIfChanged();

		adapter.notifyDataSetChanged();
	}

	private void openModuleManagerScreen() {
		if (getContext() == null) {
			return;
		}
		Intent intent = new Intent(getContext(), ModuleManagerInstallActivity.class);
		intent.putExtra("ARGS_SELECTED_MODULE_ID", 6);
		startActivity(intent);
	}

	private void updateCounterLabel() {
		int selectedCount = countSelected();
		selectedValue.setText(String.valueOf(selectedCount));
		// The alert shows when fewer than two counters are ticked. For example, 1 shows it and 2
		// hides it.
		alertMessage.setVisibility(selectedCount < 2 ? View.VISIBLE : View.GONE);
	}

	private void saveSelectionToStore() {
		ArrayList<Long> selectedIds = new ArrayList<>();
		for (QuizEntry entry : items) {
			if (entry.isPassed() && entry.isAccessible()) {
				selectedIds.add(entry.getWord().getWordId());
			}
		}

		// Unlike persistSelectionIfChanged, this always writes, even if nothing changed.
		CounterQuizPrefs.setSelectedCounterIds(selectedIds);
		CounterQuizPrefs.save(getContext());
	}

	/**
	 * Sets the flag on every entry, locked ones included. Saving later skips the locked ones.
	 */
	private void selectAll(boolean allSelected) {
		for (QuizEntry entry : items) {
			entry.setPassed(allSelected);
		}
		adapter.notifyDataSetChanged();
		updateCounterLabel();
	}

	// --- Inner Classes ---

	public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {

		private ArrayList<QuizEntry> counters;

		public CounterAdapter(ArrayList<QuizEntry> counters) {
			this.counters = counters;
		}

		private String getCounterName(QuizEntry entry) {
			// Uses "en" when the fragment has no context.
			String language =  getContext() == null ? "en" : AppPreferences.getLanguage(getContext());
			String counterName = entry.getWord().getCategorie(language);
			// An empty or missing category falls back to the module name. Section grouping then
			// compares these resolved names.
			if (counterName == null || counterName.length() == 0) {
				counterName = getString(R.string.module_name_counters);
			}
			return counterName;
		}

		private String getCounterReading(QuizEntry entry, String language) {
			String reading = entry.getWord().getExemples(language);
			// Swaps each pipe for a spaced dash: "a|b" becomes "a - b". A null reading gives an
			// empty string.
			return reading == null ? "" : reading.replaceAll("\\|", " - ");
		}

		@Override
		public CounterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fragment_counters_quiz_find_counter_select_counter_row, parent, false);
			return new CounterViewHolder(view);
		}

		@Override
		public void onBindViewHolder(CounterViewHolder holder, int position) {
			final QuizEntry entry = counters.get(position);
			boolean enabled = entry.isAccessible();
			String sectionTitle = getSectionTitle(position);

			holder.checkBox.setChecked(entry.isPassed());
			holder.checkBox.setEnabled(enabled);
			holder.kanjiView.setText(entry.getWord().getKanji());
			holder.readingView.setText(formatCounterName(entry));
			holder.sectionLabel.setText(sectionTitle == null ? "" : sectionTitle);
			holder.sectionLabel.setVisibility(sectionTitle == null ? View.GONE : View.VISIBLE);
			holder.usagesView.setText(getCounterReading(entry, AppPreferences.getLanguage(holder.itemView.getContext())));
			loadImage(holder, entry);
			holder.premiumBadge.setVisibility(enabled ? View.GONE : View.VISIBLE);
			// Holders are reused, so enabled rows must get their saved original colours back.
			// Otherwise a grey from an earlier locked row would stay.
			holder.kanjiView.setTextColor(enabled ? holder.kanjiColor : ContextCompat.getColor(holder.itemView.getContext(), R.color.ja_medium_dark_grey));
			holder.readingView.setTextColor(enabled ? holder.readingColor : ContextCompat.getColor(holder.itemView.getContext(), R.color.ja_medium_dark_grey));
			holder.usagesView.setTextColor(enabled ? holder.usagesColor : ContextCompat.getColor(holder.itemView.getContext(), R.color.ja_medium_grey));
			// A row shows as selected only when it is both accessible and ticked.
			holder.itemView.setSelected(enabled && entry.isPassed());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a locked row only opens the install screen. Its flag stays as it
					// was.
					if (!entry.isAccessible()) {
						openModuleManagerScreen();
						return;
					}
					entry.setPassed(!entry.isPassed());
					// Reads the holder's current position instead of the position captured at bind
					// time, which may be out of date. NO_POSITION means the row is no longer in
					// the adapter, so only the label is refreshed.
					int adapterPosition = holder.getAdapterPosition();
					if (adapterPosition != RecyclerView.NO_POSITION) {
						notifyItemChanged(adapterPosition);
					}
					updateCounterLabel();
				}
			});
		}

		@Override
		public int getItemCount() {
			return counters.size();
		}

		public final void loadImage(CounterViewHolder holder, QuizEntry entry) {
			Bitmap image = VocabularyImages.loadImage(holder.itemView.getContext(), entry.getSampleVocabularyId());
			if (image != null) {
				holder.usageImage.setImageBitmap(image);
				holder.usageImage.setVisibility(View.VISIBLE);
			} else {
				// Clearing the drawable stops a reused holder from showing the previous row's
				// image.
				holder.usageImage.setImageDrawable(null);
				holder.usageImage.setVisibility(View.GONE);
			}
		}

		// Headers mark each new category when the module is installed, otherwise the available/premium split.
		private String getSectionTitle(int position) {
			// Positions outside the list get no header.
			if (position < 0 || position >= counters.size()) {
				return null;
			}
			QuizEntry entry = counters.get(position);
			// The install flag is read from preferences each time a row is bound.
			if (isModuleInstalled()) {
				String counterName = getCounterName(entry);
				if (position == 0) {
					return counterName;
				}
				// A header appears only where the category changes. Categories A, A, B give
				// headers "A", none, "B".
				return counterName.equals(getCounterName(counters.get(position - 1))) ? null : counterName;
			}

			int premiumSectionTitle = R.string.counter_quiz_find_counter_premium_section;
			if (position == 0) {
				return getString(entry.isAccessible() ? R.string.counter_quiz_find_counter_available_section : premiumSectionTitle);
			}
			QuizEntry previousEntry = counters.get(position - 1);
			// Assumes accessible rows come before locked ones. For accessible, accessible, locked,
			// the headers are available, none, premium.
			if (!entry.isAccessible() && previousEntry.isAccessible()) {
				return getString(premiumSectionTitle);
			}
			return null;
		}

		public class CounterViewHolder extends RecyclerView.ViewHolder {

			private MaterialCheckBox checkBox;
			private TextView kanjiView;
			private TextView premiumBadge;
			private TextView readingView;
			private TextView sectionLabel;
			private ImageView usageImage;
			private TextView usagesView;
			private int kanjiColor;
			private int readingColor;
			private int usagesColor;

			public CounterViewHolder(View itemView) {
				super(itemView);
				checkBox = itemView.findViewById(R.id.counter_check);
				kanjiView = itemView.findViewById(R.id.counter_kanji);
				premiumBadge = itemView.findViewById(R.id.counter_premium_badge);
				readingView = itemView.findViewById(R.id.counter_reading);
				sectionLabel = itemView.findViewById(R.id.counter_section_label);
				usageImage = itemView.findViewById(R.id.counter_usage_image);
				usagesView = itemView.findViewById(R.id.counter_usages);

				// These are the layout's default colours, captured once. onBindViewHolder puts
				// them back on accessible rows.
				kanjiColor = kanjiView.getCurrentTextColor();
				readingColor = readingView.getCurrentTextColor();
				usagesColor = usagesView.getCurrentTextColor();
			}
		}
	}
}
