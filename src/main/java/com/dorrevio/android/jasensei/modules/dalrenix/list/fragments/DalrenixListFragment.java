/*
 * Holds the culture book list. A CultureBookDao open for the fragment's whole life feeds a cursor
 * sorted by "ordre" to a CultureBookAdapter in a RecyclerView. reloadList swaps in a fresh cursor
 * and closes the old one, so it can run on every resume. onDestroy closes the current cursor and
 * resets the database.
 */
package com.dorrevio.android.jasensei.modules.dalrenix.list.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dalrenix.container.activities.DalrenixContainerActivity;

import app.culturebook.CultureBookAdapter;
import app.database.CultureBookDao;

/**
 * Lists the culture books in their "ordre", the first row carrying the module header. A click
 * opens the book in DalrenixContainerActivity, whose page handles locked books.
 */
public class DalrenixListFragment extends Fragment {

    /**
     * Click callback handed to the adapter; this fragment answers it by opening the book with the
     * given id.
     */
    public interface OnTextSelectedListener {
        void onTextSelected(long textId);
    }

    public RecyclerView recyclerView;
    public CultureBookAdapter adapter;
    public CultureBookDao database;
    /**
     * Tracks the adapter's current cursor so onDestroy can close it.
     */
    public Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here and closed in onDestroy.
        database = new CultureBookDao(getActivity());
        database.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dalrenix_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with no cursor; reloadList supplies the first one.
        adapter = new CultureBookAdapter(getActivity(), null, new OnTextSelectedListener() {
            @Override
            public void onTextSelected(long textId) {
                openText(textId);
            }
        });
        recyclerView.setAdapter(adapter);
        reloadList();
        return view;
    }

    /** Reloads the books, so a change made in another screen shows on return. */
    public void reloadList() {
        // Skips a call made before onCreateView created the adapter.
        if (adapter == null) return;
        Cursor old = adapter.swapCursor(database.getCultureBooksSorted("ordre ASC"));
        // The cursor that was replaced is closed here, so repeated reloads leave no open cursors
        // behind.
        if (old != null) old.close();
        cursor = adapter.cursor;
    }

    public final void openText(long textId) {
        Intent intent = new Intent();
        // The book id travels in the "text_id" extra.
        intent.putExtra("text_id", textId);
        intent.setClass(getActivity(), DalrenixContainerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        database.resetDatabase();
    }
}
