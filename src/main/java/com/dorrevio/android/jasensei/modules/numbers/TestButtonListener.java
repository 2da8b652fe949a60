/*
 * Click handler that starts Setup, the screen where a group of numbers is picked and the test
 * runs, from the NumbersMenu it was built with.
 */
package com.dorrevio.android.jasensei.modules.numbers;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup;

/**
 * Opens the numbers test setup.
 */
public class TestButtonListener implements View.OnClickListener {
    private final NumbersMenu activity;

    public TestButtonListener(NumbersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent names only the target class and carries no extras.
        Intent intent = new Intent();
        intent.setClass(activity, Setup.class);
        activity.startActivity(intent);
    }
}
