// Stand-in for ML Kit's internal class zznw (com.google.mlkit:text-recognition), which no registry here serves.
// The kinds of event the text recognizer logs.
package com.google.android.gms.internal.mlkit_vision_text_common;

public enum zznw {
    ON_DEVICE_TEXT_LOAD,
    ON_DEVICE_TEXT_DETECT,
    ON_DEVICE_TEXT_CLOSE
}
