/*
 * Resolves MNPath locations to Android storage, then lists, deletes, copies, moves, checks or
 * opens files there. Each method switches on MNPath.source: 0 is the app's assets, which are only
 * read; 1 is internal storage reached through MNKit.context; 2 is the external storage root joined
 * to path with the file separator. defaultManager hands out one shared instance that it creates on
 * first use. Copying passes both opened streams to the private copy helper, which closes them.
 */
package eu.ixnoria.lib.foundation;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NSFileManager {
    
    /**
     * Used both as the chunk size for each read in copy and as the size of both buffered wrappers.
     */
    private static final int BUFFER_SIZE                = 4096;
    /**
     * Stays null until the first defaultManager call creates the instance.
     */
    public  static NSFileManager _instance              = null;
    
    // Initialization
    public void init() {
    
    }
    
    /**
     * The first call creates the instance and later calls return that same object; init is never
     * called on it.
     */
    public static NSFileManager defaultManager() {
        if (_instance == null) {
            _instance = new NSFileManager();
        }
        return _instance;
    }
    
    /**
     * Source 1 lists the internal files directory itself, without reading mnpath.path. Source 2
     * lists path under the external root. For source 0 or any other value the result is null, and
     * listFiles also gives null when the target is not a directory.
     */
    public static File[] contentsOfDirectoryAtPath_error(MNPath mnpath, NSError error) {
        File[] retList = null;
        switch (mnpath.source) {
            case 1:
                // Internal storage
                File internalDir = MNKit.context.getFilesDir();
                retList = internalDir.listFiles();
                break;
            case 2:
                // External storage
                File dir = Environment.getExternalStorageDirectory();
                File file = new File(dir.toString() + File.separator + mnpath.path);
                retList = file.listFiles();
                break;
        }
        return retList;
    }
    
    /**
     * Source 1 deletes by file name in internal storage, and source 2 deletes the file under the
     * external root. Other sources do nothing. Nothing is returned, so a caller that needs to know
     * the outcome must check afterward, for example with fileExistsAtPath.
     */
    public void removeItemAtPath_error(MNPath mnpath, NSError error) {
        switch (mnpath.source) {
            case 1:
                // Internal storage
                MNKit.context.deleteFile(mnpath.path);
                break;
            case 2:
                // External storage
                File dir = Environment.getExternalStorageDirectory();
                File file = new File(dir.toString() + File.separator + mnpath.path);
                file.delete();
                break;
        }

    }
    
    /**
     * Any readable source can be copied, but only internal or external storage can be a
     * destination. For internal storage, MODE_PRIVATE replaces an existing file's contents.
     * Returns true only when copy finishes without an IOException.
     */
    public boolean copyItemAtPath_toPath_error(MNPath srcPath, MNPath dstPath, NSError error) {
        boolean result = false;
        InputStream inputStream = null;
        try {
            // Source
            String path = srcPath.path;
            switch (srcPath.source) {
                case 0:
                    // Load from assets
                    AssetManager assets = MNKit.context.getAssets();
                    inputStream = assets.open(path);
                    break;
                case 1:
                    // Load from internal storage
                    inputStream = MNKit.context.openFileInput(path);
                    break;
                case 2:
                    // Load from external storage
                    File dir = Environment.getExternalStorageDirectory();
                    inputStream = new FileInputStream(dir.toString() + File.separator + path);
                    break;
            }
            
            // Destination
            OutputStream outputStream = null;
            path = dstPath.path;
            switch (dstPath.source) {
                case 1:
                    // Write to internal storage
                    outputStream = MNKit.context.openFileOutput(path, MNKit.context.MODE_PRIVATE);
                    break;
                case 2:
                    // Write to external storage
                    File dir = Environment.getExternalStorageDirectory();
                    outputStream = new FileOutputStream(dir.toString() + File.separator + path);
                    break;
            }

            // Copy
            NSFileManager.copy(inputStream, outputStream);
            // Reached only after copy has written every byte and closed both streams.
            result = true;
            
        } catch (IOException e) {
            // The copy closes the source itself; this closes it when the destination failed to open.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e2) {
            }
        }
        return result;
    }

    /**
     * Handles only the case where srcPath.source is 2. Both paths are resolved under the external
     * root, and toPath.source is not consulted. The result is renameTo's own success flag, and
     * every other source returns false.
     */
    public boolean moveItemAtPath_toPath_error(MNPath srcPath, MNPath toPath, NSError error) {
        boolean result = false;
        File srcFile = null;
        File destFile = null;
        switch (srcPath.source) {
            case 2:
                // Move within external storage
                File dir = Environment.getExternalStorageDirectory();
                srcFile = new File(dir.toString() + File.separator + srcPath.path);
                destFile = new File(dir.toString() + File.separator + toPath.path);
                result = srcFile.renameTo(destFile);
                break;
        }
        return result;
    }
    
    /**
     * Decides existence by opening the file and closing it again. Any IOException gives false,
     * whether the file is missing or cannot be opened, and so does a source with no matching case,
     * because the stream stays null.
     */
    public boolean fileExistsAtPath(MNPath mnpath) {
        boolean result = false;
        try {
            // Source
            InputStream inputStream = null;
            String path = mnpath.path;
            switch (mnpath.source) {
                case 0:
                    // Load from assets
                    AssetManager assets = MNKit.context.getAssets();
                    inputStream = assets.open(path);
                    break;
                case 1:
                    // Load from internal storage
                    inputStream = MNKit.context.openFileInput(path);
                    break;
                case 2:
                    // Load from external storage
                    File dir = Environment.getExternalStorageDirectory();
                    inputStream = new FileInputStream(dir.toString() + File.separator + path);
                    break;
            }
            if (inputStream != null) {
                inputStream.close();
                result = true;
            }
        } catch (IOException e) {
        }
        return result;
    }
    
    /**
     * Returns an open stream that the caller owns and must close. Returns null when opening fails
     * or the source matches no case.
     */
    public InputStream inputStream(MNPath mnpath) {
        InputStream inputStream = null;
        try {
            String path = mnpath.path;
            switch (mnpath.source) {
                case 0:
                    // Load from assets
                    AssetManager assets = MNKit.context.getAssets();
                    inputStream = assets.open(path);
                    break;
                case 1:
                    // Load from internal storage
                    inputStream = MNKit.context.openFileInput(path);
                    break;
                case 2:
                    // Load from external storage
                    File dir = Environment.getExternalStorageDirectory();
                    inputStream = new FileInputStream(dir.toString() + File.separator + path);
                    break;
            }
        } catch (IOException e) {
            inputStream = null;
        }
        return inputStream;
    }
    
    /**
     * Copies in chunks of up to 4096 bytes and returns the total number copied; for example, a
     * 10000-byte input runs as 4096, 4096 and 1808. It flushes before closing, and closes the
     * output and then the input even after a failure. A close error is only logged, with the
     * exception message used as the log tag.
     */
    private static int copy(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        final BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        final BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0;
        try {
            for (;;) {
                final int n = in.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (final IOException e) {
                Log.e(e.getMessage(), e.toString());
            }
            try {
                in.close();
            } catch (final IOException e) {
                Log.e(e.getMessage(), e.toString());
            }
        }
        return count;
    }
    
}
