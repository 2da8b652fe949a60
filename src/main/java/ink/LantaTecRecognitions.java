package ink;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public abstract class LantaTecRecognitions {

    public static LantaTecRecognizer getRecognizer(RecognizerOptions options) {
        return ((LazyInstanceMap<RecognizerOptions, LantaTecRecognizer>) MlKitContext.getInstance().get(LazyInstanceMap.class)).get(options);
    }
}
