// Stand-in for ML Kit's TextRecognizerTaskWithResource (com.google.mlkit:text-recognition), which no
// registry here serves. Loads its recognizer once, runs it on images, logs each run, and releases it.
package com.google.mlkit.vision.text.internal;

import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_vision_text_common.zzes;
import com.google.android.gms.internal.mlkit_vision_text_common.zznw;
import com.google.android.gms.internal.mlkit_vision_text_common.zzot;
import com.google.android.gms.internal.mlkit_vision_text_common.zzou;
import com.google.android.gms.internal.mlkit_vision_text_common.zzow;
import com.google.android.gms.internal.mlkit_vision_text_common.zzru;
import com.google.android.gms.internal.mlkit_vision_text_common.zztr;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuc;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuf;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import app.ocr.RecognizerEngine;
import textrecognition.RecognizedText;
import vision.VisionImage;

public class TextRecognizerTaskWithResource {

    /** Whether the runs of text recognizers are logged. */
    public static boolean enabled = true;

    private final zzuc logger;
    private final RecognizerEngine engine;
    private final TextRecognizerOptionsInterface options;
    private boolean loaded;

    public TextRecognizerTaskWithResource(zzuc logger, RecognizerEngine engine, TextRecognizerOptionsInterface options) {
        this.logger = logger;
        this.engine = engine;
        this.options = options;
    }

    public synchronized void load() throws MlKitException {
        if (!loaded) {
            engine.load();
            loaded = true;
        }
    }

    /** Loads the recognizer if needed and runs it on the image; the run is logged either way. */
    public synchronized RecognizedText run(VisionImage image) throws MlKitException {
        load();
        long startMs = SystemClock.elapsedRealtime();
        boolean succeeded = false;
        try {
            RecognizedText text = engine.recognize(image);
            succeeded = true;
            return text;
        } finally {
            if (enabled) {
                final zzes details = new zzes(SystemClock.elapsedRealtime() - startMs, succeeded);
                final int rotationDegrees = image.getRotation();
                logger.zzd(() -> createLogEvent(details, rotationDegrees, zznw.ON_DEVICE_TEXT_DETECT));
            }
        }
    }

    public synchronized void release() {
        if (loaded) {
            engine.release();
            loaded = false;
        }
    }

    /** The log event of one run: the recognizer's type and options, the run's details and the image's rotation. */
    public zztr createLogEvent(zzes details, int rotationDegrees, zznw event) {
        zzow builder = new zzow()
                .zze(options.getIsThickClient() ? zzot.TYPE_THICK : zzot.TYPE_THIN)
                .zzg(new zzru().zzb(new zzou(options.getLoggingLanguageTag())).zzc())
                .zzc(details)
                .zzd(rotationDegrees)
                .zzb(event);
        return zzuf.zzf(builder);
    }
}
