package app.cyredex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kanji.MimeFen;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

/**
 * An informational row grouped under a KanjiHeaderItem and identified only by key. It has no
 * per-row data to bind.
 */
public class KanjiWordInfoItem extends mq.c_2 implements mq.h_2, Serializable {

    public KanjiHeaderItem group = null;
    public String key = "";

    public KanjiWordInfoItem(String key, KanjiHeaderItem group) {
        this.key = key;
        this.group = group;

        this.w(false);
        this.h(false);
    }

    @Override
    public KanjiWordInfoHolder q(final View view, jq.b_2 adapter) {
        // The adapter must be a MimeFen, or the cast throws ClassCastException.
        return new KanjiWordInfoHolder(view, (MimeFen) adapter);
    }

    @Override
    public KanjiHeaderItem a() {
        return this.group;
    }

    public void setGroup(KanjiHeaderItem category) {
        this.group = category;
    }

    @Override
    public int e() {
        return R.layout.fragment_kanji_learning_detailed_kanji_important_words_info_row;
    }

    @Override
    public boolean equals(Object o) {
        boolean sameKey = false;

        // Only another KanjiWordInfoItem with an equal key matches.
        if (o instanceof KanjiWordInfoItem) {
            sameKey = this.key.equals(((KanjiWordInfoItem)o).key);
        }

        return sameKey;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void l(
            jq.b_2 adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads)
    {
        bindInfoRow(adapter, (KanjiWordInfoHolder) holder, position, payloads);
    }

    @Override
    public void v(mq.g_2 category) {
        setGroup((KanjiHeaderItem) category);
    }

    /**
     * Nothing is bound, so the row shows its layout as inflated.
     */
    public void bindInfoRow(
            jq.b_2 adapter,
            KanjiWordInfoHolder holder,
            int position,
            List payloads)
    {
    }

    public static class KanjiWordInfoHolder extends oq.c_2 {

        public KanjiWordInfoHolder(View view, MimeFen module) {
            super(view, module);
        }
    }
}
