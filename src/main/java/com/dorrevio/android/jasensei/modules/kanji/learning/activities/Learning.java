package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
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
import app.database.KanjiDb;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;
import shared.app.main.common.utils.radicals.RadicalDictionary;
import com.dorrevio.android.jasensei.models.kanji.Kanji;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.kana.KanaConverter;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.models.vocabulary.Vocabulary;
import com.dorrevio.android.jasensei.modules.kanji.learning.StrokeDrawingView;
import shared.app.main.common.ui.kanji.search.adapters.KanjiGridAdapter;
import com.dorrevio.android.jasensei.views.KanjiStrokesGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Kanji learning activity
 */
public class Learning extends Activity {

    //The kanji db
    KanjiDb dbHelper;
    //The vocabulary db to query
    private VocabularyDatabase kanjiDb;

    //The drawing view
    StrokeDrawingView drawingView;

    /**
     * Contains the list of kanji
     * Should be updated to follow the current jouyou and group settings
     * Could also contain a custom kanji list when the kanji learning is requested from another activity
     */
    Cursor kanjiCursor;

    /**
     * Stores the current kanji
     */
    Kanji currentKanji;

    
    /*
     * Search ImageView
     */
    private ImageView searchButton;

    /**
     * Jouyou spinner
     */
    Spinner jouyouSpinner;

    /**
     * Group spinner
     */
    private Spinner groupSpinner;

    /**
     * Kanji gallery
     */
    private Gallery kanjiGallery;

    /*
     * Adapter for the kanji gallery
     */
    private SpinnerAdapter galleryAdapter;

    /*
     * Kanji being studied
     */
    private TextView kanjiText;

    /*
     * Meaning of the kanji being studied
     */
    private TextView meaningText;
    
    /*
     * Strokes value
     */
    private TextView strokesValue;
    
    /*
     * Frequency value
     */
    private TextView frequencyValue;

    /*
     * Skip value
     */
    private TextView skipValue;

    /*
     * Bushu value
     */
    private TextView bushuValue;

    /*
     * On'yomi value
     */
    private TextView onyomiValue;

    /*
     * Kun'yomi value
     */
    private TextView kunyomiValue;

    /*
     * Vocabulary examples
     */
    private TextView examplesText;

    /*
     * Vocabulary examples title
     */
    private TextView examplesTitle;

    /*
     * Vocabulary examples button
     */
    private Button examplesLearnButton;

    /*
     * Install module message TextView
     */
    private TextView installModuleText;

    /*
     * Strokes GridView
     */
    private KanjiStrokesGridView strokesGrid;

    //The SlidingDrawer object
    SlidingDrawer drawDrawer;
    //The SlidingDrawer's handle
    ImageView drawHandle;

    //Erase drawing button
    private Button eraseButton;

    //Help toggle button
    ToggleButton helpToggle;

    /**
     * Select the first kanji of the kanjiCursor
     * Update the kanji details elements with that kanji
     */
    private void selectFirstKanji(){
        //select the first kanji
        kanjiGallery.setSelection(0, true);
        //select the first kanji details
        kanjiCursor.moveToPosition(0);
        //Display first kanji details
        currentKanji = new Kanji(kanjiCursor);
        // Must come after currentKanji is rebuilt from row 0, since every detail shown is read
        // from currentKanji.
        updateKanjiDetails();
    }

    /**
     * Updates the kanji details elements with currentKanji
     */
    final void updateKanjiDetails() {

        String meanings = "";
        // Numbering starts at 1. For example "water|river" becomes "1. water \n2. river \n" before
        // the trim below.
        int meaningCursor = 1;

        // Meaning(s)
        StringTokenizer tk;
        // Getting the language code for a localised meaning
        String mKanjiLanguages = AppPreferences.getLanguage(this);
        // French : check the French meaning first
        if (mKanjiLanguages.equals("fr")) {
            //Get french translation
            tk = new StringTokenizer(currentKanji.getFrenchMeanings(),"|");
            //If no meaning, prepare the english meanings string
            if (tk.countTokens() <= 0) {
                //get english translation
                tk = new StringTokenizer(currentKanji.getEnglishMeanings(),"|");
            }
        }
        // English : display the english meaning first
        else {
            //Get english translation
            tk = new StringTokenizer(currentKanji.getEnglishMeanings(),"|");
        }
        // StringTokenizer skips empty tokens, so "a||b" still numbers 1 and 2. If the French field
        // yields no token, the English field is used instead.
        while(tk.hasMoreTokens()) {
            meanings += String.valueOf(meaningCursor) + ". " + tk.nextToken() + " \n";
            meaningCursor++;
        }
        // Remove the trailing " \n" separator
        if (meanings.length() > 2){meanings = meanings.substring(0,(meanings.length() - 2));}
        else {meanings = "";}

        // On'Yomi
        String mKanjiOnYomi = "";

        // Readings are joined with ", ". For example "SUI|SHI" becomes "SUI, SHI" after the trim,
        // and an empty field becomes "".
        tk = new StringTokenizer(currentKanji.getOnyomi(),"|");
        while(tk.hasMoreTokens()){
            mKanjiOnYomi += tk.nextToken() + ", ";
        }
        // Remove the trailing ", " separator
        if (mKanjiOnYomi.length() > 2) mKanjiOnYomi = mKanjiOnYomi.substring(0,(mKanjiOnYomi.length() - 2));
        else mKanjiOnYomi = "";


        // Kun'Yomi
        String mKanjiKunYomi = "";
        tk = new StringTokenizer(currentKanji.getKunyomi(),"|");

        while(tk.hasMoreTokens()){
            mKanjiKunYomi += tk.nextToken() + ", ";
        }
        // Remove the trailing ", " separator
        if (mKanjiKunYomi.length() > 2) mKanjiKunYomi = mKanjiKunYomi.substring(0,(mKanjiKunYomi.length() - 2));
        else mKanjiKunYomi = "";

        // Bushu : Get the translation of the key bushu and the bushu
        RadicalDictionary labels = new RadicalDictionary(AppPreferences.getLanguage(this));
        // The key bushu is shown as its label and its name, separated by one space.
        String keyBushuString = labels.getRadical(currentKanji.getKeyBushu()) + " " + labels.getRadicalName(currentKanji.getKeyBushu());

        //Converter for the readings
        KanaConverter kanjiReader = new KanaConverter();

        kanjiText.setText(currentKanji.getKanji());
        meaningText.setText(meanings);
        strokesValue.setText(String.valueOf(currentKanji.getStrokeCount()));
        frequencyValue.setText(String.valueOf(currentKanji.getFrequency()));
        skipValue.setText(String.valueOf(currentKanji.getSkipCode()));
        bushuValue.setText(keyBushuString);
        // The first line is the joined reading text. The second is that same text, separators
        // included, passed through KanaConverter.toRomaji.
        onyomiValue.setText(mKanjiOnYomi + "\n" + kanjiReader.toRomaji(mKanjiOnYomi));
        kunyomiValue.setText(mKanjiKunYomi + "\n" + kanjiReader.toRomaji(mKanjiKunYomi));

        //Get examples vocabulary cursor
        Cursor vocabCursor = kanjiDb.fetchExamplesForKanji(currentKanji.getId());
        // Managed here, then closed and unmanaged at the end of this method, so repeated calls do
        // not leave managed cursors behind.
        startManagingCursor(vocabCursor);
        //the current vocab element and it's value
        String currentVocabularyElementContent = "";

        //loop through the cursor and display each element
        for(int i=0; i<vocabCursor.getCount(); i++) {
            //move cursor to a position
            vocabCursor.moveToPosition(i);
            //Get the current vocabulary entry
            Vocabulary vocabElement = new Vocabulary(vocabCursor);
            String vocabTranslation;
            // Any setting other than "fr" gives the English meaning, the same rule used for the
            // kanji meanings above.
            if(AppPreferences.getLanguage(this).equals("fr")) {
                vocabTranslation = vocabElement.getFrenchMeaning();
            }
            else {
                vocabTranslation = vocabElement.getEnglishMeaning();
            }
            // Entries end with <br/> because the text is rendered with Html.fromHtml. The last
            // entry also keeps its <br/>.
            currentVocabularyElementContent += vocabElement.getWriting() + " - " + vocabElement.getReading() + " - " + vocabTranslation + "<br/>";
        }

        //check if medias are installed
        ExternalStorageManager moduleStorage = new ExternalStorageManager(this);
        // Module 1's folder is the one counted as installed media.
        ContentItem moduleVocabulary = new ModuleCatalog(this).getModule(1);
        File lastMediaFile = new File(moduleStorage.getExternalPath(), moduleVocabulary.getName());
        boolean areMediasInstalled = false;
        // The folder must exist, be a directory and directly hold at least 500 entries. File.list
        // is not recursive.
        if(lastMediaFile.exists() && lastMediaFile.isDirectory()) {
            //Count files in the folder
            if(lastMediaFile.list().length >= 500) {
                areMediasInstalled = true;
            }
        }

        //check if at least 1000 vocab entries are installed
        Cursor allVocabularyCursor = kanjiDb.fetchAllVocabulary();
        startManagingCursor(allVocabularyCursor);
        boolean are1000VocabInstalled = false;
        // Counts the whole vocabulary table, not the examples of the current kanji.
        if(allVocabularyCursor.getCount() >= 1000) {
            are1000VocabInstalled = true;
        }
        allVocabularyCursor.close();
        stopManagingCursor(allVocabularyCursor);

        //If the vocabulary module is not installed
        if(!areMediasInstalled || !are1000VocabInstalled) {
            installModuleText.setVisibility(View.VISIBLE);
            examplesLearnButton.setVisibility(View.GONE);
            examplesText.setVisibility(View.GONE);
        }
        else {
            installModuleText.setVisibility(View.GONE);
            examplesLearnButton.setVisibility(View.VISIBLE);
            examplesText.setVisibility(View.VISIBLE);
        }

        //If no vocabulary examples, do not display them
        if(vocabCursor.getCount()<=0) {
            examplesLearnButton.setVisibility(View.GONE);
            examplesTitle.setVisibility(View.GONE);
        }
        else {
            examplesLearnButton.setVisibility(View.VISIBLE);
            examplesTitle.setVisibility(View.VISIBLE);
        }

        //update strokes sheet
        strokesGrid.setStrokesDataFromKanji(currentKanji);

        examplesText.setText(Html.fromHtml(currentVocabularyElementContent));

        // Closed before stopManagingCursor, so the activity no longer tracks a cursor that is
        // already closed.
        vocabCursor.close();
        stopManagingCursor(vocabCursor);
    }

    /**
     * Fills the group Spinner depending on the current jouyou grade
     */
    public final void fillGroupSpinner() {

        Spinner spinnerGroup = (Spinner) findViewById(R.id.spinner_learning_kanji_group);
        // Position 0 is the ungraded list (see loadKanjiList) and has a single group.
        int jouyou = jouyouSpinner.getSelectedItemPosition();

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        String groupLabel = getResources().getString(R.string.group_label);

        // The loop bounds are exclusive. For example case 1 (i<5) gives groups 1 to 4. A position
        // with no case leaves the adapter empty.
        switch (jouyou) {
            case 0:
                adapter.add(groupLabel + " 1");
                break;
            case 1:
                for(int i=1;i<5;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 2:
                for(int i=1;i<9;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 3:
                for(int i=1;i<11;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 4:
                for(int i=1;i<11;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 5:
                for(int i=1;i<10;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 6:
                for(int i=1;i<10;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 7:
                for(int i=1;i<11;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 8:
                for(int i=1;i<11;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 9:
                for(int i=1;i<11;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 10:
                for(int i=1;i<11;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
            case 11:
                for(int i=1;i<8;i++) {
                    adapter.add(groupLabel + " "+i);
                }
                break;
        }

        // The same view as groupSpinner, since both are looked up by
        // R.id.spinner_learning_kanji_group.
        spinnerGroup.setAdapter(adapter);

    }


    /**
     * Jouyou position 0 loads the ungraded kanji and ignores group. Any other position loads that
     * jouyou and group. An empty ungraded list shows a warning instead of loading.
     */
    public final void loadKanjiList(int jouyou, int group) {
        //Retrieve the kanjis from jouyou grades list or unknown grade list
        Cursor cursor;
        if(jouyou==0) cursor = dbHelper.fetchUngradedKanji();
        else cursor = dbHelper.fetchKanjiByGroup(jouyou, group);

        // Only the ungraded list is checked for being empty. A graded result goes to the gallery
        // and to selectFirstKanji whatever its count.
        if(jouyou==0 && cursor.getCount()<=0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.warning);
            alert.setMessage(R.string.kanji_learning_alert_kanji_list_empty);
            alert.setNeutralButton(R.string.back, new WarningDismissListener(this));
            alert.show();
            // Moves the jouyou spinner to position 1. kanjiCursor and the gallery keep their
            // previous content.
            jouyouSpinner.setSelection(1);
            // Closed by hand because this cursor was never handed to startManagingCursor.
            cursor.close();
        }
        else {
            startManagingCursor(cursor);
            galleryAdapter = new KanjiGridAdapter(this,cursor);
            kanjiGallery.setAdapter(galleryAdapter);
            //define the kanjiCursor
            this.kanjiCursor = cursor;
            //selects the first kanji
            selectFirstKanji();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.kanji_learning);

        //Open database
        dbHelper = new KanjiDb(this);
        // Both databases are opened before any list is loaded, because loadKanjiList and
        // updateKanjiDetails query them. They are closed in onDestroy.
        dbHelper.open5();
        kanjiDb = new VocabularyDatabase(this);
        kanjiDb.open();

        searchButton = (ImageView) findViewById(R.id.search_button_learning_kanji);
        jouyouSpinner = (Spinner) findViewById(R.id.spinner_learning_kanji_jouyou);
        groupSpinner = (Spinner) findViewById(R.id.spinner_learning_kanji_group);
        kanjiGallery = (Gallery) findViewById(R.id.gallery_learning_kanji);
        kanjiText = (TextView) findViewById(R.id.text_learning_kanji_kanji);
        meaningText = (TextView) findViewById(R.id.text_learning_kanji_meaning);
        strokesValue = (TextView) findViewById(R.id.text_learning_kanji_strokes_value);
        frequencyValue = (TextView) findViewById(R.id.text_learning_kanji_frequency_value);
        skipValue = (TextView) findViewById(R.id.text_learning_kanji_skip_value);
        bushuValue = (TextView) findViewById(R.id.text_learning_kanji_key_bushu_value);
        onyomiValue = (TextView) findViewById(R.id.text_learning_kanji_onyomi_value);
        kunyomiValue = (TextView) findViewById(R.id.text_learning_kanji_kunyomi_value);
        examplesText = (TextView) findViewById(R.id.text_learning_kanji_words_examples);
        examplesTitle = (TextView) findViewById(R.id.text_learning_kanji_words_examples_title);
        examplesLearnButton = (Button) findViewById(R.id.text_learning_kanji_words_examples_learn);
        installModuleText = (TextView) findViewById(R.id.text_learning_kanji_install_vocabulary_module);
        strokesGrid = (KanjiStrokesGridView) findViewById(R.id.grid_learning_kanji_strokes_order);
        eraseButton = (Button) findViewById(R.id.draw_erase_button_learning_kanji);
        helpToggle = (ToggleButton) findViewById(R.id.draw_help_button_learning_kanji);
        drawDrawer = (SlidingDrawer) findViewById(R.id.draw_learning_kanji);
        drawHandle = (ImageView) findViewById(R.id.draw_handle_learning_kanji);

        String requestedKanjis = null;
        // When the saved state holds a kanji string, the whole loading block below is skipped,
        // including the spinner setup.
        if(savedInstanceState!=null) requestedKanjis = (String) savedInstanceState.getSerializable("kanji_utilises");

        if(requestedKanjis==null) {
            //check for kanjis from other activity
            Bundle bundle = getIntent().getExtras();
            // Expected as kanji ids separated by "|", for example "12|45|7". Each token must parse
            // as a long, or Long.valueOf throws NumberFormatException.
            if(bundle!=null) requestedKanjis = bundle.getString("kanji_utilises");

            if(requestedKanjis!=null) {
                //disable jouyou and group spinners
                jouyouSpinner.setVisibility(View.GONE);
                groupSpinner.setVisibility(View.GONE);

                //load requested kanjis
                //create an array of kanjis to learn
                StringTokenizer idTokenizer = new StringTokenizer(requestedKanjis, "|");
                //list of kanji ids
                ArrayList<Long> kanjiList = new ArrayList<Long>();
                //loop through each ids and add it to the list of ids to query
                while (idTokenizer.hasMoreTokens()) {
                    kanjiList.add(Long.valueOf(idTokenizer.nextToken()));
                }
                //query the adequate kanjis in dbHelper
                Cursor cursor = dbHelper.fetchByIdsSorted(kanjiList, null);
                startManagingCursor(cursor);

                // No matching id falls back to jouyou position 1, group 1. The spinners stay
                // hidden and the jouyou adapter is never set in this path.
                if(cursor.getCount()<=0) {
                    //display message
                    Toast.makeText(getApplicationContext(),R.string.kanji_learning_kanji_still_missing_kanji ,Toast.LENGTH_LONG).show();
                    //load the kanjis of jouyou 1, group 1
                    loadKanjiList(1,1);
                }
                else {
                    //define the kanjiCursor
                    kanjiCursor = cursor;
                    //create a galleryAdapter based on the matching id cursor list
                    galleryAdapter = new KanjiGridAdapter(this,cursor);
                    kanjiGallery.setAdapter(galleryAdapter);

                    //selects the first kanji
                    selectFirstKanji();
                }
            }

            //no requested kanjis from other activity
            if(requestedKanjis==null) {
                // Setting the spinner for jouyou categories
                Spinner spinner = (Spinner) findViewById(R.id.spinner_learning_kanji_jouyou);
                // and an adapter for the spinner
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.kanji_jouyou, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // spinner is the same view as jouyouSpinner. The adapter must be set before the
                // selection moves to 1, and fillGroupSpinner reads that selection, so this order
                // must hold.
                spinner.setAdapter(adapter);

                //update jouyou spinner's to jouyou 1
                jouyouSpinner.setSelection(1);

                //fill group spinner
                fillGroupSpinner();

                //select the kanjis of the selected kanji list
                loadKanjiList(1, 1);
            }
        }

        //Create and display the drawing view
        drawingView = new StrokeDrawingView(this);

        //Brings to drawing view to front
        drawingView.bringToFront();
        //Add the drawing view to it's FrameLayout
        FrameLayout drawLayout = (FrameLayout) findViewById(R.id.draw_surface_area_learning_kanji);
        // The listeners are attached after the first list is loaded, so the setSelection calls
        // above run before any selection listener is set.
        drawLayout.addView(drawingView);

        //all the listeners go here
        //------------------------------------------

        //Search button
        searchButton.setOnClickListener(new SearchClickListener(this));

        // jouyou spinner
        jouyouSpinner.setOnItemSelectedListener(new JouyouSelectListener(this));
        // group spinner
        groupSpinner.setOnItemSelectedListener(new GroupSelectListener(this));

        //when a kanji is selected
        kanjiGallery.setOnItemClickListener(new KanjiItemClickListener(this));
        //When long clicking a kanji
        kanjiGallery.setOnItemLongClickListener(new KanjiItemLongClickListener(this));

        //When learning examples from the displayed kanjis
        examplesLearnButton.setOnClickListener(new LearnExamplesClickListener(this));

        //Erase drawing pad on button press
        eraseButton.setOnClickListener(new EraseClickListener(this));

        //Set drawing pad helpToggle button listener
        helpToggle.setOnClickListener(new HelpToggleListener(this));

        // Drawer scroll listener
        drawDrawer.setOnDrawerScrollListener(new DrawerScrollListener(this));
    }

    @Override
    protected void onDestroy() {
        // Closes both databases opened in onCreate.
        super.onDestroy();

        //close database
        dbHelper.close();
        kanjiDb.close();
    }

}
