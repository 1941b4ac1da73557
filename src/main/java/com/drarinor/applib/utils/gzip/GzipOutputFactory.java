/*
 * Wraps the stream given at construction in a GZIP compressor, choosing which GZIPOutputStream
 * constructor to call by the running SDK version.
 */
package com.drarinor.applib.utils.gzip;

import android.annotation.SuppressLint;

import com.drarinor.applib.utils.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipOutputFactory {

    OutputStream outputStream;

    GzipOutputFactory(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @SuppressLint("NewApi")
    public GZIPOutputStream createGzipStream() throws IOException {
        // The constructor that takes a sync-flush flag exists only from API 19. Passing false
        // matches the one-argument behaviour.
        if(AppUtils.getSdkVersion() < 19) {
            return new GZIPOutputStream(outputStream);
        }
        return new GZIPOutputStream(outputStream, false);
    }
}
