// Stand-in for ML Kit digital ink's DigitalInkRecognitionModelIdentifier
// (com.google.mlkit:digital-ink-recognition), which no registry here serves.
// Names the model for a BCP 47 language tag; a tag that is not well formed is refused.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.mlkit.common.MlKitException;

import java.util.Locale;

public final class DigitalInkRecognitionModelIdentifier {

    private final String languageTag;

    private DigitalInkRecognitionModelIdentifier(String languageTag) {
        this.languageTag = languageTag;
    }

    public static DigitalInkRecognitionModelIdentifier fromLanguageTag(String languageTag) throws MlKitException {
        if (languageTag == null || !languageTag.matches("[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8})*")
                || Locale.forLanguageTag(languageTag).getLanguage().isEmpty()) {
            throw new MlKitException("Invalid language tag: " + languageTag, MlKitException.INVALID_ARGUMENT);
        }
        return new DigitalInkRecognitionModelIdentifier(languageTag);
    }

    public String getLanguageTag() {
        return languageTag;
    }
}
