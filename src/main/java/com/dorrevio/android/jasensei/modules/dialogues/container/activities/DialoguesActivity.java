package com.dorrevio.android.jasensei.modules.dialogues.container.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.IOException;
import java.io.InputStream;

import app.menu.MenuNavigator;
import callbacks.PhraseSelectionListener;
import callbacks.SettingsListener;
import app.phrasedetail.PhraseDetailFragment;

/**
 * @description Activity for the dialogues container
 */
public class DialoguesActivity extends AppCompatActivity implements PhraseSelectionListener {

	//VARIABLES
	//contains the current dialogue id being displayed
	public Long selectedDialogueId;
	//for toggling between one-pane and two-pane modes
	public boolean isDualPane = false;
	public boolean isDisplayPending = false;

	//LIFECYCLE METHODS
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		JaSenseiApplication.releaseBackgroundImage(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dialogues);

		// Runs after setContentView so the decor view already holds the inflated layout.
		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

		//to keep track of selected dialogue if device changes orientation
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				//go with first element of the list !
				selectedDialogueId = 1L;
			} else {
				// Extras present without this key also fall back to dialogue 1.
				selectedDialogueId = extras.getLong("ARGS_SELECTED_DIALOGUE_ID", 1);
			}
		} else {
			// Key must match the one written in onSaveInstanceState.
			selectedDialogueId = savedInstanceState.getLong("SELECTED_TEXT_ID", 1);
		}
		
		// Are we in dual pane layout?
		if (findViewById(R.id.dialogues_detailed_fragment) != null) {
			// Only the two-pane layout contains the detail container, so its presence decides the
			// mode.
			isDualPane = true;
		}

		// Must run after selectedDialogueId is set, since the day-mode path loads the asset named
		// by getPhraseId().
		setBackgroundImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//handle each item click with dedicated activities
		return MenuNavigator.onItemSelected(item, this);
	}

	/**
	 * Push current selection to save instance.
	 * @param outState Used to save activity state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Unboxes selectedDialogueId, which onCreate always sets before this can run.
		outState.putLong("SELECTED_TEXT_ID", selectedDialogueId);
	}


	/**
	 * Called when one of the sentences list items are selected.
	 * @param phraseId The phrase to display
	 */
	@Override
	public void onSelectPhrase(Long phraseId) {
		// In single-pane mode a phrase selection is ignored here.
		if (isDualPane) {//if two panes container
			FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentById(R.id.dialogues_detailed_fragment) != null && fm.findFragmentById(R.id.dialogues_detailed_fragment) instanceof PhraseDetailFragment) {
				//we already have a detailed fragment: simply load up new text
				PhraseDetailFragment pdf = (PhraseDetailFragment) fm.findFragmentById(R.id.dialogues_detailed_fragment);
				if(pdf != null) {
					// Reuses the existing detail fragment instead of replacing it.
					pdf.loadPhrase(phraseId, true);
				}
			} else {//create a new phrases detail fragment from this dialogue activity
				PhraseDetailFragment pdf = new PhraseDetailFragment();
				Bundle args = new Bundle();
				args.putLong("args_selected_phrase_id_long", phraseId);
				args.putInt("args_hide_show_smartphone_button", 1);
				args.putInt("args_hide_speaking_recognition_button", 1);
				args.putInt("args_hide_top_header_sentence_area", 1);
				args.putInt("args_hide_audio_play_button", 1);
				pdf.setArguments(args);
				fm.beginTransaction().replace(R.id.dialogues_detailed_fragment, pdf).commit();
			}
		}
	}


	public void onTextDisplayChanged(boolean enabled) {
	}

	public void onFuriganaDisplayChanged(boolean enabled) {
		//find child fragment and tell it the setting has been toggled
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.dialogues_general_fragment);

		// instanceof is also false for null, so a missing fragment makes this a no-op.
		if(fragment instanceof SettingsListener) {
			((SettingsListener) fragment).onToggled(enabled);
		}
	}

	public void onZoomedInDisplayChanged(boolean enabled) {
	}

	public void onTextSizeChanged(int zoomLevel) {
		//find child fragment and tell it the setting has been changed
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.dialogues_general_fragment);

		if(fragment instanceof SettingsListener) {
			((SettingsListener) fragment).onLevelChanged(zoomLevel);
		}
	}

	public void onInitiateOriginalDialogue(Long dialogueId) {

	}

	@Override
	public Long getPhraseId() {
		// Returns the dialogue id, which setBackgroundImage also uses to build the asset path.
		return selectedDialogueId;
	}

	public void setBackgroundImage() {
		// -1 means no drawable: the dialogue's own asset image is shown instead.
		int menuBackground = -1;
		int sampleSize = 1;
		ImageView background = null;

		//load background screen
		if (findViewById(R.id.background_reading) != null) {
			background = findViewById(R.id.background_reading);
			// The decode loop only doubles from here, so the drawable is never decoded above half
			// size.
			sampleSize = 2;
			if (!getResources().getBoolean(R.bool.night_mode)) {
				menuBackground = -1;
			} else {
				menuBackground = R.drawable.background_menu_dark;
			}
		}

		if (background != null) {
			if (menuBackground > -1) {
				//remove hardware acceleration for this view
				background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// Bounds-only pass: fills outHeight and outWidth without allocating pixels.
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), menuBackground, bmOptions);
				int photoHeight = bmOptions.outHeight;
				int photoWidth = bmOptions.outWidth;

				// Get the dimensions of the device screen
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				DisplayMetrics displaymetrics = new DisplayMetrics();
				// Without a WindowManager the metrics stay at zero, and the loop below doubles
				// sampleSize until the halved sizes divide down to zero.
				if(wm != null) {
					wm.getDefaultDisplay().getMetrics(displaymetrics);
				}
				int targetHeight = displaymetrics.heightPixels;
				int targetWidth = displaymetrics.widthPixels;

				// Determine how much to scale down the image
				if (photoHeight > targetHeight || photoWidth > targetWidth) {
					final int halfPhotoHeight = photoHeight / 2;
					final int halfPhotoWidth = photoWidth / 2;
					// Doubles while both halved sizes exceed the screen. Example: 8000x6000 photo,
					// 1920x1080 screen: halves 4000 and 3000; at 2 gives 2000>1920 and 1500>1080,
					// so 4; at 4 gives 1000, stop.
					while ((halfPhotoHeight / sampleSize) > targetHeight && (halfPhotoWidth / sampleSize) > targetWidth) {
						sampleSize *= 2;
					}
				}

				// Decode the image file into a Bitmap sized to fill the screen
				bmOptions.inSampleSize = sampleSize;
				// Second pass decodes the pixels at the chosen sample size.
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), menuBackground, bmOptions);
				// A failed decode returns null and leaves the view unchanged.
				if (bitmap != null) {
					background.setImageBitmap(bitmap);
				}
			} else if (menuBackground == -1) {
				//load up dialogue image
				// Expects img/dialogues/<dialogue id>.jpg; a missing asset throws IOException,
				// which is only logged.
				try (InputStream is = getAssets().open("img/dialogues/" + getPhraseId() + ".jpg")) {
					background.setImageDrawable(Drawable.createFromStream(is, null));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
