/*
 * Saves and loads one ArrayList per session file with Java object serialization, in the directory
 * returned by ExternalStorageManager.getExternalPath. The static names give one file name per quiz
 * module, and the constructor fixes the full path once, so every method of an instance works on
 * the same file. Writing deletes the old file and then serializes the list anew. Reading returns
 * an empty list when the file is absent or cannot be read. I/O and class errors are printed and
 * not thrown, so callers cannot tell a failed read from an empty session.
 */
package quiz.progress;

import android.content.Context;

import app.storage.ExternalStorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SessionStore {
    public static String vocabularySessionFile = "multisession_quiz_vocabulary";
    public static String kanaSessionFile = "multisession_quiz_kana";
    public static String kanjiSessionFile = "multisession_quiz_kanji";
    public static String radicalsSessionFile = "multisession_quiz_radicals";
    public static String phrasesSessionFile = "multisession_quiz_dorbeno";
    public static String verbsSessionFile = "multisession_quiz_verbs";

    public String path = "";
    public String fileName;
    public Context context;
    public ExternalStorageManager storage;

    public SessionStore(Context context, String fileName){
        this.fileName = fileName;
        this.context = context;

        storage = new ExternalStorageManager(context);

        path = storage.getExternalPath() + File.separator + this.fileName;
    }

    /**
     * Returns true only when a regular file existed at the path and was removed, and false for a
     * missing path or a directory.
     */
    public boolean delete(){
        boolean d = false;

        File file = new File(path);
        if(file.exists() && file.isFile()){
            if (file.delete()) {
                d = true;
            }
        }
        return d;
    }

    /**
     * readList and readSavedList share the same body and the same path, so both return whatever
     * the last write of either kind stored.
     */
    public ArrayList readList() {
        ArrayList read = new ArrayList();
        File file = new File(path);
        if(file.exists() && file.isFile()){
            try {
                FileInputStream fis = new FileInputStream(path);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    try {
                        // On ClassNotFoundException, read keeps the empty list and the streams are
                        // still closed. The finally block closes fis even when creating the
                        // ObjectInputStream fails.
                        read = (ArrayList<?>) ois.readObject();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    ois.close();
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return read;
    }

    public ArrayList readSavedList() {
        ArrayList read = new ArrayList();
        File file = new File(path);
        if(file.exists() && file.isFile()){
            try {
                FileInputStream fis = new FileInputStream(path);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    try {
                        read = (ArrayList<?>) ois.readObject();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    ois.close();
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return read;
    }

    /**
     * writeList and writeSavedList are identical and write to the same file. The old file is
     * removed before the new stream opens, so if writing fails the earlier session is already gone
     * and the error is only printed.
     */
    public void writeList(ArrayList list){
        // Start with a brand new file
        delete();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                // The list and every element must be serializable, otherwise writeObject throws
                // NotSerializableException, an IOException that is caught below.
                oos.writeObject(list);

                oos.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeSavedList(ArrayList list){
        // Start with a brand new file
        delete();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(list);

                oos.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
