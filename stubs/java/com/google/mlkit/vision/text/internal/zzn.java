// Stand-in for ML Kit's internal text recognizer client zzn (com.google.mlkit:text-recognition), which
// no registry here serves. Runs recognitions on its executor until it is closed.
package com.google.mlkit.vision.text.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuc;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import textrecognition.RecognizedText;
import textrecognition.TextRecognizer;
import vision.VisionImage;

public class zzn implements TextRecognizer {

    private final TextRecognizerTaskWithResource task;
    private final Executor executor;
    private final zzuc logger;
    private final TextRecognizerOptionsInterface options;
    private final AtomicBoolean closed = new AtomicBoolean();

    public zzn(TextRecognizerTaskWithResource task, Executor executor, zzuc logger, TextRecognizerOptionsInterface options) {
        this.task = task;
        this.executor = executor;
        this.logger = logger;
        this.options = options;
    }

    @Override
    public Task<RecognizedText> process(final VisionImage image) {
        if (image == null) {
            throw new NullPointerException("InputImage cannot be null");
        }
        if (closed.get()) {
            return Tasks.forException(new MlKitException("This detector is already closed!", MlKitException.INTERNAL));
        }
        return Tasks.call(executor, () -> task.run(image));
    }

    /** The recognizer from Play services needs its OCR module; the bundled one needs none. */
    @Override
    public Feature[] getOptionalFeatures() {
        return options.getIsThickClient() ? new Feature[0] : new Feature[] {new Feature("ocr", 1L)};
    }

    @Override
    public void close() {
        if (closed.compareAndSet(false, true)) {
            executor.execute(task::release);
        }
    }
}
