/*
 * Compresses an image file to a JPEG byte array off the main thread and hands the bytes to a
 * listener. In the background it asks the listener for the source path and re-encodes the bitmap
 * at the given quality. It then decodes the result again with a sample size that caps the longer
 * side, and re-encodes at falling quality until the bytes fit within maxBytes. The active flag,
 * cleared on cancel, stops the work from starting and the listener from being called.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressTask extends AsyncTask<Void, Void, byte[]> {

    /**
     * Volatile because onCancelled clears it on the main thread while compressImage reads it on
     * the worker thread.
     */
    private volatile boolean active = true;
    String label = null;

    /**
     * quality, maxWidth and maxHeight arrive as numeric text parsed with Double.parseDouble, so
     * 80.5 becomes 80; text that is not a number ends compression with a null result.
     */
    private String quality = new String();

    private String maxWidth = new String();

    private String maxHeight = new String();

    /**
     * 限定压缩后图片占用的最大内存,单位是byte, 默认是150kB
     */
    private int maxBytes = 150 * 1024;

    private CompressListener listener;

    public interface CompressListener {
        public void onCompressed(byte[] originData);

        public String getSourcePath();
    }

    Context context;

    public ImageCompressTask(Context context, String quality, String maxWidth, String maxHeight,
                             CompressListener listener, int maxBytes) {
        this.quality = quality;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.context = context;
        this.listener = listener;
        this.maxBytes = maxBytes;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return compressImage(params);
    }

    protected byte[] compressImage(Void... params) {
        byte[] result = null;
        if (active && listener != null) {
            // getSourcePath is called on the background thread, not the main thread.
            result = compressFile(listener.getSourcePath());
        }
        return result;
    }

    private byte[] compressFile(String filePath) {
        Bitmap bitmap = null;
        byte[] result = null;
        try {
            // A file that cannot be decoded gives a null bitmap; compressBitmap then fails inside
            // its own catch and returns null.
            bitmap = BitmapFactory.decodeFile(filePath);
            result = compressBitmap(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        active = false;
    }

    @Override
    protected void onPostExecute(byte[] originData) {
        deliverResult(originData);
    }

    protected void deliverResult(byte[] originData) {
        super.onPostExecute(originData);
        // Skips the listener once onCancelled has cleared active.
        if (active) {
            if (listener != null) {
                listener.onCompressed(originData);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        handleProgress(values);
    }

    protected void handleProgress(Void... values) {
        super.onProgressUpdate(values);
        if (!active) {
            return;
        }
    }

    private byte[] compressBitmap(Bitmap bitmap) {

        // 将bitmap压缩成字节数组,再根据规格修改
        int quality = 100;
        byte[] result = null;
        Bitmap bt = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // An empty quality string means full quality 100. A parsed value outside 0 to 100
            // writes nothing, so the following decode finds no image and the method ends in the
            // catch with a null result.
            boolean isNoCompress = "".equals(this.quality);
            if (isNoCompress) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                // 质量系数
                final int qualityI = (int) Double.parseDouble(this.quality);
                if (qualityI >= 0 && 100 >= qualityI) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, qualityI, baos);
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            options.inJustDecodeBounds = true; // 只加载图片边界大小，不加载具体的图形内容，用以计算拉伸比例
            // This bounds-only pass measures the JPEG from the first step, which has the source
            // bitmap's dimensions.
            bt = BitmapFactory.decodeStream(isBm, null, options);
            options.inJustDecodeBounds = false; // 设置false，加载具体的图形内容

            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            // Empty limits become 0 and are stored back into the fields; a limit of 0 turns off
            // scaling on that side.
            if ("".equals(maxWidth)) {
                maxWidth = "0";
            }
            if ("".equals(maxHeight)) {
                maxHeight = "0";
            }

            // 最大高度
            final double maxHeightD = Double.parseDouble(this.maxHeight);
            final int maxHeightI = (int) maxHeightD;

            // 最大宽度
            final double maxWidthD = Double.parseDouble(this.maxWidth);
            final int maxWidthI = (int) maxWidthD;

            // The sample comes from the longer side only (either side for square images), by
            // integer division. For example, 4000x3000 with maxWidth 1000 gives 4.
            if (width >= height && width > maxWidthI && maxWidthI != 0) {
                inSampleSize = options.outWidth / maxWidthI; // 宽的拉伸比例
            } else if (width <= height && height > maxHeightI && maxHeightI != 0) {
                inSampleSize = options.outHeight / maxHeightI; // 高的拉伸比例
            }
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }

            options.inSampleSize = inSampleSize; // 设置缩放比例
            isBm = new ByteArrayInputStream(baos.toByteArray());
            bt = BitmapFactory.decodeStream(isBm, null, options);

            // 为防止图片大小仍然大于maxBytes,进行二次压缩
            baos.reset();
            Double.parseDouble(this.maxHeight);
            bt.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 如果大小仍大于maxBytes
            while (baos.toByteArray().length > maxBytes && quality >= 0) {
                // 循环压缩,直到不大于maxBytes,步长为5
                baos.reset();
                // The loop starts again at quality 100 and steps down through 95, 90 and on to 0,
                // at most 21 encodes, keeping the last output even if it still exceeds maxBytes.
                bt.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 5;
            }
            result = baos.toByteArray();
        } catch (Exception e) {
            LogUtils.logError("", e);
        } finally {
            // The caller's bitmap is recycled here, so it cannot be used after this call.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                baos.flush();
                baos.close();
            } catch (IOException e1) {
                LogUtils.logError("", e1);
            }
            if (bt != null) {
                bt.recycle();
            }
        }
        return result;
    }

}
