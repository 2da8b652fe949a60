package com.dorrevio.android.jasensei.modules.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrevio.android.jasensei.R;

/**
 * Shown once a purchase is activated. The button goes back to the main menu, which reloads the
 * premium state.
 */
public class ThanksForBuying extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_thanks_for_buying);

		findViewById(R.id.thanks_back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ThanksForBuying.this, MainMenuActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
