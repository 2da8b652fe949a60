/*
 * Starts the purchase activity from whatever activity was passed in. No flags are set and the
 * caller is not finished, so back returns to the features page.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Buy button of the features page: opens the purchase screen.
 */
public class BuyButtonListener implements View.OnClickListener {

	private final Activity activity;

	public BuyButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, BuyGooglePlay2025.class);
		activity.startActivity(intent);
	}
}
