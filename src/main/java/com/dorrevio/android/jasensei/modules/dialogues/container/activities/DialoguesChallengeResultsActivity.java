/*
 * Shows the results screen of a dialogue challenge and, when back is pressed, reopens the
 * dialogues screen for the same dialogue. The dialogue id comes in as an intent extra in onCreate
 * and goes back out under the same extra key that DialoguesActivity reads.
 */
package com.dorrevio.android.jasensei.modules.dialogues.container.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;

/**
 * @description Activity for challenge results
 */
public class DialoguesChallengeResultsActivity extends BaseActivity {

	//VARIABLES
	public long selectedDialogueId;

	//return to the dialogues activity
	public final void returnToDialogues() {
		Intent intent = new Intent(this, DialoguesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ARGS_SELECTED_DIALOGUE_ID", selectedDialogueId);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dialogues_challenge_results);

		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

		// retrieve selected dialogue id
		Intent intent = getIntent();
		// If the extra is absent this is -1, and that -1 is passed on unchanged to
		// DialoguesActivity.
		selectedDialogueId = intent.getLongExtra("ARGS_SELECTED_DIALOGUE_ID", -1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not relaunch the dialogues
		// screen on each repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnToDialogues();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
