package com.dorrevio.android.jasensei.modules.lessons.list.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.db.model.Lesson2;
import app.prefs.AppPreferences;

/**
 * Rows of the lessons list: the lesson title, and under it its keywords when the
 * "learning_display_comment" option of the lessons module is on.
 */
public class LessonsListAdapter extends CursorAdapter {

    public final LayoutInflater inflater;

    public LessonsListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String language = AppPreferences.getLanguage(context);
        Lesson2 lesson = new Lesson2(cursor);
        boolean showComment = context.getSharedPreferences("lessons_module_prefs", Context.MODE_PRIVATE).getInt("learning_display_comment", 1) == 1;

        ((TextView) view.findViewById(android.R.id.text1)).setText(lesson.getTitle(language));
        TextView commentView = view.findViewById(android.R.id.text2);
        // Lesson2.getKeywords gives the title, so the keywords are read from their fields.
        commentView.setText(language.equals("fr") ? lesson.keywordsFr
                : language.equals("en") || lesson.keywordsTrad.isEmpty() ? lesson.keywordsEn : lesson.keywordsTrad);
        commentView.setVisibility(showComment ? View.VISIBLE : View.GONE);
    }
}
