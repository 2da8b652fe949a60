// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), which no registry here serves.
// An image to recognize: here made from a picture file, decoded into a bitmap.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only a picture file can become an image here; ML Kit's InputImage can also be built from
 * bitmaps, byte arrays, byte buffers and media images.
 */
public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        if (context == null || imageUri == null) {
            throw new NullPointerException(context == null ? "Please provide a valid Context" : "Please provide a valid imageUri");
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Could not decode the image at " + imageUri);
        }
        return new InputImage(bitmap, 0);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
