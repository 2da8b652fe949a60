/*
 * Copies and shuffles the chosen phrases and makes one question per phrase, keyed by its phraseId,
 * with its Japanese text as the right answer. The settings go to QuizParameters and the questions
 * to a Quiz that the screens step through.
 */
package com.dorrevio.android.jasensei.models.quiz.session;

import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.models.quiz.question.Question;
import com.dorrevio.android.jasensei.models.quiz.question.SpeechQuestion;
import com.dorrevio.android.jasensei.models.quiz.question.TextQuestion;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A phrase quiz: the settings and the questions drawn at random from the chosen phrases, one per
 * phrase, at most QUESTIONS_COUNT of them. Answering mode 0 (self validation) makes text
 * questions, 1 (speaking) speech questions.
 */
public class QuizSession {

    public static final int QUESTIONS_COUNT = 20;

    public final QuizParameters parameters;
    private final Quiz quiz;

    public QuizSession(ArrayList<FavoriteRow> phrases, int source, int destination, int answeringMode, int difficulty, String language) {
        parameters = new QuizParameters(source, destination, answeringMode, difficulty, language);
        // Shuffles a copy so the caller's list keeps its order.
        ArrayList<FavoriteRow> drawn = new ArrayList<>(phrases);
        Collections.shuffle(drawn);
        ArrayList<Question> questions = new ArrayList<>();
        // With 35 phrases this makes 20 questions, with 7 it makes 7; an empty list gives a Quiz
        // with no questions, whose currentQuestion throws.
        for (int i = 0; i < drawn.size() && i < QUESTIONS_COUNT; i++) {
            FavoriteRow phrase = drawn.get(i);
            String translation = phrase.getTranslation(language);
            // Any mode other than 1, not only 0, gives text questions.
            if (answeringMode == 1) {
                questions.add(new SpeechQuestion(phrase.phraseId, translation, phrase.japanese));
            } else {
                // Source 1 stores the id as a string instead of the translation; id was copied
                // from phraseId when the row was built.
                String question = (source == 1) ? String.valueOf(phrase.id) : translation;
                questions.add(new TextQuestion(phrase.phraseId, question, phrase.japanese));
            }
        }
        quiz = new Quiz(questions);
    }

    public Quiz getQuiz() {
        return quiz;
    }
}
