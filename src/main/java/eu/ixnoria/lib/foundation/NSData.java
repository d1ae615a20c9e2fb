package eu.ixnoria.lib.foundation;

import android.os.Environment;

import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bytes held in buffer; buffer.length is the length of the data.
 */
public class NSData {

    public byte[] buffer = new byte[0];

    public NSData() {}

    /**
     * Capacity is only a hint; the data stays empty.
     */
    public NSData(int capacity) {}

    public void initWithCapacity(int capacity) {
        buffer = new byte[0];
    }

    public void initWithLength(int length) {
        buffer = new byte[length];
    }

    public byte[] bytes() {
        return buffer;
    }

    /**
     * Reads the whole file from any source of the path. Returns null when it cannot be opened or
     * read.
     */
    public static NSData dataWithContentsOfFile(MNPath path) {
        InputStream in = NSFileManager.defaultManager().inputStream(path);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; )
                out.write(chunk, 0, n);
            NSData data = new NSData();
            data.buffer = out.toByteArray();
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            try { in.close(); } catch (IOException e) { }
        }
    }

    /**
     * Writes to the app files (source 1) or external storage (source 2); assets cannot be
     * written. Atomically writes a temporary file first and renames it over the target.
     */
    public boolean writeToFile_atomically(MNPath path, boolean atomically) {
        File dir;
        switch (path.source) {
            case 1: dir = MNKit.context.getFilesDir(); break;
            case 2: dir = Environment.getExternalStorageDirectory(); break;
            default: return false;
        }
        File file = new File(dir, path.path);
        File target = atomically ? new File(file.getPath() + ".tmp") : file;
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(buffer);
        } catch (IOException e) {
            target.delete();
            return false;
        }
        return !atomically || target.renameTo(file);
    }
}
