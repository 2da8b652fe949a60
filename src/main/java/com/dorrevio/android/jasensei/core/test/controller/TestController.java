package com.dorrevio.android.jasensei.core.test.controller;

import android.content.Context;

import com.dorrevio.android.jasensei.core.test.questions.ChoiceQuestion;
import com.dorrevio.android.jasensei.core.test.questions.DrawingQuestion2;
import com.dorrevio.android.jasensei.core.test.questions.TestQuestion;
import com.dorrevio.android.jasensei.core.test.questions.TypedQuestion;
import com.dorrevio.android.jasensei.core.words.ExampleWord;

import java.util.ArrayList;
import java.util.Collections;

import app.kana.KanaEntry2;
import app.kanji2.KanjiEntry;

/**
 * Builds the questions of a vocabulary test from the chosen words, in random order, and keeps the
 * time given to each. Sources and destinations: 0 kanji, 1 kana, 2 romaji, 3 meaning, and for the
 * source only 4 audio (the question is then the word id). Answering modes: 0 multiple choice
 * (3, 4 or 5 choices by difficulty), 1 self validation, 2 drawing the word.
 */
public class TestController {
    /** The most questions one test asks. */
    public static final int MAX_QUESTIONS = 20;

    private final ArrayList<ExampleWord> words = new ArrayList<ExampleWord>();
    private final int source;
    private final int destination;
    private final String language;
    private final Context context;
    private final TestSession session;
    private final RoundTimer roundTimer;

    public TestController(ArrayList wordsList, int source, int destination, int answeringMode, int difficulty, String language, Context context) {
        for (Object word : wordsList) {
            words.add((ExampleWord) word);
        }
        this.source = source;
        this.destination = destination;
        this.language = language;
        this.context = context;
        // Medium gives 10 seconds a question, hard 6 (easy has no timer).
        roundTimer = new RoundTimer(difficulty == 2 ? 6 : 10);

        ArrayList<ExampleWord> chosen = new ArrayList<ExampleWord>(words);
        Collections.shuffle(chosen);
        ArrayList<TestQuestion> questions = new ArrayList<TestQuestion>();
        for (ExampleWord word : chosen) {
            if (questions.size() >= MAX_QUESTIONS) {
                break;
            }
            TestQuestion question;
            if (answeringMode == 0) {
                question = buildChoiceQuestion(word, 3 + difficulty);
            } else if (answeringMode == 1) {
                question = new TypedQuestion(getValue(word, source), getValue(word, destination), word.getWordId().longValue());
            } else {
                question = buildDrawingQuestion(word);
            }
            if (question != null) {
                questions.add(question);
            }
        }
        session = new TestSession(questions);
    }

    public TestSession getSession() {
        return session;
    }

    public RoundTimer getRoundTimer() {
        return roundTimer;
    }

    /** The word's text on the given side (4: its id, for the audio). */
    public final String getValue(ExampleWord word, int side) {
        switch (side) {
            case 0:
                return word.getKanji();
            case 1:
                return word.getKana();
            case 2:
                return word.getRomaji();
            case 3:
                return word.getMeaningText(language, 3, false);
            default:
                return String.valueOf(word.getWordId());
        }
    }

    /** The right answer and choiceCount - 1 answers of other words, in random order. */
    private ChoiceQuestion buildChoiceQuestion(ExampleWord word, int choiceCount) {
        String rightValue = getValue(word, destination);
        ArrayList<String> others = new ArrayList<String>();
        ArrayList<String> repeated = new ArrayList<String>();
        ArrayList<ExampleWord> candidates = new ArrayList<ExampleWord>(words);
        Collections.shuffle(candidates);
        for (ExampleWord candidate : candidates) {
            if (candidate.getWordId().equals(word.getWordId())) {
                continue;
            }
            String value = getValue(candidate, destination);
            if (value == null || value.length() == 0) {
                continue;
            }
            if (value.equals(rightValue)) {
                continue;
            }
            if (others.contains(value)) {
                repeated.add(value);
            } else {
                others.add(value);
            }
        }
        // Few distinct answers among the words: the same text may then stand twice.
        others.addAll(repeated);
        ArrayList<String> choices = new ArrayList<String>();
        for (int i = 0; i < others.size() && choices.size() < choiceCount - 1; i++) {
            choices.add(others.get(i));
        }
        choices.add(rightValue);
        Collections.shuffle(choices);
        return new ChoiceQuestion(getValue(word, source), choices, choices.indexOf(rightValue), word.getWordId().longValue());
    }

    /** The strokes of each character of the word; null when none of them is known. */
    private DrawingQuestion2 buildDrawingQuestion(ExampleWord word) {
        ArrayList<ArrayList> strokes = new ArrayList<ArrayList>();
        for (Object character : word.lookupCharactersWithFallback(context)) {
            ArrayList paths = null;
            if (character instanceof KanjiEntry) {
                paths = ((KanjiEntry) character).getStrokes();
            } else if (character instanceof KanaEntry2) {
                paths = ((KanaEntry2) character).getFullDrawingPaths();
            }
            if (paths != null && paths.size() > 0) {
                strokes.add(paths);
            }
        }
        if (strokes.isEmpty()) {
            return null;
        }
        return new DrawingQuestion2(getValue(word, source), word.getKanji(), strokes, word.getWordId().longValue());
    }
}
