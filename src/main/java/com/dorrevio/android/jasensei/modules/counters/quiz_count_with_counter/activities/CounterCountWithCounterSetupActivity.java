/*
 * Hosts the setup screen for the counter quiz, applying window insets when created. It sets the
 * background image in onStart and releases it in onStop, so the image is held only while the
 * screen is visible.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.activities;

import android.net.Uri;
import android.os.Bundle;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.fragments.CounterCountWithCounterSetupFragment;

import app.base.BaseActivity;

public class CounterCountWithCounterSetupActivity extends BaseActivity implements CounterCountWithCounterSetupFragment.CounterSetupListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counters_quiz_count_with_counter_setup);
		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		JaSenseiApplication.setBackgroundImage(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		JaSenseiApplication.releaseBackgroundImage(this);
	}

	/**
	 * The setup fragment's listener callback is implemented empty, so interactions reported
	 * through it are ignored.
	 */
	public void onFragmentInteraction(Uri uri) {}
}
