/*
 * Catches uncaught exceptions process-wide, writes each stack trace to a new timestamped file
 * under external storage, then hands the throwable to the handler that was the default when this
 * handler was constructed. install creates the handler and registers it, so calling install twice
 * chains two instances and each crash writes two log files. Logging needs mounted external storage
 * and the application context from AppConfig.
 */
package com.drarinor.applib.utils;

import android.os.Environment;

import com.drarinor.applib.global.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获的异常处理工具
 * 安装为默认的UncaughtException处理器，日志存入外部存储中包名最后一段目录的crash_log子目录
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Uncaught exception handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 初始化的时候拿到系统默认的异常处理器
     */
    public CrashHandler() {
        // The previous default is captured before install replaces it, so delegation still reaches
        // the earlier handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Install.
     */
    public static void install() {
        // Replaces the default handler for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // 1.处理异常错误信息
        try {
            // Any logging failure is logged and swallowed so the delegation below always runs.
            File file = createCrashLogFile();
            if (file != null && file.exists()) {
                writeCrashLog(file, throwable);
            }
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        // 2.再把异常抛出交给系统处理
        defaultHandler.uncaughtException(thread, throwable);
    }

    /**
     * 将异常消息写入本地日志中
     */
    private void writeCrashLog(File file, Throwable throwable) {
        FileOutputStream fos = null;
        PrintStream ps = null;
        try {
            fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            // printStackTrace also writes the chained causes.
            throwable.printStackTrace(ps);
        } catch (Exception e) {
            LogUtils.logError("", e);
        } finally {
            // Closing the PrintStream also closes fos, and the second close on an already-closed
            // stream is harmless.
            closeStream(ps);
            closeStream(fos);
        }
    }

    private void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtils.logError("", e);
            }
        }
    }

    /**
     * 创建存放捕捉到的异常信息log文件
     * 文件格式：CrashLog_yyyyMMdd_HHmmss.txt
     * 位置：SD卡/应用包名最后一段/crash_log/文件
     */
    public static File createCrashLogFile() throws IOException {
        // Returns null when external storage is not mounted, and the crash is then only delegated,
        // not logged.
        if (!isSdCardMounted()) {
            return null;
        }
        // 获取应用程序名包的最后一段作为目录名
        String packName = AppConfig.getContext().getPackageName();
        // Takes the text after the last dot, so a package "a.b.c" uses the directory "c".
        String dir = packName.substring(packName.lastIndexOf(".") + 1);
        // 判断目录是否存在，不存在则创建
        File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                dir + File.separator + "crash_log");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // 创建文件
        File logFile = new File(dirFile, createLogFileName());
        // Deleting first guarantees an empty file. Two crashes within the same second produce the
        // same name.
        if (logFile.exists()) logFile.delete();
        logFile.createNewFile();
        return logFile;
    }

    /**
     * 判断手机是否存在SD卡
     */
    public static boolean isSdCardMounted() {
        // MEDIA_MOUNTED means the storage is mounted with read and write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 根据当前系统时间创建log文件的文件名，格式：CrashLog_yyyyMMdd_HHmmss.txt
     */
    private static String createLogFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String time = formatter.format(new Date());
        return "CrashLog_" + time + ".txt";
    }
}
