/*
 * Wraps the stored output stream in a GZIPOutputStream, choosing the constructor by Android API
 * level.
 */
package com.drarinor.network.gzip;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipStreamFactory {
    OutputStream output;

    GzipStreamFactory(OutputStream output) {
        this.output = output;
    }

    @SuppressLint("NewApi")
    public GZIPOutputStream createGzipStream() throws IOException {
        GZIPOutputStream gzipStream;
        // The constructor taking a syncFlush flag exists only from API 19; passing false means
        // flush() does not force a deflater sync flush.
        if (Build.VERSION.SDK_INT < 19) {
            gzipStream = new GZIPOutputStream(this.output);
        } else {
            gzipStream = new GZIPOutputStream(this.output, false);
        }
        return gzipStream;
    }
}
