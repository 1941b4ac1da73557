/*
 * Builds cache directory paths under external storage, in a folder named after the app's package,
 * and offers file helpers around them. Every path comes from getBaseCacheDir, which joins the
 * external storage root with the app folder name. The image, txt and splash paths add their
 * subfolder names from the public fields. The ensure methods and getSplashCacheDir create missing
 * levels one at a time with mkdir, parent first. readAssetFile and copyFile are static and work
 * without the singleton, but AppConfig's context must be set before any asset read or the first
 * path lookup.
 */
package com.drarinor.applib.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.drarinor.applib.global.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheManager {
    private static final String TAG = "o";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile CacheManager instance;

    /**
     * Empty until getAppDirName fills it; a caller may set it beforehand to choose another folder
     * name.
     */
    public String appDirName = "";

    public String imageCacheDirName = "image_catch";

    public String htmlCacheDirName = "html_catch";
    
    public String txtCacheDirName = "txt_catch";

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    private String getAppDirName() {
        if (TextUtils.isEmpty(appDirName)) {
            String packageName = AppConfig.getContext().getPackageName();
            // Uses the last segment of the package name; e.g. "com.drarinor.app" gives "app".
            // AppConfig's context must already be set.
            appDirName = packageName.substring(packageName.lastIndexOf(".") + 1);
        }
        return appDirName;
    }

    private String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory() + "/";
    }

    private String getBaseCacheDir() {
        CacheManager manager = new CacheManager();
        // The root already ends in "/" and File.separator adds another, so a root of "/sdcard" and
        // folder "app" give "/sdcard//app/".
        String cacheDir = manager.getInstance().getExternalStoragePath()
                + File.separator
                + getAppDirName()
                + File.separator;
        return cacheDir;
    }

    public String getImageCacheDir() {
        String cacheDir = getBaseCacheDir()
                + imageCacheDirName
                + File.separator;
        return cacheDir;
    }

    /**
     * txt文件的缓存目录
     * @return String
     */
    public String getTxtCacheDir() {
        String cacheDir = getBaseCacheDir()
                + txtCacheDirName
                + File.separator;
        return cacheDir;
    }

    /**
     * 可以将其他文件（非图像类）缓存到改目录下面
     * @return String
     */
    public String getTextCacheDir() {
        // Uses txtCacheDirName just like getTxtCacheDir, so both methods return the same path.
        String cacheDir = getBaseCacheDir()
                + txtCacheDirName
                + File.separator;
        return cacheDir;
    }

    /**
     * 开机图片的缓存目录，和ImageCacheDir是同一个目录，但是下面有一个字文件夹splash,
     * 目录可能不存在，需要将其自动创建起来
     * @return String
     */
    public String getSplashCacheDir() {
        String dir1 = getBaseCacheDir();
        String cacheDir = getImageCacheDir();
        File f1 = new File(dir1);
        // mkdir creates one level only, so the base folder, then the image folder, then splash
        // must be made in this order; the mkdir results are not checked, so the returned path can
        // name a folder that does not exist.
        if (!f1.exists()) {
            f1.mkdir();
        }
        File f2 = new File(cacheDir);
        if (!f2.exists()) {
            f2.mkdir();
        }

        File f3 = new File(cacheDir
                + "splash/");
        if (!f3.exists()) {
            f3.mkdir();
        }
        return cacheDir
                + "splash/";
    }

    /**
     * 获得并确保一个非图像类文件缓存的文件夹存在
     * @return file
     */
    public String ensureTextCacheDir() {
        String dir1 = getBaseCacheDir();
        String cacheDir = getTextCacheDir();
        File f1 = new File(dir1);
        if (!f1.exists()) {
            f1.mkdir();
        }
        File f2 = new File(cacheDir);
        if (!f2.exists()) {
            f2.mkdir();
        }
        return cacheDir;
    }

    public String ensureImageCacheDir() {
        String dir1 = getBaseCacheDir();
        String cacheDir = getImageCacheDir();
        File f1 = new File(dir1);
        if (!f1.exists()) {
            f1.mkdir();
        }
        File f2 = new File(cacheDir);
        if (!f2.exists()) {
            f2.mkdir();
        }
        return cacheDir;
    }

    /**
     * 获取并且确保文本文件缓存文件夹存在
     * @return File
     */
    public String ensureHtmlCacheDir() {
        String dir1 = getBaseCacheDir();
        // Built from getTxtCacheDir, so the folder it creates and returns is the txt one, the same
        // as ensureTextCacheDir.
        String cacheDir = getTxtCacheDir();
        File f1 = new File(dir1);
        if (!f1.exists()) {
            f1.mkdir();
        }
        File f2 = new File(cacheDir);
        if (!f2.exists()) {
            f2.mkdir();
        }
        return cacheDir;
    }

    public static String readAssetFile(String fileName, String encodeing) {
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = AppConfig.getContext().getAssets()
                    .open(fileName);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            byte[] data = baos.toByteArray();
            // A null or empty encoding decodes with the platform default charset. An unknown
            // charset name throws UnsupportedEncodingException, which is an IOException, so it is
            // logged and "" is returned.
            if (encodeing == null || encodeing.length() == 0) {
                return new String(data);
            }
            String str = new String(data, encodeing);
            return str;
        } catch (IOException e) {
            LogUtils.logError("", "在Assets文件下，不能打开文件名为[" + fileName + "]的文件", e);
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    LogUtils.logError("", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logError("", e);
                }
            }
        }
        // Reached only after an IOException, so "" can mean a failed read as well as an empty
        // asset.
        return "";
    }

    public static String readAssetFile(String fileName) {
        return readAssetFile(fileName, null);
    }

    /**
     * 删除一个文件夹下面所有的文件，但是不会删除文件夹
     * @param folder
     */
    public void deleteFilesIn(File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // Only direct children are removed; a subfolder is deleted only when it is empty, and
            // files that fail to delete are passed over without notice.
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 拷贝文件
     * @param srcFileName 原文件
     * @param desFileName 目标文件
     * @param overlay 目标文件存在时是否先删除
     */
    public static boolean copyFile(String srcFileName, String desFileName, boolean overlay) {
        InputStream in = null;
        OutputStream out = null;
        File srcFile = new File(StringUtils.toSafeString((Object) srcFileName));
        if (!srcFile.exists()) {
            LogUtils.logWarning(TAG, "源文件：" + srcFileName + "不存在！");
            return false;
        } else if (!srcFile.isFile()) {
            LogUtils.logWarning(TAG, "复制文件失败，源文件：" + srcFileName + "不是一个文件！");
            return false;
        }

        File desFile = new File(desFileName);
        // With overlay false an existing target is kept, but the FileOutputStream below still
        // truncates and overwrites it, so both settings end with a copy of the source.
        if (desFile.exists()) {
            if (overlay) {
                File file = new File(desFileName);
                file.delete();
            }
        } else {
            // Parents are created only when the target does not exist yet; if mkdirs fails the
            // copy stops and returns false.
            File parent = desFile.getParentFile();
            if (parent != null && !parent.exists()) {
                // 递归创建
                if (!parent.mkdirs()) {
                    return false;
                }
            }
        }
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(desFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if(out != null) {
                    out.close();
                }

                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
