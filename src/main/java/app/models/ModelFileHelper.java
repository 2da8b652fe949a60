/*
 * Holds a logger, three model directory-name constants and the MlKitContext passed to its
 * constructor.
 */
package app.models;

import com.google.android.gms.common.internal.GmsLogger;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public class ModelFileHelper {
    public static final GmsLogger LOGGER = new GmsLogger("ModelFileHelper", "");
    /**
     * The format call fills the placeholder, giving com.google.mlkit.translate.models; the two
     * lines below give the custom and base names the same way.
     */
    public static final String TRANSLATE_MODELS_DIR = String.format("com.google.mlkit.%s.models", "translate");
    public static final String CUSTOM_MODELS_DIR = String.format("com.google.mlkit.%s.models", "custom");
    public static final String BASE_MODELS_DIR = String.format("com.google.mlkit.%s.models", "base");
    
    public final MlKitContext fileStore;

    public ModelFileHelper(MlKitContext fileStore) {
        this.fileStore = fileStore;
    }
}
