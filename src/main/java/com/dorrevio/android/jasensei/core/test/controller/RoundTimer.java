package com.dorrevio.android.jasensei.core.test.controller;

/** The time given to answer one question, in seconds. */
public class RoundTimer {
    private double duration;

    public RoundTimer(double duration) {
        this.duration = duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /** The duration rounded up to whole seconds. */
    public int getDuration() {
        return (int) Math.ceil(duration);
    }
}
