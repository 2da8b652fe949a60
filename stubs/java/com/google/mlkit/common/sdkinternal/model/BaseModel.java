// Stand-in for ML Kit's BaseModel (com.google.mlkit:common), which no registry here serves.
// The base models that ML Kit features are built on.
package com.google.mlkit.common.sdkinternal.model;

public enum BaseModel {
    TRANSLATE,
    ENTITY_EXTRACTION,
    TOXICITY_DETECTION,
    IMAGE_CAPTIONING
}
