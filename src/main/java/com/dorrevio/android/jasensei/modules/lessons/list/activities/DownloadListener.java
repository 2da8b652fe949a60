/*
 * Starts the lessons install activity from the list screen. No flags are set and the list is not
 * finished, so back returns to the list.
 */
package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;
import android.content.Intent;

import com.dorrevio.android.jasensei.modules.lessons.installation.activities.Install;

/**
 * Opens the install screen of the lessons module.
 */
public class DownloadListener implements View.OnClickListener {
    private final LessonsList activity;

    public DownloadListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
