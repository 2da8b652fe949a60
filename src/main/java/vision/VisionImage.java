package vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_common.zzms;
import com.google.android.gms.internal.mlkit_vision_common.zzmu;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

import com.google.mlkit.common.sdkinternal.MLTaskInput;

import com.google.mlkit.vision.common.internal.ImageUtils;

/**
 * Image input wrapping a {@link Bitmap} together with its rotation in degrees.
 */
public class VisionImage implements MLTaskInput {
    /**
     * The constructor never assigns it, so it stays null unless set from outside. It is volatile,
     * so a write on one thread is seen by readers on others.
     */
    public volatile ByteBuffer buffer;

    public volatile Bitmap bitmap;

    public final int rotation;

    public final Matrix matrix;

    public final int format;
    public final int width;
    public final int height;

    /**
     * Width and height are captured once here; replacing the bitmap field later does not update
     * them. Format and matrix are fixed at -1 and null for bitmap input.
     */
    public VisionImage(Bitmap bitmap, int rotation) {
        this.bitmap = Preconditions.checkNotNull(bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // Throws IllegalArgumentException for anything but 0, 90, 180 or 270, e.g. 45 or -90.
        this.rotation = checkRotation(rotation);
        this.format = -1;
        this.matrix = null;
    }

    /**
     * Creates an instance of {@link VisionImage} from the given {@link android.content.Context} and a
     * {@link Uri}.
     *
     * @param context is required to read the URI
     * @param uri points to the image on the device.
     */
    public static VisionImage fromUri(Context context, Uri uri) throws FileNotFoundException {
        Preconditions.checkNotNull(context, "Please provide a valid Context");
        Preconditions.checkNotNull(uri, "Please provide a valid imageUri");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Bitmap decodeBitmap = ImageUtils.getInstance().zza(context.getContentResolver(), uri);
        // Decoded bitmaps are wrapped with rotation 0, and the metrics below report 0 to match.
        VisionImage visionImage = new VisionImage(decodeBitmap, 0);
        reportMetrics(-1, 4, elapsedRealtime, decodeBitmap.getHeight(), decodeBitmap.getWidth(), decodeBitmap.getAllocationByteCount(), 0);
        return visionImage;
    }

    /**
     * Checks that the rotation is 0, 90, 180 or 270 degrees. Throws {@link
     * IllegalArgumentException} if it is not a valid rotation degree.
     */
    public static int checkRotation(int rotation) {
        boolean z = rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270;
        Preconditions.checkArgument(z, "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        return rotation;
    }

    /** Logs image creation metrics. */
    public static void reportMetrics(int inputInfoSize, int inputType, long startMs, int height, int width, int size, int rotationDegree) {
        zzmu.zza(zzms.zzb("vision-common"), inputInfoSize, inputType, startMs, height, width, size, rotationDegree);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public ByteBuffer getByteBuffer() {
        return this.buffer;
    }

    public Matrix getTransformationMatrix() {
        return this.matrix;
    }

    public int getFormat() {
        return this.format;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * A bitmap-backed instance holds no media Image or planes, so both getters always return null.
     */
    public Image getImage() {
        return null;
    }

    public Image.Plane[] getPlanes() {
        return null;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getWidth() {
        return this.width;
    }
}
