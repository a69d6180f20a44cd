package com.igaworks.dfinery.internal.logging;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Small file helpers for the local web server's www folder. */
public final class FileUtils2 {
    private FileUtils2() {
    }

    /** The app-private folder {@code dir} under the files dir, created if missing. */
    public static String getDirPath(Context context, String dir) {
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.exists()) {
            // The path is returned whether or not the folder could be created.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static boolean isNonEmptyFile(String path) {
        File file = new File(path);
        // A missing path, a directory or a zero-byte file all give false.
        return file.isFile() && file.length() > 0;
    }

    /** Copies everything and closes both streams. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            // Reads in 8 KB chunks; read returns -1 only at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
