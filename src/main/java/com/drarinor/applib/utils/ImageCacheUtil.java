/*
 * Keeps decoded bitmaps in a shared in-memory LruCache, and writes and reads image files in a
 * directory on external storage named after the last segment of the app's package name. Most
 * loaders look up the memory cache first by a string key, which is a cache path, a URL or a
 * resource id as text. They drop recycled hits, then decode from disk, resources or the network
 * and store the result under the same key. The save methods replace any existing file and return
 * null or false when writing fails. Other helpers resize, round, convert and Base64-encode
 * bitmaps, and one method deletes files older than 20 days.
 */
package com.drarinor.applib.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import com.drarinor.applib.global.AppConfig;

public class ImageCacheUtil {

    /**
     * Subdirectory name that getCacheDir appends to the per-app external storage folder; changing
     * it moves every cache path, so files saved under the old name are no longer found.
     */
    private final static String cacheDirName = "image_catch";
    /**
     * Created lazily by getMemoryCache and volatile so the double-checked lock publishes a fully
     * built cache to other threads. clearMemoryCache resets it to null, and the next access then
     * builds a new, empty cache.
     */
    private static volatile LruCache<String, Bitmap> memoryCache;
    public static final String HEADSET_IMAGE_KEY = "ImgCacheKey_HeadSet.jpg";
    public static final String H5_PIC_IMAGE_KEY = "ImgCacheKey_H5Pic.jpg";
    /**
     * Absolute cache directory path, computed once by getCacheDir and reused on later calls.
     */
    private static String cacheDir;
    private static final String imDir;
    private static final String tag = "t";

    static {
        // Runs when the class loads, so the first use of this class calls getCacheDir, which needs
        // AppConfig.getContext() to return a context already; it also creates the cache directory
        // that getImDir relies on.
        imDir = getCacheDir() + File.separator + "IM";
    }

    public static LruCache<String, Bitmap> getMemoryCache() {
        if (memoryCache == null) {
            synchronized (LruCache.class) {
                if (memoryCache == null) {
                    // The budget is an eighth of the heap limit in bytes, matching sizeOf, which
                    // reports each bitmap's byte size; with a 256 MB limit the cache holds about
                    // 32 MB of bitmaps before it evicts the least recently used.
                    final int cacheSize = (int) (Runtime.getRuntime().maxMemory()) / 8;
                    memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            // Row bytes times height is the pixel memory of the bitmap, so the
                            // cache limit counts bytes rather than entries.
                            return value.getRowBytes() * value.getHeight();
                        }
                    };
                }
            }
        }
        return memoryCache;
    }

    /**
     * 清除内存中的内存数据
     */
    public static void clearMemoryCache() {
        if (memoryCache != null) {
            // Dropping the reference discards all entries at once without recycling them, so
            // bitmaps still referenced elsewhere stay usable.
            memoryCache = null;
            System.gc();
        }
    }

    public static String getCacheDir() {
        if (cacheDir != null) {
            final File dir = new File(cacheDir);
            if (!dir.exists()) dir.mkdirs();
            return cacheDir;
        }
        // Uses the last dot-separated part of the package name, so a package com.example.app gives
        // <external storage>/app/image_catch.
        final String packageName = AppConfig.getContext().getPackageName();
        final int start = packageName.lastIndexOf(".");
        final String AppName = packageName.substring(start + 1);
        final String dirName = Environment.getExternalStorageDirectory().getPath() + File.separator + AppName + File.separator;
        cacheDir = dirName + cacheDirName;
        final File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cacheDir;
    }

    public static String getImDir() {
        final File dir = new File(imDir);
        // mkdir creates only the last level, so this relies on the cache directory already
        // existing, which the static initializer's call to getCacheDir arranges.
        if (!dir.exists()) dir.mkdir();
        return imDir;
    }

    public static String newImFilePath() {
        // The name comes from the current time in milliseconds, so two calls within the same
        // millisecond return the same path.
        final String name = "IM_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        return getImDir() + File.separator + name;
    }

    /**
     * 是否有相应的缓存
     */
    public static boolean isCached(String name) {
        // Looks only for a file of this name in the cache directory; the memory cache is not
        // consulted.
        final String path = getCacheDir() + File.separator + name;
        final File file = new File(path);
        if (file.exists()) return true;
        return false;
    }

    public static File saveBitmapToCache(Bitmap bitmap, String filename) {
        // Writes PNG at quality 100 whatever the file name's extension says. A null bitmap still
        // leaves an empty file, which is returned; any exception while deleting, creating or
        // writing returns null instead.
        final File file = new File(getCacheDir(), filename);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.logError(tag, e);
            return null;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return file;
    }

    @Nullable
    public static File saveBitmapToPath(Bitmap bitmap, String imageFilePath) {
        final File file = new File(imageFilePath);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            // A path with no parent directory makes getParentFile return null; the resulting
            // exception is caught and null is returned.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            if (bitmap != null) {
                // The check is case-sensitive and looks only at how the path ends, so photo.PNG is
                // written as JPEG; every ending other than png gets JPEG at quality 100.
                if (imageFilePath.endsWith("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.logError(tag, e);
            return null;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return file;
    }

    @Nullable
    public static File saveBytesToCache(byte[] imageBytes, String filename) {
        // Null bytes or an empty file name return null before anything touches the disk; the bytes
        // are written as they are, with no decoding or re-encoding.
        if (imageBytes == null || TextUtils.isEmpty(filename)) return null;
        final File file = new File(getCacheDir(), filename);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(imageBytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.logError(tag, e);
            return null;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return file;
    }

    @Nullable
    public static File saveBytesToPath(byte[] imageBytes, String path) {
        if (imageBytes == null || TextUtils.isEmpty(path)) return null;
        final File file = new File(path);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(imageBytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.logError(tag, e);
            return null;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return file;
    }

    /**
     * 将文件读取为base64编码的字符串
     */
    public static String readFileAsBase64(@Nullable String filePath) {
        String content = "";
        FileInputStream fis = null;
        try {
            final File file = new File(StringUtils.toSafeString((Object) filePath));
            if (file.exists()) {
                fis = new FileInputStream(file);
                final byte[] buf = new byte[fis.available()];
                fis.read(buf);
                fis.close();
                // NO_WRAP keeps the Base64 text on a single line. If the file is missing or
                // reading throws, the method returns an empty string rather than null.
                content = Base64.encodeToString(buf, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            LogUtils.logError(tag, "", e);
        } finally {
            IoUtils.closeQuietly(fis);
        }
        if (content == null) content = "";
        return content;
    }

    @TargetApi(12)
    public static boolean saveBitmapWithAlpha(Bitmap bitmap, String url) {
        // The cache file name is the text after the last slash of url, so two URLs ending in the
        // same name share one file.
        final String filename = getFileNameFromUrl(url);
        final File file = new File(getCacheDir(), filename);

        if (file.exists()) {
            file.delete();
        }
        boolean flag = false;
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            if (bitmap != null) {
                // setHasAlpha is only called when AppUtils reports an SDK level above 12, and PNG
                // keeps the alpha channel. The result is compress's own success flag, which stays
                // false for a null bitmap or after an IOException.
                if (AppUtils.getSdkVersion() > 12) {
                    bitmap.setHasAlpha(true);
                }
                flag = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.flush();
        } catch (IOException e) {
            LogUtils.logError("", e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return flag;
    }

    /**
     * 获取缓存位图
     */
    public static Bitmap getCachedBitmap(String url) {
        // The memory key is the full cache path, the same form putBitmapToCache stores under, so a
        // bitmap put there is found here.
        final String filename = getCacheDir() + "/" + getFileNameFromUrl(url);
        Bitmap oldBitmap = getMemoryCache().get(filename);
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            // A memory hit is removed before it is returned, so the next call for the same url
            // decodes the file again and re-inserts the result.
            getMemoryCache().remove(filename);
            return oldBitmap;
        }
        if (new File(filename).exists()) {
            // decodeFile returns null for an unreadable or non-image file; that null is returned
            // without being cached.
            final Bitmap target = BitmapFactory.decodeFile(filename);
            if (target != null) {
                getMemoryCache().put(filename, target);
            }
            return target;
        }
        return null;
    }

    public static File putBitmapToCache(Bitmap bitmap, String name) {
        final String filename = getCacheDir() + File.separator + name;
        // The previous entry under this key is removed and only logged, not recycled, before the
        // new bitmap replaces it; the file is then rewritten as PNG through saveBitmapToCache.
        final Bitmap target = getMemoryCache().remove(filename);
        LogUtils.logDebug("--->", "getLruCache().remove:" + filename + ", target:" + target);
        getMemoryCache().put(filename, bitmap);
        return saveBitmapToCache(bitmap, name);
    }

    /**
     * 直接根据文件名去缓存位置读取缓存位图
     */
    public static Bitmap loadBitmapFromCache(String filename) {
        // Decodes from disk on every call; unlike getBitmapFromCache it neither reads nor fills
        // the memory cache.
        final String file = getCacheDir() + File.separator + filename;
        final File check = new File(file);
        try {
            if (check.exists()) {
                final Bitmap successBitmap = BitmapFactory.decodeFile(file);
                return successBitmap;
            }
        } catch (Exception e) {
            LogUtils.logError(tag, "An Error occur when get bitmap for native", e);
        }
        return null;
    }

    public static Bitmap loadBitmapFromPath(String path) {
        // Works like loadBitmapFromCache, but takes a full path instead of a name inside the cache
        // directory.
        final File check = new File(path);
        try {
            if (check.exists()) {
                final Bitmap successBitmap = BitmapFactory.decodeFile(path);
                return successBitmap;
            }
        } catch (Exception e) {
            LogUtils.logError(tag, "An Error occur when get bitmap for native", e);
        }
        return null;
    }

    /**
     * 直接根据文件名去缓存位置读取缓存位图
     *
     * @param filename 除目录之外的名称
     */
    public static Bitmap getBitmapFromCache(String filename) {
        final String key = getCacheDir() + File.separator + filename;
        Bitmap cached = getMemoryCache().get(key);
        if (cached != null) {
            // A bitmap recycled elsewhere, for example by recycleBitmap, is dropped here so it is
            // decoded again rather than handed out unusable.
            if (cached.isRecycled()) {
                getMemoryCache().remove(key);
            } else {
                return cached;
            }
        }
        final File check = new File(key);
        try {
            if (check.exists()) {
                final Bitmap successBitmap = BitmapFactory.decodeFile(getCacheDir() + File.separator + filename);
                // If decodeFile yields null, LruCache.put rejects the null value by throwing, and
                // the catch below turns that into a null return.
                getMemoryCache().put(key, successBitmap);
                return successBitmap;
            }
        } catch (Exception e) {
            LogUtils.logError(tag, "An Error occur when get bitmap for native", e);
        }
        return null;
    }

    /**
     * 直接读取raw下的位图
     */
    public static Bitmap loadRawBitmap(int drawableId) {
        // Keys are the resource id as decimal text, shared with loadResourceBitmap and
        // loadSampledResourceBitmap, so a hit may be a bitmap one of those decoded with a
        // different pixel config or sample size.
        Bitmap cached = getMemoryCache().get((drawableId) + "");
        if (cached != null) {
            if (cached.isRecycled()) {
                getMemoryCache().remove((drawableId) + "");
            } else {
                return cached;
            }
        }
        // Ids of zero or below return null without decoding. RGB_565 uses two bytes per pixel
        // instead of four and has no alpha channel.
        if (drawableId > 0) {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // 获取资源图片
            final InputStream is = AppConfig.getContext().getResources().openRawResource(drawableId);
            final Bitmap successBitmap = BitmapFactory.decodeStream(is, null, opt);
            IoUtils.closeQuietly(is);
            if (successBitmap != null) {
                getMemoryCache().put((drawableId) + "", successBitmap);
            }
            return successBitmap;
        }
        return null;
    }

    /**
     * 根据resId加载图片
     */
    public static Bitmap loadResourceBitmap(int drawableId) {
        Bitmap cached = getMemoryCache().get(drawableId + "");
        if (cached != null) {
            if (cached.isRecycled()) {
                getMemoryCache().remove(drawableId + "");
            } else {
                return cached;
            }
        }
        // Decodes at full size with default options; a resource that fails to decode is returned
        // as null and not cached.
        final Bitmap successBitmap = BitmapFactory.decodeResource(AppConfig.getContext().getResources(), drawableId);
        if (successBitmap != null) {
            getMemoryCache().put(drawableId + "", successBitmap);
        }
        return successBitmap;
    }

    public static Bitmap loadSampledResourceBitmap(int drawableId, int reqWidth, int reqHeight, boolean longAxis) {
        // A cached hit is returned whatever its size, so reqWidth and reqHeight only take effect
        // when this id is not cached yet.
        Bitmap cached = getMemoryCache().get(drawableId + "");
        if (cached != null) {
            if (cached.isRecycled()) {
                getMemoryCache().remove(drawableId + "");
            } else {
                return cached;
            }
        }
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds only fills outWidth and outHeight, which feed
        // calculateInSampleSize; the second decode loads the pixels at the reduced size.
        opt.inJustDecodeBounds = true;
        final Resources resource = AppConfig.getContext().getResources();
        BitmapFactory.decodeResource(resource, drawableId, opt);
        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight, longAxis);

        opt.inJustDecodeBounds = false;
        final Bitmap successBitmap = BitmapFactory.decodeResource(resource, drawableId, opt);
        if (successBitmap != null) {
            getMemoryCache().put(drawableId + "", successBitmap);
        }
        return successBitmap;
    }

    public static Bitmap loadSampledResourceBitmap(int drawableId, int reqWidth, int reqHeight) {
        return loadSampledResourceBitmap(drawableId, reqWidth, reqHeight, false);
    }

    @Deprecated
    public static Bitmap loadBitmapFromFile(String filename) {
        // The key is the path exactly as passed, so the same file reached through another path
        // string, or through getBitmapFromCache, gets its own cache entry.
        Bitmap cached = getMemoryCache().get(filename);
        if (cached != null) {
            if (cached.isRecycled()) {
                getMemoryCache().remove(filename);
            } else {
                return cached;
            }
        }
        final File check = new File(filename);
        try {
            if (check.exists()) {
                final Bitmap successBitmap = BitmapFactory.decodeFile(filename);
                getMemoryCache().put(filename, successBitmap);
                return successBitmap;
            }
        } catch (Exception e) {
            LogUtils.logError(tag, "An Error occur when get bitmap for native", e);
        }
        return null;
    }

    /**
     * 若路径指向的文件存在，则加载文件并把它作为位图返回
     *
     * @param filePath 文件的路径
     */
    @Nullable
    public static Bitmap loadBitmapIfExists(@Nullable String filePath) {
        Bitmap b = null;
        try {
            // Nothing is cached. A path that exists but holds no image gives null, and so does a
            // missing file.
            if (new File(StringUtils.toSafeString((Object) filePath)).exists()) {
                b = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return b;
    }

    /**
     * 计算显示原图时最佳的的scale值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean longAxis) {
        // Raw height and width of image
        int inSampleSize = 1;
        // Returns 1, meaning no subsampling, when options is null, when either requested side is
        // zero or negative, or when the image already fits on both sides.
        if (options != null && reqHeight > 0 && reqWidth > 0) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                // Example: a 4000x3000 image and a 1000x1000 request give heightRatio 3 and
                // widthRatio 4, so longAxis picks 4 and otherwise 3 is used. Rounding means a 1500
                // side against 1000 already gives 2.
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the largest ratio when longAxis is set, otherwise the
                // smallest one.
                inSampleSize = longAxis ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
            }
        }
        return inSampleSize;
    }

    /**
     * 将bitmap放大
     */
    public static Bitmap enlargeBitmap(Bitmap bitmap) {
        final Matrix matrix = new Matrix();
        matrix.postScale(2.15f, 2.15f); // 长和宽放大缩小的比例
        // The fixed factor turns a 100x100 bitmap into 215x215, with filtering on; the source
        // bitmap is left as it is.
        final Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        LogUtils.logInfo("jinke resizeBmp", "width=" + resizeBmp.getWidth() + "height" + resizeBmp.getHeight());
        return resizeBmp;
    }

    /**
     * 根据提供的url下载位图
     */
    public static Bitmap downloadBitmap(String url) {
        // The memory key is the URL itself, separate from the cache-path keys of getCachedBitmap,
        // and the download is never written to disk.
        Bitmap cached = getMemoryCache().get(url);
        if (cached != null) {
            if (cached.isRecycled()) {
                getMemoryCache().remove(url);
            } else {
                return cached;
            }
        }
        Bitmap successBitmap = null;
        HttpURLConnection connection = null;
        try {
            final URL reloadedImageUrl = new URL(url);
            connection = (HttpURLConnection) reloadedImageUrl.openConnection();
            final InputStream inputStream = connection.getInputStream();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves both sides, so an 800x600 image is held as 400x300. If
            // decoding yields null, put throws, the catch logs it, and null is returned.
            options.inSampleSize = 2;
            successBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            IoUtils.closeQuietly(inputStream);
            getMemoryCache().put(url, successBitmap);
        } catch (Exception e) {
            LogUtils.logError("", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return successBitmap;
    }

    public static String getFileNameFromUrl(String urlStr) {
        // Returns the text after the last slash. With no slash it returns the whole string, and
        // with a trailing slash an empty string; a query string stays part of the name. Example:
        // a/b/c.jpg gives c.jpg.
        return urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());
    }

    /**
     * Drawable转换成Bitmap
     *
     * @param drawable 要转换的Drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size (a colour, a shape) report -1, which createBitmap
        // rejects, so they are drawn into a 1x1 bitmap.
        final int width = Math.max(drawable.getIntrinsicWidth(), 1);
        final int height = Math.max(drawable.getIntrinsicHeight(), 1);
        System.out.println("Drawable转Bitmap");
        // Drawables that are not opaque get ARGB_8888 to keep transparency; opaque ones get
        // RGB_565, at half the memory per pixel.
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the bitmap size makes the drawable fill the whole bitmap when
        // drawn.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 若位图最长边超过maxLength，则将其缩小为最长边为maxLength的图
     */
    public static Bitmap scaleBitmapToMax(Bitmap bitmap, int maxLength) {
        final int width = bitmap.getWidth(), height = bitmap.getHeight();
        final int longAxis = Math.max(width, height);
        if (longAxis > maxLength) {
            final Matrix matrix = new Matrix();
            // One factor scales both axes, which keeps the aspect ratio: 2048x1024 with maxLength
            // 1024 scales by 0.5 to 1024x512. An image that already fits is returned as the same
            // object, not a copy.
            final float scale = (float) maxLength / longAxis;
            matrix.postScale(scale, scale);
            final Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            return resizeBmp;
        }
        return bitmap;
    }

    /**
     * 根据原有的位图以及圆角半径，制作圆角图片
     *
     * @param bitmap 原位图
     * @param cornerRadius 圆角半径 dp
     * @return 圆角位图
     */
    public static Bitmap makeRoundedBitmap(Bitmap bitmap, int cornerRadius) {
        boolean result = false;
        final Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        try {
            final Canvas canvas = new Canvas(roundedBitmap);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            // The radius arrives in dp and is converted to pixels for the current display density.
            final float roundPx = DensityUtils.dpToPx(AppConfig.getContext(), cornerRadius);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // The black rounded rectangle acts as a mask: with SRC_IN the source bitmap is drawn
            // only where that shape is opaque, so the corners outside it stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            result = true;
        } catch (Exception e) {
            LogUtils.logError(tag, "截成圆角图片时出错", e);
        }
        // On any exception the input bitmap is returned instead of the partly drawn copy.
        return result ? roundedBitmap : bitmap;
    }

    /**
     * 保证位图的最长边不超过1024像素，不超过的，返回原位图
     */
    public static Bitmap limitBitmapSize(Bitmap sourceBitmap) {
        // For example, a 2048x1536 bitmap comes back as 1024x768.
        return scaleBitmapToMax(sourceBitmap, 1024);
    }

    /**
     * 回收传进来的key所代表的缓存中的位图
     */
    public static void recycleBitmap(String key) {
        // getMemoryCache builds the cache on demand, so it does not return null here. The bitmap
        // is recycled before it is removed, so any caller still holding it now holds a recycled
        // bitmap; the loaders above check isRecycled and decode again.
        if (getMemoryCache() != null && !TextUtils.isEmpty(key)) {
            final Bitmap b = getMemoryCache().get(key);
            if (b != null) {
                b.recycle();
                getMemoryCache().remove(key);
            }
        }

    }

    /**
     * 解码base64编码的字符串为位图
     */
    public static Bitmap decodeBase64Bitmap(String base64Str) {
        // DEFAULT decoding ignores line breaks, so both wrapped text and NO_WRAP text such as
        // readFileAsBase64's output decode. Invalid Base64 throws IllegalArgumentException, and
        // valid bytes that are not an image give null.
        final byte[] temp = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(temp, 0, temp.length);
    }

    /**
     * 删除过期的图片缓存
     */
    public static void deleteExpiredPicFiles() {
        // Only entries in the picUtil subdirectory of the cache directory are checked; a missing
        // directory makes listFiles return null and the method return early.
        final String path = getCacheDir() + "/picUtil";
        final File dir = new File(path);
        final File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        final long now = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            final long lastModify = file.lastModified();
            // Each entry is judged by its last-modified time against the one now taken before the
            // loop; delete cannot remove a subdirectory that is not empty, so such entries stay.
            final boolean isExpired = isExpired(lastModify, now);
            if (isExpired) {
                file.delete();
            }
        }
    }

    private static boolean isExpired(long last, long now) {
        final long EXPIRED_DAYS = 20; // 过期时长20天
        // The absolute difference treats timestamps in the future like past ones. Each step
        // truncates, and days are only computed above 24 hours, so a file expires after more than
        // 20 full days: 504 hours gives 21 days and expires, while 503 hours gives 20 and is kept.
        final long subMills = Math.abs(now - last);
        long days = 0L;
        long hours = 0L;
        long mins = 0L;
        long second = 0L;
        if (0L < subMills) {
            second = subMills / 1000;
        }
        if (0L < second) {
            mins = second / 60;
        }
        if (0L < mins) {
            hours = mins / 60;
        }
        if (24 < hours) {
            days = hours / 24;
        }

        if (days > EXPIRED_DAYS) {
            return true;
        } else {
            return false;
        }
    }

}
