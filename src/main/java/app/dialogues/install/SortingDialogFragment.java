/*
 * Lets the user choose how a list is sorted, either by category or by most recently opened, each
 * in ascending or descending order. The choice is held in two fields copied from the static
 * SortPreferences when the view is built. Each option click updates those fields, redraws the
 * icons, writes them back to SortPreferences, persists them and notifies the target fragment at
 * once. The apply button only closes the dialog.
 */
package app.dialogues.install;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import dialogues2.SortPreferences;

public class SortingDialogFragment extends DialogFragment {
  public MaterialButton categoryIconButton;
  public TextView categoryTextView;
  public MaterialButton recentIconButton;
  public TextView recentTextView;
  public MaterialButton applyButton;
  /**
   * This class only ever assigns theme_en or last_opened here, and sortOrder below holds ASC or
   * DESC.
   */
  public String sortCategory;
  public String sortOrder;

  //listener
  public SortingListener listener;

  public SortingDialogFragment() {
  }

  public static SortingDialogFragment newInstance() {
    SortingDialogFragment frag = new SortingDialogFragment();
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    // Remove title bar
    if(dialog.getWindow()!=null) {
      // requestFeature must be called before the dialog's content is set, which is why it is done
      // here, before the view from onCreateView is attached.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dialogues_list_sorting, container, false);
    //initialize sorting preferences from previous
    SortPreferences.loadSortPreferences(requireContext());
    // These are working copies of the saved choice; SortPreferences itself changes only in
    // saveSortingAndNotify.
    sortCategory = SortPreferences.sortColumn;
    sortOrder = SortPreferences.sortDirection;

    categoryIconButton = view.findViewById(R.id.sort_category_button);
    categoryTextView = view.findViewById(R.id.sort_category_text);
    recentIconButton = view.findViewById(R.id.sort_recent_button);
    recentTextView = view.findViewById(R.id.sort_recent_text);
    applyButton = view.findViewById(R.id.button_apply);

    updateIcons();

    // The icon and label of each option share one handler, which tells them apart by view id.
    categoryIconButton.setOnClickListener(this::onSortOptionClicked);
    categoryTextView.setOnClickListener(this::onSortOptionClicked);
    recentIconButton.setOnClickListener(this::onSortOptionClicked);
    recentTextView.setOnClickListener(this::onSortOptionClicked);
    applyButton.setOnClickListener(this::onDismissClicked);

    return view;
  }

  private void onSortOptionClicked(View v) {
    int viewId = v.getId();

    // Clicking the active option flips its direction, and clicking the other option switches to it
    // starting at ASC. For example, from theme_en ASC a category click gives theme_en DESC, and a
    // recent click after that gives last_opened ASC. Any id that is not a category view counts as
    // the recent option.
    if (viewId == R.id.sort_category_button || viewId == R.id.sort_category_text) {
      // Sort by category
      if (sortCategory.equals("theme_en")) {
        sortOrder = sortOrder.equals("ASC") ? "DESC" : "ASC";
      } else {
        sortCategory = "theme_en";
        sortOrder = "ASC";
      }
    } else {
      // Sort by recent
      if (sortCategory.equals("last_opened")) {
        sortOrder = sortOrder.equals("ASC") ? "DESC" : "ASC";
      } else {
        sortCategory = "last_opened";
        sortOrder = "ASC";
      }
    }

    updateIcons();
    saveSortingAndNotify();
  }

  /**
   * This is called on every option click, so the target fragment hears of each change while the
   * dialog is still open, not on dismissal.
   */
  public final void saveSortingAndNotify() {
    // Save to SortPreferences
    SortPreferences.sortColumn = sortCategory;
    SortPreferences.sortDirection = sortOrder;

    SortPreferences.saveSortPreferences(requireContext());

    // Notify target fragment
    listener.onSortingChanged();
  }

  public final void onDismissClicked(View v) {
    dismiss();
  }

  /**
   * Only the active column shows an icon chosen by sortOrder. The inactive column shows the
   * neutral up-down arrows, and a stored column matching neither name leaves both neutral.
   */
  public final void updateIcons() {
    // Update category icon
    if (sortCategory.equals("theme_en")) {
      if (sortOrder.equals("ASC")) {
        categoryIconButton.setIconResource(R.drawable.ic_sort_az_alphabet);
      } else {
        categoryIconButton.setIconResource(R.drawable.ic_sort_za_alphabet);
      }
    } else {
      categoryIconButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
    }

    // Update recent icon
    if (sortCategory.equals("last_opened")) {
      if (sortOrder.equals("ASC")) {
        recentIconButton.setIconResource(R.drawable.ic_sort_12_numeric);
      } else {
        recentIconButton.setIconResource(R.drawable.ic_sort_21_numeric);
      }
    } else {
      recentIconButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getActivity() != null) {
      // Sizing happens in onStart, once the dialog window exists. The width ratio is 0.93 unless
      // the screen_is_large resource is true, in which case it is 0.4.
      if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
      } else {
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener is the target fragment, so the caller must set a SortingListener as target
    // before showing the dialog. Any other target type makes this cast throw ClassCastException.
    listener = (SortingListener) getTargetFragment();
  }

  public interface SortingListener {
    void onSortingChanged();
  }
}
