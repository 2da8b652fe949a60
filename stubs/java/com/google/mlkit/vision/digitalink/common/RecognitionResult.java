// Stand-in for ML Kit digital ink's RecognitionResult (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. The candidates a recognizer found, best first.
package com.google.mlkit.vision.digitalink.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecognitionResult {

    private final List<RecognitionCandidate> candidates;

    public RecognitionResult(List<RecognitionCandidate> candidates) {
        this.candidates = Collections.unmodifiableList(new ArrayList<>(candidates));
    }

    public List<RecognitionCandidate> getCandidates() {
        return candidates;
    }
}
