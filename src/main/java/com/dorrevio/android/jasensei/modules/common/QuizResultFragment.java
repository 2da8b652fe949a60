package com.dorrevio.android.jasensei.modules.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.R;

/**
 * Result of a quiz: the score of the saved result row ("resultId" extra of the Result activity)
 * and the time the quiz took (the extra that the module names, in milliseconds). Each module's
 * result fragment reads its own result table and names its own setup screen.
 */
public abstract class QuizResultFragment extends Fragment {

    public TextView scoreText;
    public TextView detailText;
    public TextView timeText;
    public Button againButton;

    private final String elapsedTimeKey;

    protected QuizResultFragment(String elapsedTimeKey) {
        this.elapsedTimeKey = elapsedTimeKey;
    }

    /** The right, wrong and total answers of the saved result row, or null without that row. */
    protected abstract int[] readScore(long resultId);

    /** The module's quiz setup, with the extras it needs to start again. */
    protected abstract Intent setupIntent();

    /** right, wrong and total from the current row of a result cursor. */
    protected static int[] score(Cursor cursor) {
        return new int[] {cursor.getInt(cursor.getColumnIndexOrThrow("right")),
                cursor.getInt(cursor.getColumnIndexOrThrow("wrong")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total"))};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radicals_quiz_result, container, false);
        scoreText = v.findViewById(R.id.quiz_result_score);
        detailText = v.findViewById(R.id.quiz_result_detail);
        timeText = v.findViewById(R.id.quiz_result_time);
        againButton = v.findViewById(R.id.quiz_result_again_button);

        Bundle extras = getActivity().getIntent().getExtras();
        long resultId = extras != null ? extras.getLong("resultId") : 0;
        long elapsed = extras != null ? extras.getLong(elapsedTimeKey) : 0;

        int[] score = readScore(resultId);
        if (score != null) {
            int right = score[0];
            int wrong = score[1];
            int total = score[2];
            // a quiz with no answer scores 0%
            int percent = total > 0 ? (right * 100) / total : 0;
            scoreText.setText(percent + "%");
            detailText.setText(getString(R.string.quiz_result_detail, right, wrong, total));
        }

        long seconds = elapsed / 1000;
        timeText.setText(getString(R.string.quiz_result_time, seconds / 60, seconds % 60));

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
}
