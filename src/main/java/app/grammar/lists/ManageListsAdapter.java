/*
 * Shows the user's lists in a RecyclerView, one row per inner list whose items are, in order, an
 * ID, a title and a word count. Tapping a row opens ManageMyListsModify with that ID, which is
 * read back from the tag set during binding. The data lives in a static field, so creating a new
 * adapter replaces the data seen by every instance.
 */
package app.grammar.lists;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.grammar.lists.activities.ManageMyListsModify;

import java.util.ArrayList;

public class ManageListsAdapter extends RecyclerView.Adapter {
    /**
     * Each element is itself an ArrayList. bindRow reads indices 0, 1 and 2, so every row needs at
     * least three items.
     */
    public static ArrayList lists;

    public static class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public View rowView;
        public ImageView deleteButton;
        public TextView wordsCount;

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // NEW_TASK lets startActivity work even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The tag is the row's ID object as set in bindRow; String.valueOf turns an ID of 12
            // into "12".
            intent.putExtra("listId", String.valueOf(v.getTag()));
            intent.setClass(v.getContext(), ManageMyListsModify.class);
            v.getContext().startActivity(intent);
        }

        public ListViewHolder(View view) {
            super(view);
            rowView = view;
            deleteButton = view.findViewById(R.id.delete_list);
            wordsCount = view.findViewById(R.id.words_count);
            titleText = view.findViewById(R.id.list_title);
            view.setOnClickListener(this);
        }
    }

    public ManageListsAdapter(ArrayList list) {
        lists = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((ListViewHolder) viewHolder, position);
    }

    public void bindRow(ListViewHolder listViewHolder, int position) {
        // Both the row and its delete button carry the list ID as a tag, so click handling needs
        // no position lookup.
        listViewHolder.rowView.setTag(((ArrayList)lists.get(position)).get(0));
        listViewHolder.deleteButton.setTag(((ArrayList)lists.get(position)).get(0));
        listViewHolder.titleText.setText(String.valueOf(((ArrayList)lists.get(position)).get(1)));
        listViewHolder.wordsCount.setText(String.valueOf(((ArrayList)lists.get(position)).get(2)));
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_grammar_lists_mylists_row, viewGroup, false);
        return new ListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // lists must be set before the RecyclerView asks for a count, since size() is called on it
        // directly.
        return lists.size();
    }
}
