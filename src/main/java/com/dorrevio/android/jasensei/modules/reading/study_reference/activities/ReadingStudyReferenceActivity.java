/*
 * Shows the study reference of one reading text in three tabs: grammar, kanji and vocabulary. The
 * text is read from the database before super.onCreate, and the pager then creates one fragment
 * per tab. Each fragment reaches the same ReadingText and chapter through the host interfaces this
 * activity implements. The menu is delegated to MenuNavigator.
 */
package com.dorrevio.android.jasensei.modules.reading.study_reference.activities;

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
import app.database.ReadingDao;
import app.menu.MenuNavigator;
import app.prefs.AppPreferences;
import app.reading.ReadingText;
import app.reading.kanji.GrammarReferenceFragment;
import app.reading.kanji.ReadingKanjiSelectionFragment;
import app.reading.kanji.VocabularySelectionFragment;

/**
 * Study reference of one reading text ("ARGS_READING_ID"), for its chapter "ARGS_READING_CHAPTER":
 * the grammar, kanji and vocabulary that it uses, one tab each.
 */
public class ReadingStudyReferenceActivity extends BaseActivity implements GrammarReferenceFragment.StudyHost,
        ReadingKanjiSelectionFragment.SelectionHost, VocabularySelectionFragment.SelectionHost {

    public ReadingText readingText;
    public int selectedChapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reading id 1 is used when the extra is missing; the chapter defaults to 0.
        long readingId = getIntent().getLongExtra("ARGS_READING_ID", 1L);
        selectedChapter = getIntent().getIntExtra("ARGS_READING_CHAPTER", 0);

        // The text is loaded before the fragments are restored, since they read it when attached.
        ReadingDao readingDao = new ReadingDao(this);
        readingDao.open();
        Cursor cursor = readingDao.getReadingById(readingId);
        readingText = new ReadingText(cursor);
        // The cursor and DAO are closed right away, so ReadingText must have taken what it needs
        // while being built.
        cursor.close();
        readingDao.close();

        // Called only after readingText is set, because restored fragments may ask the host for it
        // during super.onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_reference);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title follows the user's language setting.
        getSupportActionBar().setTitle(readingText.getTitle(AppPreferences.getLanguage(this)));

        ViewPager pager = (ViewPager) findViewById(R.id.study_reference_pager);
        // With this behaviour, only the visible tab's fragment is resumed, while neighbours stay
        // merely started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are grammar and kanji; position 2, and any other, gives
                // vocabulary.
                if (position == 0) {
                    return new GrammarReferenceFragment();
                } else if (position == 1) {
                    return new ReadingKanjiSelectionFragment();
                }
                return new VocabularySelectionFragment();
            }

            @Override
            public int getCount() {
                // Must agree with the three titles in getPageTitle; a larger count would index
                // past that array.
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
     * The five host methods below answer the three fragment interfaces. All return the same text
     * and chapter, so every tab shows the same reading.
     */
    @Override
    public ReadingText getStudyData() {
        return readingText;
    }

    @Override
    public int getSelectedPosition() {
        return selectedChapter;
    }

    @Override
    public ReadingText getStudySession() {
        return readingText;
    }

    @Override
    public ReadingText getWordSource() {
        return readingText;
    }

    @Override
    public int getSelectedIndex() {
        return selectedChapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Inflating before calling super lets the base class add to or change the same menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu choice, including ones this screen does not handle, goes through the shared
        // navigator.
        return MenuNavigator.onItemSelected(item, this);
    }
}
