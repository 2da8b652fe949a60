package com.dorrevio.android.jasensei.core.quiz.session;

import com.dorrevio.android.jasensei.models.kana.KanaEntry;
import com.dorrevio.android.jasensei.models.quiz.session.KanjiQuizSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

/**
 * A kana test: at most QUESTIONS_COUNT questions on kana drawn at random. Source is 0 hiragana,
 * 1 katakana, 2 romaji or 3 audio (the question is then the kana id, whose sound is played);
 * destination is 0 hiragana, 1 katakana or 2 romaji. Answering mode 0 makes choice questions (3,
 * 4 or 5 choices for difficulty 0, 1 or 2, the wrong ones taken from the other kana), mode 1
 * drawing questions (the kana of the destination writing is drawn). Each question keeps its kana
 * id under "kanaId" and as its last review, the id by which the review scheduler finds its tracking.
 */
public class QuizSession2 {

    public static final int QUESTIONS_COUNT = 20;

    public final QuestionDeck questions = new QuestionDeck();
    public final KanjiQuizSession.TimerSettings timerSettings;

    public QuizSession2(ArrayList<KanaEntry> entries, int source, int destination, int answeringMode, int difficulty) {
        // Seconds given to a choice question: less on the hard difficulty.
        this.timerSettings = new KanjiQuizSession.TimerSettings(difficulty == 2 ? 5 : 8);

        ArrayList<KanaEntry> drawn = new ArrayList<KanaEntry>(entries);
        Collections.shuffle(drawn);
        int choicesCount = difficulty == 0 ? 3 : (difficulty == 1 ? 4 : 5);
        for (int i = 0; i < drawn.size() && i < QUESTIONS_COUNT; i++) {
            KanaEntry kana = drawn.get(i);
            String text = source == 3 ? String.valueOf(kana.getId()) : writingOf(kana, source);
            Question question;
            if (answeringMode == 1) {
                String mode = destination == 1 ? "katakana" : "hiragana";
                question = new DrawingQuestion(text, writingOf(kana, destination), kana.getStrokePaths(mode, false));
            } else {
                ArrayList<KanaEntry> others = new ArrayList<KanaEntry>(entries);
                others.remove(kana);
                Collections.shuffle(others);
                ArrayList<KanaEntry> choiceKana = new ArrayList<KanaEntry>();
                choiceKana.add(kana);
                HashSet<String> texts = new HashSet<String>();
                texts.add(writingOf(kana, destination));
                for (int j = 0; j < others.size() && choiceKana.size() < choicesCount; j++) {
                    // not a kana whose answer is written as a choice already taken (あ and ア in romaji, in a review list)
                    if (texts.add(writingOf(others.get(j), destination))) choiceKana.add(others.get(j));
                }
                Collections.shuffle(choiceKana);
                ArrayList<CharSequence> choices = new ArrayList<CharSequence>();
                for (KanaEntry choice : choiceKana) {
                    choices.add(writingOf(choice, destination));
                }
                question = new MultipleChoiceQuestion(text, choices, choiceKana.indexOf(kana));
            }
            question.getProperties().put("kanaId", kana.getId());
            question.setLastReview(kana.getId());
            questions.add(question);
        }
    }

    /** 0 the hiragana, 1 the katakana, otherwise the romaji. */
    public static String writingOf(KanaEntry kana, int type) {
        if (type == 0) {
            return kana.getHiragana();
        } else if (type == 1) {
            return kana.getKatakana();
        }
        return kana.getRomaji();
    }

    public QuestionDeck getQuestions() {
        return questions;
    }

    public KanjiQuizSession.TimerSettings getTimerSettings() {
        return timerSettings;
    }
}
