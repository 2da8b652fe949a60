package filedownloader.util;

import android.content.Context;

import com.liulishuo.filedownloader.exception.PathConflictException;
import com.liulishuo.filedownloader.message.a_2;
import com.liulishuo.filedownloader.model.FileDownloadModel;

import java.io.File;
import java.io.IOException;

import connection.FileHandle;
import messaging.MessageDispatcher;
import monitor.ConflictChecker;
import storage.FileInfo;

/**
 * Checks run before a download. Each returns true only after it has dispatched a message about the
 * problem.
 */
public abstract class FileDownloadPreconditions {

    /**
     * Process-wide context. It stays null until setAppContext is called.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public interface PathOpener {
        FileHandle open(String path) throws IOException;
    }

    public interface FileResolver {
        boolean isValid();
        FileInfo resolve(File file) throws IOException;
    }

    public interface ConflictHandler {
        int handle(int resumeFlags, String fileDir, String fileName, long currentLength);
    }

    public interface ResumeChecker {
        int checkResume(String host, String url, boolean isPlainContent);
        int checkResumeWithId(int resumeFlags, String fileDir, String fileName, boolean autoRename);
    }

    public static boolean checkPathConflict(int resumeFlags, long currentLength, String fileName, String filePath, ConflictChecker conflictChecker) {
        // Without both a name and a path there is nothing to compare, so no conflict is reported.
        if (filePath == null || fileName == null) return false;
        final int conflictCode = conflictChecker.findConflictingId(fileName, resumeFlags);
        // A non-zero result is the id of the conflicting task, and it is carried in the
        // PathConflictException.
        if (conflictCode != 0) {
            MessageDispatcher.getInstance().dispatch(a_2.b(resumeFlags, currentLength,
                    new PathConflictException(conflictCode, fileName, filePath)));
            return true;
        }
        return false;
    }

    public static boolean checkFileExists(int resumeFlags, String filePath, boolean defaultFilename, boolean isBreakpoint) {
        // When defaultFilename is true, the file on disk is never checked.
        if (defaultFilename) return false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                MessageDispatcher.getInstance().dispatch(a_2.a(resumeFlags, file, isBreakpoint));
                return true;
            }
        }
        return false;
    }

    public static boolean checkTaskConflict(int resumeFlags, FileDownloadModel model, ConflictChecker conflictChecker, boolean conflictByDownloadSameFile) {
        // The flag passed in is forwarded unchanged in the dispatched message.
        if (conflictChecker.hasConflict(model)) {
            MessageDispatcher.getInstance().dispatch(a_2.d(resumeFlags, model.g(), model.k(), conflictByDownloadSameFile));
            return true;
        }
        return false;
    }
}
