// Stand-in for ML Kit's internal class zzu (com.google.mlkit:text-recognition), which no registry here serves.
// A function from one value to another (turns each item of a list into another item).
package com.google.android.gms.internal.mlkit_vision_text_common;

public interface zzu {

    Object zza(Object input);
}
