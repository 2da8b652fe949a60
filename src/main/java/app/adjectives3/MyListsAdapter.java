/*
 * Shows each saved list as a row with its title and word count, and tags both the row and its
 * delete button with the entry's first element. Each entry is itself a list whose elements 0, 1
 * and 2 hold that tag, the title and the count.
 */
package app.adjectives3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

public class MyListsAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	/**
	 * Static, so every adapter instance shares it, and constructing a new adapter replaces the
	 * data for all of them.
	 */
	public static ArrayList lists;

	public MyListsAdapter(Context context, ArrayList lists2) {
		lists = lists2;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it changes when entries before it are removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View view = inflater.inflate(R.layout.fragment_adjectives_lists_mylists_row, parent, false);
		view.setTag(((ArrayList) lists.get(position)).get(0));
		ImageView deleteButton = (ImageView) view.findViewById(R.id.delete_list);
		TextView listWordsCount = (TextView) view.findViewById(R.id.words_count);
		TextView listTitle = (TextView) view.findViewById(R.id.list_title);
		deleteButton.setTag(((ArrayList) lists.get(position)).get(0));
		listTitle.setText(String.valueOf(((ArrayList) lists.get(position)).get(1)));
		listWordsCount.setText(String.valueOf(((ArrayList) lists.get(position)).get(2)));
		return view;
	}
}
