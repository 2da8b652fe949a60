package ink;

import recognizer.RecognizerFactory;
import sdk.ComponentContainer;

public abstract class LantaTecRecognitions {

    public static LantaTecRecognizer getRecognizer(RecognizerOptions options) {
        return ((RecognizerFactory) ComponentContainer.getInstance().get(RecognizerFactory.class)).create(options);
    }
}
