package speech;

import android.content.Context;
import android.speech.SpeechRecognizer;

/**
 * Checks about the speech recognition of the device.
 */
public final class SpeechSupport {

    private SpeechSupport() {
    }

    /**
     * True when a recognition service is installed on the device.
     */
    public static boolean isRecognitionAvailable(Context context) {
        return context != null && SpeechRecognizer.isRecognitionAvailable(context);
    }
}
