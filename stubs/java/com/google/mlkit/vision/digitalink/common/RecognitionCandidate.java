// Stand-in for ML Kit digital ink's RecognitionCandidate (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. One text a recognizer offers for the ink, with its score.
package com.google.mlkit.vision.digitalink.common;

public final class RecognitionCandidate {

    private final String text;
    private final Float score;

    public RecognitionCandidate(String text, Float score) {
        this.text = text;
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public Float getScore() {
        return score;
    }
}
