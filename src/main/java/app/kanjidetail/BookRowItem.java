/*
 * Describes one list row that shows a book title and reference and sits in a section under a
 * KanjiHeaderItem. The FlexibleAdapter calls getLayoutRes to inflate the row and createViewHolder
 * to wrap it in a BookRowHolder, which looks up the two text views once. Each time the row is
 * shown, bindViewHolder routes to bindBookRow, which copies the strings into those cached views.
 * The adapter tells rows apart by key alone.
 */
package app.kanjidetail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class BookRowItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    public String key = "";
    public KanjiHeaderItem group = null;
    public String title = "";
    public String reference = "";

    /**
     * Rows start neither selectable nor swipeable, so taps and swipes do not change their state in
     * the adapter.
     */
    public BookRowItem(String key, String title, String reference, KanjiHeaderItem group) {
        this.key = key;
        this.title = title;
        this.reference = reference;
        this.group = group;

        this.setSelectable(false);
        this.setSwipeable(false);
    }

    @Override
    public BookRowHolder createViewHolder(final View view, FlexibleAdapter adapter) {
        return new BookRowHolder(view, adapter);
    }

    @Override
    public KanjiHeaderItem getHeader() {
        return this.group;
    }

    public void setGroup(KanjiHeaderItem category) {
        this.group = category;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_book_row;
    }

    /**
     * Two rows are equal when their keys match, whatever their title, reference or group; hashCode
     * uses the same key so both agree in hash-based lookups.
     */
    @Override
    public boolean equals(Object o) {
        boolean sameKey = false;

        if (o instanceof BookRowItem) {
            sameKey = this.key.equals(((BookRowItem)o).key);
        }

        return sameKey;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(
            FlexibleAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads)
    {
        bindBookRow(adapter, (BookRowHolder) holder, position, payloads);
    }

    /**
     * The adapter may pass any IHeader; anything other than a KanjiHeaderItem fails the cast with
     * a ClassCastException.
     */
    @Override
    public void setHeader(IHeader category) {
        setGroup((KanjiHeaderItem) category);
    }

    public void bindBookRow(
            FlexibleAdapter adapter,
            BookRowHolder holder,
            int position,
            List payloads)
    {
        // Load the kanji module preferences
        AppPreferences.getPreferences(holder.itemView.getContext(), "kanji_module_prefs");

        // Set label
        BookRowHolder.getTitleView(holder).setText(this.title);
        // Both views are rewritten on every bind because holders are recycled between rows.
        BookRowHolder.getReferenceView(holder).setText(this.reference);
    }

    public static class BookRowHolder extends FlexibleViewHolder {

        public TextView titleView;
        public TextView referenceView;

        /**
         * The view lookups run once per holder, and binding then only sets text on the cached
         * views.
         */
        public BookRowHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleView = view.findViewById(R.id.book_title);
            referenceView = view.findViewById(R.id.book_reference);
        }

        public static TextView getTitleView(BookRowHolder holder) {
            return holder.titleView;
        }

        public static TextView getReferenceView(BookRowHolder holder) {
            return holder.referenceView;
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
