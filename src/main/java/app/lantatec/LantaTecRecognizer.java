package app.lantatec;

import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_digital_ink.zzbup;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzbur;
import com.google.mlkit.vision.digitalink.recognition.downloading.DigitalInkRecognitionFileDependencyManager;

import ac.a_2;


import sb.i_2;

import ink.c_2;
import com.google.android.gms.tasks.Task;

/**
 * Handwriting/ink text recognizer.
 */

public class LantaTecRecognizer extends zzbur {
    public LantaTecRecognizer(Context context) {
        // Passes the context, a file dependency manager built from the same context, and the zzbup
        // obtained through i_2.c() for a_2.
        super(context, new DigitalInkRecognitionFileDependencyManager(context),
                (zzbup) i_2.c().a(a_2.class));
    }

    /**
     * Delegates to the inherited zzg and returns its Task unchanged.
     */
    public Task recognize(c_2 ink) {
        return super.zzg(ink);
    }
}
