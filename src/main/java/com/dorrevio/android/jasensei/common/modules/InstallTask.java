/*
 * The activity that starts the task is both its context and its listener, and onPreExecute and
 * onPostExecute bracket the background work on the main thread, so the listener hears a start and
 * a completion whether or not the work succeeded. The background step lists the SQL entries before
 * extracting, because the package file is deleted after extraction and the SQL is then read from
 * the extracted copies. The Boolean result goes to no listener; only a package that cannot be
 * opened as a zip is reported apart, through ActivityCallback.
 */
package com.dorrevio.android.jasensei.common.modules;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.common.callbacks.ActivityCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.database.DatabaseHelper;
import app.storage.ExternalStorageManager;
import app.storage.Unzipper;

/**
 * Installs a downloaded module package: unzips it into the external storage (its files land in the
 * module folder) and runs the SQL files that it holds under .temp/ (one statement a line, the form of
 * DatabaseHelper's imports) on the app database, then tells the install screen.
 */
public class InstallTask extends AsyncTask<ModuleInfo, Void, Boolean> {

    public final Context context;
    public final InstallListener listener;
    public final ModuleInfo moduleInfo;
    public final File file;
    /**
     * Set on the background thread only when the package cannot be opened as a zip, and read in
     * onPostExecute.
     */
    public boolean unreadable = false;

    /**
     * The intersection bound makes the caller pass one object that is both a Context and an
     * InstallListener, kept in two fields.
     */
    public <A extends Context & InstallListener> InstallTask(A activity, ModuleInfo moduleInfo, File file) {
        this.context = activity;
        this.listener = activity;
        this.moduleInfo = moduleInfo;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        listener.onInstallStarted();
    }

    @Override
    protected Boolean doInBackground(ModuleInfo... params) {
        String externalPath = new ExternalStorageManager(context).getExternalPath();
        ArrayList<String> sqlFiles = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Only entries under .temp/ with a .jpg name are collected; each name is a path
                // relative to the external path, e.g. .temp/a.jpg is read back as the external
                // path plus .temp/a.jpg.
                if (name.startsWith(".temp/") && name.endsWith(".jpg")) {
                    sqlFiles.add(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Flags the package so that onPostExecute calls onInstallFailed.
            unreadable = true;
            return false;
        }
        boolean extracted;
        try {
            extracted = new Unzipper(new FileInputStream(file), externalPath).extract();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The package is deleted once Unzipper has returned, whether extract reported success or
        // not.
        file.delete();
        if (!extracted) {
            return false;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase2();
        boolean ok = true;
        for (String name : sqlFiles) {
            File sql = new File(externalPath, name);
            // Each SQL file runs in its own transaction: a failing line rolls back that file's
            // statements only, the loop goes on with the next file, and the result becomes false.
            db.beginTransaction();
            try (BufferedReader reader = new BufferedReader(new FileReader(sql), 2048)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        db.execSQL(line);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            } finally {
                db.endTransaction();
            }
            // The extracted SQL file is deleted even when its statements failed.
            sql.delete();
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Only the unreadable package counts as a failure here, and only for a listener that also
        // implements ActivityCallback; onInstallComplete follows in both cases.
        if (unreadable && listener instanceof ActivityCallback) {
            ((ActivityCallback) listener).onInstallFailed();
        }
        listener.onInstallComplete();
    }
}
