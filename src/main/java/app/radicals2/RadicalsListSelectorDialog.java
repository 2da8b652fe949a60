package app.radicals2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.R;

import adapters.DropdownAdapter;

import java.util.ArrayList;

import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;
import app.display.DialogWindowUtils;
import app.kanji.IdName;
import kanji.lists2.KanjiListCursorAdapter;
import app.prefs.AppPreferences;

/**
 * Dialog fragment for selecting a Radicals list.
 */
public class RadicalsListSelectorDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    public RadicalsListsDbAdapter radicalRepository;
    public RadicalsDbAdapter kanjiRepository;
    public RadicalDao reviewRepository;
    public SelectionListener listener;
    public Cursor listCursor;
    public ListView listView;
    public MaterialAutoCompleteTextView modeSpinner;
    public DropdownAdapter modeAdapter;
    public ArrayList modes;
    public LinearLayout reviewArea;
    public MaterialButton recognitionButton;
    public MaterialButton writingButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Inflate the dialog view, initialize the spinner and load the initial list.
     *
     * @param inflater The LayoutInflater that can inflate the view.
     * @param parentContainer The parent view that this fragment's UI should be attached to.
     * @param savedInstanceState Saved state bundle.
     * @return The root view for this dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer,
            Bundle savedInstanceState) {
        // Title removal has to be requested before the dialog's content view is set, which is why
        // it happens in onCreateView.
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        final View view = inflater.inflate(R.layout.fragment_radicals_list_selector, parentContainer, false);
        // The target fragment must implement SelectionListener, or this cast fails.
        this.listener = (SelectionListener) getTargetFragment();

        this.radicalRepository = new RadicalsListsDbAdapter(this.getActivity());
        this.radicalRepository.open();

        this.kanjiRepository = new RadicalsDbAdapter(this.getActivity());
        this.kanjiRepository.open();
        this.reviewRepository = new RadicalDao(this.getActivity());
        this.reviewRepository.open6();

        this.modeSpinner = view.findViewById(R.id.list_mode_spinner);
        this.listView = view.findViewById(R.id.list);
        this.reviewArea = view.findViewById(R.id.review_list_area);
        this.recognitionButton = view.findViewById(R.id.select_review_button_recognition);
        this.writingButton = view.findViewById(R.id.select_review_button_writing);
        final SharedPreferences settings = AppPreferences.getPreferences(this.getActivity(),
                "radicals_module_prefs");
        // A 0 means no mode has ever been picked. The spinner then blinks until the first pick
        // stores 1.
        final int clicked = settings.getInt("radicals_list_selector_list_mode_clicked", 0);
        if (clicked == 0) {
            final Animation mAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_alpha_blink);
            this.modeSpinner.startAnimation(mAnimation);
        }
        // Order matters here. setupModes builds the list and a default tag, restoreSelectedMode
        // replaces the tag, and loadRadicalList reads it.
        this.setupModes();
        this.restoreSelectedMode();
        this.loadRadicalList();

        this.listView.setOnItemClickListener(this);

        // The dropdown opens on a tap because the field accepts no typing.
        this.modeSpinner.setOnClickListener(v -> showModeDropDown(v));

        this.modeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * React to list mode changes by updating the cached tag, persisting the choice and
             * reloading the list.
             *
             * @param parent The AdapterView that received the click.
             * @param view   The view instance that was clicked.
             * @param pos    The position that was clicked.
             * @param id     The view row id.
             */
            @Override
            public void onItemClick(final AdapterView parent, final View view, final int pos,
                    final long id) {
                final IdName selectedMode = (IdName) parent.getItemAtPosition(pos);
                // The tag is set before saving and reloading, because both read the selected mode
                // from the tag first.
                modeSpinner.setTag(selectedMode);
                RadicalsListSelectorDialog.this.saveSelectedMode();

                RadicalsListSelectorDialog.this.loadRadicalList();
                // clicked was read once when the view was created, so every pick in this dialog
                // rewrites the flag with the same value.
                if (clicked == 0) {
                    final SharedPreferences.Editor editor = AppPreferences.getPreferences(
                            RadicalsListSelectorDialog.this.getActivity(),
                            "radicals_module_prefs").edit();
                    editor.putInt("radicals_list_selector_list_mode_clicked", 1);
                    editor.commit();
                }
            }
        });

        // wire up review buttons
        this.recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -98 => recognition
                listener.onSelected(-98L);
                RadicalsListSelectorDialog.this.dismiss();
            }
        });

        this.writingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -99 => writing
                listener.onSelected(-99L);
                RadicalsListSelectorDialog.this.dismiss();
            }
        });

        return view;
    }

    /**
     * Provide the modes.
     */
    private void setupModes() {
        final ArrayList list = new ArrayList();
        // Mode ids must match the cases in loadRadicalList. Ids 5 and 6 have queries there but are
        // not offered, so a stored 5 or 6 falls back to the first mode.
        list.add(new IdName(0L, this.getString(R.string.general)));
        list.add(new IdName(1L, "JLPT"));
        list.add(new IdName(2L, "Jouyou"));
        list.add(new IdName(3L, "Kanji Kentei"));
        list.add(new IdName(7L, this.getString(R.string.todays_review)));
        this.modes = list;

        this.modeAdapter = new DropdownAdapter(this.getActivity(), R.layout.ja_dropdown_item,
                this.modes);
        this.modeSpinner.setAdapter(this.modeAdapter);
        // Removing the key listener makes the field read-only, so its text always comes from a
        // dropdown choice.
        this.modeSpinner.setKeyListener(null);
        if (!this.modes.isEmpty()) {
            // This sets a default before restoreSelectedMode runs. The false argument keeps
            // filtering from being triggered.
            this.modeSpinner.setText(this.modes.get(0).toString(), false);
            this.modeSpinner.setTag(this.modes.get(0));
        }
    }

    /**
     * Display a dropdown menu with the list modes when the spinner is tapped.
     *
     * @param view View that triggered the dropdown.
     */
    private void showModeDropDown(final View view) {
        this.modeSpinner.showDropDown();
    }

    /**
     * Select the saved mode (falls back to the first entry if nothing matches).
     */
    private void restoreSelectedMode() {
        final SharedPreferences settings = AppPreferences.getPreferences(this.getActivity(),
                "radicals_module_prefs");
        final int selectedMode = settings.getInt("radicals_list_selector_list_mode", 0);

        IdName matchingMode = null;
        if (this.modes != null) {
            for (final Object object : this.modes) {
                final IdName mode = (IdName) object;
                // Ids are stored as int in preferences, so the long id is narrowed before
                // comparing.
                if (mode != null && (int) mode.getId() == selectedMode) {
                    matchingMode = mode;
                    break;
                }
            }
        }

        if (matchingMode == null) {
            if (this.modes != null && !this.modes.isEmpty()) {
                matchingMode = (IdName) this.modes.get(0);
            }
        }

        if (matchingMode != null) {
            this.modeSpinner.setText(matchingMode.toString(), false);
            this.modeSpinner.setTag(matchingMode);
        }
    }

    /**
     * Persist the currently selected mode so it can be restored later.
     */
    private void saveSelectedMode() {
        final SharedPreferences.Editor editor = AppPreferences.getPreferences(this.getActivity(), "radicals_module_prefs").edit();
        IdName selectedMode = (IdName) this.modeSpinner.getTag();
        if (selectedMode == null) {
            // Fallback by visible label when no tag is cached. An empty label matches nothing.
            selectedMode = this.findModeByName(this.modeSpinner.getText() != null ? this.modeSpinner.getText().toString() : "");
        }

        // When no mode is resolved, the stored mode is left unchanged.
        if (selectedMode != null) {
            editor.putInt("radicals_list_selector_list_mode", (int) selectedMode.getId());
        }
        editor.commit();
    }

    /**
     * Locate a configured mode by its display name. Used as a fallback when the spinner's cached
     * tag is missing.
     *
     * @param name The label that was selected in the spinner.
     * @return Matching mode entry or {@code null} when no match exists.
     */
    public final IdName findModeByName(final String name) {
        if (this.modes == null) {
            return null;
        }
        for (final Object object : this.modes) {
            final IdName mode = (IdName) object;
            // Labels come partly from string resources, so a match depends on the current locale.
            if (mode != null && mode.toString().equals(name)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Reload radical data for the currently selected mode and update the list view.
     */
    public void loadRadicalList() {
        // The previous cursor is closed before any new query replaces it.
        if (this.listCursor instanceof Cursor) {
            this.listCursor.close();
        }
        this.listCursor = null;

        IdName selectedMode = (IdName) this.modeSpinner.getTag();
        if (selectedMode == null) {
            selectedMode = this.findModeByName(this.modeSpinner.getText() != null ? this.modeSpinner.getText().toString() : "");
        }

        // With no resolvable mode, the General list is loaded.
        final int selectedItem = selectedMode != null ? (int) selectedMode.getId() : 0;

        final String appLanguage = AppPreferences.getLanguage(this.getActivity());
        // The language-specific name column is used only to sort private lists.
        final String nameField = appLanguage.equals("fr") ? "nom_fr" : "nom_en";

        switch (selectedItem) {
            case 0:
                this.listCursor = this.radicalRepository.queryWhere(
                        "groupe = 'General' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)",
                        "etat ASC, ordre ASC");
                break;
            case 1:
                this.listCursor = this.radicalRepository.queryWhere(
                        "groupe = 'JLPT' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)",
                        "etat ASC, ordre ASC");
                break;
            case 2:
                this.listCursor = this.radicalRepository.queryWhere(
                        "groupe = 'Jouyou' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)",
                        "etat ASC, ordre ASC");
                break;
            case 3:
                this.listCursor = this.radicalRepository.queryWhere(
                        "groupe = 'Kentei' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)",
                        "etat ASC, ordre ASC");
                break;
            case 5:
                this.listCursor = this.radicalRepository.queryWhere(
                        "groupe = 'Misc' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)",
                        "etat ASC, ordre ASC");
                break;
            case 6:
                // Private lists are sorted by name instead of ordre and exclude etat 5.
                final String order = "etat ASC, " + nameField + " ASC";
                this.listCursor = this.radicalRepository.queryWhere(
                        "categorie = 'private' AND visible = 1 AND etat IN (1,2)", order);
                break;
            case 7:
                // Today's Review mode: show review buttons instead of the list
                this.listCursor = null;
                break;
            // Unknown ids leave the cursor null, so the list is not updated.
            default:
                break;
        }

        // If Today's Review selected, hide the list and show the review area
        if (selectedItem == 7) {
            this.reviewArea.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            // Update counts
            Cursor recognition = null;
            Cursor writing = null;
            try {
                // Type 0 counts recognition items and type 1 counts writing items. A null cursor
                // shows 0.
                recognition = this.reviewRepository.fetchElementsToReviewToday2(0);
                final int recCount = recognition != null ? recognition.getCount() : 0;
                this.recognitionButton.setText(this.getString(R.string.recognition) + " (" + recCount + ")");

                writing = this.reviewRepository.fetchElementsToReviewToday2(1);
                final int writCount = writing != null ? writing.getCount() : 0;
                this.writingButton.setText(this.getString(R.string.writing) + " (" + writCount + ")");
            } finally {
                if (recognition != null) {
                    recognition.close();
                }
                if (writing != null) {
                    writing.close();
                }
            }
            return;
        }

        this.reviewArea.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);

        if (this.listView.getAdapter() instanceof KanjiListCursorAdapter
                || (this.listCursor instanceof Cursor && this.listCursor.getCount() > 0)) {
            // The adapter is created once and afterwards only given the new cursor.
            if (!(this.listView.getAdapter() instanceof KanjiListCursorAdapter)) {
                final KanjiListCursorAdapter adapter = new KanjiListCursorAdapter(
                        this.getActivity(), this.listCursor, this.getActivity().getSupportFragmentManager());
                this.listView.setAdapter(adapter);
            } else {
                final KanjiListCursorAdapter adapter = (KanjiListCursorAdapter) this.listView
                        .getAdapter();
                adapter.changeCursor(this.listCursor);
            }
        }
    }

    /**
     * Release resources when the dialog is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each repository is null-checked because onCreateView may not have run.
        if (this.radicalRepository != null) {
            this.radicalRepository.closeHelper();
        }

        if (this.kanjiRepository != null) {
            this.kanjiRepository.closeHelper();
        }

        if (this.reviewRepository != null) {
            this.reviewRepository.reset();
        }

        // The list cursor is closed last and cleared, so a later close does not reach it again.
        if (this.listCursor instanceof Cursor) {
            this.listCursor.close();
            this.listCursor = null;
        }
    }

    /**
     * Interface for callbacks to be invoked when a list is selected.
     */
    public interface SelectionListener {
        /**
         * Called when an element is selected.
         *
         * @param id The id of the element.
         */
        void onSelected(long id);
    }

    /**
     * Callback for item click and dismiss dialog.
     *
     * @param parent The AdapterView that received the click.
     * @param view   The view instance that was clicked.
     * @param pos    The position that was clicked.
     * @param id     The view row id.
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int pos, final long id) {
        // The row id from the list adapter is reported as the selected list id.
        this.listener.onSelected(id);
        this.dismiss();
    }

    /**
     * Configures the dialog size depending on the screen size.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Sizing is applied after super.onStart, once the dialog window exists. Large screens get
        // a dialog half the screen width, and other screens get full screen.
        if (this.getActivity() != null) {
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

}
