/*
 * Hands out the recognizer for given options from the lazy instance map held by the shared ML Kit
 * context, creating it on first request.
 */
package ink;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public abstract class DigitalInkRecognition {

    public static DigitalInkRecognizer getRecognizer(RecognizerOptions options) {
        return ((LazyInstanceMap<RecognizerOptions, DigitalInkRecognizer>) MlKitContext.getInstance().get(LazyInstanceMap.class)).get(options);
    }
}
