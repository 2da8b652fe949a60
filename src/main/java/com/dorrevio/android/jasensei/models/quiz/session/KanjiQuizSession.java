package com.dorrevio.android.jasensei.models.quiz.session;

import com.dorrevio.android.jasensei.models.kanji.KanjiEntry;

import java.util.ArrayList;
import java.util.Collections;

import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

/**
 * A kanji test: at most QUESTIONS_COUNT questions on kanji drawn at random. Source and
 * destination are 0 for the kanji and 1 for its meaning. Answering mode 0 makes choice questions
 * (3, 4 or 5 choices for difficulty 0, 1 or 2, the wrong ones taken from the other kanji), mode 1
 * drawing questions (the meaning is given, the kanji is drawn). Each question keeps its kanji id
 * under "kanjiId".
 */
public class KanjiQuizSession {

    public static final int QUESTIONS_COUNT = 20;

    public final int source;
    public final int destination;
    public final int answeringMode;
    public final int difficulty;
    public final String language;
    public final QuestionDeck questionList = new QuestionDeck();
    public final TimerSettings timerSettings;

    public KanjiQuizSession(ArrayList<KanjiEntry> kanjiList, int source, int destination, int answeringMode, int difficulty, String language) {
        this.source = source;
        this.destination = destination;
        this.answeringMode = answeringMode;
        this.difficulty = difficulty;
        this.language = language;
        // Seconds given to a choice question: less on the hard difficulty.
        this.timerSettings = new TimerSettings(difficulty == 2 ? 5 : 8);

        ArrayList<KanjiEntry> drawn = new ArrayList<KanjiEntry>(kanjiList);
        Collections.shuffle(drawn);
        int choicesCount = difficulty == 0 ? 3 : (difficulty == 1 ? 4 : 5);
        for (int i = 0; i < drawn.size() && i < QUESTIONS_COUNT; i++) {
            KanjiEntry kanji = drawn.get(i);
            Question question;
            if (answeringMode == 1) {
                question = new DrawingQuestion(meaningOf(kanji), kanji.getKanji(), kanji.getStrokes());
            } else {
                ArrayList<KanjiEntry> others = new ArrayList<KanjiEntry>(kanjiList);
                others.remove(kanji);
                Collections.shuffle(others);
                ArrayList<KanjiEntry> choiceKanji = new ArrayList<KanjiEntry>();
                choiceKanji.add(kanji);
                for (int j = 0; j < others.size() && choiceKanji.size() < choicesCount; j++) {
                    choiceKanji.add(others.get(j));
                }
                Collections.shuffle(choiceKanji);
                ArrayList<String> choices = new ArrayList<String>();
                for (KanjiEntry choice : choiceKanji) {
                    choices.add(destination == 0 ? choice.getKanji() : meaningOf(choice));
                }
                String text = source == 0 ? kanji.getKanji() : meaningOf(kanji);
                question = new MultipleChoiceQuestion(text, choices, choiceKanji.indexOf(kanji));
            }
            question.getProperties().put("kanjiId", kanji.getKanjiId());
            questionList.add(question);
        }
    }

    /** The first three meanings in the quiz language. */
    public final String meaningOf(KanjiEntry kanji) {
        return kanji.getMeaning(language, 3, false);
    }

    public QuestionDeck getQuestionList() {
        return questionList;
    }

    public TimerSettings getTimerSettings() {
        return timerSettings;
    }

    /**
     * Time given to answer a question, in seconds.
     */
    public static class TimerSettings {
        public int duration;

        public TimerSettings(int duration) {
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        /** Rounded up to whole seconds. */
        public void setDuration(double seconds) {
            duration = (int) Math.ceil(seconds);
        }
    }
}
