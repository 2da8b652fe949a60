// Stand-in for ML Kit digital ink's internal recognizer (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. Holds the app context, the model file dependency manager and the
// recognition engine (zzbup); zzg recognizes one ink with the engine on a background thread and
// gives the result (or the engine's failure) through the returned Task.
package com.google.android.gms.internal.mlkit_vision_digital_ink;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.digitalink.common.Ink;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import com.google.mlkit.vision.digitalink.recognition.downloading.DigitalInkRecognitionFileDependencyManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class zzbur {

    private static final Executor recognitionExecutor = Executors.newSingleThreadExecutor();

    protected final Context context;
    protected final DigitalInkRecognitionFileDependencyManager fileDependencyManager;
    protected final zzbup engine;

    public zzbur(Context context, DigitalInkRecognitionFileDependencyManager fileDependencyManager, zzbup engine) {
        this.context = Preconditions.checkNotNull(context);
        this.fileDependencyManager = Preconditions.checkNotNull(fileDependencyManager);
        this.engine = Preconditions.checkNotNull(engine, "Recognition engine cannot be null");
    }

    public Task<RecognitionResult> zzg(final Ink ink) {
        Preconditions.checkNotNull(ink, "Ink cannot be null");
        return Tasks.call(recognitionExecutor, new Callable<RecognitionResult>() {
            @Override
            public RecognitionResult call() throws Exception {
                return engine.zza(ink);
            }
        });
    }
}
