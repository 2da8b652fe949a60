/*
 * Loads a vocabulary image as a Bitmap, first from the downloaded content folder and then from
 * bundled raw resources, and returns null when neither has it.
 */
package app.vocabulary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.storage.ExternalStorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class VocabularyImages {
    public static Bitmap loadImage(Context context, long vocabularyId) {
        // A null context or an id of zero or below returns null without touching storage.
        if ((context == null) || (vocabularyId <= 0L)) return null;
        Bitmap externalImage = loadImageFromStorage(context, vocabularyId);
        if (externalImage != null) return externalImage;
        return loadImageFromResources(context, vocabularyId);
    }

    public static Bitmap loadImageFromStorage(Context context, long vocabularyId) {
        ContentItem counterModule = new ModuleCatalog(context).getModule(6);
        // A null or empty module label leaves no folder to search. For id 42 the path is <external
        // path>/<label>/vocabulary_42.webp.
        if ((counterModule.getLabel() == null) || (counterModule.getLabel().length() == 0)) return null;
        ExternalStorageManager externalStorage = new ExternalStorageManager(context);
        File imageFile = new File(externalStorage.getExternalPath() + File.separator +
                counterModule.getLabel() + File.separator + "vocabulary_" + vocabularyId + ".webp");
        if (!imageFile.exists()) return null;
        try {
            InputStream inputStream = new FileInputStream(imageFile);
            // decodeStream returns null for data it cannot decode, and loadImage treats that like
            // a missing file by falling back to resources.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            // An IOException, e.g. while closing the stream, returns null even if decoding already
            // worked.
            return null;
        }
    }

    public static Bitmap loadImageFromResources(Context context, long vocabularyId) {
        // getIdentifier returns 0 when no raw resource named "vocabulary_image_<id>" exists.
        int resourceId = context.getResources().getIdentifier("vocabulary_image_" + vocabularyId,
                "raw", context.getPackageName());
        if (resourceId == 0) return null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
