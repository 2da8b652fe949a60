package dorbeno.learning;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import mq.d_2;
import oq.c_2;

public class PhraseHeaderItem extends d_2 {


    public String title;

    public String subtitle;

    public PhraseHeaderItem(String title) {
        this.title = title;
        x(false);
    }


    @Override
    public HeaderViewHolder q(View v, jq.b_2 adapter) {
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
    public int e() {
        return R.layout.fragment_dorbeno_learning_row_header;
    }

    /**
     * Headers match on title alone, so two headers with equal titles and different subtitles count
     * as one; a null title throws here.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof PhraseHeaderItem) {
            PhraseHeaderItem header = (PhraseHeaderItem)other;
            return getTitle().equals(header.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the title, to stay consistent with equals.
        return title.hashCode();
    }

    @Override
    public void l(jq.b_2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        HeaderViewHolder header_holder = (HeaderViewHolder) holder;

        bindHeader(adapter, header_holder, position, payloads);
    }

    public void bindHeader(jq.b_2 adapter, HeaderViewHolder vh, int position, List payloads) {
        // Text is set only on a full bind; payload-only rebinds keep the text already shown.
        if (payloads.size() == 0) {
            // The row shows the subtitle, not the title used for equality; a null subtitle leaves
            // the view empty.
            vh.titleView.setText(getSubtitle());
        }
    }



    public static class HeaderViewHolder extends c_2 {

        public TextView titleView;

        public HeaderViewHolder(View v, jq.b_2 adapter) {
            super(v, adapter, true);
            titleView = (TextView) v.findViewById(com.yalantis.ucrop.R.id.title);
        }
    }
}
