/*
 * Shows a kanji search form and, on search, builds a SQL condition string from its text fields and
 * spinners, runs it through the kanji database and swaps the form for a grid of results.
 * onActivityCreated opens the database, binds the widgets, fills the spinners, restores the saved
 * book choice and wires the listeners. performSearch then fills resultCursor and selectedKanjiIds,
 * which the grid, the list-manager dialog and the detail dialog all read. The book spinner's
 * position is kept across sessions in the preferences file "kanji_module_prefs" under "your_book".
 * onDestroy closes the database and any open cursors, so searches only work between those two
 * callbacks.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.KanjiDb;
import app.kanji7.KanjiListManagerDialog;
import shared.app.main.common.ui.kanji.search.adapters.KanjiGridAdapter;
import shared.app.main.common.utils.radicals.RadicalDictionary;
import app.prefs.AppPreferences;
import shared.app.main.common.utils.text.CharacterTypeChecker;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    //DATA ENGINES
    private KanjiDb database;
    /**
     * Cursor over the latest search results. It backs the result grid, is passed back into
     * fetchWhere on the next search, and is closed in onDestroy.
     */
    private Cursor resultCursor;
    private Cursor cursor;

    //WIDGETS
    private EditText directInput, meaningInput, bookReferenceInput;
    private Spinner strokes1Spinner, strokes2Spinner, radicalSpinner, jouyouSpinner, jlptSpinner, bookSpinner;
    private Button searchButton, addToListButton, detailButton, searchAgainButton, resetButton;
    ScrollView searchArea;
    LinearLayout resultArea;
    private GridView resultGrid;
    private TextView bookReferenceLabel;

    //other utils
    private String language;
    /**
     * Row ids from the latest search, each held once. The add-to-list and detail buttons read it,
     * so before any search they get an empty list.
     */
    private ArrayList<Integer> selectedKanjiIds = new ArrayList<>();
    //-----------------------------------------------------------------------------------------------------------
    //---------------------------------------  INITIALISER FRAGMENT  --------------------------------------------
    //-----------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kanji_search, container, false);
    }

    /**
     * Closes the database opened in onActivityCreated. instanceof is false for null, so each
     * cursor is closed only if one was actually assigned; nulling them afterwards stops a second
     * close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
        if (resultCursor instanceof Cursor) {
            resultCursor.close();
            resultCursor = null;
        }
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opened before any listener is attached, so performSearch always has an open database
        // until onDestroy closes it.
        database = new KanjiDb(getActivity());
        database.open5();

        directInput = getView().findViewById(R.id.kanji_search_direct_input);
        meaningInput = getView().findViewById(R.id.kanji_search_meaning_text);
        strokes1Spinner = getView().findViewById(R.id.kanji_search_number_strokes_spinner_1);
        strokes2Spinner = getView().findViewById(R.id.kanji_search_number_strokes_spinner_2);
        radicalSpinner = getView().findViewById(R.id.kanji_search_radical_spinner);
        jouyouSpinner = getView().findViewById(R.id.kanji_search_jouyou_spinner);
        jlptSpinner = getView().findViewById(R.id.kanji_search_jlpt_spinner);
        searchButton = getView().findViewById(R.id.kanji_search_search_button);
        searchAgainButton = getView().findViewById(R.id.kanji_search_search_again_button);
        addToListButton = getView().findViewById(R.id.kanji_search_add_to_list_button);
        resetButton = getView().findViewById(R.id.kanji_search_reset_button);
        searchArea = getView().findViewById(R.id.kanji_search_area);
        resultArea = getView().findViewById(R.id.kanji_result_area);
        resultGrid = getView().findViewById(R.id.kanji_search_result_grid);
        bookSpinner = getView().findViewById(R.id.kanji_search_your_book);
        bookReferenceLabel = getView().findViewById(R.id.kanji_search_book_reference_label);
        bookReferenceInput = getView().findViewById(R.id.kanji_search_book_reference_number);

        JaSenseiApplication.setJapaneseLocale(directInput);
        detailButton = getView().findViewById(R.id.kanji_search_display_in_detail_button);

        // Read only once, here. performSearch uses it to choose the translation column, so a
        // language change shows up only when the view is created again.
        language = AppPreferences.getLanguage(getActivity());//get app language

        //spinners
        initSpinners();
        // Must follow initSpinners, because setSelection needs the book adapter in place. It runs
        // before the listener below is attached, so it sets the reference fields' visibility
        // itself.
        restoreBookSelection();


        bookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Every new choice is saved at once. Position 0 hides the reference label and
                // input because performSearch has no reference column for position 0.
                saveBookSelection();
                if(index == 0){
                    bookReferenceLabel.setVisibility(View.GONE);
                    bookReferenceInput.setVisibility(View.GONE);
                }else{
                    bookReferenceLabel.setVisibility(View.VISIBLE);
                    bookReferenceInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        strokes1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        strokes2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        radicalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        jouyouSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //buttons and results
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the list manager dialog
                KanjiListManagerDialog listManager = new KanjiListManagerDialog();
                Bundle args = new Bundle();
                // Hands the dialog the ids of the whole latest search, not the single cell that
                // was tapped.
                args.putIntegerArrayList("args_selected_kanjis_integerarray", selectedKanjiIds);

                if (!listManager.isAdded()) {
                    listManager.setArguments(args);
                    listManager.show(getActivity().getSupportFragmentManager(), "dialog_list_manager");
                }
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailedKanji();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFields();
            }
        });

        searchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchForm();
            }
        });

        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //indicate an item is clicked and open DetailedKanjiDialogFragment to display kanji
                DetailedKanjiFragment detailedKanji = new DetailedKanjiFragment();
                Bundle args = new Bundle();
                // The clicked cell's view id is passed as the kanji id, so the grid adapter's cell
                // ids must be kanji row ids.
                args.putLong("args_selected_kanji_id_long", v.getId());

                if (!detailedKanji.isAdded()) {
                    detailedKanji.setArguments(args);
                    detailedKanji.show(getActivity().getSupportFragmentManager(), "detailed_kanji_sheet");
                }

            }

        });
    }
    //-----------------------------------------------------------------------------------------------------------
    //---------------------------------------------  METHODS  ---------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------
    private void initSpinners() {
        // Fills every spinner's adapter. restoreBookSelection and resetFields select positions, so
        // this has to run first.
        initBooksSpinner();
        initStrokes1Spinner();
        initStrokes2Spinner();
        initRadicalSpinner();
        initJouyouSpinner();
        initJlptSpinner();
    }

    private void initBooksSpinner() {
        // Create an ArrayAdapter for spinner using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.kanji_books, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        bookSpinner.setAdapter(adapter);
    }

    private void initJlptSpinner() {
        //set to 0, 5, 4, 3, 2, 1;
        // Create an ArrayAdapter for spinner using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.kanji_jlpt, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        jlptSpinner.setAdapter(adapter);
    }

    private void initJouyouSpinner() {
        //0: any, 1-6: set to as is, 7: grade 8
        // Create an ArrayAdapter for spinner using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.kanji_jouyou_search, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        jouyouSpinner.setAdapter(adapter);
    }

    /**
     * Chooses French radical names when the app language is "fr" and English for any other
     * language.
     */
    private void initRadicalSpinner() {
        String dicoLang;
        //get bushu i18n based on language set in app
        if(AppPreferences.getLanguage(getActivity()).equals("fr")){
            //language is french
            dicoLang = "fr";
        }else{
            dicoLang = "en";
        }

        RadicalDictionary dico = new RadicalDictionary(dicoLang);
        // Create an ArrayAdapter for spinner using the string array and a default spinner layout
        ArrayAdapter<String> adapter =  new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        radicalSpinner.setAdapter(adapter);

        // Position 0 means any radical. The loop then adds entries 1 to 214, so a spinner position
        // equals the radical number that performSearch writes into bushu= unchanged.
        adapter.add("-");//set any bushu
        for(int i = 1; i <= 214; i++){
            adapter.add(i + ". " + dico.getRadical(i) + " - " + dico.getRadicalName(i));
        }

    }

    private void initStrokes1Spinner() {
        //strokes number 1 values: -,=,<,>
        // Create an ArrayAdapter for spinner using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.kanji_strokes_1, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        strokes1Spinner.setAdapter(adapter);
    }

    /**
     * Position 0 means no count. Any other position is used directly as the stroke count, so the
     * string array must list counts 1, 2, 3… in order.
     */
    private void initStrokes2Spinner() {
        // Create an ArrayAdapter for spinner using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.kanji_strokes_2, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        strokes2Spinner.setAdapter(adapter);
    }

    private void restoreBookSelection() {
        SharedPreferences kanjiPref = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
        // Falls back to position 0, which means no book, when nothing has been saved yet.
        bookSpinner.setSelection(kanjiPref.getInt("your_book", 0));

        if(bookSpinner.getSelectedItemPosition() == 0){
            bookReferenceLabel.setVisibility(View.GONE);
            bookReferenceInput.setVisibility(View.GONE);
        }else{
            bookReferenceLabel.setVisibility(View.VISIBLE);
            bookReferenceInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The book spinner is left as it is, so a reset keeps the saved book choice and the visibility
     * of the reference fields.
     */
    private void resetFields(){
        //empty search fields
        meaningInput.setText("");
        directInput.setText("");
        bookReferenceInput.setText("");
        //reset spinners
        strokes1Spinner.setSelection(0);
        strokes2Spinner.setSelection(0);
        radicalSpinner.setSelection(0);
        jouyouSpinner.setSelection(0);
        jlptSpinner.setSelection(0);
    }

    private void saveBookSelection() {
        //save in preferences
        SharedPreferences kanjiPref = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
        SharedPreferences.Editor kanjiPrefEditor = kanjiPref.edit();
        kanjiPrefEditor.putInt("your_book", bookSpinner.getSelectedItemPosition());
        // commit writes to storage synchronously, so the choice is on disk before the next
        // restoreBookSelection reads it.
        kanjiPrefEditor.commit();
    }

    /**
     * Appends one " AND …" clause for each filter that is filled in, runs the query, collects the
     * unique ids and shows the result grid. If no filter is set, the condition stays "1" and every
     * row matches.
     */
    private void performSearch() {
        //kanji return
        String k = String.valueOf(directInput.getText()).trim().replace("\"","'");
        int kLength = k.length();
        // Starting from the always-true "1" lets every later filter be added as " AND …" without
        // checking whether an earlier clause exists.
        String query = "1";

        if(kLength > 0) {
            //user may have entered kanji(s), get them individually, check if it's a kanji to avoid injection and build OR condition for query
            CharacterTypeChecker checker = new CharacterTypeChecker();
            char[] chars = k.toCharArray();
            ArrayList<String> conditions = new ArrayList<>();
            if(chars.length > 0){
                for (char c : chars) {
                    // Only characters the checker classes as "kanji" become conditions; anything
                    // else is dropped. If no character qualifies, no direct-input clause is added
                    // at all.
                    if(checker.getCharacterType(String.valueOf(c)).equals("kanji")){
                        conditions.add("kanji = \"" + c + "\"");
                    }
                }
            }
            if(conditions.size() > 0){
                // Assigning instead of appending is correct here because query is still "1" at
                // this point. For example, input "日a本" gives 1 AND (kanji = "日" OR kanji = "本").
                String queryPart = "1 AND (" + TextUtils.join(" OR ", conditions) + ")";
                query = queryPart;
            }
        }

        //meaning
        String m = String.valueOf(meaningInput.getText()).trim().replace("\"","'");//avoid injection
        // A single-character meaning is ignored, so at least two characters are needed before the
        // LIKE substring filter applies.
        if(m.length() >= 2){
            if(language.equals("fr")) {
                query += " AND translation_fr LIKE \"%" + m + "%\"";
            }else{
                query += " AND translation_en LIKE \"%" + m + "%\"";
            }
        }

        //book
        int bookPosition = bookSpinner.getSelectedItemPosition();
        String r = String.valueOf(bookReferenceInput.getText()).trim().replace("\"","'");//avoid injection
        // An empty reference adds nothing. Positions 1 to 19 each choose a reference column, and
        // position 0 or any position above 19 adds no clause even when text was entered.
        if(r.length() >= 1) {
            switch (bookPosition) {
                case 1:
                    query += " AND H LIKE \"%" + r + "%\"";
                    break;
                case 2:
                    query += " AND N LIKE \"%" + r + "%\"";
                    break;
                case 3:
                    query += " AND V LIKE \"%" + r + "%\"";
                    break;
                case 4:
                    query += " AND E LIKE \"%" + r + "%\"";
                    break;
                case 5:
                    query += " AND K LIKE \"%" + r + "%\"";
                    break;
                case 6:
                    query += " AND L LIKE \"%" + r + "%\"";
                    break;
                case 7:
                    query += " AND O LIKE \"%" + r + "%\"";
                    break;
                case 8:
                    query += " AND DB LIKE \"%" + r + "%\"";
                    break;
                case 9:
                    query += " AND DC LIKE \"%" + r + "%\"";
                    break;
                case 10:
                    query += " AND DF LIKE \"%" + r + "%\"";
                    break;
                case 11:
                    query += " AND DG LIKE \"%" + r + "%\"";
                    break;
                case 12:
                    query += " AND DH LIKE \"%" + r + "%\"";
                    break;
                case 13:
                    query += " AND DJ LIKE \"%" + r + "%\"";
                    break;
                case 14:
                    query += " AND DK LIKE \"%" + r + "%\"";
                    break;
                case 15:
                    query += " AND DM LIKE \"%" + r + "%\"";
                    break;
                case 16:
                    query += " AND DON LIKE \"%" + r + "%\"";
                    break;
                case 17:
                    query += " AND DR LIKE \"%" + r + "%\"";
                    break;
                case 18:
                    query += " AND DS LIKE \"%" + r + "%\"";
                    break;
                case 19:
                    query += " AND DT LIKE \"%" + r + "%\"";
                    break;
            }
        }
        //strokes
        String strokes1;
        // Positions 1 to 3 map to the operators =, < and >. Position 0 leaves the operator empty.
        switch (strokes1Spinner.getSelectedItemPosition()){
            case 1:
                strokes1 = "=";
                break;
            case 2:
                strokes1 = "<";
                break;
            case 3:
                strokes1 = ">";
                break;
            default:
                strokes1 = "";
        }
        String strokes2;
        if(strokes2Spinner.getSelectedItemPosition() == 0){
            strokes2 = "";
        }else{
            strokes2 = String.valueOf(strokes2Spinner.getSelectedItemPosition());
        }
        // The clause is added only when both an operator and a count are chosen. For example,
        // positions 2 and 5 give " AND strokes<5".
        if(strokes1.length() > 0 && strokes2.length() > 0){
            query += " AND strokes" + strokes1 + strokes2;
        }
        //bushu
        if(radicalSpinner.getSelectedItemPosition() != 0){
            // Works because position i holds radical i; see initRadicalSpinner.
            query += " AND bushu=" + radicalSpinner.getSelectedItemPosition();
        }
        //grade
        String jouyouGrade;
        if(jouyouSpinner.getSelectedItemPosition() == 0){
            jouyouGrade = "";
        }else if(jouyouSpinner.getSelectedItemPosition() == 7){
            jouyouGrade = "8";
        }else{
            jouyouGrade = String.valueOf(jouyouSpinner.getSelectedItemPosition());
        }
        if(jouyouGrade.length() > 0){
            query += " AND grade=" + jouyouGrade;
        }
        //JLPT
        String jlptNumber;
        // The JLPT list runs in reverse, so position 1 gives level 5 and position 5 gives level 1.
        // Position 0 adds no filter.
        switch (jlptSpinner.getSelectedItemPosition()){
            case 1:
                jlptNumber = "5";
                break;
            case 2:
                jlptNumber = "4";
                break;
            case 3:
                jlptNumber = "3";
                break;
            case 4:
                jlptNumber = "2";
                break;
            case 5:
                jlptNumber = "1";
                break;
            default:
                jlptNumber = "";
        }
        if(jlptNumber.length() > 0){
            query += " AND JLPT=" + jlptNumber;
        }

        //execute query
        resultCursor = database.fetchWhere(query, null, resultCursor);
        //get kanji_id of selected for further actions
        resultCursor.moveToPosition(-1);
        selectedKanjiIds.clear();
        while(resultCursor.moveToNext()) {
            Long kanjiId = resultCursor.getLong(resultCursor.getColumnIndexOrThrow("_id"));
            // The contains check keeps each id only once, even if it appears in several rows.
            if (!selectedKanjiIds.contains(kanjiId.intValue())) {
                selectedKanjiIds.add(kanjiId.intValue());
            }
        }
        //display result
        KanjiGridAdapter adapter = new KanjiGridAdapter(getActivity(), resultCursor);
        resultGrid.setAdapter(adapter);
        //show results
        showResults();

    }

    /**
     * Opens the detail sheet with every id from the latest search. The detail button is visible
     * only when that list is not empty.
     */
    private void showDetailedKanji() {
        //open DetailedKanjiDialogFragment to display all found kanji
        DetailedKanjiFragment detailedKanji = new DetailedKanjiFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("args_selected_kanji_integerarray", selectedKanjiIds);

        if (!detailedKanji.isAdded()) {
            detailedKanji.setArguments(args);
            detailedKanji.show(getActivity().getSupportFragmentManager(), "detailed_kanji_sheet");
        }
    }

    /**
     * Hides the form and the search and reset buttons, and shows the results with search-again and
     * add-to-list.
     */
    private void showResults(){
        searchArea.setVisibility(View.GONE);
        resultArea.setVisibility(View.VISIBLE);
        searchAgainButton.setVisibility(View.VISIBLE);
        addToListButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);

        //hide detail button if no result
        if(selectedKanjiIds.size() > 0){
            detailButton.setVisibility(View.VISIBLE);
        }else{
            detailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the form back with its last values still filled in. The result grid and
     * selectedKanjiIds stay as they were until the next search.
     */
    private void showSearchForm(){
        searchArea.setVisibility(View.VISIBLE);
        resultArea.setVisibility(View.GONE);
        searchAgainButton.setVisibility(View.GONE);
        addToListButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
    }
}
