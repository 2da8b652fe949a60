/*
 * Lets the user choose which learning modules appear for today from a bottom sheet of toggle
 * cards. onViewCreated loads the saved ids into selectedModuleIds, builds one card per module from
 * TodayModules.allModules(), and then styles the cards and the apply button from that selection.
 * Each click only edits the in-memory list and restyles every card; nothing is stored until apply.
 * Apply refuses an empty selection, saves the ids, reloads them, passes the stored list to the
 * listener and closes the sheet.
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

import app.prefs.TodayModules;
import app.srs.ExpandedBottomSheetDialogFragment;
import com.google.android.material.color.MaterialColors;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

public class TodayLearningModulesSheet extends ExpandedBottomSheetDialogFragment {

    /**
     * The listener receives the ids as reloaded after saving, not the sheet's working list.
     */
    public interface ModulesChangeListener {
        void onModulesApplied(List<Integer> modules);
    }

    private MaterialButton applyButton;
    private LinearLayout modulesContainer;
    @Nullable
    private transient ModulesChangeListener selectionListener;
    /**
     * Working copy of the selection; it is null until onViewCreated loads it, and unsaved changes
     * live only here.
     */
    private ArrayList<Integer> selectedModuleIds;
    private ArrayList<ModuleOptionHolder> moduleOptions;

    public static TodayLearningModulesSheet newInstance() {
        return new TodayLearningModulesSheet();
    }


    public void setSelectionListener(@Nullable ModulesChangeListener listener) {
        selectionListener = listener;
    }

    private void onApplyClicked(View view) {
        applySelection();
    }

    /**
     * The list is loaded lazily if a click arrives before onViewCreated has filled it.
     */
    private void toggleModule(int individualId) {
        if (selectedModuleIds == null) {
            selectedModuleIds = TodayModules.loadEnabledIds(requireContext());
        }
        boolean isSelected = selectedModuleIds.contains(individualId);
        if (isSelected) {
            // remove(Integer) removes by value: for the list [1, 3, 5] and id 3 it removes the
            // value 3, whereas remove(3) would target index 3.
            selectedModuleIds.remove(Integer.valueOf(individualId));
        } else {
            selectedModuleIds.add(individualId);
        }
        refreshModuleCards();
        refreshApplyButton();
    }

    private void onModuleClicked(TodayModules.TodayEntry module, View view) {
        toggleModule(module.getId());
    }

    private void refreshApplyButton() {
        if (applyButton == null) {
            return;
        }
        // The apply button is disabled whenever nothing is selected, so at least one module must
        // stay on.
        boolean hasSelection = selectedModuleIds != null && !selectedModuleIds.isEmpty();
        applyButton.setEnabled(hasSelection);
    }

    private void applySelection() {
        // This guard matches the button state, so an empty selection is never saved.
        if (selectedModuleIds == null || selectedModuleIds.isEmpty()) {
            return;
        }
        TodayModules.saveEnabledIds(requireContext(), selectedModuleIds);
        // Reloading after saving makes the callback carry exactly what storage now holds.
        List<Integer> persisted = TodayModules.loadEnabledIds(requireContext());
        if (selectionListener != null) {
            selectionListener.onModulesApplied(persisted);
        }
        dismissAllowingStateLoss();
    }

    private void refreshModuleCards() {
        if (moduleOptions == null) {
            return;
        }
        for (ModuleOptionHolder option : moduleOptions) {
            if (option == null) {
                continue;
            }
            boolean selected = isModuleSelected(option.id);
            styleModuleCard(option.card, option.check, selected);
        }
    }

    private void styleModuleCard(MaterialCardView card, ImageView check, boolean selected) {
        if (card == null || check == null) {
            return;
        }
        // Selected cards get the higher surface container background, the primary stroke color and
        // a 3 dp stroke; unselected cards get the plain surface, the outline variant color and 1
        // dp.
        int background = selected ? R.attr.colorSurfaceContainerHigh : R.attr.colorSurface;
        int stroke = selected ? com.yalantis.ucrop.R.attr.colorPrimary : R.attr.colorOutlineVariant;
        card.setCardBackgroundColor(MaterialColors.getColor(card, background));
        card.setStrokeColor(MaterialColors.getColor(card, stroke));
        card.setStrokeWidth(dpToPixels(selected ? 3 : 1));
        // INVISIBLE rather than GONE keeps the check's space, so the card layout does not shift on
        // toggle.
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    private ArrayList<ModuleOptionHolder> buildModuleOptions() {
        ArrayList<ModuleOptionHolder> options = new ArrayList<>();
        if (modulesContainer == null) {
            return options;
        }
        // Existing rows are removed first so a rebuild does not duplicate cards.
        modulesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (TodayModules.TodayEntry module : TodayModules.allModules()) {
            View row = inflater.inflate(R.layout.item_main_today_learning_module_option, modulesContainer, false);
            MaterialCardView card = row.findViewById(R.id.today_learning_module_option_card);
            ImageView check = row.findViewById(R.id.today_learning_module_option_check);
            ImageView icon = row.findViewById(R.id.today_learning_module_option_icon);
            TextView title = row.findViewById(R.id.today_learning_module_option_title);
            icon.setImageResource(module.getIconRes());
            title.setText(module.getNameRes());
            // Each listener captures its own module, so a click toggles that module's id.
            card.setOnClickListener(v -> onModuleClicked(module, v));
            modulesContainer.addView(row);
            // The holder pairs the module id with its card and check so refreshModuleCards can
            // restyle them without another lookup.
            options.add(new ModuleOptionHolder(module.getId(), card, check));
        }
        return options;
    }

    private boolean isModuleSelected(int individualId) {
        if (selectedModuleIds == null) {
            return false;
        }
        // Null entries are skipped while comparing the int values.
        for (Integer id : selectedModuleIds) {
            if (id != null && id.intValue() == individualId) {
                return true;
            }
        }
        return false;
    }

    private int dpToPixels(int dp) {
        // Rounds the pixel value: at density 2.75, 3 dp is 8.25 px and becomes 8.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, requireContext().getResources().getDisplayMetrics());
        return Math.round(px);
    }

    private void bindViews(View root) {
        applyButton = root.findViewById(R.id.today_learning_modules_apply_button);
        modulesContainer = root.findViewById(R.id.today_learning_modules_container);
    }

    private void bindApplyClick() {
        if (applyButton != null) {
            applyButton.setOnClickListener(this::onApplyClicked);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_today_learning_modules_bottom_sheet, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved ids are reloaded each time the view is created, so toggles that were never
        // applied are dropped when the view is rebuilt.
        selectedModuleIds = TodayModules.loadEnabledIds(requireContext());
        moduleOptions = buildModuleOptions();
        bindApplyClick();
        refreshModuleCards();
        refreshApplyButton();
    }

    /**
     * Holds one module's id with the views that show its selected state.
     */
    private static final class ModuleOptionHolder {
        private final int id;
        private final MaterialCardView card;
        private final ImageView check;

        private ModuleOptionHolder(int id, MaterialCardView card, ImageView check) {
            this.id = id;
            this.card = card;
            this.check = check;
        }
    }
}
