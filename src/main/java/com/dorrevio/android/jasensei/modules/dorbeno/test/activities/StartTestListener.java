package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

class StartTestListener implements View.OnClickListener {
    private final Setup setup;

    StartTestListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.startTest();
    }
}
