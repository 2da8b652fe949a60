package app.briderix;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import mq.d_2;

import oq.c_2;

public class KanaHeaderItem extends d_2 {

    public final String headerKey;
    public String headerText;

    public KanaHeaderItem(String headerKey) {
        this.headerKey = headerKey;
        x(false);
        y(false);
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public int e() {
        return R.layout.fragment_kana_learning_list_row_header;
    }

    @Override
    public KanaHeaderHolder q(View view, jq.b_2 adapter) {
        return new KanaHeaderHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof KanaHeaderItem) {
            KanaHeaderItem item = (KanaHeaderItem)o;
            return headerKey.equals(item.headerKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return headerKey.hashCode();
    }

    @Override
    public void l(jq.b_2 adapter, RecyclerView.d0_2 holder, int position, List payloads) {
        bindHeader(adapter, (KanaHeaderHolder)holder, position, payloads);
    }

    public void bindHeader(jq.b_2 adapter, KanaHeaderHolder holder, int position, List payloads) {
        if (payloads.size() == 0) {
            holder.titleView.setText(headerText);
        }
    }

    public static class KanaHeaderHolder extends c_2 {

        public final TextView titleView;

        public KanaHeaderHolder(View view, jq.b_2 adapter) {
            super(view, adapter, false);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }

    }

}
