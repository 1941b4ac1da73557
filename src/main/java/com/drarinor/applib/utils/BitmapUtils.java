/*
 * Static helpers that decode, resize, crop, round, rotate and re-encode Android bitmaps. The
 * sampled decoders all work in two passes: a bounds-only decode fills outWidth and outHeight,
 * calculateInSampleSize turns those into a sample size, and a second decode loads the reduced
 * bitmap. BitmapSaveTask chains decodeSampledFile, getExifRotation, rotateBitmap and
 * compressToMaxKb on a background thread, stores the JPEG bytes in a cache file, and reports the
 * path on the main thread. compressToMaxKb always recycles its input, and fitBitmapToView and
 * rotateBitmap recycle it when they return a new bitmap, so callers must not reuse a bitmap they
 * pass in.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Snapshots what the view currently draws. Returns null for a null view, an empty drawing
     * cache, or any exception, which is logged.
     */
    @android.support.annotation.Nullable
    public static Bitmap getViewBitmap(ImageView imageView) {
        if (imageView == null) return null;
        Bitmap bitmap = null;
        try {
            imageView.setDrawingCacheEnabled(true);
            if (imageView.getDrawingCache() != null) {
                // Copies the cache, because disabling the cache two lines below frees the cached
                // bitmap and would invalidate a direct reference.
                bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
            }
            imageView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return bitmap;
    }

    /**
     *
     * 图片平铺
     */
    public static Bitmap tileBitmap(int destinationWidth, Bitmap stretchBitmap) {
        // Ceiling division gives the number of tiles that cover the width. For example, a width of
        // 250 with a 100 px tile gives (250 + 99) / 100 = 3 tiles, and the third is clipped at
        // 250.
        int count = (destinationWidth + stretchBitmap.getWidth() - 1) / stretchBitmap.getWidth();
        // The output keeps the tile's height. Only the width grows, and tiles are drawn left to
        // right from x = 0.
        Bitmap endBmp = Bitmap.createBitmap(destinationWidth, stretchBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(endBmp);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(stretchBitmap, i * stretchBitmap.getWidth(), 0, null);
        }
        return endBmp;
    }

    /**
     * Convert bitmap to jpeg bytes.
     *
     * @param bitmap
     * @return
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        // A null bitmap yields null rather than an empty array. Otherwise the result is
        // maximum-quality JPEG, so any alpha is lost.
        if (null == bitmap) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static Bitmap decodeSampledResource(Context context, int drawableId, int reqWidth, int reqHeight){
        // Resolves the context's resources and uses the same two-pass sampled decode as the file
        // and byte variants.
        return decodeResourceSampled(context.getResources(), drawableId, reqWidth, reqHeight);
    }

    private static Bitmap decodeResourceSampled(Resources resource, int drawableId, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode allocates no pixels and only fills outWidth and
        // outHeight. Its return value is ignored.
        BitmapFactory.decodeResource(resource, drawableId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared before the second decode, or that decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resource, drawableId, options);
    }

    /**
     * 根据指定大小获取图片,图片不会大于sampleSize范围内最大的图片
     * @param imagePath
     * @param sampleWidth
     * @param sampleHeight
     * @return
     */
    public static Bitmap decodeSampledFile(String imagePath,int sampleWidth,int sampleHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        // First pass reads only the image dimensions, which calculateInSampleSize needs. The
        // result is whatever the second decodeFile returns, null when the file cannot be decoded.
        BitmapFactory.decodeFile(imagePath,options);
        //获取自适应缩放比例
        int sampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight);
        options.inJustDecodeBounds=false;
        options.inSampleSize = sampleSize;
        Bitmap bm = BitmapFactory.decodeFile(imagePath,options);
        return bm;
    }

    /**
     * 图片压缩到指定大小
     * @param bitmap
     * @param sizeKb
     * @return
     */
    public static byte[] compressToMaxKb(Bitmap bitmap, int sizeKb) {
        // A null bitmap throws inside the try, which is caught, so the method returns null.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality starts at 90 and drops by 10 each pass (down to 10) until the size is at most sizeKb.
            // Size is counted in whole KB by integer division, so 1535 bytes counts as 1 KB.
            int options = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while (true) {
                int l = baos.toByteArray().length / 1024;
                // Quality never goes below 10, so an image still over the limit at quality 10 is
                // returned oversized. For example, with sizeKb 100: quality 90 gives 180 KB, 80
                // gives 130 KB, 70 gives 95 KB, and the loop stops at 70.
                if (l > sizeKb && options > 10) {
                    // Clears the stream so the next compress replaces the previous attempt instead
                    // of appending to it.
                    baos.reset();
                    options -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                } else {
                    break;
                }
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success too, so the caller's bitmap is always recycled once this method
            // returns.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return null;
    }

    /**
     * 按采样率解码后，用ThumbnailUtils.extractThumbnail生成缩略图
     * @param filePath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap decodeThumbnail(String filePath, int width, int height) {
        // Decodes near the requested size, then extractThumbnail scales and center-crops to
        // exactly width by height. OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 这里是整个方法的关键，inJustDecodeBounds设为true时将不为图片分配内存。
        BitmapFactory.decodeFile(filePath, options);
        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 将inJustDecodeBounds设为false
        options.inJustDecodeBounds = false;
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath, options), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 按短边、长边分别计算缩放比，取较小者作为采样率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Short sides are compared with short sides and long with long, so a portrait request
        // against a landscape image is not over-sampled.
        final int rawShortestSide = options.outHeight < options.outWidth ? options.outHeight : options.outWidth;
        final int rawLongestSide = options.outHeight < options.outWidth ? options.outWidth : options.outHeight;
        int shortestSide = reqHeight > reqWidth ? reqWidth : reqHeight;
        int longestSide = reqHeight > reqWidth ? reqHeight : reqWidth;
        int inSampleSize = 1;
        // When both raw sides already fit, the sample size stays 1 and the image decodes at full
        // size.
        if (rawShortestSide > shortestSide || rawLongestSide > longestSide) {
            // Math.round picks the nearest ratio, and the smaller of the two ratios is used. For
            // example, raw 4000x3000 against a 1080x1920 request gives 3000/1080 rounded to 3 and
            // 4000/1920 rounded to 2, so the sample size is 2 and the decode is 2000x1500.
            final int shortestHalf = Math.round((float) rawShortestSide / shortestSide);
            final int longestHalf = Math.round((float) rawLongestSide / longestSide);
            inSampleSize = shortestHalf < longestHalf ? shortestHalf : longestHalf;
        }
        return inSampleSize;
    }

    public static Bitmap decodeBytes(byte[] bytes, int reqWidth, int reqHeight){
        return decodeSampledBytes(bytes, reqWidth, reqHeight);
    }

    private static Bitmap decodeSampledBytes(byte[] bytes, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // bytes must be non-null, since its length is read before any decode.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap reducedSizeBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return reducedSizeBitmap;
    }

    /**
     * 图片缩放
     * @param src
     * @param width
     * @param height
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        int oriWidth = src.getWidth();// 原始图片宽度
        int oriHeight = src.getHeight();// 原始图片高度
        Matrix matrix = new Matrix();
        // Width and height are scaled independently, so the aspect ratio is not kept. For example,
        // 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
        float scaleWidth = (float) width / oriWidth;
        float scaleHeight = (float) height / oriHeight;
        matrix.postScale(scaleWidth, scaleHeight);// 缩放
        // Passing true enables filtering for smoother results when scaling.
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, oriWidth, oriHeight, matrix, true);
        return bitmap;
    }

    /**
     * 将图片变为指定大小
     * @param mImageView
     * @param mBitmap
     * @return
     */
    public static Bitmap fitBitmapToView(ImageView mImageView, Bitmap mBitmap) {

        // Shrinks to fit the view while keeping the aspect ratio and never enlarges. A null bitmap
        // gives null.
        if (mBitmap == null)
            return null;
        Bitmap resizedBitmap = null;
        int imageW = mBitmap.getWidth();
        int imageH = mBitmap.getHeight();
        int targetW = mImageView.getMeasuredWidth();
        int targetH = mImageView.getMeasuredHeight();
        // An unmeasured view reports 0, so the bitmap's own size is used and no scaling happens.
        targetW = targetW > 0 ? targetW : mBitmap.getWidth();
        targetH = targetH > 0 ? targetH : mBitmap.getHeight();
        int scaleW = imageW, scaleH = imageH;
        // Width is fitted first, then height, and the height step can shrink further. For example,
        // 1000x500 into a 400x400 view gives 400x200. Integer division truncates fractions.
        if (scaleW > targetW) {
            scaleH = scaleH * targetW / scaleW;
            scaleW = targetW;
        }
        if (scaleH > targetH) {
            scaleW = scaleW * targetH / scaleH;
            scaleH = targetH;
        }
        // A new bitmap is made only when the size changed, and then the original is recycled.
        // Otherwise the same instance is returned.
        if (scaleW != imageW || scaleH != imageH) {
            resizedBitmap = Bitmap.createScaledBitmap(mBitmap, scaleW, scaleH, false);
            mBitmap.recycle();
        } else {
            resizedBitmap = mBitmap;
        }
        return resizedBitmap;
    }

    /**
     *
     * @param bitmap  原将要转化的圆角的图片
     * @param pixels  图片圆角的弧度(单位:像素(px))
     * @return 带有圆角的图片(RoundConerImage)
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
        // 新创建output Bitmap
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Draws into a fresh ARGB_8888 bitmap of the same size, so the corners outside the rounded
        // shape stay transparent.
        Canvas canvas = new Canvas(output);

        // Only the mask's alpha matters under SRC_IN, so this opaque color never shows in the
        // result.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(src);
        final float roundPx = (float) pixels;
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle already has alpha, which
        // clips the image to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, src, paint);
        return output;
    }

    /**
     * 图片转成string
     */
    @Deprecated
    public static String toBase64(Bitmap bitmap) {
        // Encodes as PNG, which ignores the quality value, then as Base64 with NO_WRAP, which adds
        // no line breaks. On IOException the result is an empty string.
        StringBuffer string = new StringBuffer();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            string.append(Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + string.length());
        return  string.toString();
    }

    /**
     * 获取bitmap所占内存
     * @param bitmap
     * @return
     */
    public static int getBitmapByteSize(Bitmap bitmap) {
        // From API 19 the allocation can be larger than the pixel data when a bitmap reuses a
        // bigger buffer. Older versions fall back to getByteCount, or to rowBytes times height
        // before API 12.
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 旋转图片
     * Returns the rotated bitmap, or the original one if rotating failed.
     * @param bitmap
     * @param rotation CW, 90, 180, 270
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        // createBitmap with a rotation matrix produces a bitmap sized to the rotated bounds, so 90
        // and 270 swap width and height.
        matrix.postRotate(rotation);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On any failure, including OutOfMemoryError, the input bitmap is returned unchanged.
        if (result == null) result = bitmap;
        // The input is recycled only when a different bitmap was produced, so a same-instance
        // result stays usable.
        if (bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Returns the exif rotation of the image, or 0
     * @param filepath
     * @return
     */
    public static int getExifRotation(String filepath) {
        // Only the three pure rotation orientations map to degrees. Flipped or transposed
        // orientations, a missing tag, and read errors all give 0.
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 根据给定大小，异步压缩图片到指定大小，存入本地缓存目录
     */
    public static class BitmapSaveTask extends AsyncTask<Void, Void, String> {

        public BitmapSaveTask(String sourcePath, int width, int height, int maxKb, String cacheName, SaveCallback callback) {
            this.sourcePath = sourcePath;
            this.width = width;
            this.height = height;
            this.maxKb = maxKb;
            this.cacheName = cacheName;
            this.callback = callback;

            // Tasks created without a cache name all use this same default file name.
            if (TextUtils.isEmpty(cacheName)) this.cacheName = "bitmapUtils_temp.jpg";
        }

        private String sourcePath = "";
        private String extra = "";
        private int width = -1;
        private int height = -1;
        private int maxKb = -1;
        private String cacheName = "";
        private SaveCallback callback;

        @Override
        protected String doInBackground(Void... params) {
            // An empty string signals failure to onPostExecute.
            String resultPath = "";
            // 使用BitmapFactory读取图片转为Bitmap，JPEG压缩到指定大小
            byte[] bytes = loadAndCompress(sourcePath, width, height, maxKb);
            File file = null;
            // Saving is attempted only when compression produced bytes.
            if (bytes != null) {
                file = ImageCacheUtil.saveBytesToCache(bytes, cacheName);
            }
            // 完成图片验证和加载
            if (file != null && file.exists()) {
                resultPath = file.getAbsolutePath();
            }
            return resultPath;
        }

        @Override
        protected void onPostExecute(String resultPath) {
            super.onPostExecute(resultPath);

            // Without a callback the result is dropped. onPostExecute runs on the main thread, so
            // the callback does too.
            if (callback == null) return;
            // An empty path reports success as false and passes the empty string along.
            if (TextUtils.isEmpty(resultPath)) {
                callback.onComplete(false, resultPath);
            } else {
                callback.onComplete(true, resultPath);
            }
        }

        private byte[] loadAndCompress(String path, int width, int height, int maxKB) {
            try {
                // 准备Bitmap
                Bitmap bitmap = BitmapUtils.decodeSampledFile(path, width, height);
                // EXIF orientation is read separately because BitmapFactory does not apply it when
                // decoding.
                int rotation = BitmapUtils.getExifRotation(path);
                if (rotation > 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                }
                // JPEG压缩
                byte[] result = BitmapUtils.compressToMaxKb(bitmap, maxKB);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Receives false with an empty path on failure, or true with the absolute path of the
         * cache file.
         */
        public interface SaveCallback {
            void onComplete(boolean success, String resultPath);
        }

    }

}
