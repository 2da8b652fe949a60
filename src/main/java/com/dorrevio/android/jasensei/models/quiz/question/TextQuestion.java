package com.dorrevio.android.jasensei.models.quiz.question;

/**
 * Question answered by self validation. With the text source the question is the phrase in the
 * user's language; with the audio source it is the phrase id, whose audio is played.
 */
public class TextQuestion extends Question {

    public TextQuestion(Long phraseId, String question, String rightAnswerValue) {
        super(phraseId, question, rightAnswerValue);
    }
}
