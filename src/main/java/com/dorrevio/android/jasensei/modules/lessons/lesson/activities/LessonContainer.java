package com.dorrevio.android.jasensei.modules.lessons.lesson.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.help.HelpDialog;
import com.dorrevio.android.jasensei.common.lessons.LessonData;
import com.dorrevio.android.jasensei.database.DatabaseHelper2;
import com.dorrevio.android.jasensei.modules.lessons.lesson.adapters.LessonPagerAdapter;

public class LessonContainer extends FragmentActivity {
    private LessonPagerAdapter pagerAdapter;
    private ViewPager pager;
    private DatabaseHelper2 database;
    private LessonData lessonData;

    private long lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lessons_lesson_container);

        database = new DatabaseHelper2(this);

        database.open();

        Intent intent = getIntent();
        // Without a "lessonId" extra, the lesson with id 1 is opened.
        lessonId = intent.getLongExtra("lessonId", 1);

        Cursor lessonDataCursor = database.fetchLesson(lessonId);
        // LessonData must take everything it needs from the cursor here, because the cursor is
        // closed on the next line.
        lessonData = new LessonData(lessonDataCursor);
        lessonDataCursor.close();

        pagerAdapter = new LessonPagerAdapter(this, getSupportFragmentManager(), lessonData);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        HelpDialog.showIfNeeded(this, "help_pages_lessons", getResources().getString(R.string.lessons_help_pages));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The helper opened in onCreate is closed only here, so it stays open for the whole life
        // of the activity.
        database.close();
    }
}
