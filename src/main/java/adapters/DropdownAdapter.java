package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;

/**
 * The adapter of the app's exposed dropdown menus (a MaterialAutoCompleteTextView or a spinner):
 * each row shows its item's toString() in ja_dropdown_item, and typing or a set text never filters
 * the rows away, so the whole list stays on offer.
 */
public class DropdownAdapter extends ArrayAdapter {

    public final List items;

    public DropdownAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.items = items;
    }

    /**
     * Sets the text of a row made by this adapter: the row itself when it is a TextView, else its
     * android.R.id.text1.
     */
    public void setTextOf(View view, CharSequence text) {
        TextView textView = (view instanceof TextView) ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
