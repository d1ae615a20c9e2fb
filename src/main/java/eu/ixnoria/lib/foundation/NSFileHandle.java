/*
 * Appends byte data to a file in internal or external storage, and reads a whole asset file as
 * UTF-8 text. Where a write goes comes from MNPath.source: 1 opens the file through MNKit.context,
 * and 2 joins the external storage root to the path. Reading goes through the context's
 * AssetManager, then a byte-level readFully that collects the stream and a text-level readFully
 * that decodes it.
 */
package eu.ixnoria.lib.foundation;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NSFileHandle {

    /**
     * Creates the file if it is absent and appends data.buffer after any existing bytes. Any
     * IOException is swallowed, so the caller gets no sign that the write failed.
     */
    public static void appendData_toFileAtPath(NSData data, MNPath mnpath) {
        try {
            
            FileOutputStream fos = null;
            switch (mnpath.source) {
                case 1:
                    // Internal storage
                    fos = MNKit.context.openFileOutput(mnpath.path, Context.MODE_APPEND);
                    break;
                case 2:
                    // External storage
                    File file = Environment.getExternalStorageDirectory();
                    fos = new FileOutputStream(file.toString() + File.separator + mnpath.path, true);
                    break;
                default:
                    // Assets (source 0) cannot be written.
                    return;
            }
            
            // The finally closes the stream even when write throws; an IOException from close also
            // ends in the outer catch.
            try {
                fos.write(data.buffer);
            } finally {
                fos.close();
            }
            
        } catch (IOException e) {
        }

    }

    /**
     * Returns the asset's text, or an empty string when opening or reading throws IOException. The
     * opened stream is closed before returning, whether the read succeeds or fails.
     */
    public static String readAsString(Context context, String file) {
        String str = null;
        try {
            AssetManager am = context.getAssets();
            InputStream in = am.open(file);
            try {
                return readAsString(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            str = "";
        }
        return str;
    }

    public static String readAsString(final InputStream in) throws IOException {
        return readFully(in, "UTF-8");
    }

    // Read a text file.
    private static String readFully(final InputStream in, final String encoding) throws IOException {
        return new String(readFully(in), encoding);
    }

    // Read all bytes from a stream.
    private static byte[] readFully(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        // A read may return fewer than 1024 bytes, and only that many are copied; for example, a
        // 2500-byte stream can arrive as 1024, 1024 and 452.
        for (int read = 0; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

}
