/*
 * Shows a dialog listing quiz counters with checkboxes so the user can choose which ones the
 * counter quiz uses. onCreateView loads the saved ids through CounterPrefs, opens the DAO, builds
 * the adapter and calls loadCounters. loadCounters fills the shared items list from a cursor and
 * marks a row selected when its word id is among the saved ids. The adapter holds that same list,
 * so row taps, select-all and clear all change one list and then refresh the selected count. Apply
 * stores the ids of selected accessible rows, notifies the target fragment's listener and
 * dismisses.
 */
package counters.quiz;

import android.app.Dialog;
import android.content.Intent;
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

import androidx.annotation.NonNull;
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

import androidx.core.content.ContextCompat;
import app.counters3.CounterPrefs;
import app.database.CounterQuizDao;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import app.vocabulary.QuizEntry;
import app.vocabulary.VocabularyImages;
import decoration.DividerDecoration;

/**
 * Dialog for choosing which counters the counter quiz uses.
 */
public class SelectCountersFragment extends DialogFragment {
    /**
     * Implemented by the target fragment; the apply button calls it after the selection is saved
     * and before the dialog is dismissed.
     */
    public interface OnCountersSelectedListener {
        void onCountersSelected();
    }

    /**
     * Inner, not static, so rows can call the fragment's getString, getContext, isModuleInstalled,
     * counterLabel, startModuleInstall and updateSelectedCount; its list is the fragment's items
     * list, handed over in setupRecyclerView.
     */
    public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {
        public ArrayList<QuizEntry> counters;

        public class CounterViewHolder extends RecyclerView.ViewHolder {
            public MaterialCheckBox checkBox;
            public TextView kanjiText;
            public TextView premiumBadge;
            public TextView readingText;
            public TextView sectionLabel;
            public ImageView usageImage;
            public TextView usagesText;
            public int kanjiColor;
            public int readingColor;
            public int usagesColor;

            public CounterViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.counter_check);
                kanjiText = itemView.findViewById(R.id.counter_kanji);
                premiumBadge = itemView.findViewById(R.id.counter_premium_badge);
                readingText = itemView.findViewById(R.id.counter_reading);
                sectionLabel = itemView.findViewById(R.id.counter_section_label);
                usageImage = itemView.findViewById(R.id.counter_usage_image);
                usagesText = itemView.findViewById(R.id.counter_usages);
                // The layout's own colors are captured once so a recycled holder that was greyed
                // out for a locked row can get them back when it is bound to an accessible row.
                kanjiColor = kanjiText.getCurrentTextColor();
                readingColor = readingText.getCurrentTextColor();
                usagesColor = usagesText.getCurrentTextColor();
            }
        }

        public CounterAdapter(ArrayList<QuizEntry> counters) {
            this.counters = counters;
        }

        public final void bindImage(CounterViewHolder holder, QuizEntry entry) {
            // The image view is hidden and cleared when no bitmap loads, so a recycled holder
            // never keeps the previous row's picture.
            Bitmap image = VocabularyImages.loadImage(holder.itemView.getContext(), entry.getSampleVocabularyId());
            if (image != null) {
                holder.usageImage.setImageBitmap(image);
                holder.usageImage.setVisibility(View.VISIBLE);
            } else {
                holder.usageImage.setImageDrawable(null);
                holder.usageImage.setVisibility(View.GONE);
            }
        }

        public final String localizedName(QuizEntry entry) {
            // Falls back to "en" when the fragment is detached; a null or empty category name is
            // replaced by the generic counters module name, and this value is the grouping key for
            // section headers.
            String language = getContext() == null ? "en" : AppPreferences.getLanguage(getContext());
            String value = entry.getWord().getCategorie(language);
            if (value == null || value.length() == 0) {
                value = getString(R.string.module_name_counters);
            }
            return value;
        }

        public final String formatReadings(QuizEntry entry, String language) {
            String readings = entry.getWord().getExemples(language);
            // The pipe must be escaped because replaceAll takes a regex; for example "a|b|c"
            // becomes "a - b - c", and a null value becomes an empty string.
            return readings == null ? "" : readings.replaceAll("\\|", " - ");
        }

        /**
         * Returns the section title shown above the row at the given position, or null when the
         * row continues the previous section.
         */
        public final String sectionHeader(int position) {
            // Out-of-range positions get no header, so callers need no bounds check of their own.
            if (position < 0 || position >= counters.size()) {
                return null;
            }

            QuizEntry entry = counters.get(position);
            // With the module installed, rows are grouped by localized category: a header appears
            // where the category differs from the previous row's, so categories A, A, B give
            // headers at positions 0 and 2 only.
            if (isModuleInstalled()) {
                String current = localizedName(entry);
                if (position == 0) {
                    return current;
                }
                return current.equals(localizedName(counters.get(position - 1))) ? null : current;
            }

            // Without the module there are just two titles; the first row gets the available or
            // premium title according to its own access.
            if (position == 0) {
                return getString(entry.isAccessible() ? R.string.counter_quiz_find_counter_available_section : R.string.counter_quiz_find_counter_premium_section);
            }

            QuizEntry previous = counters.get(position - 1);
            // A premium title appears only where a locked row follows an accessible one; for
            // accessible, accessible, locked, locked the headers fall at 0 and 2, and a locked row
            // after another locked row gets none.
            if (!entry.isAccessible() && previous.isAccessible()) {
                return getString(R.string.counter_quiz_find_counter_premium_section);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return counters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CounterViewHolder holder, int position) {
            bindRow(holder, position);
        }

        /**
         * Every view property is set on both branches because holders are recycled and would
         * otherwise keep values from an earlier row.
         */
        public void bindRow(CounterViewHolder holder, int position) {
            QuizEntry entry = counters.get(position);
            boolean accessible = entry.isAccessible();
            String section = sectionHeader(position);
            // The passed flag serves as the selection flag; the checkbox is disabled for locked
            // rows, while taps on the whole row are still handled by the item listener below.
            holder.checkBox.setChecked(entry.isPassed());
            holder.checkBox.setEnabled(accessible);
            holder.kanjiText.setText(entry.getWord().getKanji());
            holder.readingText.setText(counterLabel(entry));
            holder.sectionLabel.setText(section == null ? "" : section);
            holder.sectionLabel.setVisibility(section == null ? View.GONE : View.VISIBLE);
            holder.usagesText.setText(formatReadings(entry, AppPreferences.getLanguage(holder.itemView.getContext())));
            bindImage(holder, entry);
            holder.premiumBadge.setVisibility(accessible ? View.GONE : View.VISIBLE);
            holder.kanjiText.setTextColor(accessible ? holder.kanjiColor : ContextCompat.getColor(holder.itemView.getContext(), R.color.ja_medium_dark_grey));
            holder.readingText.setTextColor(accessible ? holder.readingColor : ContextCompat.getColor(holder.itemView.getContext(), R.color.ja_medium_dark_grey));
            holder.usagesText.setTextColor(accessible ? holder.usagesColor : ContextCompat.getColor(holder.itemView.getContext(), R.color.ja_medium_grey));
            // The row shows as selected only when it is both accessible and ticked.
            holder.itemView.setSelected(accessible && entry.isPassed());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a locked row opens the module install screen instead of toggling it.
                    if (!entry.isAccessible()) {
                        startModuleInstall();
                        return;
                    }
                    entry.setPassed(!entry.isPassed());
                    // The position is read again from the holder because the bound position can be
                    // stale by click time; NO_POSITION means the row has no current adapter
                    // position, so no refresh is sent.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position);
                    }
                    // The count text and the empty-selection alert are refreshed after each
                    // toggle.
                    updateSelectedCount();
                }
            });
        }

        @NonNull
        @Override
        public CounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_counters_quiz_find_counter_select_counter_row, parent, false);
            return new CounterViewHolder(view);
        }

    }

    public RecyclerView recyclerView;
    public CounterAdapter adapter;
    public ArrayList<QuizEntry> items;
    public TextView premiumNote;
    public TextView alertMessage;
    public TextView selectedValue;
    public TextView selectedLabel;
    /**
     * Non-null only between the query and close in loadCounters; onDestroy closes it if it was
     * left open.
     */
    public Cursor cursor;
    public CounterQuizDao database;
    public MaterialButton selectAllButton;
    public MaterialButton clearButton;
    public MaterialButton applyButton;
    public ConstraintLayout topbarArea;
    public MaterialCardView rootCardContainer;
    public FrameLayout recyclerViewArea;
    public ConstraintLayout selectedCounterArea;
    public ConstraintLayout bottomMenu;
    public OnCountersSelectedListener listener;

    public SelectCountersFragment() {
        // Created here so the adapter and loadCounters share one list for the fragment's lifetime.
        items = new ArrayList<>();
    }

    public final String counterLabel(QuizEntry entry) {
        // Joins kana and romaji with " / ", for example "x" and "y" give "x / y".
        return entry.getWord().getKana() + " / " + entry.getWord().getRomaji();
    }

    /**
     * Counts every row with the flag set, locked rows included, so rows ticked by select-all are
     * counted even though saving skips them.
     */
    public final int countSelected() {
        int count = 0;
        for (QuizEntry entry : items) {
            if (entry.isPassed()) {
                count++;
            }
        }
        return count;
    }

    public final boolean isModuleInstalled() {
        // Only a stored value of exactly 1 means installed; a missing key reads as 0, and a
        // detached fragment also counts as not installed.
        return getContext() != null && AppPreferences.getPreferences(getContext(), "counters_module_prefs").getInt("module_installed", 0) == 1;
    }

    public final void loadCounters() {
        // Cleared first so repeated loads do not duplicate rows.
        items.clear();
        cursor = database.getQuizCounters();

        if (cursor != null) {
            // Rewinding to before the first row lets the moveToNext loop start at row one whatever
            // position the cursor was left at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                QuizEntry entry = new QuizEntry(cursor);
                // Relies on CounterPrefs.load having run first, which onCreateView does before
                // this call.
                entry.setPassed(CounterPrefs.selectedCounterIds.contains(entry.getWord().getWordId()));
                items.add(entry);
            }

            cursor.close();
            cursor = null;
        }

        // Drops saved ids that no longer map to a selected accessible row, for example an id whose
        // row has become locked.
        saveSelectionIfChanged();
        // Requires the adapter, so setupRecyclerView must run before this method.
        adapter.notifyDataSetChanged();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Has to happen before the view is inflated and attached, because window features
            // cannot be requested after content is added.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.fragment_counters_quiz_count_with_counter_select_counters, container, false);
        bindViews(rootView);
        // Null when no target fragment is set; each use of the listener is guarded.
        listener = (OnCountersSelectedListener) getTargetFragment();
        // Order matters: prefs are loaded and the database opened before loadCounters queries rows
        // and matches saved ids.
        CounterPrefs.load(getContext());
        database = new CounterQuizDao(getContext());
        database.open();

        setupRecyclerView();
        loadCounters();

        premiumNote.setVisibility(isModuleInstalled() ? View.GONE : View.VISIBLE);
        premiumNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startModuleInstall();
            }
        });

        // Called after loadCounters so the count reflects the restored selection.
        updateSelectedCount();
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllSelected(true);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllSelected(false);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored before the listener runs so the listener reads the new
                // ids.
                saveSelection();
                if (listener != null) {
                    listener.onCountersSelected();
                }
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) {
            // The DAO is notified of changes when the fragment is destroyed, and any leftover
            // cursor is closed.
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
        if (getContext() != null) {
            // Screens not flagged as large get a full-screen dialog; large screens get a dialog
            // with a width ratio of 0.5.
            if (!getContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(SelectCountersFragment.this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(SelectCountersFragment.this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    private void bindViews(View rootView) {
        alertMessage = rootView.findViewById(R.id.alert_message);
        applyButton = rootView.findViewById(R.id.apply_button);
        bottomMenu = rootView.findViewById(R.id.bottom_menu);
        clearButton = rootView.findViewById(R.id.clear_button);
        premiumNote = rootView.findViewById(R.id.premium_note);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerViewArea = rootView.findViewById(R.id.recyclerview_area);
        rootCardContainer = rootView.findViewById(R.id.root_card_container);
        selectAllButton = rootView.findViewById(R.id.select_all_button);
        selectedCounterArea = rootView.findViewById(R.id.selected_counter_area);
        selectedLabel = rootView.findViewById(R.id.selected_label);
        selectedValue = rootView.findViewById(R.id.selected_value);
        topbarArea = rootView.findViewById(R.id.topbar_area);
    }

    public final void saveSelection() {
        // Only rows that are ticked and accessible are stored, in list order, so locked rows
        // ticked by select-all never reach the saved ids.
        ArrayList<Long> selection = new ArrayList<>();
        for (QuizEntry entry : items) {
            if (entry.isPassed() && entry.isAccessible()) {
                selection.add(entry.getWord().getWordId());
            }
        }
        CounterPrefs.setSelectedCounterIds(selection);
        CounterPrefs.save(getContext());
    }

    private boolean sameIds(ArrayList<Long> first, ArrayList<Long> second) {
        // The comparison is order-sensitive and element by element: [1, 2] against [2, 1] is
        // false, and a null list on either side is also false, so a null saved list always leads
        // to a save.
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!first.get(i).equals(second.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the selection again when the reloaded rows no longer match the saved ids.
     */
    private void saveSelectionIfChanged() {
        // Built the same way as in saveSelection so the comparison matches what a save would
        // store; prefs are written only when the lists differ.
        ArrayList<Long> reloadedSelection = new ArrayList<>();
        for (QuizEntry entry : items) {
            if (entry.isPassed() && entry.isAccessible()) {
                reloadedSelection.add(entry.getWord().getWordId());
            }
        }
        if (sameIds(CounterPrefs.selectedCounterIds, reloadedSelection)) {
            return;
        }
        CounterPrefs.setSelectedCounterIds(reloadedSelection);
        CounterPrefs.save(getContext());
    }

    public final void setAllSelected(boolean selected) {
        // Sets the flag on every row, locked ones included, then rebinds all rows and refreshes
        // the count.
        for (QuizEntry entry : items) {
            entry.setPassed(selected);
        }
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void setupRecyclerView() {
        adapter = new CounterAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public final void startModuleInstall() {
        // Does nothing when detached, because the intent needs a context.
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ModuleManagerInstallActivity.class);
        // Passes the module id 6 under the extra key the install activity reads.
        intent.putExtra("ARGS_SELECTED_MODULE_ID", 6);
        startActivity(intent);
    }

    public final void updateSelectedCount() {
        int selectedCount = countSelected();
        selectedValue.setText(String.valueOf(selectedCount));
        // The alert is shown only when no row is ticked.
        alertMessage.setVisibility(selectedCount < 1 ? View.VISIBLE : View.GONE);
    }

}
