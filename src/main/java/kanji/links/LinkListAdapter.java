/*
 * Binds a list of StringPair links into BaseQuickAdapter rows, showing each pair's first string
 * and storing its second string on the row. The constructor gives the same list to the base
 * adapter and to the public links field. getItemCount reads that field, so both views of the data
 * match while the field keeps pointing at the list that was passed in.
 */
package kanji.links;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.htmlpage.StringPair;
import app.prefs.AppPreferences;

/**
 * LinkListAdapter
 * Defines custom adapter for link lists
 */

public class LinkListAdapter extends BaseQuickAdapter {

    public ArrayList<StringPair> links = new ArrayList<>();

    public final Context context;

    public final SharedPreferences prefs;

    public LinkListAdapter(int layoutId, ArrayList<StringPair> links, Context context) {
        super(layoutId, links);
        this.links = links;
        this.context = context;
        this.prefs = AppPreferences.getPreferences(context, "kanji_module_prefs");
    }

    @Override
    public void convert(BaseViewHolder vh, Object data) {
        bindLink(vh, (StringPair) data);
    }

    public void bindLink(BaseViewHolder vh, StringPair link) {
        TextView tv = (TextView) vh.getView(R.id.link_name);
        tv.setText(link.getFirst());
        // The second string is not displayed; it is kept as a holder tag under the link_name id,
        // so it can be read back from the holder by that same id.
        vh.setTag(R.id.link_name, link.getSecond());
    }



    @Override
    public int getItemCount() {
        // Counts the field, not the base adapter's data; the two differ only if links is later
        // reassigned to another list.
        return links.size();
    }

}
