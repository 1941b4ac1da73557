/*
 * Static helpers that extend the network library's AppUtils, so its members are also reachable
 * through this class. Most methods take the Activity or Context they need. getChannel, getMetaData
 * and getString instead use AppConfig.getContext, so they depend on that returning a context. The
 * only shared state is the timestamp behind isFastClickLong.
 */
package com.drarinor.applib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.applib.global.AppConfig;

import java.io.File;
import java.util.List;

/**
 * App-level helpers of the UI: activity state, soft keyboard, status bar, badges, the finish
 * broadcast. Version, channel, meta-data, click throttling, shutter sound and APK install come
 * from the network library's AppUtils.
 */
public class AppUtils extends com.drarinor.network.util.AppUtils {

    /** Broadcast that asks every open screen to close (exit the app). */
    public static final String ACTION_FINISH = "com.drarinor.applib.action.FINISH";

    /**
     * Epoch-millisecond time of the last accepted isFastClickLong call, shared by all callers.
     */
    private static long lastLongClickTime;

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices any
        // non-finishing activity counts as alive.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /** Throttle for actions that must not repeat within a second. */
    public static synchronized boolean isFastClickLong() {
        long now = System.currentTimeMillis();
        // A call under 1000 ms after the last accepted one returns true and does not move the
        // window. With calls at t, t+600 and t+1100, the call at t+600 is rejected and the call at
        // t+1100 is accepted.
        if (now - lastLongClickTime < 1000L) {
            return true;
        }
        lastLongClickTime = now;
        return false;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned when the package manager cannot find this package.
            return 0;
        }
    }

    /**
     * These overloads call the inherited Context versions with AppConfig's context.
     */
    public static String getChannel() {
        return getChannel(AppConfig.getContext());
    }

    public static String getMetaData(String key) {
        return getMetaData(AppConfig.getContext(), key);
    }

    public static String getString(int resId) {
        return AppConfig.getContext().getString(resId);
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // The default process is named after the package, so a matching name means the
                // main process.
                return context.getPackageName().equals(info.processName);
            }
        }
        // When the process list is unavailable or does not contain this pid, the main process is
        // assumed.
        return true;
    }

    /** Shows a count on a badge view; an empty value or "0" hides it, above 99 shows "99+". */
    public static void setBadgeText(TextView badge, String text) {
        if (badge == null) {
            return;
        }
        String value = text == null ? "" : text.trim();
        // After trimming, the badge is hidden for empty text, "0" or the literal text "null".
        if (value.length() == 0 || "0".equals(value) || "null".equals(value)) {
            badge.setVisibility(View.GONE);
            return;
        }
        try {
            // Numbers above 99 are capped: "150" shows "99+" while "99" shows "99". Non-numeric
            // text is shown as it is.
            if (Integer.parseInt(value) > 99) {
                value = "99+";
            }
        } catch (NumberFormatException ignored) {
        }
        badge.setText(value);
        badge.setVisibility(View.VISIBLE);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Status-bar colour exists from API 21, and earlier versions are left unchanged.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Transparent status bar over the content; dark asks for dark status-bar icons. */
    public static void setStatusBarTranslucent(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // These layout flags let content draw under the status bar.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // LIGHT_STATUS_BAR needs API 23, so a dark request is ignored below M.
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setSoftInputAdjustPan(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void showSoftKeyboard(View view) {
        // Focus comes first, since the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view, the overload falls back to the window's decor view.
        hideSoftKeyboard(activity, activity == null ? null : activity.getCurrentFocus());
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Any view of the window yields its window token, so the decor view works when no view is
        // given.
        View target = view != null ? view : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public static void moveCursorToEnd(EditText editText) {
        // Puts the caret after the last character.
        editText.setSelection(editText.getText().length());
    }

    /** Asks every open screen to close; the base screens listen for ACTION_FINISH. */
    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent(ACTION_FINISH);
        // Restricts the broadcast to this package, so only this app's receivers get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void openAppSettings(Activity activity) {
        // Opens the system's app-details settings page for this package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Returns whether the text was put on the clipboard. */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return false;
        }
        // "text" is the clip's label, not its content.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /** Adds a saved picture to the gallery and tells the media scanner about it. */
    public static void saveImageToGallery(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // Copies the file into the media store. A failure is only logged, and the scan
            // broadcast below is sent either way.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            LogUtils.logError("AppUtils", e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

}
