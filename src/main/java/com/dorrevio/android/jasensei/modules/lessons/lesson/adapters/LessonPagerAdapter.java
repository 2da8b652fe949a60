/*
 * Reads every page row of one lesson into memory once, in the constructor, as TextBlock objects.
 * The pager then builds a fresh HTML fragment per position from that list, and takes page titles
 * from it. The page order is the row order the DAO cursor returns.
 */
package com.dorrevio.android.jasensei.modules.lessons.lesson.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.database.LessonPagesDao;
import app.db.model.Lesson2;
import app.db.model.TextBlock;
import lesson.webview.LessonWebpageFragment;

/**
 * One page of the pager for each page of the lesson (table lessons_pages), shown as HTML.
 */
public class LessonPagerAdapter extends FragmentStatePagerAdapter {

    public final ArrayList<TextBlock> pages = new ArrayList<>();

    public LessonPagerAdapter(Context context, FragmentManager fm, Lesson2 lesson) {
        // With this behavior only the page on screen reaches the resumed state; the pages kept
        // alive beside it stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        LessonPagesDao pageDao = new LessonPagesDao(context);
        pageDao.open();
        Cursor cursor = pageDao.getLessonPages(lesson.getId());
        if (cursor != null) {
            // Rewinding to before the first row makes the loop below start at row 0, whatever
            // position the cursor was left at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                pages.add(new TextBlock(cursor));
            }
            cursor.close();
        }
        pageDao.notifyChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment pageFragment = new LessonWebpageFragment();
        Bundle args = new Bundle();
        // The fragment gets only the page's HTML text. A position outside 0 to getCount() - 1
        // makes ArrayList.get throw.
        args.putString("pageHtml", pages.get(position).getText());
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
