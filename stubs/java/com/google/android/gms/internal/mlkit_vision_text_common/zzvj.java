// Stand-in for ML Kit's internal class zzvj (com.google.mlkit:text-recognition), which no registry here serves.
// A symbol (character) as the recognizer returns it: angle, confidence, box, text, corner points.
package com.google.android.gms.internal.mlkit_vision_text_common;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class zzvj {

    private final float angle;
    private final float confidence;
    private final Rect boundingBox;
    private final String text;
    private final List<Point> cornerPoints;

    public zzvj(float angle, float confidence, Rect boundingBox, String text, List<Point> cornerPoints) {
        this.angle = angle;
        this.confidence = confidence;
        this.boundingBox = boundingBox;
        this.text = text;
        this.cornerPoints = cornerPoints;
    }

    public final float zza() {
        return angle;
    }

    public final float zzb() {
        return confidence;
    }

    public final Rect zzc() {
        return boundingBox;
    }

    public final String zzd() {
        return text;
    }

    public final List<Point> zze() {
        return cornerPoints;
    }
}
