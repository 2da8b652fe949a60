package com.dorrevio.android.jasensei.modules.kanji.quiz.fragments;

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
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test;

import app.database.KanjiResultStore;

/**
 * Result of a kanji quiz: the score of the saved result row ("resultId" extra of the Result
 * activity) and the time the quiz took (Test.KEY_ELAPSED_TIME extra, in milliseconds).
 */
public class KanjiQuizResultFragment extends Fragment {

    public TextView scoreText;
    public TextView detailText;
    public TextView timeText;
    public Button againButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radicals_quiz_result, container, false);
        scoreText = v.findViewById(R.id.quiz_result_score);
        detailText = v.findViewById(R.id.quiz_result_detail);
        timeText = v.findViewById(R.id.quiz_result_time);
        againButton = v.findViewById(R.id.quiz_result_again_button);

        Bundle extras = getActivity().getIntent().getExtras();
        long resultId = extras != null ? extras.getLong("resultId") : 0;
        long elapsed = extras != null ? extras.getLong(Test.KEY_ELAPSED_TIME) : 0;

        KanjiResultStore results = new KanjiResultStore(getActivity());
        results.open();
        Cursor cursor = results.getResultById(resultId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int right = cursor.getInt(cursor.getColumnIndexOrThrow("right"));
                int wrong = cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));
                int total = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
                // a quiz with no answer scores 0%
                int percent = total > 0 ? (right * 100) / total : 0;
                scoreText.setText(percent + "%");
                detailText.setText(getString(R.string.quiz_result_detail, right, wrong, total));
            }
            cursor.close();
        }
        results.close();

        long seconds = elapsed / 1000;
        timeText.setText(getString(R.string.quiz_result_time, seconds / 60, seconds % 60));

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getActivity(), Setup.class);
                Setup.attachForcedDynamicKanji(intent);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return v;
    }
}
