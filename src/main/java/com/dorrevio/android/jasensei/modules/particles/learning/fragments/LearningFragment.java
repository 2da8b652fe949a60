/*
 * Lists particles in a RecyclerView backed by a ParticleDao cursor, with a search box and a
 * favorites button, and toggles a particle's favorite state. onAttach casts the host to
 * ParticlesListCallbacks, and the adapter receives those callbacks so that row picks reach the
 * activity. onViewCreated opens the DAO, styles and wires the SearchView, and loads every particle
 * sorted. The query and favorites listeners receive this fragment and work through its
 * package-visible fields. onDestroy closes whichever cursors were opened.
 */
package com.dorrevio.android.jasensei.modules.particles.learning.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import app.database.ParticleDao;
import particles.Particle;
import app.prefs.AppPreferences;
import app.display.IconTintHelper;
import com.dorrevio.android.jasensei.modules.particles.learning.adapters.ParticlesAdapter;
import decoration.DividerDecoration;

public class LearningFragment extends Fragment {

    /**
     * Package-visible so the listeners in this package can query through the same open DAO.
     */
    ParticleDao database;
    /**
     * True while the favorites list is shown; setFavoriteHandler refreshes the full list only when
     * this is false.
     */
    boolean showingFavorites = false;
    AppCompatImageButton favoritesButton;
    ParticlesAdapter adapter;
    private ParticlesListCallbacks callbacks;
    Cursor particlesCursor;
    Cursor favoritesCursor;
    private SharedPreferences prefs;
    private SearchView searchView;
    private RecyclerView recyclerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ParticlesListCallbacks, or this cast throws
        // ClassCastException during attach.
        callbacks = (ParticlesListCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_particles_learning, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.invalidateCache();
        // Either cursor may never have been opened, so each is closed only if it is set.
        if (particlesCursor != null) {
            particlesCursor.close();
        }
        if (favoritesCursor != null) {
            favoritesCursor.close();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new ParticleDao(getActivity());
        database.open();

        // Reads the particles module's own preferences file, kept apart from other modules'
        // settings.
        prefs = AppPreferences.getPreferences(getActivity(), "particles_module_prefs");

        //Initialize controls retrieved from XML
        searchView = view.findViewById(R.id.search_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        favoritesButton = view.findViewById(R.id.show_favorites);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The host activity's searchable configuration decides which search intent the SearchView
        // sends.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // The search field stays expanded instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false);

        // These ids are the SearchView's own child views; they are fetched so they can be
        // recolored one by one.
        ImageView magImage = searchView.findViewById(R.id.search_mag_icon);
        TextView textView = searchView.findViewById(R.id.search_src_text);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        //Color parts of the search box
        IconTintHelper.tintImageView(getActivity(), magImage, R.color.ja_white_always);
        IconTintHelper.tintImageView(getActivity(), closeButton, R.color.ja_white_always);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_white_always));
        textView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.ja_medium_grey));

        //Removes focus from search view when activity loads
        searchView.setFocusable(false);
        searchView.clearFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag of 1 is InputMethodManager.HIDE_IMPLICIT_ONLY, which hides the keyboard only if
        // the user did not open it explicitly.
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 1);

        //Setup recycler view and adapter
        particlesCursor = database.findAllSorted();
        adapter = new ParticlesAdapter(getActivity(), particlesCursor, callbacks);
        // With stable ids, RecyclerView can match rows to item ids when the cursor is swapped,
        // which needs a unique id for each row.
        adapter.setHasStableIds(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that changes to the list content never change its own size, so it
        // skips a full relayout on each change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        //Attach listeners
        favoritesButton.setOnClickListener(new FavoriteClickListener(this));
        searchView.setOnQueryTextListener(new QueryTextListener(this));
    }

    public void setFavoriteHandler(View v) {
        String particleTag = String.valueOf(v.getTag());
        // The favorite icon's tag holds the particle id as text; a tag of "12" gives 12, and a tag
        // that is not a number throws NumberFormatException.
        long particleId = Long.parseLong(particleTag);
        Cursor favoriteCursor = database.findById(particleId);
        Particle particleRow = new Particle(favoriteCursor);
        // The lookup cursor is closed as soon as the row has been read into particleRow.
        favoriteCursor.close();

        int addRemove;
        ImageView favoriteImage = (ImageView) v;
        // The state is flipped: a favorite turns grey and is stored as 0, anything else turns
        // yellow and is stored as 1. The icon is recolored before the database write, so it
        // changes at once.
        if (particleRow.isFavorite()) {
            IconTintHelper.tintImageView(getActivity(), favoriteImage, R.color.ja_medium_grey);
            addRemove = 0;
        } else {
            IconTintHelper.tintImageView(getActivity(), favoriteImage, R.color.ja_yellow);
            addRemove = 1;
        }

        database.updateFavorite(addRemove, particleId);

        // In the full list the cursor is queried again so the rows show the new state; while
        // favorites are shown, the list is not reloaded here.
        if (!showingFavorites) {
            Cursor newCursor = database.findAllSorted();
            adapter.swapCursor(newCursor);
        }
    }
}
