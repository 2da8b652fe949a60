/*
 * Builds the learning-modules card. The adapter inflates the layout and creates a holder with the
 * settings button and a GridLayout, and each bind wires the settings button and rebuilds the grid
 * from scratch. The grid gets one inflated tile per known module id, placed by its list index into
 * three columns, followed by invisible spacers that complete the last row. Tile clicks pass the
 * module id to the action listener, and the settings button calls the settings listener.
 */
package app.home.today;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.prefs.TodayModules;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;

/**
 * Grid of tile buttons, three per row, for opening learning modules.
 */
public class TodayLearningItem extends BaseItem2 implements Serializable {

    public interface ActionListener {
        void onActionSelected(int actionId);
    }

    public interface SettingsListener {
        void onClick();
    }

    /**
     * Transient, so not serialized; notifyActionSelected and openSettings check for null before
     * calling.
     */
    public final transient ActionListener actionListener;
    public final transient SettingsListener settingsListener;
    /**
     * Module ids stored as Integer objects. A null list becomes empty, and an empty list makes
     * bindActions fall back to TodayModules.defaultIds().
     */
    final public ArrayList actions;
    final public String id;

    public TodayLearningItem(String id, List actionIds, ActionListener actionListener, SettingsListener settingsListener) {
        super();

        this.id = id;
        // Copied so later changes to the caller's list do not alter this item.
        this.actions = actionIds == null ? new ArrayList() : new ArrayList(actionIds);
        this.actionListener = actionListener;
        this.settingsListener = settingsListener;
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_today_learning_item;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (TodayLearningViewHolder) holder, position, payloads);
    }

    @Override
    public TodayLearningViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new TodayLearningViewHolder(view, adapter);
    }

    public void bindItem(ItemAdapter adapter, TodayLearningViewHolder holder, int position, List payloads) {
        holder.settingsButton.setOnClickListener(this::onSettingsButtonClick);
        bindActions(holder);
    }

    public final void bindActions(TodayLearningViewHolder holder) {
        // Returns without changes when the layout has no grid view.
        if (holder.actionsGrid == null) {
            return;
        }

        // The holder may be bound again, so old tiles and spacers are removed before new ones are
        // added; otherwise they would pile up.
        holder.actionsGrid.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        ArrayList moduleIds = actions.isEmpty() ? TodayModules.defaultIds() : actions;
        for (int i = 0; i < moduleIds.size(); i++) {
            // An id without a matching entry is skipped, but i still advances. That id's cell
            // stays empty, and later tiles keep their index-based positions.
            TodayModules.TodayEntry entry = TodayModules.findById((Integer) moduleIds.get(i));
            if (entry != null) {
                holder.actionsGrid.addView(createActionView(inflater, holder.actionsGrid, entry, i));
            }
        }

        // fill the last row with invisible cells
        int emptyCells = (GRID_COLUMNS_COUNT - (moduleIds.size() % GRID_COLUMNS_COUNT)) % GRID_COLUMNS_COUNT;
        // The spacer count tops the total up to a multiple of three and is computed from the full
        // id list. For example, 7 ids give (3 - 1) % 3 = 2 spacers at positions 7 and 8, while 6
        // ids give (3 - 0) % 3 = 0.
        for (int i = 0; i < emptyCells; i++) {
            holder.actionsGrid.addView(createSpacerView(holder, moduleIds.size() + i));
        }
    }

    /**
     * Inflates one tile with attachToRoot false, leaving the attaching to addView in bindActions.
     * It then shows the entry's icon and name and binds the card's click to that entry.
     */
    public final View createActionView(LayoutInflater inflater, ViewGroup parent, TodayModules.TodayEntry entry, int position) {
        View view = inflater.inflate(R.layout.item_main_today_learning_action, parent, false);
        MaterialCardView card = view.findViewById(R.id.today_learning_module_action_card);
        ImageView iconView = view.findViewById(R.id.today_learning_module_action_icon);
        TextView labelView = view.findViewById(R.id.today_learning_module_action_label);
        iconView.setImageResource(entry.getIconRes());
        labelView.setText(entry.getNameRes());
        card.setOnClickListener(v -> onActionClicked(entry, v));
        card.setLayoutParams(createActionLayoutParams(parent, position));
        return view;
    }

    /**
     * A Space takes a grid cell without drawing anything, so tiles in a short last row keep the
     * same width as tiles in full rows.
     */
    public final View createSpacerView(TodayLearningViewHolder holder, int position) {
        View spacer = new Space(holder.itemView.getContext());
        spacer.setLayoutParams(createActionLayoutParams(holder.actionsGrid, position));
        spacer.setVisibility(View.INVISIBLE);
        return spacer;
    }

    /**
     * Maps a flat index to a row and column: position 4 gives row 4 / 3 = 1 and column 4 % 3 = 1.
     * Width 0 with column weight 1 lets the three columns share the grid width equally. The same
     * spacing resource is applied on all four sides.
     */
    public final GridLayout.LayoutParams createActionLayoutParams(ViewGroup parent, int position) {
        int spacing = parent.getResources().getDimensionPixelSize(R.dimen.ja_space_4);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(position / GRID_COLUMNS_COUNT, 1f),
                GridLayout.spec(position % GRID_COLUMNS_COUNT, 1f)
        );
        params.width = 0;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.setMargins(spacing, spacing, spacing, spacing);
        return params;
    }

    private void onSettingsButtonClick(View view) {
        openSettings();
    }

    /**
     * Forwards the entry's id rather than the tile position, so listeners receive the module id.
     */
    public final void onActionClicked(TodayModules.TodayEntry entry, View view) {
        int actionId = entry.getId();
        notifyActionSelected(actionId);
    }

    public final void notifyActionSelected(int actionId) {
        if (actionListener != null) {
            actionListener.onActionSelected(actionId);
        }
    }

    public final void openSettings() {
        if (settingsListener != null) {
            settingsListener.onClick();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TodayLearningItem) {
            TodayLearningItem item = (TodayLearningItem) other;
            return this.id.equals(item.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * findViewById yields null when the layout lacks the grid; bindActions checks for that.
     */
    public static class TodayLearningViewHolder extends BaseViewHolder {

        public final com.google.android.material.button.MaterialButton settingsButton;
        public final GridLayout actionsGrid;

        public TodayLearningViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            actionsGrid = view.findViewById(R.id.today_learning_actions_grid);
            settingsButton = (com.google.android.material.button.MaterialButton) view.findViewById(R.id.today_learning_settings_button);
        }
    }

    /**
     * Column count shared by the tile placement, the spacer arithmetic and the layout params.
     */
    private static final int GRID_COLUMNS_COUNT = 3;
}
