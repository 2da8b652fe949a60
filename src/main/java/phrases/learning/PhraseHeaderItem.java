/*
 * Section header for a FlexibleAdapter list, used as the header of phrase rows. Headers are
 * identified by title, since equals and hashCode both use only the title, but the text on screen
 * is the subtitle. The subtitle is set separately through setSubtitle. Binding writes the text
 * only on a full bind. A payload-driven partial update leaves the current text in place.
 */
package phrases.learning;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;


public class PhraseHeaderItem extends AbstractHeaderItem {


    public String title;

    public String subtitle;

    public PhraseHeaderItem(String title) {
        this.title = title;
        // Disabled at construction, so the header is not treated as an enabled row, unlike the
        // selectable phrase rows beneath it.
        setEnabled(false);
    }


    @Override
    public HeaderViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new HeaderViewHolder(v, adapter);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dorbeno_learning_row_header;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PhraseHeaderItem) {
            PhraseHeaderItem header = (PhraseHeaderItem)other;
            // Two headers with equal titles count as the same header, whatever their subtitles; a
            // null title would throw here and in hashCode.
            return getTitle().equals(header.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        HeaderViewHolder header_holder = (HeaderViewHolder) holder;

        bindHeader(adapter, header_holder, position, payloads);
    }

    public void bindHeader(FlexibleAdapter adapter, HeaderViewHolder vh, int position, List payloads) {
        // An empty payload list means a full rebind; with payloads present the existing text is
        // left untouched.
        if (payloads.size() == 0) {
            // Shows the subtitle, not the title; until setSubtitle is called this is null, so the
            // view is bound with no text.
            vh.titleView.setText(getSubtitle());
        }
    }



    public static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View v, FlexibleAdapter adapter) {
            // The third argument marks this holder as a sticky-header holder for
            // FlexibleViewHolder.
            super(v, adapter, true);
            titleView = (TextView) v.findViewById(com.yalantis.ucrop.R.id.title);
        }
    }
}
