/*
 * Represents a single row in the dialogue list that holds one button and is identified by a string
 * key. Binding attaches a click handler that calls onRefresh on the ReaderSettingsAdapter's
 * listener; the row shows no other data from the item.
 */
package app.dialogue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.settings2.ReaderSettingsAdapter;

import java.io.Serializable;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

public class ReferenceItem extends BaseItem2 implements Serializable {

    /**
     * Identity for equals and hashCode; it must be non-null, since both dereference it.
     */
    public final String key;

    public ReferenceItem(String key) {
        this.key = key;
    }

    @Override
    public ReferenceHolder createViewHolder(View v, ItemAdapter adapter) {
        return new ReferenceHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialogues_conversation_reference_item;
    }

    @Override
    public boolean equals(Object aThat) {
        if (!(aThat instanceof ReferenceItem)) return false;
        ReferenceItem that = (ReferenceItem) aThat;
        return this.key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder viewHolder, int pos, List list) {
        bindReference(adapter, (ReferenceHolder) viewHolder, pos, list);
    }

    public void bindReference(ItemAdapter adapter, ReferenceHolder h, int pos, List payloads) {
        // The adapter must be a ReaderSettingsAdapter; the cast fails for any other adapter.
        ReaderSettingsAdapter sa = (ReaderSettingsAdapter) adapter;
        // The listener is set again on every bind, replacing whatever this recycled holder carried
        // from an earlier item.
        h.referenceButton.setOnClickListener(v -> onReferenceClick(sa, v));
    }

    private static void onReferenceClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onRefresh();
    }

    public static class ReferenceHolder extends BaseViewHolder {
        public MaterialButton referenceButton;

        public ReferenceHolder(View v, ItemAdapter adapter) {
            super(v, adapter);
            referenceButton = v.findViewById(R.id.dialogue_conversation_reference_button);
        }
    }
}
