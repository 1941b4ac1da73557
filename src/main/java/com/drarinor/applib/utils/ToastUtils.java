/*
 * Shows toasts through one static currentToast slot: makeToast stores each toast it creates there.
 * The showToast and showLongToast paths cancel the stored toast before showing a new message, so
 * toasts do not queue. Overloads that take an Activity post to the UI thread, and those with no
 * context use AppConfig.getContext().
 */
package com.drarinor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarinor.applib.global.AppConfig;

/**
 * Toast工具类
 */

public class ToastUtils {
	protected static final String tag = "ac";
	public static final int durationShort = Toast.LENGTH_SHORT;
	public static final int durationLong = Toast.LENGTH_LONG;

	/**
	 * 当前显示的Toast，显示新Toast前会先取消它，防止重复弹出
	 */
	public static Toast currentToast;

	/**
	 * 显示短时Toast，不需要修改gravity
	 */
	public static void showToast(String msg) {
		showToast(AppConfig.getContext(), msg);
	}

	/**
	 * 显示短时Toast，不需要修改gravity
	 */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		// 先清除现有的
		cancelToast();
		// An empty or null message shows nothing, but the previous toast has still been cancelled.
		if (!TextUtils.isEmpty(msg)) {
			makeToast(context,  msg, durationShort).show();
		}

	}

	public static Toast makeToast(Context context,  String msg, int duration) {

		// Overwrites currentToast, so cancelToast reaches only the most recently made toast.
		currentToast = Toast.makeText(context, msg, duration);
		return currentToast;

	}

	/**
	 * The id is resolved with the given context. Passing an Activity selects the Activity overload
	 * instead, which goes through the UI thread.
	 */
	public static void showToast(Context context, int stringId) {
		if (context == null) {
			return;
		}
		showToast(context, context.getString(stringId));
	}

	public static void showLongToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		//先清除现有的
		cancelToast();
		if (!TextUtils.isEmpty(msg)) {
			makeToast(context, msg, durationLong).show();
		}
	}

	public static void showLongToast(String msg) {
		showLongToast(AppConfig.getContext(), msg);
	}

	public static void showLongToast(final Context context, int stringId) {
		if (context == null) {
			return;
		}
		showLongToast(context, context.getString(stringId));
	}

	/**
	 * 在UI线程显示短时Toast，不需要修改gravity
	 */
	public static void showToastOnUi(final Activity activity, final String msg) {
		// runOnUiThread runs the Runnable at once when already on the UI thread; otherwise it
		// posts it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showToast(activity, msg);
			}
		});
	}

	public static void showToast(final Activity activity, int stringId) {
		if (activity == null) {
			return;
		}
		showToastOnUi(activity, activity.getString(stringId));
	}

	/**
	 * 在UI线程显示长时Toast，不需要修改gravity
	 */
	public static void showLongToastOnUi(final Activity activity, final String msg) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showLongToast(activity, msg);
			}
		});
	}

	public static void showLongToast(final Activity activity, int stringId) {
		if (activity == null) {
			return;
		}
		showLongToastOnUi(activity, activity.getString(stringId));
	}

	public static Toast showToastWithGravity(String msg, int gravity) {
		// The gravity paths do not call cancelToast first; the new toast only replaces the
		// reference in currentToast.
		if (TextUtils.isEmpty(msg)) {
			return null;
		}
		return showToastInternal(msg, gravity);
	}

	public static Toast showToastWithGravity(int msgId, int gravity) {

		return showToastWithGravity(AppConfig.getContext().getString(msgId), gravity);
	}

	/**
	 * msg为资源id
	 */
	public static Toast showToastQuick(int msgId) {

		return showToastWithGravity(AppConfig.getContext().getString(msgId), -1);
	}

	/**
	 * 不需要 gravity
	 */
	public static Toast showToastQuick(String msg) {

		return showToastWithGravity(msg, -1);
	}

	/**
	 * @param gravity   小于0时不设置gravity
	 */
	private static Toast showToastInternal(String msg, int gravity) {
		Toast toast = makeToast(AppConfig.getContext(), msg, durationShort);
		// A negative gravity, such as the -1 from showToastQuick, keeps the system position. Zero
		// or more is applied with zero offsets.
		if (gravity >= 0) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
		return toast;
	}

	public static void cancelToast() {
		// Clearing the reference makes a second call do nothing.
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
	}
}
