/*
 * Runs the conjugation quiz inside one fragment: onCreateView opens the vocabulary and flection
 * DAOs, restores the chosen form codes into the shared PremiumVerbs.selectedVerbCodes list and
 * wires three buttons. startQuiz saves earlier results, rebuilds the usable codes and loads the
 * verbs, and then each submitted answer goes through checkAnswer, which scores it, records it per
 * form and calls nextQuestion. saveResults writes the per-form tallies to the result database and
 * clears them, so it runs before each new quiz and on every onStop; checkAnswer ignores input
 * until startQuiz has loaded verbs.
 */
package com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import app.database.VerbFlectionDao;
import app.database.VerbResultDao;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.export.DataExporter;
import app.prefs.AppPreferences;
import app.verb.GrammarEntry;
import app.verb.ReviewIdLists;
import app.verb.ReviewStats;
import app.verbs.VerbConjugator;
import premium.PremiumVerbs;
import verbs.SortDialogFragment;
import verbs2.SelectInflectionFragment;

/**
 * Conjugation quiz: the user picks the forms to practise (SelectInflectionFragment), then types
 * the asked form of random verbs, in kana, kanji or romaji. Premium users are quizzed on their
 * premium verbs list (which the grammar sheets fill with their verbs), the others on the common
 * verbs, and only on the free forms.
 */
public class QuizConjugateSetupFragment extends Fragment implements SelectInflectionFragment.ApplyListener {

    public SharedPreferences prefs;
    public VocabularyDao vocabularyDao;
    public VerbFlectionDao flectionDao;

    public TextView selectedFormsText, scoreText, verbText, formText, feedbackText;
    public EditText answerText;
    public View questionPanel;

    /**
     * Filled by startQuiz with only the rows whose verb type is above 0; it stays empty until a
     * quiz starts, which makes checkAnswer return early.
     */
    public ArrayList<VocabWord> verbs = new ArrayList<>();
    /**
     * Form codes usable in the current quiz, rebuilt by loadCodes from the shared selection and
     * kept in selection order.
     */
    public ArrayList<String> codes = new ArrayList<>();
    /**
     * Accepted spellings for the question on screen, from buildVariants; answerLabel holds the
     * kana form that is shown after a wrong answer.
     */
    public ArrayList answers = new ArrayList();
    public String answerLabel = "";
    /**
     * The score of the current quiz: startQuiz resets both, and saveResults builds its sync tag
     * from them.
     */
    public int right;
    public int answered;
    /**
     * The verb and form code of the question on screen; checkAnswer files each answer under them.
     */
    public VocabWord askedVerb;
    public String askedCode;
    /** Each form asked since the last save: its right and wrong answers, and the ids of the verbs answered wrong. */
    public final LinkedHashMap<String, int[]> formAnswers = new LinkedHashMap<>();
    /**
     * Has a key exactly when formAnswers does, because checkAnswer adds both entries together;
     * saveResults reads this list for each formAnswers key.
     */
    public final HashMap<String, ArrayList<Long>> formWrongVerbs = new HashMap<>();
    public final Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verbs_quizconjugate_setup, container, false);

        prefs = AppPreferences.getPreferences(getActivity(), "verbs_module_prefs");
        vocabularyDao = new VocabularyDao(getActivity());
        vocabularyDao.openDatabase();
        flectionDao = new VerbFlectionDao(getActivity());
        flectionDao.open();

        // restore the forms chosen last time
        if (PremiumVerbs.selectedVerbCodes.isEmpty()) {
            // This runs only when the shared selection is empty, so a selection made earlier in
            // the same process wins over the stored one; the stored value is a comma-joined list
            // of codes.
            String saved = prefs.getString("verbs_quiz_conjugate_selected_codes", "");
            if (saved.length() > 0) {
                for (String code : TextUtils.split(saved, ",")) {
                    PremiumVerbs.selectedVerbCodes.add(code);
                }
            }
        }

        selectedFormsText = view.findViewById(R.id.verbs_quizconjugate_selected_forms);
        questionPanel = view.findViewById(R.id.verbs_quizconjugate_question_panel);
        scoreText = view.findViewById(R.id.verbs_quizconjugate_score);
        verbText = view.findViewById(R.id.verbs_quizconjugate_verb);
        formText = view.findViewById(R.id.verbs_quizconjugate_form);
        answerText = view.findViewById(R.id.verbs_quizconjugate_answer);
        feedbackText = view.findViewById(R.id.verbs_quizconjugate_feedback);

        view.findViewById(R.id.verbs_quizconjugate_select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectInflectionFragment select = new SelectInflectionFragment();
                // Setting this fragment as target, with request code 1, is what lets the dialog
                // reach this fragment through the ApplyListener interface it implements.
                select.setTargetFragment(QuizConjugateSetupFragment.this, 1);
                JaSenseiApplication.showDialogFragment(getActivity(), select, false);
            }
        });
        view.findViewById(R.id.verbs_quizconjugate_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuiz();
            }
        });
        view.findViewById(R.id.verbs_quizconjugate_validate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(answerText.getText().toString());
            }
        });

        // Fills codes and the count label once at creation, exactly as after a choice made in the
        // dialog.
        onApply();
        return view;
    }

    /**
     * Called when the forms were chosen: shows how many are used.
     */
    @Override
    public void onApply() {
        loadCodes();
        // The count comes after filtering, so a user without premium who chose 5 forms, of which 2
        // are free, sees 2.
        selectedFormsText.setText(getString(R.string.verbs_quizconjugate_selected_forms, codes.size()));
    }

    /**
     * The chosen forms, without the premium ones for a user without premium; the free forms when
     * none is left.
     */
    public void loadCodes() {
        // Example: for a user without premium whose selection is [A, B], where only B is free,
        // codes becomes [B]; with only A selected, nothing passes the filter and codes becomes all
        // of the free codes.
        boolean premium = JaSenseiApplication.isPremium(getActivity());
        codes.clear();
        for (String code : PremiumVerbs.selectedVerbCodes) {
            if (premium || PremiumVerbs.freeCodes.contains(code)) {
                codes.add(code);
            }
        }
        if (codes.isEmpty()) {
            codes.addAll(PremiumVerbs.freeCodes);
        }
    }

    public void startQuiz() {
        // Saves the previous quiz first, because right and answered are reset below and
        // saveResults builds its sync tag from them.
        saveResults();
        loadCodes();
        // Premium users with a non-empty premium verbs list are quizzed on a copy of that list;
        // everyone else, including premium users with an empty list, gets the primary review ids.
        ArrayList ids = JaSenseiApplication.isPremium(getActivity()) && PremiumVerbs.premiumVerbIds.size() > 0
                ? new ArrayList(PremiumVerbs.premiumVerbIds) : ReviewIdLists.copyPrimaryIds();
        verbs.clear();
        Cursor cursor = vocabularyDao.findByIds(ids, null);
        if (cursor != null) {
            // Positions before the first row so that the moveToNext loop starts at row 0 whatever
            // the cursor's position was.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                VocabWord verb = new VocabWord(cursor);
                // Words that are not verbs (type 0 or below) are dropped here, so they never reach
                // the conjugator.
                if (verb.getVerbType() > 0) {
                    verbs.add(verb);
                }
            }
            cursor.close();
        }
        if (verbs.isEmpty()) {
            Toast.makeText(getActivity(), R.string.verbs_quizconjugate_no_verb, Toast.LENGTH_SHORT).show();
            // Returns before the score is reset or the panel is shown, so the state of an earlier
            // quiz stays on screen.
            return;
        }
        right = 0;
        answered = 0;
        feedbackText.setText("");
        questionPanel.setVisibility(View.VISIBLE);
        nextQuestion();
    }

    /**
     * Asks a random form of a random verb; the accepted answers are the variants of the
     * conjugated form.
     */
    public void nextQuestion() {
        // The score is drawn before the new question, so it counts every answer checked so far.
        scoreText.setText(getString(R.string.verbs_quiz_score, right, answered));
        // The verb and the form are drawn independently and with repetition, so the same pair can
        // come up twice in a row.
        VocabWord verb = askedVerb = verbs.get(random.nextInt(verbs.size()));
        String code = askedCode = codes.get(random.nextInt(codes.size()));

        // SortDialogFragment.fromLabel turns the stored code into the form that the conjugator
        // takes.
        app.verbs.VocabWord result = new VerbConjugator(verb.getKanji(), verb.getKana(), verb.getRomaji(), verb.getVerbType())
                .conjugate(SortDialogFragment.fromLabel(code), getActivity());
        answers = result.buildVariants();
        answerLabel = (String) result.getPrimaryForms(true).get("kana");

        // Falls back to the raw code when the flection table has no row for it; otherwise the
        // label reads "category - level - form", or "category - form" when the level is empty.
        String formLabel = code;
        Cursor flection = flectionDao.getFlectionsByCode(null, code);
        if (flection != null) {
            if (flection.getCount() > 0) {
                GrammarEntry entry = new GrammarEntry(flection);
                String lang = AppPreferences.getLanguage(getActivity());
                String level = entry.getLevel(lang);
                formLabel = entry.getCategory(lang) + " - " + (level.length() > 0 ? level + " - " : "") + entry.getForm(lang);
            }
            flection.close();
        }

        verbText.setText(verb.getKanji() + " (" + verb.getKana() + ")");
        formText.setText(formLabel);
        answerText.setText("");
    }

    public void checkAnswer(String answer) {
        // Without loaded verbs, askedVerb and askedCode are unset, so the input is ignored.
        if (verbs.isEmpty()) {
            return;
        }
        String typed = answer.trim();
        // Every submission counts as answered, an empty one included.
        answered++;
        // The first answer on a form creates its two-slot tally and its list of wrong verbs
        // together.
        if (!formAnswers.containsKey(askedCode)) {
            formAnswers.put(askedCode, new int[2]);
            formWrongVerbs.put(askedCode, new ArrayList<Long>());
        }
        // An empty answer is always wrong; otherwise the trimmed text matches either as typed or
        // in lower case, so "Taberu" is accepted when the variants hold "taberu".
        if (typed.length() > 0 && (answers.contains(typed) || answers.contains(typed.toLowerCase()))) {
            right++;
            // Slot 0 counts right answers and slot 1 wrong ones.
            formAnswers.get(askedCode)[0]++;
            feedbackText.setText(R.string.verbs_quiz_right);
        } else {
            formAnswers.get(askedCode)[1]++;
            formWrongVerbs.get(askedCode).add(askedVerb.getRowId());
            feedbackText.setText(getString(R.string.verbs_quiz_wrong, answerLabel));
        }
        // Moves on at once; the feedback line keeps the result of this answer until the next
        // check.
        nextQuestion();
    }

    /**
     * The quiz's end (a new quiz or the screen left): stores each asked form's result under one sync
     * tag, as the counters quizzes do, and recomputes the forms' percentages as the sync does.
     */
    public void saveResults() {
        // When nothing was answered since the last save, no rows are written and the percentages
        // are left as they were.
        if (formAnswers.isEmpty()) {
            return;
        }
        VerbResultDao results = new VerbResultDao(getActivity()).open();
        DataExporter exporter = new DataExporter(getActivity());
        // One tag from the quiz's right and wrong totals is shared by every row written in this
        // call; for example, 7 right out of 10 answered passes 7 and 3.
        String syncTag = exporter.buildShortHash(right, answered - right);
        for (Map.Entry<String, int[]> form : formAnswers.entrySet()) {
            int[] n = form.getValue();
            // Wrong verb ids are joined with "|", so ids 12 and 40 give "12|40"; the hash is set
            // only when the insert returns a positive row id.
            long row = results.insertResult(form.getKey(), n[0], n[1], TextUtils.join("|", formWrongVerbs.get(form.getKey())), syncTag);
            if (row > 0) {
                results.setResultHash(row, exporter.buildHash(row, n[0], n[1]));
            }
        }
        // Percentages are recomputed only after all of the rows are in.
        ReviewStats.computeScorePercentages(results, flectionDao);
        results.resetDatabase();
        // Clearing both maps makes a second call, such as onStop right after startQuiz, write
        // nothing.
        formAnswers.clear();
        formWrongVerbs.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on every stop keeps the answers given so far when the screen is left or hidden.
        saveResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes without onCreateView having run.
        if (flectionDao != null) {
            flectionDao.resetDatabase();
        }
    }
}
