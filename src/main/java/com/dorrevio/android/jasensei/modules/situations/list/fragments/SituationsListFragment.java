/*
 * Lists the situations in a grid whose column count comes from a resource, with one
 * SituationsAdapter row per situation. The SituationDao is opened in onCreate and stays open until
 * onDestroy, which also closes the cursor last given to the adapter; reloadList replaces that
 * cursor and the adapter together. A level tap starts SituationsContainerActivity with the extras
 * it reads, and a favourite tap writes the new value straight to the DAO. Levels with a quiz
 * result reach the adapter as "id-level" keys read from SituationQuizResponses.
 */
package com.dorrevio.android.jasensei.modules.situations.list.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.situations.container.activities.SituationsContainerActivity;

import java.util.ArrayList;

import app.database.SituationDao;
import app.database.SituationQuizResponses;
import app.situations.SituationsAdapter;

/**
 * Lists the situations with their three levels. A level opens the situation at that level, and
 * the favorite button stores the new favorite value. Levels that already have a quiz result are
 * marked as validated.
 */
public class SituationsListFragment extends Fragment {

    /**
     * Callbacks the adapter receives; reloadList supplies the implementation, which sends levels
     * to openSituation and favourites to the DAO.
     */
    public interface SituationActionListener {
        void onLevelSelected(String level, long situationId);

        void onFavoriteClicked(int favorite, long situationId);
    }

    public RecyclerView recyclerView;
    public SituationsAdapter adapter;
    /**
     * Opened in onCreate and closed in onDestroy, so it stays open for the reloads in between.
     */
    public SituationDao database;
    /**
     * The cursor held by the current adapter, kept so that the next reload or onDestroy can close
     * it.
     */
    public Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = new SituationDao(getActivity());
        database.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_situations_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.situations_list_column_count)));
        reloadList();
        return view;
    }

    /**
     * Builds a new adapter on every reload, because the adapter reads the validated levels and the
     * install state only when it is built.
     */
    public void reloadList() {
        // Before onCreateView there is no list to fill; onCreateView calls this itself once the
        // RecyclerView exists.
        if (recyclerView == null) return;
        // The old cursor is closed before the new query, so a reload leaves only one cursor open.
        if (cursor != null) cursor.close();
        cursor = database.queryAll("_id");
        adapter = new SituationsAdapter(getActivity(), cursor, new SituationActionListener() {
            @Override
            public void onLevelSelected(String level, long situationId) {
                openSituation(level, situationId);
            }

            @Override
            public void onFavoriteClicked(int favorite, long situationId) {
                database.setFavorite(favorite, situationId);
            }
        }, loadValidatedKeys());
        recyclerView.setAdapter(adapter);
    }

    /** "<situation id>-<level>" for each level that has a quiz result. */
    public final ArrayList loadValidatedKeys() {
        ArrayList keys = new ArrayList();
        SituationQuizResponses responses = new SituationQuizResponses(getActivity());
        responses.open();
        Cursor c = responses.queryAll();
        if (c != null) {
            for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
                // A row with situationId 12 and niveau "moyen" gives the key "12-moyen"; duplicate
                // rows add the same key twice.
                keys.add(c.getLong(c.getColumnIndexOrThrow("situationId")) + "-" + c.getString(c.getColumnIndexOrThrow("niveau")));
            }
            c.close();
        }
        responses.close();
        return keys;
    }

    public final void openSituation(String level, long situationId) {
        Bundle bundle = new Bundle();
        // SituationsContainerActivity reads these two keys; a missing level there falls back to
        // "facile".
        bundle.putString("situation_level", level);
        bundle.putLong("situation_id", situationId);
        Intent i = new Intent();
        i.setClass(getActivity(), SituationsContainerActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Closed after the cursor it produced.
        database.closeDatabase();
    }
}
