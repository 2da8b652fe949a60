/*
 * Shows a bottom sheet where the user picks which main-menu modules to keep, with one card per
 * module from MainMenuModules.allModules(). When the view is created, the saved selection is
 * loaded, a card row is inflated for every module, and the cards and the apply button are painted
 * from that selection. Each card tap toggles its module id in selectedIds and repaints all cards
 * and the button, and the apply button stays disabled while nothing is selected. Applying saves
 * the list, reads it back and passes that stored list to the listener before the sheet closes.
 */
package app.menudialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.srs.ExpandedBottomSheetDialogFragment;
import app.prefs.MainMenuModules;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.color.MaterialColors;

public class ModulesBottomSheet extends ExpandedBottomSheetDialogFragment {

    /**
     * Receives the module ids after the user applies them; if no listener is set, the selection is
     * still saved but no caller is told.
     */
    public interface OnModulesAppliedListener {
        void onSelectionApplied(List<Integer> moduleIds);
    }

    public transient OnModulesAppliedListener listener;
    public LinearLayout container;
    public MaterialButton applyButton;
    /**
     * Working copy of the chosen ids, loaded from MainMenuModules and changed by every toggle; it
     * is written back to storage only in applySelection.
     */
    public ArrayList<Integer> selectedIds;
    /**
     * One holder per inflated card, in the order of allModules(), so selection state can be
     * repainted without searching the view tree.
     */
    public ArrayList<ModuleOptionHolder> options;

    public static ModulesBottomSheet newInstance() {
        return new ModulesBottomSheet();
    }

    public void setListener(OnModulesAppliedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_main_menu_modules_bottom_sheet, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selection must be loaded before refreshOptionStates and updateApplyButton run, or
        // every card would paint as unselected and the button would start disabled.
        selectedIds = MainMenuModules.loadPrimaryIds(requireContext());
        options = buildOptions();
        setupListeners();
        refreshOptionStates();
        updateApplyButton();
    }

    private void bindViews(View view) {
        applyButton = view.findViewById(R.id.main_menu_modules_apply_button);
        container = view.findViewById(R.id.main_menu_modules_container);
    }

    private void setupListeners() {
        if (applyButton != null) {
            applyButton.setOnClickListener(this::onApplyClicked);
        }
    }

    /**
     * Clears the container first so a second call replaces the rows instead of appending
     * duplicates; returns an empty list when the container view was not found, which leaves
     * refreshOptionStates nothing to paint.
     */
    public final ArrayList<ModuleOptionHolder> buildOptions() {
        ArrayList<ModuleOptionHolder> holders = new ArrayList<>();
        if (container == null) {
            return holders;
        }

        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (MainMenuModules.MainMenuEntry entry : MainMenuModules.allModules()) {
            View item = inflater.inflate(R.layout.item_main_main_menu_module_option, container, false);
            MaterialCardView card = item.findViewById(R.id.main_menu_module_option_card);
            ImageView check = item.findViewById(R.id.main_menu_module_option_check);
            ImageView icon = item.findViewById(R.id.main_menu_module_option_icon);
            TextView title = item.findViewById(R.id.main_menu_module_option_title);

            icon.setImageResource(entry.getIconRes());
            title.setText(entry.getNameRes());
            // The click handler captures this row's entry, so each card toggles its own module id.
            card.setOnClickListener(view -> onOptionClicked(entry, view));

            container.addView(item);
            // The check mark view goes into the holder's icon slot, and updateOptionState shows or
            // hides it to mark selection.
            holders.add(new ModuleOptionHolder(entry.getId(), card, check));
        }
        return holders;
    }

    private void onApplyClicked(View view) {
        applySelection();
    }

    public final void onOptionClicked(MainMenuModules.MainMenuEntry entry, View view) {
        toggleModule(entry.getId());
    }

    public final void toggleModule(int moduleId) {
        // Guards against a toggle arriving before onViewCreated has loaded the selection.
        if (selectedIds == null) {
            selectedIds = MainMenuModules.loadPrimaryIds(requireContext());
        }

        if (selectedIds.contains(moduleId)) {
            // Boxing is required here: remove(int) removes by list position, so toggling module 5
            // would delete the sixth element instead of the value 5.
            selectedIds.remove(Integer.valueOf(moduleId));
        } else {
            selectedIds.add(moduleId);
        }

        // Every card is repainted, not just the tapped one, which keeps all rows consistent with
        // selectedIds.
        refreshOptionStates();
        updateApplyButton();
    }

    public final void refreshOptionStates() {
        if (options == null) {
            return;
        }

        for (ModuleOptionHolder option : options) {
            if (option == null) {
                continue;
            }

            boolean selected = isSelected(option.moduleId);
            updateOptionState(option.card, option.icon, selected);
        }
    }

    public final boolean isSelected(int moduleId) {
        if (selectedIds == null) {
            return false;
        }

        for (Integer id : selectedIds) {
            // Null entries are skipped so that unboxing cannot throw, and the match compares the
            // unboxed values.
            if (id != null && id == moduleId) {
                return true;
            }
        }
        return false;
    }

    private void updateOptionState(MaterialCardView card, ImageView check, boolean selected) {
        if (card == null || check == null) {
            return;
        }

        // Selected cards get a raised surface color, a primary stroke 3 dp wide and a visible
        // check; unselected cards get the plain surface, an outline stroke 1 dp wide and an
        // invisible check, which still keeps its space in the layout.
        int cardColor = MaterialColors.getColor(card, selected ? R.attr.colorSurfaceContainerHigh : R.attr.colorSurface);
        int strokeColor = MaterialColors.getColor(card, selected ? com.yalantis.ucrop.R.attr.colorPrimary : R.attr.colorOutlineVariant);

        card.setCardBackgroundColor(cardColor);
        card.setStrokeColor(strokeColor);
        card.setStrokeWidth(dpToPx(selected ? 3 : 1));
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public final void updateApplyButton() {
        if (applyButton != null) {
            // At least one module must be chosen: an empty list disables the button, and
            // applySelection repeats the check in case it is called directly.
            applyButton.setEnabled(selectedIds != null && !selectedIds.isEmpty());
        }
    }

    public final void applySelection() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return;
        }

        // The list is saved and then read back, so the listener gets the stored selection rather
        // than this sheet's working copy.
        MainMenuModules.savePrimaryIds(requireContext(), selectedIds);
        ArrayList<Integer> finalSelection = MainMenuModules.loadPrimaryIds(requireContext());
        if (listener != null) {
            listener.onSelectionApplied(finalSelection);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Converts density-independent pixels using the screen's display metrics and rounds the
     * result; for example, 3 dp at a density of 2.0 gives 6 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                requireContext().getResources().getDisplayMetrics()));
    }

    /**
     * Pairs a module id with the card and check mark views that buildOptions created for it.
     */
    public static final class ModuleOptionHolder {
        public final int moduleId;
        public final MaterialCardView card;
        public final ImageView icon;

        public ModuleOptionHolder(int moduleId, MaterialCardView card, ImageView icon) {
            this.moduleId = moduleId;
            this.card = card;
            this.icon = icon;
        }
    }
}
