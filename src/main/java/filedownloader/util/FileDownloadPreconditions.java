/*
 * Holds a shared application Context and three pre-download checks. Each check, when its condition
 * holds, pushes a message snapshot into MessageSnapshotFlow and returns true, so the caller can
 * stop before starting the task. The four nested interfaces declare callbacks for opening
 * connections, resolving output streams, handling conflicts and checking resume, and none of the
 * checks here calls them.
 */
package filedownloader.util;

import android.content.Context;

import com.liulishuo.filedownloader.exception.PathConflictException;
import com.liulishuo.filedownloader.message.MessageSnapshotTaker;
import com.liulishuo.filedownloader.model.FileDownloadModel;

import java.io.File;
import java.io.IOException;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.IThreadPoolMonitor;
import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;

public abstract class FileDownloadPreconditions {

    /**
     * Static and writable from anywhere; it stays null until setAppContext is called.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public interface PathOpener {
        FileDownloadConnection open(String path) throws IOException;
    }

    public interface FileResolver {
        boolean isValid();
        FileDownloadOutputStream resolve(File file) throws IOException;
    }

    public interface ConflictHandler {
        int handle(int resumeFlags, String fileDir, String fileName, long currentLength);
    }

    public interface ResumeChecker {
        int checkResume(String host, String url, boolean isPlainContent);
        int checkResumeWithId(int resumeFlags, String fileDir, String fileName, boolean autoRename);
    }

    public static boolean checkPathConflict(int resumeFlags, long currentLength, String fileName, String filePath, IThreadPoolMonitor conflictChecker) {
        // A null name or path skips the check and reports no conflict.
        if (filePath == null || fileName == null) return false;
        final int conflictCode = conflictChecker.findRunningTaskIdBySameTempPath(fileName, resumeFlags);
        // A non-zero id from the monitor means another running task uses the same temp path, and
        // that id is carried into the PathConflictException.
        if (conflictCode != 0) {
            MessageSnapshotFlow.getImpl().inflow(MessageSnapshotTaker.catchException(resumeFlags, currentLength,
                    new PathConflictException(conflictCode, fileName, filePath)));
            return true;
        }
        return false;
    }

    public static boolean checkFileExists(int resumeFlags, String filePath, boolean defaultFilename, boolean isBreakpoint) {
        // When the default filename is used, the existing-file check is skipped entirely.
        if (defaultFilename) return false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                // An existing file is reported through a snapshot as reusable instead of being
                // downloaded again.
                MessageSnapshotFlow.getImpl().inflow(MessageSnapshotTaker.catchCanReusedOldFile(resumeFlags, file, isBreakpoint));
                return true;
            }
        }
        return false;
    }

    public static boolean checkTaskConflict(int resumeFlags, FileDownloadModel model, IThreadPoolMonitor conflictChecker, boolean conflictByDownloadSameFile) {
        if (conflictChecker.isDownloading(model)) {
            // A task that is already downloading produces a warn snapshot carrying its current
            // soFar and total byte counts.
            MessageSnapshotFlow.getImpl().inflow(MessageSnapshotTaker.catchWarn(resumeFlags, model.getSoFar(), model.getTotal(), conflictByDownloadSameFile));
            return true;
        }
        return false;
    }
}
