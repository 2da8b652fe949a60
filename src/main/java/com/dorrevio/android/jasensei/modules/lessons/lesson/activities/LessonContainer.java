/*
 * Loads one lesson by id and shows it in a ViewPager. onCreate opens a LessonsDao, reads the
 * lesson row into a Lesson2, closes the cursor and hands the Lesson2 to LessonPagerAdapter. It
 * then asks HelpDialogs for the lessons help page. onDestroy calls notifyChanged on the same DAO.
 */
package com.dorrevio.android.jasensei.modules.lessons.lesson.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorrevio.android.jasensei.R;
import app.database.LessonsDao;
import app.db.model.Lesson2;
import help.HelpDialogs;
import com.dorrevio.android.jasensei.modules.lessons.lesson.adapters.LessonPagerAdapter;

public class LessonContainer extends FragmentActivity {
    private LessonPagerAdapter pagerAdapter;
    private ViewPager pager;
    private LessonsDao database;
    private Lesson2 lessonData;

    private long lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lessons_lesson_container);

        database = new LessonsDao(this);

        database.open();

        Intent intent = getIntent();
        // If the launching intent carries no "lessonId" extra, lesson 1 is loaded.
        lessonId = intent.getLongExtra("lessonId", 1);

        Cursor lessonDataCursor = database.getLessonById(lessonId);
        lessonData = new Lesson2(lessonDataCursor);
        // The cursor is closed as soon as Lesson2 has been built from it, so the pager adapter
        // only ever sees the Lesson2 object, never the cursor.
        lessonDataCursor.close();

        pagerAdapter = new LessonPagerAdapter(this, getSupportFragmentManager(), lessonData);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        HelpDialogs.showHelpDialog(this, "help_pages_lessons", getResources().getString(R.string.lessons_help_pages));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        database.notifyChanged();
    }
}
