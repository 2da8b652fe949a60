// Stand-in for ML Kit digital ink's internal recognition engine (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. Turns one ink into the candidates it reads in it; the recognizer
// (zzbur) gets it from MlKitContext and runs it off the calling thread.
package com.google.android.gms.internal.mlkit_vision_digital_ink;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.digitalink.common.Ink;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;

public interface zzbup {

    RecognitionResult zza(Ink ink) throws MlKitException;
}
