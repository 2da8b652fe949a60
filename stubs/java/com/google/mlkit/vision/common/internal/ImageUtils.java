// Stand-in for ML Kit's ImageUtils (com.google.mlkit:vision-common), which no registry here serves.
// Decodes the picture a content URI points to.
package com.google.mlkit.vision.common.internal;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final ImageUtils instance = new ImageUtils();

    public static ImageUtils getInstance() {
        return instance;
    }

    /** The decoded bitmap; FileNotFoundException when the URI can't be opened or decoded. */
    public final Bitmap zza(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        InputStream in = contentResolver.openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
                // the bitmap is already read
            }
        }
        if (bitmap == null) {
            throw new FileNotFoundException("Could not decode the image at " + uri);
        }
        return bitmap;
    }
}
