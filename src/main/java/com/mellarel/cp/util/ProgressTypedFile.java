/*
 * Streams the file in 4 KB chunks and calls the listener with a percentage after each chunk; the
 * total size is read once, at construction.
 */
package com.mellarel.cp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * A {@link TypedFile} that reports progress as it is being written.
 */
public class ProgressTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 4096; // 4 kb

    public interface Listener {
        void onUpdateProgress(int percentage);
    }

    Listener listener;
    long totalSize = 0;

    public ProgressTypedFile(String mimeType, File file, Listener listener) {
        super(mimeType, file);
        this.listener = listener;
        this.totalSize = file.length();
    }

    @Override public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // Each writeTo opens a new stream and closes it in finally, so the body can be written
        // more than once.
        FileInputStream in = new FileInputStream(super.file());
        long total = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                // Percentage of the size captured at construction: 4096 of 10000 bytes gives 40.
                // The float cast keeps the division from truncating to 0.
                int progress = (int) ((total / (float)totalSize) * 100);
                out.write(buffer, 0, read);
                listener.onUpdateProgress(progress);
            }
        } finally {
            in.close();
        }
    }
}
