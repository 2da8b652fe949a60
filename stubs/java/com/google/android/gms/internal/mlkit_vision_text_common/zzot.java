// Stand-in for ML Kit's internal class zzot (com.google.mlkit:text-recognition), which no registry here serves.
// Which recognizer ran: the bundled (thick) one or the one from Google Play services (thin).
package com.google.android.gms.internal.mlkit_vision_text_common;

public enum zzot {
    TYPE_THICK,
    TYPE_THIN
}
