/*
 * Builds one ModuleItem row per id in MODULE_IDS for which ModuleCatalog returns a module, and
 * shows them in a KanjiAdapter. The activity itself is passed in as the adapter's context holder.
 * A click on a module row passes the module's type to openInstall, which maps types 0 to 10 to
 * their install activities. The id from the intent is looked up in the adapter after it is filled,
 * then selected and scrolled to. onResume redraws the rows so install states changed elsewhere
 * show up.
 */
package com.dorrevio.android.jasensei.modules.modulemanager.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.common.ItemAdapter;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.menu.MenuNavigator;
import app.modules2.ModuleItem;
import kanji3.KanjiAdapter;

/**
 * Module manager: lists the content modules with their install state (ModuleItem rows) and opens
 * the install screen of the module that is clicked. The module given by ARGS_SELECTED_MODULE_ID
 * is selected and scrolled to.
 */
public class ModuleManagerInstallActivity extends BaseActivity implements KanjiAdapter.ContextHolder {

    /** Module ids in the order of the list. */
    public static final int[] MODULE_IDS = new int[]{3, 4, 5, 13, 1, 0, 16, 14, 11, 12, 8, 9, 6, 7, 2, 10, 15};

    /**
     * Row order follows MODULE_IDS, but ids the catalog does not return are left out, so a row
     * position need not match an index in that array.
     */
    public RecyclerView recyclerView;
    public KanjiAdapter adapter;
    /**
     * Stays -1 when the intent carries no ARGS_SELECTED_MODULE_ID; indexOfModule then finds a row
     * only if some module's type is -1.
     */
    public int selectedModuleId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modulemanager_install);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            selectedModuleId = getIntent().getIntExtra("ARGS_SELECTED_MODULE_ID", -1);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be assigned before indexOfModule runs below, since that method reads
        // the rows through this field.
        adapter = new KanjiAdapter(buildItems(), this);
        recyclerView.setAdapter(adapter);

        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Rows that are not ModuleItem instances ignore clicks.
                if (adapter.getItem(position) instanceof ModuleItem) {
                    openInstall(((ModuleItem) adapter.getItem(position)).getModule().getType());
                }
                return true;
            }
        });

        // The id is searched among the built rows rather than in MODULE_IDS, because modules
        // missing from the catalog shift the positions.
        int selectedPosition = indexOfModule(selectedModuleId);
        if (selectedPosition > -1) {
            adapter.toggleSelection(selectedPosition);
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An install finished in the module's own screen shows as installed on return.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Walks MODULE_IDS in order and skips any id for which the catalog returns null. With an empty
     * catalog the list, and so the screen, is empty.
     */
    public final ArrayList buildItems() {
        ArrayList items = new ArrayList();
        ModuleCatalog catalog = new ModuleCatalog(this);
        for (int i = 0; i < MODULE_IDS.length; i++) {
            ContentItem module = catalog.getModule(MODULE_IDS[i]);
            if (module != null) {
                // The module's type, as a string, becomes the row's id.
                items.add(new ModuleItem(String.valueOf(module.getType()), module, null));
            }
        }
        return items;
    }

    /**
     * Linear scan over the adapter's rows comparing each module's type with the id. It returns the
     * first matching position, or -1 when none matches.
     */
    public final int indexOfModule(int moduleId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof ModuleItem && ((ModuleItem) adapter.getItem(i)).getModule().getType() == moduleId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the install screen of the module. Modules 0 to 10 have one; the others are installed
     * from their own lists (texts and packs), so nothing opens for them here.
     */
    public final void openInstall(int moduleId) {
        Class installActivity = null;
        // The switch is on the module type. Example: 3 picks the lessons Install screen, while 13
        // matches no case, so installActivity stays null and nothing starts.
        switch (moduleId) {
            case 0: installActivity = com.dorrevio.android.jasensei.modules.dorbeno.installation.activities.Install.class; break;
            case 1: installActivity = com.dorrevio.android.jasensei.modules.vocabulary.installation.activities.Install.class; break;
            case 2: installActivity = com.dorrevio.android.jasensei.modules.numbers.installation.activities.Install.class; break;
            case 3: installActivity = com.dorrevio.android.jasensei.modules.lessons.installation.activities.Install.class; break;
            case 4: installActivity = com.dorrevio.android.jasensei.modules.kana.installation.activities.Install.class; break;
            case 5: installActivity = com.dorrevio.android.jasensei.modules.kanji.installation.activities.Install.class; break;
            case 6: installActivity = com.dorrevio.android.jasensei.modules.counters.installation.activities.Install.class; break;
            case 7: installActivity = com.dorrevio.android.jasensei.modules.particles.installation.activities.Install.class; break;
            case 8: installActivity = com.dorrevio.android.jasensei.modules.grammar.installation.activities.Install.class; break;
            case 9: installActivity = com.dorrevio.android.jasensei.modules.verbs.installation.activities.Install.class; break;
            case 10: installActivity = com.dorrevio.android.jasensei.modules.adjectives.installation.activities.Install.class; break;
        }
        if (installActivity != null) {
            Intent intent = new Intent();
            intent.setClass(this, installActivity);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the one below. Every other item
        // goes to MenuNavigator.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public Context getContext() {
        // The activity serves as the context the adapter asks for through ContextHolder.
        return this;
    }
}
