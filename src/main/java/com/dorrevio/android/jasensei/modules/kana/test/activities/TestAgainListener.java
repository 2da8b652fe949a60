/*
 * Click handler on the Result screen that opens a fresh Test; the intent carries no extras from
 * this result.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.Intent;
import android.view.View;

/**
 * Starts a new test with the same setup.
 */
class TestAgainListener implements View.OnClickListener {
    private final Result result;

    TestAgainListener(Result result) {
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(result, Test.class);
        result.startActivity(intent);
        // Finishing Result keeps the old result from coming back when the new test is left.
        result.finish();
    }
}
