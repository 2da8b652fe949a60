/*
 * A RecyclerView list item that shows one kanji string as a row in the drawing search results. The
 * item names its row layout, creates a DrawingViewHolder for the inflated view and binds itself
 * through bindRow. That method puts the kanji in the text view and also stores it as the content
 * view's tag.
 */
package app.kanjidrawing;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;

import app.common.items.BaseItem2;

import app.common.holders.BaseViewHolder;

public class DrawingSearchItem extends BaseItem2 implements Serializable {

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    public String kanji;

    /**
     * Marks the item enabled and selectable.
     */
    public DrawingSearchItem(final String addPosition) {

        setEnabled(true);
        setSelectable(true);
    }

    @Override
    public DrawingViewHolder createViewHolder(final View view, final ItemAdapter adapter) {
        return new DrawingViewHolder(view, adapter);
    }

    public String getKanji() { return kanji; }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_search_drawing_row;
    }


    @Override
    public boolean equals(final Object obj) {
        return false;
    }

    @Override
    public void bindViewHolder(final ItemAdapter adapter, final RecyclerView.ViewHolder holder, final int position, final List payloads) {
        // The cast holds because holders for this item come from createViewHolder.
        bindRow(adapter,(DrawingViewHolder) holder, position, payloads);
    }


    public void bindRow(final ItemAdapter adapter, final DrawingViewHolder holder, final int position, final List payloads) {

        final Context context = holder.itemView.getContext();

        holder.drawingElement.setText(kanji);

        // The tag carries the kanji, so code that holds the row view can read the character back
        // from it.
        holder.getContentView().setTag(kanji);
        // RecyclerView reuses row views, so visibility is set again on every bind.
        holder.itemView.setVisibility(View.VISIBLE);

    }

    public final class DrawingViewHolder extends BaseViewHolder {

        public TextView drawingElement;
        public RelativeLayout drawingBackground;

        public DrawingViewHolder(final View view, final ItemAdapter adapter) {
            super(view,adapter);
            drawingElement = view.findViewById(R.id.drawing_element);
            drawingBackground = view.findViewById(R.id.drawing_background);
        }

        @Override
        public void onClick(final View view) {
            super.onClick(view);
        }

    }

    /**
     * Runs the one-argument constructor first for the enabled and selectable flags, then stores s
     * as the kanji shown.
     */
    public DrawingSearchItem(String drawKanji, String s) {
        this(drawKanji);
        kanji = s;
    }
}
