// Stand-in for ML Kit's TextRecognizerOptionsInterface (com.google.mlkit:text-recognition), which
// no registry here serves. What every script's recognizer options tell the recognizer.
package com.google.mlkit.vision.text;

import java.util.concurrent.Executor;

public interface TextRecognizerOptionsInterface {

    String getLoggingLanguageTag();

    /** The name of the library the recognizer comes from, for logging. */
    String getLoggingLibraryName();

    /** Whether the recognizer is bundled with the app (true) or comes from Play services (false). */
    boolean getIsThickClient();

    /** The executor to run recognitions on, or null for ML Kit's own. */
    Executor getExecutor();
}
