/*
 * Shows and dismisses indeterminate ProgressDialogs. The show helpers replace an empty message
 * with the wait_a_minute string and return null instead of showing when the activity is finishing.
 * The Context overloads all funnel into the six-argument showProgress. The dismiss helpers act
 * only on a non-null dialog that is still showing.
 */
package com.drarinor.applib.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.drarinor.applib.AppResources;

/*
* 描述：ProgressDialogs ProgressDialog 相关
*/
public class ProgressDialogs {


  public static void dismissProgress(ProgressDialog pd) {
    if (pd != null && pd.isShowing())
      pd.dismiss();
  }

  /**
   * Can be called off the UI thread, because the dismissal is posted through runOnUiThread.
   * Nothing happens for a null or finishing activity.
   */
  public static void dismissProgressOnUi(Activity activity, final ProgressDialog
      progressDialog) {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    });
  }

  /**
   * Passes cancelable true, so the back key can cancel the dialog.
   */
  public static ProgressDialog showProgress(Activity activity, String title, String message) {
    if (activity.isFinishing()) return null;

    return TextUtils.isEmpty(message) ?
        ProgressDialog.show(activity, title, activity.getResources().getString(AppResources.StringRes.wait_a_minute), true, true) :
        ProgressDialog.show(activity, title, message, true, true);
  }

  /**
   * Passes cancelable false, so the back key does not close the dialog; the caller has to dismiss
   * it.
   */
  public static ProgressDialog showProgressCancelable(Activity activity, String title, String message) {
    if (activity.isFinishing()) return null;
    return TextUtils.isEmpty(message) ?
        ProgressDialog.show(activity, title, activity.getResources().getString(AppResources.StringRes.wait_a_minute), true, false) :
        ProgressDialog.show(activity, title, message, true, false);
  }

  /**
   * context must be an Activity, because the cast throws ClassCastException otherwise. The
   * fallback message is resolved before the finishing check.
   */
  public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    CharSequence fixedMessage = message;
    if (TextUtils.isEmpty(message)) {
      fixedMessage = context.getString(AppResources.StringRes.wait_a_minute);
    }
    if (((Activity)context).isFinishing()) {
      return null;
    }
    return ProgressDialog.show(context, title, fixedMessage, indeterminate, cancelable, cancelListener);
  }

  public static ProgressDialog showProgress(Context context,
                                            CharSequence title, CharSequence message, boolean indeterminate, boolean cancel) {
    return showProgress(context, title, message, indeterminate, cancel, null);
  }

  public static ProgressDialog showProgress(Context context,
                                            CharSequence title, CharSequence message, boolean cancel) {
    return showProgress(context, title, message, true, cancel, null);
  }

  public static ProgressDialog showProgress(Context context,
                                            CharSequence message, boolean cancel) {
    return showProgress(context, null, message, true, cancel, null);
  }

  /**
   * A resource that resolves to an empty string still gets the wait_a_minute fallback.
   */
  public static ProgressDialog showProgress(Context context, @StringRes int messageId, boolean cancel) {
    return showProgress(context, null, context.getString(messageId), true, cancel, null);
  }


  /**
   * Shows the default wait text with no title.
   */
  public static ProgressDialog showProgress(Context context, boolean cancel) {
    return showProgress(context, null, null, true, cancel, null);
  }


}
