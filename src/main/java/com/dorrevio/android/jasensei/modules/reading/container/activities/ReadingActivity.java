/*
 * Shows one reading text, chosen by an id taken from saved state, else from the intent's
 * SELECTED_TEXT_ID extra, else 1, and hands that id to its fragments through getSelectedTextId.
 * When the inflated layout has the reading_detailed_fragment container, onSelectPhrase shows the
 * chosen phrase beside the text, either refreshing a PhraseDetailFragment already there or placing
 * a new one with four hide flags set. Without that container, onSelectPhrase does nothing. The
 * background image is set in onStart and released in onStop.
 */
package com.dorrevio.android.jasensei.modules.reading.container.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.menu.MenuNavigator;
import app.phrasedetail.PhraseDetailFragment;
import phrases.PhraseSelector;

public class ReadingActivity extends AppCompatActivity implements PhraseSelector {

  /**
   * Assigned on every path through onCreate, so the unboxing in onSaveInstanceState has a value to
   * write.
   */
  public Long selectedTextId;
  public boolean dualPane = false;
  public boolean initialized = false;

  @Override
  public Long getSelectedTextId() {
    return selectedTextId;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_reading);
    JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

    // Saved state takes priority over the intent, so a recreated activity keeps the same text;
    // with neither extras nor a saved value the id falls back to 1.
    if (savedInstanceState == null) {
      // get extras from intent
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        selectedTextId = 1L;
      } else {
        selectedTextId = extras.getLong("SELECTED_TEXT_ID", 1L);
      }
    } else {
      selectedTextId = savedInstanceState.getLong("SELECTED_TEXT_ID", 1L);
    }

    // Check if we are in dual pane (big screen)
    if (findViewById(R.id.reading_detailed_fragment) != null) {
      dualPane = true;
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return MenuNavigator.onItemSelected(item, this);
  }

  @Override
  public void onSaveInstanceState(Bundle out){
    super.onSaveInstanceState(out);
    out.putLong("SELECTED_TEXT_ID", selectedTextId);
  }

  @Override
  public void onSelectPhrase(Long phraseId) {

    if (dualPane) {
      FragmentManager fm = getSupportFragmentManager();
      PhraseDetailFragment phraseFrag;
      // Reusing the fragment through loadPhrase(phraseId, true) avoids a new transaction for every
      // phrase tapped.
      if (fm.findFragmentById(R.id.reading_detailed_fragment) != null && fm.findFragmentById(R.id.reading_detailed_fragment) instanceof PhraseDetailFragment) {
        // already displayed previous phrase, refresh it
        phraseFrag = (PhraseDetailFragment) fm.findFragmentById(R.id.reading_detailed_fragment);
        if (phraseFrag != null) {
          phraseFrag.loadPhrase(phraseId, true);
        }
      } else {
        // display first phrase
        Fragment f = new PhraseDetailFragment();
        Bundle args = new Bundle();
        // These keys must match what PhraseDetailFragment reads; each of the four flags is passed
        // as 1.
        args.putLong("args_selected_phrase_id_long", phraseId);
        args.putInt("args_hide_show_smartphone_button", 1);
        args.putInt("args_hide_speaking_recognition_button", 1);
        args.putInt("args_hide_top_header_sentence_area", 1);
        args.putInt("args_hide_audio_play_button", 1);
        f.setArguments(args);
        fm.beginTransaction().replace(R.id.reading_detailed_fragment, f).commit();
      }
    }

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

}
