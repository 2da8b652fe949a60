/*
 * Enumerates six ML Kit feature kinds, carrying no extra data.
 */
package app.models;

public enum MlKitFeature {
    FACE_DETECTION,
    SMART_REPLY,
    TRANSLATE,
    ENTITY_EXTRACTION,
    TOXICITY_DETECTION,
    IMAGE_CAPTIONING;

    private MlKitFeature() {}
}
