package com.dorrevio.android.jasensei.models.quiz.question;

/**
 * Question answered by saying the Japanese phrase: the question is the phrase in the user's
 * language, the right answer the Japanese text that speech recognition must give back.
 */
public class SpeechQuestion extends Question {

    public SpeechQuestion(Long phraseId, String question, String rightAnswerValue) {
        super(phraseId, question, rightAnswerValue);
    }
}
