/*
 * Loads one dialogue by the id in the intent, before super.onCreate. The same Dialogue object is
 * served to the grammar, kanji and vocabulary fragments through three host interfaces. A
 * FragmentPagerAdapter builds the tab fragments by position, and the TabLayout takes its tabs and
 * titles from it.
 */
package com.dorrevio.android.jasensei.modules.dialogues.study_reference.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.google.android.material.tabs.TabLayout;

import app.base.BaseActivity;
import app.database.DialogueDao;
import app.dialogues2.Dialogue;
import app.grammar.GrammarReferenceFragment;
import app.grammar.KanjiSelectionFragment;
import app.grammar.VocabularySelectionFragment;
import app.menu.MenuNavigator;
import app.prefs.AppPreferences;

/**
 * Study reference of one dialogue ("ARGS_DIALOGUE_ID"): the grammar, kanji and vocabulary of its
 * phrases, one tab each.
 */
public class DialoguesStudyReferenceActivity extends BaseActivity implements GrammarReferenceFragment.SettingsProvider,
        KanjiSelectionFragment.Host, VocabularySelectionFragment.SelectionHost {

    /**
     * The one dialogue shared by all three tab fragments; set in onCreate and not replaced
     * afterwards.
     */
    public Dialogue dialogue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without the extra, the dialogue with id 1 is loaded.
        long dialogueId = getIntent().getLongExtra("ARGS_DIALOGUE_ID", 1L);

        // The dialogue is loaded before the fragments are restored, since they read it when attached.
        DialogueDao dialogueDao = new DialogueDao(this);
        dialogueDao.open();
        Cursor cursor = dialogueDao.getDialogueById(dialogueId);
        dialogue = new Dialogue(cursor);
        cursor.close();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_reference);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(dialogue.getTitle(AppPreferences.getLanguage(this)));

        ViewPager pager = (ViewPager) findViewById(R.id.study_reference_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab; the others stay at
        // most started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is grammar, 1 is kanji and 2 is vocabulary; this order must match the
                // titles array in getPageTitle.
                if (position == 0) {
                    return new GrammarReferenceFragment();
                } else if (position == 1) {
                    return new KanjiSelectionFragment();
                }
                return new VocabularySelectionFragment();
            }

            @Override
            public int getCount() {
                // Must equal the length of titles in getPageTitle, or a position would index
                // outside that array.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int[] titles = {R.string.module_name_grammar, R.string.module_name_kanji, R.string.module_name_vocabulary};
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.study_reference_tabs)).setupWithViewPager(pager);
    }

    /**
     * Each of the three host methods returns the same loaded dialogue, one method per fragment
     * interface.
     */
    @Override
    public Dialogue getSettings() {
        return dialogue;
    }

    @Override
    public Dialogue getStudyHelper() {
        return dialogue;
    }

    @Override
    public Dialogue repository() {
        return dialogue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }
}
