/*
 * Compresses and decompresses gzip data for byte arrays, files and streams. Each byte-array and
 * file overload ends in compressStream or decompressStream, which copy 1024-byte chunks through a
 * GZIPOutputStream from GzipStreamFactory or through a GZIPInputStream. File compression writes
 * the path plus ".gz", and file decompression writes the path with ".gz" removed. The file and
 * path overloads without a flag delete the source afterwards.
 */
package com.drarinor.network.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static final int BUFFER_SIZE = 1024;
    public static final String GZ_SUFFIX = ".gz";

    public GzipUtils() {
    }

    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compressStream(bais, baos);
        // The bytes are taken after compressStream has finished and closed the gzip stream, so
        // they include the gzip trailer; closing the byte-array streams afterwards has no effect.
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    public static void compress(File srcFile) throws Exception {
        compress(srcFile, true);
    }

    /**
     * The source is deleted only after both streams are closed; an exception from any step
     * propagates and leaves the source in place. Example: "a.txt" becomes "a.txt.gz".
     */
    public static void compress(File srcFile, boolean delete) throws Exception {
        FileInputStream fis = new FileInputStream(srcFile);
        try {
            FileOutputStream fos = new FileOutputStream(srcFile.getPath() + ".gz");
            try {
                compressStream(fis, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
        if(delete) {
            srcFile.delete();
        }

    }

    /**
     * Reads input to its end without closing it; closing the gzip stream also closes outputStream,
     * so the caller cannot write more to it afterwards.
     */
    public static void compressStream(InputStream input, OutputStream outputStream) throws Exception {
        GZIPOutputStream gzipOutputStream = (new GzipStreamFactory(outputStream)).createGzipStream();
        byte[] buffer = new byte[1024];

        int n;
        while((n = input.read(buffer, 0, 1024)) != -1) {
            gzipOutputStream.write(buffer, 0, n);
        }

        // finish() writes the remaining deflated data and the gzip trailer before the stream is
        // closed.
        gzipOutputStream.finish();
        gzipOutputStream.flush();
        gzipOutputStream.close();
    }

    public static void compress(String srcPath) throws Exception {
        compress(srcPath, true);
    }

    public static void compress(String srcPath, boolean delete) throws Exception {
        File file = new File(srcPath);
        compress(file, delete);
    }

    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The input length doubles as the GZIPInputStream buffer size, which must be positive, so
        // an empty array throws IllegalArgumentException.
        decompressStream(bais, data.length, baos);
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    public static void decompress(File srcFile) throws Exception {
        decompress(srcFile, true);
    }

    public static void decompress(File srcFile, boolean delete) throws Exception {
        // Example: "logs/a.txt.gz" gives "logs/a.txt"; a path without ".gz" is rejected before any
        // file is opened.
        String destPath = srcFile.getPath().replace(".gz", "");
        if (destPath.equals(srcFile.getPath())) {
            throw new IllegalArgumentException("Source file has no .gz suffix: " + srcFile.getPath());
        }
        FileInputStream fis = new FileInputStream(srcFile);
        try {
            FileOutputStream fos = new FileOutputStream(destPath);
            try {
                decompressStream(fis, (int) srcFile.length(), fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
        if(delete) {
            srcFile.delete();
        }
    }

    /**
     * size is only the inflater's input buffer size and must be greater than zero; closing the
     * gzip stream closes input, while out stays open for the caller.
     */
    public static void decompressStream(InputStream input, int size, OutputStream out) throws Exception {
        GZIPInputStream gzipinputStream = new GZIPInputStream(input, size);

        try {
            int offset;
            byte[] buffer = new byte[1024];
            while ((offset = gzipinputStream.read(buffer, 0, 1024)) != -1) {
                out.write(buffer, 0, offset);
            }
        } finally {
            gzipinputStream.close();
        }
    }

    public static void decompress(String srcPath) throws Exception {
        decompress(srcPath, true);
    }

    public static void decompress(String srcPath, boolean delete) throws Exception {
        decompress(new File(srcPath), delete);
    }
}
