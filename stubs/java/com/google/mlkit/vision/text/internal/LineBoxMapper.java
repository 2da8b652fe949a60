// Stand-in for ML Kit's internal function of com.google.mlkit:text-recognition that turns a line
// found by the Play services recognizer into a line of the result (its real, shrunk name is not
// known here), which no registry here serves.
package com.google.mlkit.vision.text.internal;

import android.graphics.Matrix;
import android.graphics.Point;

import com.google.android.gms.internal.mlkit_vision_text_common.zzf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzl;
import com.google.android.gms.internal.mlkit_vision_text_common.zzu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import textrecognition.RecognizedText;

public final class LineBoxMapper implements zzu {

    private final Matrix matrix;

    public LineBoxMapper(Matrix matrix) {
        this.matrix = matrix;
    }

    /** A zzl becomes a line with its text, language and confidence, boxed by its turned frame. */
    @Override
    public Object zza(Object input) {
        zzl line = (zzl) input;
        zzf box = line.zzb;
        double sin = Math.sin(Math.toRadians(box.zze));
        double cos = Math.cos(Math.toRadians(box.zze));
        Point topLeft = new Point(box.zza, box.zzb);
        Point topRight = new Point((int) (box.zza + box.zzc * cos), (int) (box.zzb + box.zzc * sin));
        Point bottomLeft = new Point((int) (box.zza - box.zzd * sin), (int) (box.zzb + box.zzd * cos));
        Point bottomRight = new Point(topRight.x + bottomLeft.x - topLeft.x, topRight.y + bottomLeft.y - topLeft.y);
        List<Point> cornerPoints = Arrays.asList(topLeft, topRight, bottomRight, bottomLeft);
        return new RecognizedText.TextBlock(line.zze, BoundingBoxUtils.boundingRect(cornerPoints), cornerPoints,
                line.zzg, matrix, new ArrayList(), line.zzf, box.zze);
    }
}
