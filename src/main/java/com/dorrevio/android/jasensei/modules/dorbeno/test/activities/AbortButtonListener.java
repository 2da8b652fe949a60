/*
 * Forwards each click on the view it is attached to straight to Test.confirmAbort, and does
 * nothing else.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

class AbortButtonListener implements View.OnClickListener {
    private final Test test;

    AbortButtonListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View view) {
        test.confirmAbort();
    }
}
