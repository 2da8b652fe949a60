/*
 * Defines a header row for a kana skill list that cannot be selected and shows one title line. The
 * item supplies its layout and builds its holder, and on bind it writes its text into the holder's
 * title view. Identity rests only on the key, so two headers with the same key but different text
 * count as equal.
 */
package app.learning2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;

import app.common.items.HeaderItemBase;

import app.common.holders.BaseViewHolder;

public class KanaSkillHeader extends HeaderItemBase {

    public final String key;
    /**
     * Unlike the key, this can change; a new value appears only at the next bind.
     */
    public String text;

    public KanaSkillHeader(String key, String text) {
        this.key = key;
        this.text = text;
        this.setHidden(false);
        this.setSelectable(false);
    }

    @Override
    public KanaSkillHeader.KanaSkillHeaderHolder createViewHolder(View view, ItemAdapter itemAdapter) {
        return new KanaSkillHeader.KanaSkillHeaderHolder(view, itemAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_learning_skill_row_header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KanaSkillHeader) {
            KanaSkillHeader other = (KanaSkillHeader) obj;
            // The key must be non-null; a null key throws here and in hashCode.
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter itemAdapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        // Expects the KanaSkillHeaderHolder that createViewHolder returns; any other holder type
        // throws ClassCastException.
        bind(itemAdapter, (KanaSkillHeaderHolder) viewHolder, i, list);
    }

    public void bind(ItemAdapter itemAdapter, KanaSkillHeaderHolder holder, int position, List payloads) {

        KanaSkillHeaderHolder.getTitle(holder).setText(text);
    }

    public static class KanaSkillHeaderHolder extends BaseViewHolder {

        public final TextView titleView;

        public KanaSkillHeaderHolder(View view, ItemAdapter adapter) {
            super(view, adapter, false);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }

        public static TextView getTitle(KanaSkillHeaderHolder holder) {
            return holder.titleView;
        }
    }

}
