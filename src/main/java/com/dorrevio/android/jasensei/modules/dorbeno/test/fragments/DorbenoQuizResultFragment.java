/*
 * Displays one saved phrases quiz result and lets the user mark its phrases as favorites.
 * onActivityCreated reads the result id and total time from the host intent's extras, loads that
 * row from "dorbeno_results", fills in the right, wrong and percentage views, and turns the stored
 * questions_answers string into list rows. A row tap flips that phrase's favorite flag through
 * PhraseDao and rebuilds the list from the same string. The three buttons get listeners built
 * around this fragment, and the static helpers start Test, Setup or the main menu with
 * FLAG_ACTIVITY_CLEAR_TOP. onDestroy releases both stores opened in onActivityCreated and any open
 * cursors.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import app.database.PhrasesResultDb;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.test.adapters.ResultListAdapter;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Setup;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Test;

import java.util.ArrayList;

/**
 * Shows one stored phrases quiz result, chosen by the "resultId" extra of the host activity's
 * intent, and lets a tap on a row toggle that phrase as a favorite.
 */
public class DorbenoQuizResultFragment extends ListFragment {
    /********************************************************************************************************/
    /************************************************ Extras ************************************************/
    /********************************************************************************************************/
    public static String extraQuizTotalTime = "QUIZ_TOTAL_TIME";
    /********************************************************************************************************/
    /************************************************ Fields ************************************************/
    /********************************************************************************************************/
    private long totalTime = 0;
    /**
     * Cursor for the most recently tapped phrase; it stays open until the next tap replaces it or
     * onDestroy closes it.
     */
    private Cursor phraseCursor;
    /**
     * Positioned on the single result row loaded in onActivityCreated and closed in onDestroy.
     */
    private Cursor resultCursor;
    /**
     * Raw questions_answers value, kept so the list can be rebuilt after each favorite toggle.
     */
    private String questionsAnswers;
    private TextView rightAnswersView;
    private TextView wrongAnswersView;
    private TextView percentageView;
    private Button testAgainButton;
    private Button changeSetupButton;
    private Button mainMenuButton;
    /**
     * Opened in onActivityCreated; onDestroy calls resetHelper on it.
     */
    private PhraseDao phraseStore;
    /**
     * Opened in onActivityCreated; its db handle runs the result query, and onDestroy closes it.
     */
    private PhrasesResultDb resultsDb;

    /********************************************************************************************************/
    /************************************************* Code *************************************************/
    /********************************************************************************************************/
    private void populateList(String questionsAnswers) {
        final ArrayList<String[]> resultList = new ArrayList<>();
        // Entries are split on '|' and each entry on '-', so "a-b|c-d" becomes
        // [["a","b"],["c","d"]]; the pipe is escaped because split takes a regex. An empty string
        // still yields one row holding one empty field.
        final String[] resultSubList = questionsAnswers.split("\\|");

        for (String aResultSubList : resultSubList) resultList.add(aResultSubList.split("-"));
        // The first call creates the adapter with the app language preference; later calls swap in
        // the new rows on the existing adapter and notify it so the list redraws.
        if (!(getListAdapter() instanceof ResultListAdapter)) {
            setListAdapter(new ResultListAdapter(getActivity(), resultList, AppPreferences.getLanguage(getActivity())));
        } else {
            ResultListAdapter adapter = (ResultListAdapter) getListAdapter();
            adapter.setResults(resultList);
            adapter.notifyDataSetChanged();
        }
    }

    static void startTest(DorbenoQuizResultFragment fragment) {
        Intent intent = new Intent();
        // With CLEAR_TOP, if Test is already in the back stack, the activities above it are
        // removed instead of another Test being stacked; startSetup and startMainMenu do the same.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(fragment.getActivity(), Test.class);
        fragment.startActivity(intent);
    }

    String getQuestionsAnswers() {
        return questionsAnswers;
    }

    // long messages are shown longer
    static void showToast(String message, Context context) {
        // A 25-character message gets LENGTH_LONG; a message of exactly 20 characters stays
        // LENGTH_SHORT.
        Toast.makeText(context, message, message.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    static void startSetup(DorbenoQuizResultFragment fragment) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(fragment.getActivity(), Setup.class);
        fragment.startActivity(intent);
    }

    static void startMainMenu(DorbenoQuizResultFragment fragment) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(fragment.getActivity(), MainMenuActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getActivity().getIntent().getExtras();
        // Without extras both the result id and the total time fall back to 0; getLong also
        // returns 0 for a missing key.
        long resultId = extras != null ? extras.getLong("resultId") : 0;
        if (extras!=null) totalTime = extras.getLong(extraQuizTotalTime); else totalTime = 0;
        rightAnswersView = (TextView) getView().findViewById(R.id.text_dorbeno_test_result_right_answers);
        wrongAnswersView = (TextView) getView().findViewById(R.id.text_dorbeno_test_result_wrong_answers);
        percentageView = (TextView) getView().findViewById(R.id.text_dorbeno_test_result_percentage);
        testAgainButton = (Button) getView().findViewById(R.id.button_dorbeno_test_result_test_again);
        changeSetupButton = (Button) getView().findViewById(R.id.button_dorbeno_test_result_change_setup);
        mainMenuButton = (Button) getView().findViewById(R.id.button_dorbeno_test_result_main_menu);
        // DB
        resultsDb = new PhrasesResultDb(getActivity());
        resultsDb.open();
        phraseStore = new PhraseDao(getActivity());
        phraseStore.open();
        // Distinct query for the row whose _id equals resultId, built by string concatenation of
        // the long id; the reads below assume a matching row exists.
        Cursor cursor = resultsDb.db.query(true, "dorbeno_results", null, "_id=" + resultId, null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        resultCursor = cursor;
        int right = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("right"));
        int wrong = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("wrong"));
        int total = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("total"));
        questionsAnswers = resultCursor.getString(resultCursor.getColumnIndexOrThrow("questions_answers"));

        rightAnswersView.setText(String.valueOf(right));
        wrongAnswersView.setText(String.valueOf(wrong));
        int percent = 0;
        // Integer division truncates, so 7 right out of 9 gives 700 / 9 = 77; a total of 0 skips
        // the division and shows 0 %.
        if (total > 0) percent = right * 100 / total;
        percentageView.setText(String.valueOf(percent) + " %");
        populateList(questionsAnswers);

        //only if more than 900 ms per answered question
        if (totalTime > (900 * (right + wrong))) (new SaveStatsTask(this, getActivity())).execute();

        // Each listener receives this fragment rather than a captured lambda.
        testAgainButton.setOnClickListener(new TestAgainClickListener(this));
        changeSetupButton.setOnClickListener(new ChangeSetupClickListener(this));
        mainMenuButton.setOnClickListener(new MainMenuClickListener(this));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dorbeno_test_result, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the stores and cursors opened by this fragment are released here; the instanceof
        // checks are false for null, so unopened cursors are skipped.
        phraseStore.resetHelper();
        resultsDb.close();
        if (phraseCursor instanceof Cursor) {
            phraseCursor.close();
            phraseCursor = null;
        }
        if (resultCursor instanceof Cursor) {
            resultCursor.close();
            resultCursor = null;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The phrase looked up is the one whose id equals the tapped row view's id, not the
        // position or id arguments.
        long selectedRow = v.getId();

        // The previous phrase cursor is closed before it is replaced, so at most one stays open.
        if (phraseCursor != null) phraseCursor.close();
        phraseCursor = phraseStore.getPhraseById(selectedRow);
        FavoriteRow selectedRowObject = new FavoriteRow(phraseCursor);
        ImageView favoriteImage = (ImageView) v.findViewById(R.id.image_dorbeno_test_result_row_favorite);
        //change row appearance and database
        if (!selectedRowObject.isFavorite()) {
            favoriteImage.setImageResource(R.drawable.star_on);
            phraseStore.setFavorite(1, selectedRowObject.id);
            Toast.makeText(getActivity(), R.string.dorbeno_phrase_added_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            favoriteImage.setImageResource(R.drawable.star_off);
            phraseStore.setFavorite(0, selectedRowObject.id);
            Toast.makeText(getActivity(), R.string.dorbeno_phrase_removed_from_your_list, Toast.LENGTH_SHORT).show();
        }
        // Rebuilding from the unchanged stored string makes the adapter rebind every row after the
        // database change.
        populateList(questionsAnswers);
    }

    @Override
    public void onStart() {
        super.onStart();
        //change background
        JaSenseiApplication.setBackgroundImage(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with setBackgroundImage in onStart, so the background is held only while the
        // fragment is visible.
        JaSenseiApplication.releaseBackgroundImage(getActivity());
    }

}
