// Stand-in for ML Kit's JapaneseTextRecognizerOptions (com.google.mlkit:text-recognition-japanese),
// which no registry here serves. Options for recognizing Japanese text.
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import java.util.concurrent.Executor;

public class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {

    private final Executor executor;

    private JapaneseTextRecognizerOptions(Executor executor) {
        this.executor = executor;
    }

    @Override
    public String getLoggingLanguageTag() {
        return "ja";
    }

    @Override
    public String getLoggingLibraryName() {
        return "text-recognition-japanese";
    }

    @Override
    public boolean getIsThickClient() {
        return true;
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        private Executor executor;

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions(executor);
        }
    }
}
