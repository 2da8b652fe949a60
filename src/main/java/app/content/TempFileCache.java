/*
 * Makes readable temporary copies of stored content files. The source file is found by a hashed
 * name under the module's directory in external storage, read fully as windows-1252 text and
 * decoded when samurai is false. It is then written under a random unique name in a hidden temp
 * directory that is created on demand, and the path is returned. clearTempFiles empties that
 * directory on a background thread.
 */
package app.content;

import android.content.Context;

import android.util.Base64;
import app.display.CharMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Manages temporary copies of content files
 */
public abstract class TempFileCache
{

    /**
     * The stored file is named by the SHA-1 hex of the requested name plus a fixed suffix, while
     * the requested name still supplies the extension of the temp copy.
     */
    public static String copyItemFileToTemp(Context context, ContentItem item, String filename, boolean samurai)
    {
        app.storage.ExternalStorageManager storageManager = new app.storage.ExternalStorageManager(context);
        File file = new File(storageManager.getExternalPath() + "/" + item.getName() + "/" + hashFileName(filename));
        return copyToTempFile(context, file, filename, samurai);
    }

    /**
     * A random UUID keeps copies from overwriting one another: "mp3" gives "<uuid>.mp3", and an
     * empty extension leaves a trailing dot.
     */
    public static String createUniqueName(String ext)
    {
        return UUID.randomUUID().toString() + "." + ext;
    }

    public static String copyToTempFile(Context context, File file, String filename, boolean samurai)
    {
        String extension = getFileExtension(filename);
        CharMapper encoder = new CharMapper();

        // unique name for the temp copy
        String destFilename = TempFileCache.createUniqueName(extension);

        // copy file to temp directory
        String data = "";
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            // The whole file is buffered in memory, read 1024 bytes at a time, so memory use grows
            // with the file's size.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int count;
            while((count = fis.read(bytes, 0, bytes.length)) != -1)
            {
                bos.write(bytes, 0, count);
            }
            bos.flush();
            data = new String(bos.toByteArray(), "windows-1252");

            // decode content for non-samurai users
            if(!samurai)
            {
                // Non-samurai content goes through two steps: CharMapper decoding in mode 0, then
                // Android Base64 decoding with default flags. Base64.decode throws
                // IllegalArgumentException on malformed input, and that exception is not caught
                // here.
                String decoded = encoder.decodeString(data, 0);
                data = new String(Base64.decode(decoded, 0), "windows-1252");
            }

            // create file
            File destFile = new File(getTempDirectory(context), destFilename);
            // Opened in append mode, but the name is freshly generated, so the file normally does
            // not exist yet.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(destFile, true), "windows-1252");
            out.write(data);
            out.close();
        }
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            // Removes any partial copy so a failed call leaves nothing behind, and returns null,
            // which callers must check.
            new File(getTempDirectory(context), destFilename).delete();
            return null;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            new File(getTempDirectory(context), destFilename).delete();
            return null;
        }
        finally
        {
            if(fis != null)
            {
                try
                {
                    fis.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        return getTempDirectory(context) + "/" + destFilename;
    }

    public static String getFileExtension(String filename)
    {
        if(filename == null)
        {
            return null;
        }

        String extension = "";
        int index = filename.lastIndexOf('.');
        // Requiring index > 0 means a leading dot is not an extension: ".hidden" gives "", and
        // "a.b.mp3" gives "mp3".
        if(index > 0)
        {
            extension = filename.substring(index+1);
        }

        return extension;
    }

    /**
     * Appends a fixed suffix and returns the SHA-1 hex. If the algorithm is unavailable, it
     * returns an empty string, and the looked-up path then ends at the item directory.
     */
    public static String hashFileName(String filename)
    {
        String result = "";
        try
        {
            String str = filename;
            str += "Gm7#^XkUSS4-dfsqd6|8?jIU>nPy8=wYk70%enJWlA>mb342uYkvaZo24";
            result = app.display.Hashing.sha1Hex(str);
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String getTempDirectory(Context context)
    {
        app.storage.ExternalStorageManager storageManager = new app.storage.ExternalStorageManager(context);
        // A mkdirs failure is not checked; a later write into the missing directory throws
        // FileNotFoundException, which copyToTempFile catches and turns into null.
        String tempPath = storageManager.getExternalPath() + "/.temp56s13";
        File file = new File(tempPath);
        if(!file.isDirectory())
        {
            file.mkdirs();
        }

        return tempPath;
    }

    public static void clearTempFiles(Context context)
    {
        // The directory is resolved on the calling thread, and deletion runs on a new thread so
        // the caller does not wait. Only plain files at the top level are deleted, and listFiles
        // returns null if the path is not a readable directory.
        final File dir = new File(getTempDirectory(context));
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                File[] files = dir.listFiles();
                if(files != null && files.length > 0)
                {
                    for(File file : files)
                    {
                        if(file.exists() && file.isFile())
                        {
                            file.delete();
                        }
                    }
                }
            }
        });
        thread.start();
    }
}
