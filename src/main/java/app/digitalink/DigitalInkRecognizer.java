package app.digitalink;

import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_digital_ink.zzbup;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzbur;
import com.google.mlkit.vision.digitalink.recognition.downloading.DigitalInkRecognitionFileDependencyManager;



import com.google.mlkit.common.sdkinternal.MlKitContext;

import com.google.mlkit.vision.digitalink.common.Ink;
import com.google.android.gms.tasks.Task;

/**
 * Handwriting/ink text recognizer.
 */

public class DigitalInkRecognizer extends zzbur {
    public DigitalInkRecognizer(Context context) {
        // Passes the context, a file dependency manager built from the same context, and the zzbup
        // registered in MlKitContext.
        super(context, new DigitalInkRecognitionFileDependencyManager(context),
                MlKitContext.getInstance().get(zzbup.class));
    }

    /**
     * Delegates to the inherited zzg and returns its Task unchanged.
     */
    public Task recognize(Ink ink) {
        return super.zzg(ink);
    }
}
