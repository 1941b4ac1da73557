/*
 * Downloads a URL over HTTP GET into a file in the external storage root, named after the URL's
 * last path segment, and reports progress to a listener. Data is gathered in a 500 KB buffer and
 * written out each time the buffer fills, with one final write for the remainder. On success the
 * file is returned; on IOException the listener gets (100, -1) and the method returns null.
 */
package com.drarinor.applib.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 文件下载帮助类
 */
public class FileDownloader {
    private static final String LOG_TAG = "l";
    /**
     * Read once, when the class loads.
     */
    private static final String SAVE_DIR = Environment.getExternalStorageDirectory().getPath();

    public interface ProgressListener {
        void onProgress(int progress, int downSize);
    }

    public static File downloadFile(String download_url, ProgressListener listener) {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(download_url);
            // Any existing file with that name is deleted first, so each download starts from an
            // empty file.
            File f = new File(SAVE_DIR, getFileName(download_url));
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            int responsecode = conn.getResponseCode();
            LogUtils.logInfo(LOG_TAG, "responseCode:" + responsecode);

            // getContentLength is -1 when the server sends no length, and that -1 is passed on to
            // the listener as the total.
            int fileSize = conn.getContentLength();// 根据响应获取文件大小
            is = conn.getInputStream();
            int record = 0;// 记录缓冲区中的大小
            int downSize = 0;// 记录已写入文件的大小
            int buf_size = 1024 * 500;
            byte[] buf = new byte[1024];
            ByteArrayBuffer baf = new ByteArrayBuffer(buf_size);
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                baf.append(buf, 0, len);
                record += len;
                if (record >= buf_size) {
                    fos.write(baf.toByteArray(), 0, record);
                    downSize += record;
                    // The listener gets the total size first and the bytes written so far second,
                    // such as a total of 2000000 and at least 512000 after the first full buffer.
                    listener.onProgress(fileSize, downSize);
                    baf.clear();
                    record = 0;
                }
            }
            if (record > 0) {
                fos.write(baf.toByteArray(), 0, record);
                listener.onProgress(fileSize, downSize + record);
            }
            fos.flush();
            fos.close();
            is.close();
            return f;
        } catch (final IOException e) {
            LogUtils.logError("", e);
            // A downSize of -1 marks failure.
            listener.onProgress(100, -1);
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static String getFileName(String pathandname) {
        return pathandname.substring(pathandname.lastIndexOf("/") + 1, pathandname.length());
    }
}
