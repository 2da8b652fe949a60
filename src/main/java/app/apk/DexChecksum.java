package app.apk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class DexChecksum {

    /**
     * This method returns the 32bit long CRC32 of the "classes.dex" entry in the current application's APK.
     *
     * @param context the application context.
     * @return the crc value, or -1 in case of error.
     */
    public static long getDexCrc(Context context) {
        ZipFile zf = null;
        // Stays -1 when the APK cannot be opened or has no "classes.dex" entry; ZipEntry.getCrc
        // also returns -1 when the entry's CRC is unknown.
        long crc = -1;
        try {
            zf = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            if (ze != null) {
                crc = ze.getCrc();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing runs on both paths; a failure to close is only logged and never changes the
            // returned value.
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return crc;
    }
}
