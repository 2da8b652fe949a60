package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.kana.KanaEntry;
import com.dorrevio.android.jasensei.database.KanaDatabase;
import com.dorrevio.android.jasensei.modules.kana.learning.DrawingSurface;
import com.dorrevio.android.jasensei.modules.kana.learning.adapters.KanaGalleryAdapter;
import com.dorrevio.android.jasensei.views.KanjiStrokesGridView;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Kana learning activity
 */
public class Learning extends Activity {
	/** Kana database object */
	KanaDatabase kanaDatabase;
	private Button searchButton, hiraganaKatakanaButton;
	private Spinner groupSpinner;
	private Gallery kanaGallery;
	private FrameLayout primaryKanaText;
	private TextView kanaText;
	private FrameLayout secondaryKanaText;
	private TextView kanaText2;
	private KanjiStrokesGridView strokesGrid;
	private KanjiStrokesGridView compoundStrokesGrid;
	private Button drawEraseButton;
	ToggleButton drawHelpButton;
	SlidingDrawer drawer;
	ImageView drawerHandle;
	DrawingSurface drawSurface;
	Cursor cursor;
	private SpinnerAdapter adapter;
	String kanaMode = "hiragana";
	
	/** Current selected kana entry */
	KanaEntry currentKana;	
	
	/**
	 * Updates displayed kana and strokes order
	 */
	final void updateKanaDisplay(){
		// Requires currentKana to be set. An empty compound string means a single kana, shown in
		// the primary frame. Otherwise the second strokes grid and the secondary frame are shown.
		strokesGrid.setStrokesDataFromPaths(currentKana.getStrokePaths(kanaMode, false));
		if (kanaMode.equals("hiragana")) {
			if (currentKana.getHiraganaCompound().length() == 0) {
				// No combination
				compoundStrokesGrid.setVisibility(View.GONE);
				kanaText.setText(currentKana.getHiragana());
				primaryKanaText.setVisibility(View.VISIBLE);
				secondaryKanaText.setVisibility(View.GONE);
			} else {
				// Combination
				compoundStrokesGrid.setVisibility(View.VISIBLE);
				compoundStrokesGrid.setStrokesDataFromPaths(currentKana.getStrokePaths(kanaMode, true));
				kanaText2.setText(currentKana.getHiragana());
				primaryKanaText.setVisibility(View.GONE);
				secondaryKanaText.setVisibility(View.VISIBLE);
			}
		} else {
			if (currentKana.getKatakanaCompound().length() == 0) {
				// No combination
				compoundStrokesGrid.setVisibility(View.GONE);
				kanaText.setText(currentKana.getKatakana());
				primaryKanaText.setVisibility(View.VISIBLE);
				secondaryKanaText.setVisibility(View.GONE);
			} else {
				// Combination
				compoundStrokesGrid.setVisibility(View.VISIBLE);
				compoundStrokesGrid.setStrokesDataFromPaths(currentKana.getStrokePaths(kanaMode, true));
				kanaText2.setText(currentKana.getKatakana());
				primaryKanaText.setVisibility(View.GONE);
				secondaryKanaText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Selects entry at given position
	 * 
	 * @param position - item position
	 */
	private void selectPosition(int position){
		// Out-of-range positions are ignored, including -1, which the Gallery reports when nothing
		// is selected.
		if (position >= 0 && position < kanaGallery.getCount()) {
			kanaGallery.setSelection(position, true);
			// The cursor row must match the gallery position, because currentKana is built from
			// the current cursor row.
			cursor.moveToPosition(position);
			currentKana = new KanaEntry(cursor);
			updateKanaDisplay();
			// Fires the gallery's item-click handling for the newly selected item, as a user tap
			// would.
			kanaGallery.performItemClick(kanaGallery.getSelectedView(), kanaGallery.getSelectedItemPosition(), kanaGallery.getSelectedItemId());
		}
	}
	
	/**
	 * Toggles kana mode
	 * 
	 * @return mode - The new mode
	 */
	public final String toggleMode(){
		// Toogle mode variable
		if (kanaMode == "hiragana") {
			kanaMode = "katakana";
			Toast.makeText(Learning.this, R.string.kana_katakana_mode_selected, Toast.LENGTH_SHORT).show();
		} else {
			kanaMode = "hiragana";
			Toast.makeText(Learning.this, R.string.kana_hiragana_mode_selected, Toast.LENGTH_SHORT).show();
		}
		
		// Refresh adapter for Gallery
		selectPosition(kanaGallery.getSelectedItemPosition()); // Show current selected kana, in the new mode
		KanaGalleryAdapter galleryAdapter = (KanaGalleryAdapter) kanaGallery.getAdapter();
		galleryAdapter.setKanaMode(kanaMode);
		galleryAdapter.notifyDataSetChanged();
		
		return kanaMode;
	}
	
	/**
	 * Loads given kana group
	 * 
	 * @param group - The kana group to be loaded.
	 */
	public final void loadKanaGroup(int group){
		// Load cursor
		Cursor newCursor;
		// Group 0 loads every kana and group 7 loads the kana list. Any other value is passed on
		// as a group number.
		if (group == 0) {
			newCursor = kanaDatabase.fetchAllKana();
		} else if (group == 7) {
			newCursor = kanaDatabase.fetchKanaList();
		} else {
			newCursor = kanaDatabase.fetchKanaGroup(group);
		}
		
		// If group is empty, warn user
		if (group == 7 && newCursor.getCount() <= 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Learning.this);
			alert.setTitle(R.string.warning);
			alert.setMessage(R.string.kana_learning_alert_kana_list_empty);
			alert.setNeutralButton(R.string.back, new AlertDismissListener(Learning.this));
			alert.show();
			groupSpinner.setSelection(0);
			newCursor.close();
		} else {
			// Update global cursor
			startManagingCursor(newCursor);
			
			// Instantiating adapter for Gallery
			adapter = new KanaGalleryAdapter(this, newCursor, kanaMode);
			kanaGallery.setAdapter(adapter);
			cursor = newCursor;
			
			// Select first element
			selectPosition(0);
		}
	}
	
	/**
	 * Plays the sound of the given kana, if a raw resource exists for it
	 * 
	 * @param kana_id - The kana ID
	 */
	public final void playKanaSound(Long kana_id){
		// Set stream volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// kana_id must not be null, since it is unboxed here. Ids of 0 or less never play a sound.
		if (kana_id > 0) {
			// For example, id 12 looks up R.raw.kana_12. getIdentifier returns 0 when no such
			// resource exists.
			int resource = getResources().getIdentifier("kana_"+kana_id, "raw", getPackageName());
			if (resource > 0) {
				try {
					MediaPlayer mp = MediaPlayer.create(Learning.this, resource);
					// MediaPlayer.create returns null when the resource cannot be prepared.
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new SoundCompletionListener(Learning.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kana_learning);
		
		// Kana database helper
        kanaDatabase = new KanaDatabase(Learning.this);
        kanaDatabase.open();
		
		/** The search facility is set*/
		hiraganaKatakanaButton = (Button) findViewById(R.id.hiragana_katakana_button_learning_kana);
		searchButton = (Button) findViewById(R.id.search_button_learning_kana);
		/** The groups Spinner */
		groupSpinner = (Spinner) findViewById(R.id.spinner_learning_kana);
		/** The kana gallery */
		kanaGallery = (Gallery) findViewById(R.id.gallery_learning_kana);
		/** The kana textview */
		kanaText = (TextView) findViewById(R.id.text_learning_kana_kana);
		/** The strokes grid */
        strokesGrid = (KanjiStrokesGridView) findViewById(R.id.grid_learning_kana_strokes_order);
        /** The primary kana text */
        primaryKanaText = (FrameLayout) findViewById(R.id.primary_kana_text);
        /** The secondary kana text */
        secondaryKanaText = (FrameLayout) findViewById(R.id.secondary_kana_text);
        /** The kana textview */
		kanaText2 = (TextView) findViewById(R.id.text_learning_kana_kana2);
		/** The drawing tools */
		drawEraseButton = (Button) findViewById(R.id.draw_erase_button_learning_kana);
		drawHelpButton = (ToggleButton) findViewById(R.id.draw_help_button_learning_kana);
		drawer = (SlidingDrawer) findViewById(R.id.draw_learning_kana);
		drawerHandle = (ImageView) findViewById(R.id.draw_handle_learning_kana);
        /** Compound grid */
        compoundStrokesGrid = (KanjiStrokesGridView) findViewById(R.id.grid_learning_kana_strokes_order_compound);
		
		// If the activity is restored from last state
		/** Get last instance state */
        Bundle state = (savedInstanceState!=null?savedInstanceState:null);
		
        // The saved state is only checked for "kana_utilises". Both loading paths below run only
        // when it is absent.
        String extras = (state!=null?(String) state.getSerializable("kana_utilises"):null);
    	if (extras == null) {
    		// The activity is started normally
    		Intent intent = getIntent();
    		Bundle extras2 = intent.getExtras();      
    		String kana_utilises = (extras2!=null?extras2.getString("kana_utilises"):null);
    		if (kana_utilises!=null) {
    			// If kanas were passed in the intent, show them
    			StringTokenizer st = new StringTokenizer(kana_utilises,"|");
    			ArrayList<Long> values = new ArrayList<Long>();
    			while (st.hasMoreTokens()){
    				values.add(Long.valueOf(st.nextToken()).longValue());
    			}
    			
    			/** Load up the cursor with the list of given kanas */
    			cursor = kanaDatabase.fetchKanaByIds(values);
    			startManagingCursor(cursor);
    			
    			/** Instantiating adapter for Gallery */
    			adapter = new KanaGalleryAdapter(this, cursor, kanaMode);
    			kanaGallery.setAdapter(adapter);
    			
    			// Select first element
    			selectPosition(0);
    		} else {
    			// The regular use of the activity
        		// Populate the kana groups spinner
                Spinner s = (Spinner) findViewById(R.id.spinner_learning_kana);
                ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.kana_groups, android.R.layout.simple_spinner_item);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s.setAdapter(spinnerAdapter);
                
                // Load default group
                loadKanaGroup(0);
    		}
    	}
        
        drawSurface = new DrawingSurface(this);
        // Kept above the other children of the drawing area so strokes draw over them.
        drawSurface.bringToFront();
        FrameLayout drawArea = (FrameLayout) findViewById(R.id.draw_surface_area_learning_kana);
        drawArea.addView(drawSurface);
        
		/** Handling search data */
		searchButton.setOnClickListener(new SearchClickListener(Learning.this));
		
		/** Kana clicked */
		kanaText.setOnClickListener(new KanaTextClickListener(Learning.this));
		secondaryKanaText.setOnClickListener(new SecondaryTextClickListener(Learning.this));
		
		/** Handle the listeners */
		searchButton.setOnClickListener(new SearchListener(Learning.this));
		hiraganaKatakanaButton.setOnClickListener(new ModeToggleListener(Learning.this));
		groupSpinner.setOnItemSelectedListener(new GroupSelectedListener(Learning.this));
		kanaGallery.setOnItemClickListener(new KanaItemClickListener(Learning.this));
		kanaGallery.setOnItemLongClickListener(new KanaLongClickListener(Learning.this));
		drawEraseButton.setOnClickListener(new DrawEraseListener(Learning.this));
		drawHelpButton.setOnClickListener(new DrawHelpToggleListener(Learning.this));
		drawer.setOnDrawerScrollListener(new DrawerScrollListener(Learning.this));
	}
	
	/**
	 * Closes the kana database when the activity is destroyed
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy(), once the activity's managed cursors have been released.
		kanaDatabase.close();
	}
	
	/**
	 * Handles new intents
	 * 
	 * @param Intent intent
	 */
	@Override
	public void onNewIntent (Intent intent) {
		// Only search intents are handled. Any other intent is ignored.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			/** Load up the cursor with the search result */
			Cursor search_cursor = kanaDatabase.searchKana(query);
			// The search cursor is managed even when empty, so an unused result is still closed
			// with the activity.
			startManagingCursor(search_cursor);
			// A search with no results keeps the current gallery and cursor and only shows a
			// message.
			if (search_cursor.getCount()>0) {
				// If search succeeds show words
				adapter = new KanaGalleryAdapter(this, search_cursor, kanaMode);
				kanaGallery.setAdapter(adapter);
				cursor = search_cursor;
				
				// Select first element
				selectPosition(0);
			} else {
				// Message if no result is found
				Toast.makeText(Learning.this, R.string.search_result_null, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * To do when the activity is resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
