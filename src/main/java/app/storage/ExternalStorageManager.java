/*
 * Tracks whether external storage is mounted, resolves the app's external files directory, and
 * reports how many bytes are free there. The constructor sets the readable and writable flags
 * once, and refreshMountState resets them on request. getExternalPath fills externalPath on its
 * first successful call, and getAvailableBytes relies on that path.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class ExternalStorageManager {

	public final Context context;

	public String externalPath;

	public boolean readable = false;

	public boolean writable = false;

	public ExternalStorageManager(Context context) {
		// Keeps the application context and not the one passed in.
		this.context = context.getApplicationContext();

		refreshMountState();
	}

	public boolean refreshMountState() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
            readable = true;
            writable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            readable = true;
            writable = false;
        } else {
            readable = false;
            writable = false;
        }

		// Only a read-write mount returns true. A read-only mount sets readable but still returns
		// false.
		return readable && writable;
	}

	public void setExternalPath(String path) {
		this.externalPath = path;
	}

	public String getExternalPath() {
		// Once a path is cached it is never resolved again. If resolution fails the field stays
		// null and the next call tries again.
		if (this.externalPath == null) {
			File externalFilesDir = context.getExternalFilesDir(null);

			if (externalFilesDir != null) {
				if (!externalFilesDir.exists()) {
					boolean created = externalFilesDir.mkdirs();

					if (!created) {
						Log.e("getAbsolutePath", "Failed to create directory: " + externalFilesDir.getAbsolutePath());
					} else {
						setExternalPath(externalFilesDir.getAbsolutePath());
					}
				} else {
					setExternalPath(externalFilesDir.getAbsolutePath());
				}
			} else {
				Log.e("getAbsolutePath", "External files directory is null (Storage might be unmounted).");
			}
		}

		return this.externalPath;
	}

	public long getAvailableBytes() {
		String path = getExternalPath();

		// With no resolvable path the method reports 0 free bytes, not an error.
		if (path == null || path.isEmpty()) {
            return 0;
        }

		File directory = new File(path);

		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				Log.e("ExternalStorageManager", "Path does not exist and cannot be created: " + path);
				return 0;
			}
		}

		try {
			StatFs stats = new StatFs(path);
			long blockSize = stats.getBlockSizeLong();
			long availableBlocks = stats.getAvailableBlocksLong();

			// Free space is available blocks times block size: 1000 blocks of 4096 bytes gives
			// 4,096,000.
			return availableBlocks * blockSize;

		} catch (IllegalArgumentException e) {
			Log.e("ExternalStorageManager", "Invalid path for StatFs: " + path, e);
			return 0;
		}
	}
}
