/*
 * Defines a draggable grid cell that shows one kanji and a coloured progress dot. Binding writes
 * the kanji into its text view after setting the Japanese locale on it. It then resolves the dot
 * drawable by name at run time and stores the id and kanji on the row view. If no drawable has the
 * built name, getIdentifier returns 0 and setImageResource(0) leaves no dot image. Equality and
 * hash use only the key, so id, kanji and colour play no part in identity.
 */
package app.learning2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;

import app.common.items.BaseItem2;

import app.common.holders.BaseViewHolder;

public class KanjiGridItem extends BaseItem2 {

    public final String key;
    public final long id;
    public final String kanji;
    /**
     * Suffix of the dot drawable's name; for example "red" selects the drawable named dot_red.
     */
    public final String dotColor;

    public KanjiGridItem(String key, long id, String kanji, String dotColor) {
        this.key = key;
        this.id = id;
        this.kanji = kanji;
        this.dotColor = dotColor;
        // Turns dragging on for every grid cell; no other item flag is changed here.
        this.setDraggable(true);
    }

    @Override
    public KanjiGridHolder createViewHolder(View view, ItemAdapter itemAdapter) {
        return new KanjiGridHolder(view, itemAdapter);
    }

    public String getKanji() {
        return kanji;
    }

    public long getId() {
        return id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_grid_row;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KanjiGridItem) {
            KanjiGridItem other = (KanjiGridItem) obj;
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
        // Expects the KanjiGridHolder built by createViewHolder; any other holder type throws
        // ClassCastException.
        bind(itemAdapter, (KanjiGridHolder) viewHolder, i, list);
    }

    public void bind(ItemAdapter itemAdapter, KanjiGridHolder holder, int position, List payloads) {

        JaSenseiApplication.setJapaneseLocale(KanjiGridHolder.getKanjiView(holder));
        KanjiGridHolder.getKanjiView(holder).setText(kanji);

        // progress dot drawable is looked up by name ("dot_<color>")
        KanjiGridHolder.getProgressView(holder).setImageResource(holder.itemView.getContext().getResources().getIdentifier("dot_" + dotColor, "drawable", holder.itemView.getContext().getPackageName()));

        // The view id holds the item id narrowed by an int cast, and the tag holds the kanji, so
        // code given only the row view can read both back.
        holder.itemView.setId((int) id);
        holder.itemView.setTag(kanji);
    }

    public static class KanjiGridHolder extends BaseViewHolder {

        public final TextView kanjiView;
        public final ImageView progressView;

        public KanjiGridHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            kanjiView = view.findViewById(R.id.kanji_kanji);
            progressView = view.findViewById(R.id.progress_color);
        }

        public static TextView getKanjiView(KanjiGridHolder holder) {
            return holder.kanjiView;
        }

        public static ImageView getProgressView(KanjiGridHolder holder) {
            return holder.progressView;
        }
    }

}
