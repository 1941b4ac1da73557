/*
 * Collects static helpers for a host app: a list of activities used to check for and close
 * screens, package and device queries, process and task checks through ActivityManager, a click
 * throttle, a Gson factory and intents for dialing, going home and installing an APK. Static state
 * holds the activity list, the last accepted click time and caches for the version name and
 * channel; only the click check is synchronized. exitApp and moveToHome end the current process
 * with killProcess after their other work, so nothing a caller places after them runs.
 */
package com.drarinor.network.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppUtils {

	/**
	 * Created on the first addActivity; exitApp finishes every entry and clears it.
	 */
	private static List<Activity> activityStack;
	/**
	 * Time of the last accepted click in epoch milliseconds; a click closer than minClickInterval
	 * (400 ms) to it counts as rapid.
	 */
	private static long lastClickTime;
	private static long minClickInterval = 400L;
	private static final String TAG = "a";
	/**
	 * An empty cache means not loaded yet; a non-empty value is kept for the life of the process.
	 */
	private static String versionNameCache = "";
	private static String channelCache = "";

	/**
	 * Drops null, finishing and (on API 17 and later) destroyed entries before appending, so the
	 * list does not fill with dead screens; removing through the iterator avoids
	 * ConcurrentModificationException. Adding the same activity twice stores it twice.
	 */
	public static void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new ArrayList<>();
		}
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity old = it.next();
			if (old == null || old.isFinishing()
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && old.isDestroyed())) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}

	/**
	 * Matches on the simple class name only, so same-named classes from different packages also
	 * match; finishing activities are skipped.
	 */
	public static boolean hasActivity(Class<? extends Activity> activityCls) {
		if (activityStack == null) {
			return false;
		}
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				Class<? extends Activity> mv = activity.getClass();
				if (mv.getSimpleName().equals(activityCls.getSimpleName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finishes each non-null registered activity, empties the list, then kills the current
	 * process; the kill runs even when no activity was ever added.
	 */
	public static void exitApp() {
		if (activityStack != null) {
			for (Activity activity : activityStack) {
				if (activity != null) {
					activity.finish();
				}
			}
			activityStack.clear();
		}
		Process.killProcess(Process.myPid());
	}

	/**
	 * The annotation turns off the lint permission check, so the caller must hold the call
	 * permission; ACTION_CALL starts the call directly instead of opening the dialer, with the
	 * number appended to a tel: URI as given.
	 */
	@SuppressLint("MissingPermission")
	public static void dialPhone(Context context, String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}
	
	public static String getOsVersion(){
		return android.os.Build.VERSION.RELEASE+"";
	}
	
	public static String getPhoneModel(){
		return Build.MODEL+"";
	}

    /**
     * Opens the home screen and kills this process at once, without finishing the registered
     * activities one by one as exitApp does.
     */
    public static void moveToHome(Activity act) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(home);
        Process.killProcess(Process.myPid());
    }

	/**
	 * Lets NameNotFoundException reach the caller, unlike getVersionName, which catches and logs
	 * it.
	 */
	public static int getVersionCode(Context context) throws NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packageInfo.versionCode;
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/**
	 * Keeps only the part after the first underscore, e.g. "prod_2.3.1" becomes "2.3.1". A null
	 * context or failed lookup leaves the cache empty, so the next call tries again.
	 */
	public static String getVersionName(Context context) {
		if (TextUtils.isEmpty(versionNameCache)) {
			if (context != null) {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo;

				try {
					packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
					String versionName = packageInfo.versionName.trim();
					if (versionName.contains("_")) {
						versionName = versionName.substring(versionName.indexOf("_") + 1, versionName.length());
					}

					versionNameCache = versionName;
				} catch (NameNotFoundException e) {
					Log.e("", "", e);
				}
			}
		}
		return versionNameCache;
	}
	
	/**
	 * Compares the package of the top activity of the most recent task with this app's package; an
	 * empty task list gives false.
	 */
	public static boolean isAppInBackground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        return !topActivity.getPackageName().equals(context.getPackageName());
	    }

	    return false;
	}

	/**
	 * Matches process names ignoring case; true on the first match.
	 */
	public static boolean  isProcessRunning(Context context, String processName) {
		ActivityManager manager;
		List<RunningAppProcessInfo> procList;
		manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		procList = manager.getRunningAppProcesses();

		for (int i = 0; i < procList.size(); i++) {
			if (procList.get(i).processName.equalsIgnoreCase(processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first running process whose name matches ignoring case, or null when none does.
	 */
	public static RunningAppProcessInfo getProcessInfo(Context context, String processName){
		ActivityManager manager;
		List<RunningAppProcessInfo> procList;
		manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		procList = manager.getRunningAppProcesses();

		for (int i = 0; i < procList.size(); i++) {
			if (procList.get(i).processName.equalsIgnoreCase(processName)) {
				return procList.get(i);
			}
		}
		return null;
	}

	/**
	 * 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so only a process in the foreground
	 * state passes; an unknown process name gives false.
	 */
	public static boolean isProcessForeground(Context context, String processName) {
		RunningAppProcessInfo info  = getProcessInfo(context, processName);
		return info!=null&&100==info.importance;
	}

	/**
	 * A null info counts as not foreground.
	 */
	public static boolean isForeground(RunningAppProcessInfo info){
		if (info == null) {
			return false;
		}
		return 100==info.importance;
	}
	
	/**
	 * Inverse test of isAppInBackground, except that both return false when the task list is
	 * empty.
	 */
	public static boolean isAppInForeground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        return topActivity.getPackageName().equals(context.getPackageName());
	    }

	    return false;
	}

	/**
	 * Scans every installed package in order and returns the first exact name match, or null.
	 */
	public static PackageInfo getInstalledPackage(Context context, String uPkgName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> lsPackageInfo = pm.getInstalledPackages(0);
		if (lsPackageInfo != null) {
			for (int index = 0; index < lsPackageInfo.size(); ++index) {
				if (lsPackageInfo.get(index).packageName.equals(uPkgName)) {
					return lsPackageInfo.get(index);
				}
			}
		}
		return null;
	}
	
	/**
	 * Takes the third whitespace-separated token of the first line of /proc/version, e.g. "Linux
	 * version 4.14.117 ..." gives "4.14.117". On an I/O failure the result stays empty; the reader
	 * is closed in finally either way.
	 */
	public static String getKernelVersion() {
		String kernelVersion = "";
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader("/proc/version"), 8192);
			String str = bufferedReader.readLine();
			String[] arrayOfString = str.split("\\s+");
			kernelVersion = arrayOfString[2];// KernelVersion
		} catch (IOException e) {
			Log.e("", "", e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e("", "", e);
				}
			}
		}
		return kernelVersion;
	}
	
	public static int getSdkVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Reads the channel entry from the manifest meta-data; an empty result is not cached, so a
	 * later call reads it again.
	 */
	public static String getChannel(Context cx) {
		if (TextUtils.isEmpty(channelCache)) {
			if (cx != null) {
				channelCache = getMetaData(cx,"UMENG_CHANNEL");
			}
		}
		return channelCache;
	}

	/**
	 * Falls back to defaultValue when the entry is missing or empty.
	 */
	private static String getMetaDataOr(Context cx, String key, String defaultValue) {
		String data = getMetaData(cx, key);
		if (TextUtils.isEmpty(data)) {
			data = defaultValue;
		}
		return data;
	}

	/**
	 * Any value type is turned into text with toString, so an integer entry 123 comes back as
	 * "123"; a null context, an unknown package, no meta-data bundle or a missing key all give "".
	 */
	public static String getMetaData(Context cx, String key) {
		Object data = null;
		if (cx != null) {
			ApplicationInfo appInfo;
			PackageManager packageManager = cx.getPackageManager();

			try {
				appInfo = packageManager.getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					data = appInfo.metaData.get(key);
				}
			} catch (NameNotFoundException e) {
				Log.e("", "", e);
			}
		}
		if (data == null) {
			data = "";
		}
		return data.toString();
	}

	/**
	 * 快速点击判断
	 * */
	synchronized public static boolean isRapidClick() {
		// Synchronized so two threads cannot both pass at once. A rejected click does not move
		// lastClickTime, so the window counts from the last accepted click: clicks at 0, 300 and
		// 450 ms give accepted, rapid (300 < 400), accepted (450 ≥ 400).
		long currentTime = System.currentTimeMillis();
		boolean rapid;
		rapid = (currentTime - lastClickTime) < minClickInterval;
		if (rapid) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	/**
	 * Gson that writes whole-number doubles as longs.
     */
	public static Gson createGson() {
		final GsonBuilder gsonBuilder;

		gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
			@Override
			public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
				// A value is written as a long only when the long converts back to the same
				// double, e.g. 3.0 is written as 3 while 3.5 stays 3.5; values beyond the long
				// range fail the check and stay doubles.
				long longValue = src.longValue();
				if (src.doubleValue() == longValue) {
					return new JsonPrimitive(longValue);
				}
				return new JsonPrimitive(src);
			}
		});

		return gsonBuilder.create();
	}

	public static Vibrator vibrateDevice(Context cx) {
		final Vibrator vibrator = (Vibrator) cx.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on times starting with a delay: wait 500 ms, vibrate 200,
		// wait 500, vibrate 200; -1 plays it once. The Vibrator is returned so the caller can
		// cancel it.
		vibrator.vibrate(new long[] { 500l, 200l, 500l, 200l }, -1);
		return vibrator;
	}

    /**
     * Starts the same intent that getInstallIntent builds, pointing the package installer at a
     * file URI.
     */
    public static void installApk(File file, Activity cx){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        cx.startActivity(intent);
    }

	public static Intent getInstallIntent(File file){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	public static boolean isTopActivity(Context cx, String cls) {
		ActivityManager manager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = manager
				.getRunningTasks(1);
		// Compares the full class name of the top activity in the most recent task with cls; a
		// null or empty task list gives false.
		return runningTasks != null && runningTasks.size() > 0 && cls.equals(runningTasks.get(0).topActivity.getClassName());
	}

	public static void playShutterSound(Context cx) {
		AudioManager mgr = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
		// Plays only when notification volume is above zero; MediaPlayer.create returns null when
		// the file cannot be opened, and then nothing plays. The player releases itself when
		// playback completes.
		if(mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=0) {
			MediaPlayer _shootMP = MediaPlayer.create(cx, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (_shootMP != null) {
				_shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				_shootMP.start();
			}
		}
	}

	public static void setFullScreen(Activity activity) {
		// requestWindowFeature has to run before the activity sets its content view, so call this
		// early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean isBackKeyPressed(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 accepts only the first key-down of a held Back key, not its
		// auto-repeats.
		return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0;
	}

}
