// Stand-in for ML Kit's internal class zzub (com.google.mlkit:text-recognition), which no registry here serves.
// Makes a log event when the logger asks for it.
package com.google.android.gms.internal.mlkit_vision_text_common;

public interface zzub {

    zztr zza();
}
