/*
 * Shows the speed reading statistics layout with window insets applied to the root view; Back
 * keeps its default behaviour because no key handling is overridden.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.activities;

import android.os.Bundle;

import app.base.BaseActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

public class KanaSpdRdgStatisticsActivity extends BaseActivity {

    /**
     * Public defaults, id 1 and untimed, that this class never updates.
     */
    public Long selectedId = 1L;
    public boolean isTimed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kana_spdrdg_statistics);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

}
