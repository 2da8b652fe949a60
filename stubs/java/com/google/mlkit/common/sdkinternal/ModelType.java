// Stand-in for ML Kit's ModelType (com.google.mlkit:common), which no registry here serves.
// The kinds of model ML Kit handles.
package com.google.mlkit.common.sdkinternal;

public enum ModelType {
    UNKNOWN,
    BASE,
    TRANSLATE,
    ENTITY_EXTRACTION,
    CUSTOM,
    DIGITAL_INK,
    DIGITAL_INK_SEGMENTATION,
    TOXICITY_DETECTION,
    IMAGE_CAPTIONING
}
