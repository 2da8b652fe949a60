package com.dorrevio.android.jasensei.models.quiz.session;

/**
 * Settings chosen on the quiz setup screen. timerDuration is the time given for one question,
 * in seconds, on the medium (1) and hard (2) difficulties.
 */
public class QuizParameters {

    public final int source;
    public final int destination;
    public final int answeringMode;
    public final int difficulty;
    public final String language;
    public final int timerDuration;

    public QuizParameters(int source, int destination, int answeringMode, int difficulty, String language) {
        this.source = source;
        this.destination = destination;
        this.answeringMode = answeringMode;
        this.difficulty = difficulty;
        this.language = language;
        this.timerDuration = (difficulty == 2) ? 10 : 20;
    }
}
