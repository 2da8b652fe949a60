/*
 * Shows a sort picker for the kanji learning list and saves the chosen column and direction.
 * onCreateView binds the views, loads the saved sort into the static KanjiPrefs fields, draws the
 * direction icons, and wires the click handlers, in that order. Each row's handlers change
 * KanjiPrefs.sortColumn and sortDirection as soon as they are clicked, then redraw the icons.
 * Redrawing also copies the pair into this fragment's own fields. Apply writes those fields back,
 * persists them to SharedPreferences, notifies the target fragment and closes the dialog. The
 * values are saved to disk only through Apply.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import kanji.prefs.KanjiPrefs;
import app.prefs.AppPreferences;
import app.display.DialogWindowUtils;

public class SortDialogFragment extends DialogFragment
{
    /**
     * Callback to the opener, called after the new sort has been stored in KanjiPrefs and queued
     * for saving.
     */
    public interface OnSortAppliedListener
    {
        void onSortApplied();
    }

    /**
     * Taken from the target fragment in onCreateView. Apply calls it only after the sort has been
     * committed. It is null when the opener sets no target fragment (the add-items search help):
     * the kanji learning list reads the saved sort when it opens.
     */
    public OnSortAppliedListener listener;
    public ConstraintLayout sortingArea;
    public ConstraintLayout subMenuSorting;
    public TextView jlptLevelsTitle;

    public ImageView strokesIcon;
    public TextView strokesText;
    public MaterialButton strokesButton;

    public ImageView meaningIcon;
    public TextView meaningText;
    public MaterialButton meaningButton;

    public ImageView jlptIcon;
    public TextView jlptText;
    public MaterialButton jlptButton;

    public ImageView jouyouIcon;
    public TextView jouyouText;
    public MaterialButton jouyouButton;

    public ImageView skillRecognitionIcon;
    public TextView skillRecognitionText;
    public MaterialButton skillRecognitionButton;

    public ImageView skillWritingIcon;
    public TextView skillWritingText;
    public MaterialButton skillWritingButton;

    public ImageView listOrderIcon;
    public TextView listOrderText;
    public MaterialButton listOrderButton;

    public MaterialButton applyButton;

    /**
     * Each list holds the icon, label and button of one sort row, so a tap on any of the three
     * runs the same handler. The lists are raw and filled in bindViews, so the handlers cast each
     * element to View.
     */
    public ArrayList strokeViews = new ArrayList();
    public ArrayList meaningViews = new ArrayList();
    public ArrayList jlptViews = new ArrayList();
    public ArrayList gradeViews = new ArrayList();
    public ArrayList recognitionViews = new ArrayList();
    public ArrayList writingViews = new ArrayList();
    public ArrayList listOrderViews = new ArrayList();

    /**
     * Snapshot of KanjiPrefs taken by the last updateSortIcons call, including any defaults it
     * filled in. commitSort persists this pair, so it must be refreshed before Apply runs.
     */
    public String sortDirection = "";
    public String sortColumn = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The title bar is removed here because the dialog already exists when DialogFragment
        // calls onCreateView, and the window has no content set yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.fragment_kanji_flashcards_browse_sorting, container, false);

        // the target fragment is notified when the sort is applied
        listener = (OnSortAppliedListener) getTargetFragment();

        // binding views
        bindViews(v);

        // read the saved sort, then update the sort icons
        KanjiPrefs.loadPreferences(getActivity());
        // Must run after bindViews, because it calls methods on the bound buttons, and after
        // loadPreferences, so it shows the saved sort rather than a stale one.
        updateSortIcons();

        // listeners
        setupListeners();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Size the dialog relative to the screen width
        if (getActivity() != null)
        {
            // The screen_is_large resource picks the width. Small screens get 93% of the screen
            // width and large screens get 40%, so the list rows stay readable on phones without
            // stretching across tablets.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
            {
                final DialogWindowUtils.DialogStyle style = DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f);
                DialogWindowUtils.applyDialogStyle(this, style);
            }
            else
            {
                final DialogWindowUtils.DialogStyle style = DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f);
                DialogWindowUtils.applyDialogStyle(this, style);
            }
        }
    }

    private void setupListeners()
    {
        applyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // commitSort runs before the callback, so a listener that reads KanjiPrefs or the
                // saved preferences sees the new sort.
                commitSort();
                if (listener != null) listener.onSortApplied();
                dismiss();
            }
        });

        // Toggle rule used by every row except list order: tapping the active column flips ASC and
        // DESC, and tapping another column selects it in ASC. For example, with strokes ASC, one
        // tap on strokes gives strokes DESC; a tap on meaning then gives translation_trad ASC.
        for (Object view : strokeViews) {
            ((View) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any direction other than ASC, including an empty one, flips to ASC.
                    if (KanjiPrefs.sortColumn.equals("strokes")) {
                        if (KanjiPrefs.sortDirection.equals("ASC")) {
                            KanjiPrefs.sortDirection = "DESC";
                        } else {
                            KanjiPrefs.sortDirection = "ASC";
                        }
                    } else {
                        KanjiPrefs.sortColumn = "strokes";
                        KanjiPrefs.sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        for (Object view : meaningViews) {
            ((View) view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (KanjiPrefs.sortColumn.equals("translation_trad")) {
                        if (KanjiPrefs.sortDirection.equals("ASC")) {
                            KanjiPrefs.sortDirection = "DESC";
                        } else {
                            KanjiPrefs.sortDirection = "ASC";
                        }
                    } else {
                        KanjiPrefs.sortColumn = "translation_trad";
                        KanjiPrefs.sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        for (Object view : jlptViews) {
            ((View) view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (KanjiPrefs.sortColumn.equals("JLPT")) {
                        if (KanjiPrefs.sortDirection.equals("ASC")) {
                            KanjiPrefs.sortDirection = "DESC";
                        } else {
                            KanjiPrefs.sortDirection = "ASC";
                        }
                    } else {
                        KanjiPrefs.sortColumn = "JLPT";
                        KanjiPrefs.sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        for (Object view : gradeViews) {
            ((View) view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (KanjiPrefs.sortColumn.equals("grade")) {
                        if (KanjiPrefs.sortDirection.equals("ASC")) {
                            KanjiPrefs.sortDirection = "DESC";
                        } else {
                            KanjiPrefs.sortDirection = "ASC";
                        }
                    } else {
                        KanjiPrefs.sortColumn = "grade";
                        KanjiPrefs.sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        for (Object view : recognitionViews) {
            ((View) view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // The recognition skill column is keyed by the string "0" and the writing
                    // skill column by "1". These keys must match the recognition and writing
                    // values in updateSortIcons, or the icon would fall through to the fallback
                    // branch.
                    if (KanjiPrefs.sortColumn.equals(String.valueOf(0))) {
                        if (KanjiPrefs.sortDirection.equals("ASC")) {
                            KanjiPrefs.sortDirection = "DESC";
                        } else {
                            KanjiPrefs.sortDirection = "ASC";
                        }
                    } else {
                        KanjiPrefs.sortColumn = String.valueOf(0);
                        KanjiPrefs.sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        for (Object view : writingViews) {
            ((View) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (KanjiPrefs.sortColumn.equals(String.valueOf(1))) {
                        if (KanjiPrefs.sortDirection.equals("ASC")) {
                            KanjiPrefs.sortDirection = "DESC";
                        } else {
                            KanjiPrefs.sortDirection = "ASC";
                        }
                    } else {
                        KanjiPrefs.sortColumn = String.valueOf(1);
                        KanjiPrefs.sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        // List order has no toggle: every tap sets _id ascending.
        for (Object view : listOrderViews) {
            ((View) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KanjiPrefs.sortColumn = "_id";
                    KanjiPrefs.sortDirection = "ASC";
                    updateSortIcons();
                }
            });
        }
    }

    private void bindViews(View view)
    {
        // dialog body
        sortingArea = view.findViewById(R.id.sorting_area);
        sortingArea = view.findViewById(R.id.sorting_area);
        subMenuSorting = view.findViewById(R.id.sub_menu_sorting);
        jlptLevelsTitle = view.findViewById(R.id.jlpt_levels_title);
        strokesIcon = view.findViewById(R.id.sort_strokes_icon);
        strokesText = view.findViewById(R.id.sort_strokes_text);
        strokesButton = view.findViewById(R.id.sort_strokes_button);
        meaningIcon = view.findViewById(R.id.sort_meaning_icon);
        meaningText = view.findViewById(R.id.sort_meaning_text);
        meaningButton = view.findViewById(R.id.sort_meaning_button);
        jlptIcon = view.findViewById(R.id.sort_jlpt_icon);
        jlptText = view.findViewById(R.id.sort_jlpt_text);
        jlptButton = view.findViewById(R.id.sort_jlpt_button);
        jouyouIcon = view.findViewById(R.id.sort_jouyou_icon);
        jouyouText = view.findViewById(R.id.sort_jouyou_text);
        jouyouButton = view.findViewById(R.id.sort_jouyou_button);
        skillRecognitionIcon = view.findViewById(R.id.sort_skill_recognition_icon);
        skillRecognitionText = view.findViewById(R.id.sort_skill_recognition_text);
        skillRecognitionButton = view.findViewById(R.id.sort_skill_recognition_button);
        skillWritingIcon = view.findViewById(R.id.sort_skill_writing_icon);
        skillWritingText = view.findViewById(R.id.sort_skill_writing_text);
        skillWritingButton = view.findViewById(R.id.sort_skill_writing_button);
        listOrderIcon = view.findViewById(R.id.sort_list_order_icon);
        listOrderText = view.findViewById(R.id.sort_list_order_text);
        listOrderButton = view.findViewById(R.id.sort_list_order_button);
        applyButton = view.findViewById(R.id.button_apply);

        // grouping views
        strokeViews.add(strokesIcon);
        strokeViews.add(strokesText);
        strokeViews.add(strokesButton);
        meaningViews.add(meaningIcon);
        meaningViews.add(meaningText);
        meaningViews.add(meaningButton);
        jlptViews.add(jlptIcon);
        jlptViews.add(jlptText);
        jlptViews.add(jlptButton);
        gradeViews.add(jouyouIcon);
        gradeViews.add(jouyouText);
        gradeViews.add(jouyouButton);
        recognitionViews.add(skillRecognitionIcon);
        recognitionViews.add(skillRecognitionText);
        recognitionViews.add(skillRecognitionButton);
        writingViews.add(skillWritingIcon);
        writingViews.add(skillWritingText);
        writingViews.add(skillWritingButton);
        listOrderViews.add(listOrderIcon);
        listOrderViews.add(listOrderText);
        listOrderViews.add(listOrderButton);
    }

    private void updateSortIcons()
    {
        // START - Sort panel icons update:
        // reset (in case no column is sorted)
        strokesButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        meaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        jlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        jouyouButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        skillRecognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        skillWritingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        listOrderButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        // apply current sort toggling, and change accordingly the sort icons
        sortColumn = KanjiPrefs.sortColumn;
        sortDirection = KanjiPrefs.sortDirection;
        // Defaults are written back into KanjiPrefs, not only into the snapshot. An empty column
        // becomes strokes, and any direction other than ASC or DESC becomes ASC. For example, an
        // empty column with direction "x" becomes strokes ASC, and the strokes button shows the
        // 1-2 icon.
        if (sortColumn.length() == 0) { KanjiPrefs.sortColumn = "strokes"; sortColumn = KanjiPrefs.sortColumn; }
        if (!sortDirection.equals("ASC") && !sortDirection.equals("DESC")) { KanjiPrefs.sortDirection = "ASC"; sortDirection = KanjiPrefs.sortDirection; }
        String recognition = String.valueOf(0);
        String writing = String.valueOf(1);
        if (sortColumn.equals("strokes")) {
            if (sortDirection.equals("DESC")) {
                strokesButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                strokesButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (sortColumn.equals("translation_trad")) {
            if (sortDirection.equals("DESC")) {
                meaningButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                meaningButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        } else if (sortColumn.equals("JLPT")){
            if (sortDirection.equals("DESC"))
            {
                jlptButton.setIconResource(R.drawable.ic_sort_12_numeric);
            } else {
                jlptButton.setIconResource(R.drawable.ic_sort_21_numeric);
            }
        } else if (sortColumn.equals("grade")){
            if (sortDirection.equals("DESC"))
            {
                jouyouButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                jouyouButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (sortColumn.equals(recognition)) {
            if (sortDirection.equals("DESC"))
            {
                skillRecognitionButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                skillRecognitionButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (sortColumn.equals(writing)) {
            if (sortDirection.equals("DESC"))
            {
                skillWritingButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                skillWritingButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (sortColumn.equals("_id")) {
            // The list order button always shows the 1-2 icon, whatever the stored direction is.
            listOrderButton.setIconResource(R.drawable.ic_sort_12_numeric);
        } else { // fallback for any other column
            if (sortDirection.equals("DESC"))
            {
                strokesButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                strokesButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        }
        // END - Sort panel icons update
    }

    private void commitSort()
    {
        // Saves the snapshot from the last updateSortIcons call. Because of the defaults applied
        // there, this pair is never an empty column or an unknown direction.
        KanjiPrefs.sortColumn = sortColumn;
        KanjiPrefs.sortDirection = sortDirection;
        // Clearing ignoreSort makes the saved sort take effect again after it had been switched
        // off elsewhere.
        KanjiPrefs.ignoreSort = false;

        // save sort column and direction to shared_prefs
        SharedPreferences sp = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("kanji_learning_sort_column", sortColumn);
        editor.putString("kanji_learning_sort_direction", sortDirection);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background. It does not report whether the write failed.
        editor.apply();
    }
}
