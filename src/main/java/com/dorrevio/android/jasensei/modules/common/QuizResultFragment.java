package com.dorrevio.android.jasensei.modules.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.database.SrsRepository;
import app.export.RemoteManager;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.review.ReviewScheduler;
import app.review.ReviewTask;
import decoration.DividerDecoration;

/**
 * Result of a quiz, read from the saved result row ("resultId" extra of the Result activity) and
 * the time the quiz took (the extra that the module names, in milliseconds): the module's score
 * board, then a row per answered question. The results are sent for a logged-in user and the board
 * shows the points earned, or that they are pending when offline or logged out. Each module's
 * result fragment reads its own result table, makes its own items and names its own setup screen.
 */
public abstract class QuizResultFragment extends Fragment {

    public RecyclerView resultList;
    public Button againButton;
    public ItemAdapter adapter;
    /** The module's score board, the list's first item. */
    public BaseItem2 scoreBoard;
    /** The answers of the result row: "id-1" for a right answer, "id-0" for a wrong one, joined by "|". */
    protected String answers = "";

    private final String elapsedTimeKey;

    protected QuizResultFragment(String elapsedTimeKey) {
        this.elapsedTimeKey = elapsedTimeKey;
    }

    /** The right, wrong and total answers of the saved result row, or null without that row. */
    protected abstract int[] readScore(long resultId);

    /** The module's quiz setup, with the extras it needs to start again. */
    protected abstract Intent setupIntent();

    /** The module's score board of the result (duration: the time the quiz took, as shown). */
    protected abstract BaseItem2 scoreBoard(String key, int right, int wrong, int percent, String duration);

    /** The module's rows: one per answer {item id, "1" right or "0" wrong}, numbered from 1. */
    protected abstract List<BaseItem2> questionRows(String key, long elapsed, List<String[]> answers);

    /** Shows the points that the results earned on the score board, or that they are pending. */
    protected abstract void showPoints(BaseItem2 scoreBoard, int points, boolean pending);

    /** right, wrong and total from the current row of a result cursor, whose answers it keeps. */
    protected int[] score(Cursor cursor) {
        answers = cursor.getString(cursor.getColumnIndexOrThrow("questions_answers"));
        return new int[] {cursor.getInt(cursor.getColumnIndexOrThrow("right")),
                cursor.getInt(cursor.getColumnIndexOrThrow("wrong")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total"))};
    }

    /**
     * The item's right and wrong answers in the skill that the quiz counted them in (the aimed
     * skill of ReviewScheduler), from its tracking row; 0 and 0 without one.
     */
    protected int[] tally(SrsRepository tracking, long id, ReviewTask.ModuleType module) {
        int skill = AppPreferences.getPreferences(getActivity(), ReviewScheduler.getPrefsName(module))
                .getInt(ReviewScheduler.getSkillAimedKey(module), ReviewScheduler.getDefaultSkillLevel(module));
        Cursor cursor = tracking.queryByElementId(id, skill);
        int[] tally = cursor.moveToFirst() ? new int[] {cursor.getInt(cursor.getColumnIndexOrThrow("total_justes")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total_faux"))} : new int[2];
        cursor.close();
        return tally;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radicals_quiz_result, container, false);
        resultList = v.findViewById(R.id.quiz_result_list);
        againButton = v.findViewById(R.id.quiz_result_again_button);

        Bundle extras = getActivity().getIntent().getExtras();
        long resultId = extras != null ? extras.getLong("resultId") : 0;
        long elapsed = extras != null ? extras.getLong(elapsedTimeKey) : 0;
        long seconds = elapsed / 1000;

        List<BaseItem2> items = new ArrayList<>();
        int[] score = readScore(resultId);
        if (score != null) {
            int right = score[0];
            int wrong = score[1];
            int total = score[2];
            // a quiz with no answer scores 0%
            int percent = total > 0 ? (right * 100) / total : 0;
            scoreBoard = scoreBoard(String.valueOf(resultId), right, wrong, percent, getString(R.string.quiz_result_time, seconds / 60, seconds % 60));
            items.add(scoreBoard);
            List<String[]> answered = new ArrayList<>();
            for (String answer : answers.split("\\|")) {
                if (answer.contains("-")) answered.add(answer.split("-"));
            }
            items.addAll(questionRows(String.valueOf(resultId), elapsed, answered));
            // as for the result row's hash: only a quiz of more than 900 ms an answer counts
            if (elapsed > 900L * (right + wrong)) new PointsTask(getActivity()).execute();
        }
        adapter = new ItemAdapter(items);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultList.addItemDecoration(new DividerDecoration(getActivity()));
        resultList.setAdapter(adapter);

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = setupIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return v;
    }

    /**
     * Sends the results off the main thread for a logged-in user and stores the profile again;
     * then, if the screen is still there, shows the points, or that they are pending when offline
     * or logged out.
     */
    public class PointsTask extends AsyncTask<Void, Void, Integer> {
        public final Context context;

        public PointsTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int points = 0;
            if (JaSenseiApplication.isNetworkAvailable(context) && SessionHelper.hasCurrentUser(context)) {
                points = RemoteManager.saveTestResults(context);
                SessionHelper.storeUserJson(RemoteManager.updateProfile(context), context);
            }
            return points;
        }

        @Override
        protected void onPostExecute(Integer points) {
            if (!isAdded()) return;
            if (!JaSenseiApplication.isNetworkAvailable(context) || !SessionHelper.hasCurrentUser(context)) {
                showPoints(scoreBoard, 0, true);
                Toast.makeText(context, R.string.end_quiz_points_delayed, Toast.LENGTH_LONG).show();
            } else if (points > 0) {
                showPoints(scoreBoard, points, false);
                Toast.makeText(context, getString(R.string.user_points_notification, points), Toast.LENGTH_SHORT).show();
            }
            adapter.notifyItemChanged(0);
        }
    }
}
