package com.dorrevio.android.jasensei.common.modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.export.RemoteManager;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the package of one module from the app's web service (JaSenseiApplication.getBaseUrl():
 * /modules/ for a free module, the licensed address of RemoteManager for the others) into the
 * external storage, telling the install screen how it goes. The install screen then runs
 * an InstallTask on the downloaded file.
 */
public class ModuleInstaller {

    public final ModuleInfo moduleInfo;
    public final Context context;
    public final DownloadListener listener;
    public final Downloader downloader;

    public <A extends Context & DownloadListener> ModuleInstaller(ModuleInfo moduleInfo, A activity) {
        this.moduleInfo = moduleInfo;
        this.context = activity;
        this.listener = activity;
        this.downloader = new Downloader();
    }

    /** The package file name with the locale and date filled in, e.g. kana_en_532_20250101.zip. */
    public String packageFileName() {
        String language = AppPreferences.getLanguage(context);
        if (language == null || language.length() != 2) {
            language = "en";
        }
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        return moduleInfo.packageFile.replace("{locale}", language).replace("{date}", date);
    }

    public class Downloader {

        /** The running download; onDestroy stops it through running. */
        public DownloadTask task = new DownloadTask();

        public void start() {
            task.running = false;
            task = new DownloadTask();
            task.running = true;
            new Thread(task, "module-download-" + moduleInfo.id).start();
        }

        public void cancel() {
            task.running = false;
        }
    }

    public class DownloadTask implements Runnable {

        public volatile boolean running = false;
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            handler.post(() -> {
                if (running) listener.onDownloadStarted();
            });
            String fileName = packageFileName();
            File folder = new File(new ExternalStorageManager(context).getExternalPath(), ".temp");
            folder.mkdirs();
            File target = new File(folder, fileName);
            boolean complete = false;
            String url = JaSenseiApplication.getBaseUrl() + "/modules/" + fileName;
            if (!moduleInfo.free) {
                // A licensed package comes only through the app's own check: the server's access ticket
                // for the member, else no address (an empty url fails the download).
                ContentItem item = new ModuleCatalog(context).getModule(moduleInfo.id);
                url = RemoteManager.buildDownloadUrl(context, item, RemoteManager.checkMemberAccess(context, item));
            }
            try (Response response = JaSenseiApplication.getHttpClient(context).newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    final int total = (int) body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int done = 0;
                        int read;
                        while (running && (read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            final int progress = done;
                            handler.post(() -> {
                                if (running) listener.onDownloadProgress(progress, total > 0 ? total : progress);
                            });
                        }
                    }
                    complete = running;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (complete) {
                handler.post(() -> {
                    if (running) listener.onDownloadComplete(target);
                });
            } else {
                target.delete();
                if (running) {
                    handler.post(() -> JaSenseiApplication.showToast("Download failed", context));
                }
                running = false;
            }
        }
    }
}
