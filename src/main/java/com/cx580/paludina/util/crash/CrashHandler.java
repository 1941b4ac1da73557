/*
 * Uncaught-exception handler that writes a crash's stack trace to a timestamped text file on
 * external storage, then passes the exception to the handler that was the default when it was
 * constructed. A file is created only when external storage is mounted. Any failure while creating
 * or writing it is logged and swallowed so that the chained handler still runs.
 */
package com.cx580.paludina.util.crash;

import android.os.Environment;

import com.drarinor.applib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler; //创建时的默认UncaughtException处理器
    /**
     * Resolved once when the class loads, under the external storage root.
     */
    private static String crashLogDir = Environment.getExternalStorageDirectory() + "/paludina/crash_log";

    public CrashHandler() {
        // Captured at construction, which is why CrashHandlerInstaller constructs the handler
        // before making it the default.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static File createCrashLogFile() throws IOException {
        // Null when external storage is not mounted, which uncaughtException treats as nothing to
        // write.
        if (!isSdCardMounted())
            return null;
        File dir = new File(crashLogDir);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, generateLogFileName());
        // Names are unique only to the second, so a second crash within the same second replaces
        // the earlier file.
        if (file.exists())
            file.delete();
        file.createNewFile();
        return file;
    }

    public static boolean isSdCardMounted(){
        String sdCardState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdCardState);
    }

    private static String generateLogFileName(){
        String logFileName = "CrashLog_";
        // Produces CrashLog_ followed by the date and time in yyyyMMdd_HHmmss form, then .txt.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        logFileName += format.format(new Date());
        logFileName += ".txt";
        return logFileName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File crashFile = createCrashLogFile();
            if (crashFile != null && crashFile.exists())
                writeStackTrace(crashFile, ex);
        }catch (Exception e) {
            LogUtils.logError("", e);
        }
        // Runs after the log attempt whether or not it succeeded, so the previous default handler
        // still sees every crash.
        defaultHandler.uncaughtException(thread, ex);
    }

    private void writeStackTrace(File file, Throwable ex) {
        PrintStream printWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            printWriter = new PrintStream(fileOutputStream);
            ex.printStackTrace(printWriter);

        } catch (Exception e) {
            LogUtils.logError("", e);
        } finally {
            // Each close is guarded on its own, so a failure writing or closing one stream does
            // not stop the other from closing.
            closeStream(printWriter);
            closeStream(fileOutputStream);
        }
    }

    private void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogUtils.logError("", e);
            }
        }
    }
}
