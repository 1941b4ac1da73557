/*
 * Builds, shows and sizes Android dialogs for an activity: confirm/cancel prompts, save-or-exit,
 * close notices, HTML in a WebView, text input, date pickers, a full-screen tip, and thin wrappers
 * over CommonDialog. Most static helpers follow one sequence. They inflate a layout and wire
 * button listeners that either hand the dialog to a DialogClickListener or dismiss it through
 * dismissDialog. Then they set the cancel rules, call show(), set the content view and widen the
 * window to the screen width minus 32 dp. showCloseDialog and showConfirmDialog are built on
 * showCustomDialog, and postCloseDialog defers showCloseDialog onto a Handler. The only instance
 * method, showNetworkDialog, needs an object from create(), whose constructor stores the context
 * it reads.
 */
package com.drarinor.applib.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.AppResources.Id;
import com.drarinor.applib.AppResources.Layout;
import com.drarinor.applib.AppResources.StringRes;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.CommonDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 弹出提示框相关类
 */
public class AlertDialogManager {

  /**
   * Instance state is written only by the constructor and showNetworkDialog; the static helpers
   * cannot reach it.
   */
  Context context = null;
  AlertDialog dialog = null;
  AlertDialog.Builder builder = null;
  Drawable icon = null;
  String warmPrompt = "";
  String networkMessage = "";
  View rootView = null;
  Resources resources = null;
  Window window = null;

  private AlertDialogManager(Context context) {
    this.context = context;
    builder = new AlertDialog.Builder(context);
    dialog = builder.create();
    resources = this.context.getResources();
  }

  /**
   * Factory for the instance form, which is needed only to call showNetworkDialog.
   */
  public static AlertDialogManager create(Context context) {
    return new AlertDialogManager(context);
  }

  public enum TipType {
    Loading
  }

  /**
   * Receives the dialog itself so the handler decides whether to dismiss it; showCustomDialog
   * dismisses on its own only when no listener is given.
   */
  public interface DialogClickListener {

    void onClick(AlertDialog dialog);
  }

  public interface InputCallback {

    public void onInput(AlertDialog dialog, Object s);
  }

  public interface BooleanCallback {

    public void onChanged(boolean b);
  }

  static View sharedView;

  /**
   * Plain system AlertDialog with one OK button; its null listener still closes the dialog, as
   * AlertDialog buttons do by default, and touching outside cancels it too. Nothing is returned,
   * so the caller cannot dismiss it later.
   */
  public static void showMessage(Context context, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    Resources r = context.getResources();
    builder.setMessage(message);
    builder.setPositiveButton(r.getString(StringRes.ok), null);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);

    dialog.show();
  }

  /**
   * 显示提示框
   */
  public static AlertDialog showCustomDialog(Activity activity, String title, String message,
      String leftMsg, String rightMsg, DialogClickListener leftClickListener,
      DialogClickListener rightClickListener, boolean canceledOnTouchOutside, boolean cancelable) {
    // Left text maps to the cancel button and right text to the OK button. An empty string hides
    // that button, and a null listener makes its button just dismiss.
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    View view = LayoutInflater.from(activity)
        .inflate(Layout.view_alertdialog_customize_cancel_ok, null);

    TextView tvMessage = (TextView) view.findViewById(Id.tv_message);
    Button btnOK = (Button) view.findViewById(Id.bt_ok);
    Button btnCancel = (Button) view.findViewById(Id.bt_cancel);
    View middleLine = view.findViewById(Id.line_betweenTopAndBottom);
    View verticalLine = view.findViewById(Id.lineBetweenCancelAndOk);
    View ivClose = view.findViewById(Id.iv_close);
    LinearLayout llBottom = (LinearLayout) view.findViewById(Id.ll_bottom);

    TextView tvTitle = (TextView) view.findViewById(Id.tv_title);
    // A null or empty title falls back to a fixed default heading.
    tvTitle.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);

    if (!TextUtils.isEmpty(message)) {
      tvMessage.setText(message);
      // Messages longer than 12 characters switch to left alignment; for example, a 13-character
      // message is left-aligned, while a 12-character one keeps the layout's gravity.
      if (tvMessage.length() > 12) {
        tvMessage.setGravity(Gravity.LEFT);
      }
    }

    // The close icon always dismisses without calling either listener.
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(dialog);
      }
    });

    if (!TextUtils.isEmpty(leftMsg)) {
      btnCancel.setVisibility(View.VISIBLE);
      btnCancel.setText(leftMsg);
      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (leftClickListener != null) {
            leftClickListener.onClick(dialog);
          } else {
            dismissDialog(dialog);
          }
        }
      });
    } else {
      btnCancel.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(rightMsg)) {
      btnOK.setVisibility(View.VISIBLE);
      btnOK.setText(rightMsg);
      btnOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (rightClickListener != null) {
            rightClickListener.onClick(dialog);
          } else {
            dismissDialog(dialog);
          }
        }
      });
    } else {
      btnOK.setVisibility(View.GONE);
    }

    // The vertical divider and close icon appear only when both buttons are shown. With one button
    // the icon is INVISIBLE rather than GONE, so it keeps its space in the layout.
    if (btnCancel.getVisibility() == View.VISIBLE && btnOK.getVisibility() == View.VISIBLE) {
      verticalLine.setVisibility(View.VISIBLE);
      ivClose.setVisibility(View.VISIBLE);
    } else {
      verticalLine.setVisibility(View.GONE);
      ivClose.setVisibility(View.INVISIBLE);
    }

    // With no buttons at all, the bottom bar and the line above it are removed, leaving only the
    // title and message.
    if (btnCancel.getVisibility() == View.GONE && btnOK.getVisibility() == View.GONE) {
      middleLine.setVisibility(View.GONE);
      llBottom.setVisibility(View.GONE);
    }

    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    dialog.setCancelable(cancelable);
    // show() is skipped for a finishing activity, so no window is attached to an activity that is
    // going away.
    if (!activity.isFinishing()) {
      dialog.show();
    }
    // The custom content is set after show() because AlertDialog installs its own layout when it
    // is first shown, which would replace a view set earlier.
    dialog.setContentView(view); // 显示自定义布局
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    // Width is the screen width minus 32 dp; for example, on a 1080 px screen where 32 dp is 96
    // px, the dialog is 984 px wide.
    p.width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 32.0F);
    dialogWindow.setAttributes(p);
    return dialog;
  }

  /**
   * The left button dismisses the dialog and finishes the activity. The right button does so only
   * when callback is null; otherwise the callback gets the dialog and decides what to close.
   */
  public static void showSaveExitDialog(Activity activity, DialogClickListener callback) {
    // The close icon only dismisses and leaves the activity open; back presses and outside touches
    // cancel the same way.
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    View view = LayoutInflater.from(activity)
        .inflate(Layout.view_alertdialog_save_exit, null);

    Button btnLeft = (Button) view.findViewById(Id.btn_left);
    Button btnRight = (Button) view.findViewById(Id.btn_right);
    ImageView ivClose = (ImageView) view.findViewById(Id.iv_close);

    btnLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(dialog);
        if (AppUtils.isActivityAlive(activity)) {
          activity.finish();
        }
      }
    });

    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback == null) {
          dismissDialog(dialog);
          if (AppUtils.isActivityAlive(activity)) {
            activity.finish();
          }
        } else {
          callback.onClick(dialog);
        }
      }
    });

    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(dialog);
      }
    });

    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    if (!activity.isFinishing()) {
      dialog.show();
    }
    dialog.setContentView(view); // 显示自定义布局
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    p.width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 32.0F);
    dialogWindow.setAttributes(p);
  }

  // 关闭/退出 Dialog
  public static AlertDialog showCloseDialog(final Activity activity, String message,
      final boolean finish) {
    // OK text goes to the left button and the right text is empty, so a single button shows and,
    // per showCustomDialog, the close icon stays invisible. With cancelable false, that button is
    // the only way out; it dismisses, and it also finishes the activity when finish is true.
    return showCustomDialog(activity, "", message, activity.getString(StringRes.ok), "",
        new DialogClickListener() {
          @Override
          public void onClick(AlertDialog dialog) {
            dismissDialog(dialog);
            if (finish) {
              if (!activity.isFinishing()) {
                activity.finish();
              }
            }
          }
        }, null, false, false);
  }

  public static void postCloseDialog(final Activity activity, final String message,
      final boolean finish, Handler handler) {
    // Runs showCloseDialog on the handler's looper; for example, a background task can pass a
    // main-looper Handler so the dialog is built on the UI thread.
    handler.post(new Runnable() {
      @Override
      public void run() {
        showCloseDialog(activity, message, finish);
      }
    });
  }

  /**
   * Defaults: outside touches do not cancel, but the back key does.
   */
  public static void showConfirmDialog(Activity activity, String title, String message,
      String cancelString, String confirmString,
      final DialogInterface.OnClickListener confirmOnClickListener,
      final DialogInterface.OnClickListener cancelOnClickListener) {
    showConfirmDialog(activity, title, message, cancelString, confirmString,
        confirmOnClickListener, cancelOnClickListener, false, true);
  }

  public static void showConfirmDialog(Activity activity, String title, String message,
      String cancelString, String confirmString,
      final DialogInterface.OnClickListener confirmOnClickListener,
      final DialogInterface.OnClickListener cancelOnClickListener, boolean canceledOnTouchOutside,
      boolean cancelable) {
    // cancelString fills the left button and confirmString the right one. Both wrapped listeners
    // always end with the dialog dismissed and receive 0 as the which argument.
    showCustomDialog(activity, title, message, cancelString, confirmString,
        new DialogClickListener() {
          @Override
          public void onClick(AlertDialog dialog) {
            if (cancelOnClickListener != null) {
              cancelOnClickListener.onClick(dialog, 0);
            }
            if (dialog.isShowing()) {
              dialog.dismiss();
            }
          }
        }, new DialogClickListener() {
          @Override
          public void onClick(AlertDialog dialog) {
            // Confirm dismisses before calling its listener. Cancel, above, calls its listener
            // first and dismisses afterwards.
            if (dialog.isShowing()) {
              dialog.dismiss();
            }
            if (confirmOnClickListener != null) {
              confirmOnClickListener.onClick(dialog, 0);
            }
          }
        }, canceledOnTouchOutside, cancelable);
  }

  /**
   * Does nothing for an activity that is not alive. The message is exit_prompt formatted with the
   * app name; confirming sends the finish broadcast through AppUtils, and cancelling adds nothing.
   */
  public static void showExitPrompt(final Activity activity) {
    if (!AppUtils.isActivityAlive(activity)) {
      return;
    }
    String appName = activity.getString(StringRes.app_name);
    String message = activity.getString(StringRes.exit_prompt, appName);
    new CommonDialog.Builder(activity)
        .setMessage(message)
        .setButtonListener(new CommonDialog.ButtonListener() {
          @Override
          public void onConfirm(View view) {
            AppUtils.sendFinishBroadcast(activity);
          }

          @Override
          public void onCancel(View view) {

          }
        })
        .setPositiveButton(StringRes.exit)
        .create()
        .show();
  }

  /**
   * Sends the same broadcast as confirming showExitPrompt, without asking first.
   */
  public static void finishApp(Activity activity) {
    AppUtils.sendFinishBroadcast(activity);
  }

  /**
   * 弹出String网页
   */
  public static AlertDialog showWebDialog(final Activity activity, String html, String title,
      final String url) {
    // Tapping the outer rl_whole layout dismisses the dialog. The html is rendered with an empty
    // base URL, while url serves both as the history URL and as the page to retry on load errors.
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    View view = LayoutInflater.from(activity)
        .inflate(Layout.view_alertdialog_show_string_in_webview,
            null);
    RelativeLayout rlWhole = (RelativeLayout) view.findViewById(Id.rl_whole);
    rlWhole.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(dialog);
      }
    });
    final WebView webView = (WebView) view.findViewById(Id.wv);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {
      // Every link opens inside this same WebView instead of being handed to another app;
      // returning true tells the WebView the load was handled here.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view,
          String url) {
        webView.loadUrl(url);
        return true;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        // On a load error, this reloads url, the caller's address, not failingUrl, unless url
        // itself failed. With an empty url the error page stays.
        view.stopLoading();

        if (!TextUtils.isEmpty(url) && !url.equals(failingUrl)) {
          webView.loadUrl(url);
        }
      }
    });
    // With an empty title, the layout's own title text stays.
    if (!TextUtils.isEmpty(title)) {
      ((TextView) view.findViewById(Id.tv_title)).setText(title);
    }
    webView.loadDataWithBaseURL("", html, "text/html", "utf-8", url);

    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    // Shown without a finishing check; the width follows the same screen-minus-32-dp rule as
    // showCustomDialog.
    dialog.show();
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = DensityUtils.getScreenWidth(activity)
        - DensityUtils.dpToPx(activity, 32.0F);
    dialog.getWindow().setAttributes(params);
    dialog.setContentView(view);
    return dialog;
  }

  /**
   * Null-tolerant and acts only on a showing dialog, so repeated calls or calls after dismissal do
   * nothing. The helpers' default and close actions all go through it.
   */
  public static void dismissDialog(AlertDialog dialog) {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * 弹出日期选择器
   */
  public static DatePickerDialog showDatePicker(Context context,
		  DatePickerDialog.OnDateSetListener dateSetListener,
		  int year, int monthOfYear, int dayOfMonth) {
    // Sets the process-wide default Locale to Simplified Chinese before building the picker, which
    // affects all later locale-dependent formatting in the app, not just this dialog. monthOfYear
    // is zero-based, like Calendar.MONTH.
    Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, year,
            monthOfYear, dayOfMonth);
    dialog.show();
    return dialog;
  }

  public static DatePickerDialog showDatePicker(Context context, DatePickerDialog.OnDateSetListener dateSetListener) {
    // Opens the picker on today's date.
    Calendar calendar = Calendar.getInstance();
    return showDatePicker(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar
            .MONTH), calendar.get(Calendar.DAY_OF_MONTH));
  }

  public static DatePickerDialog showDatePicker(Context context, Date date, DatePickerDialog.OnDateSetListener dateSetListener) {
    // A null date falls back to today; Calendar.MONTH is zero-based, so a March date passes 2,
    // which is what the picker expects.
    Calendar calendar = Calendar.getInstance();
    if (date != null) {
      calendar.setTime(date);
    }
    return showDatePicker(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar
            .MONTH), calendar.get(Calendar.DAY_OF_MONTH));
  }

  // 提示框显示网络列表设置界面
  public CommonDialog showNetworkDialog(Activity activity) {
    // The message joins the warm_prompt and network_dialog_message strings with a newline. Confirm
    // starts the intent from NetWorkUtils with the context given to create(); outside touches do
    // not close the dialog.
    warmPrompt = context.getString(StringRes.warm_prompt);
    networkMessage = context.getString(StringRes.network_dialog_message);
    final CommonDialog commonDialog = new CommonDialog.Builder(activity)
        .setMessage(warmPrompt + "\n" + networkMessage)
        .setPositiveButton(StringRes.config_network)
        .setButtonListener(new CommonDialog.ButtonListener() {
          @Override
          public void onConfirm(View view) {
            Intent netIntent = NetWorkUtils.getNetworkSettingsIntent();
            context.startActivity(netIntent);
            dialog.dismiss();
          }

          @Override
          public void onCancel(View view) {

          }
        }).create();
    commonDialog.setCanceledOnTouchOutside(false);
    commonDialog.show();
    return commonDialog;
  }

  /**
   * 显示提示框
   *
   * @param context 上下文
   * @param message 消息内容
   */
  public static CommonDialog showWarningDialog(Activity context, @Nullable String message,
      @Nullable String title, @Nullable String buttonText,
      @Nullable CommonDialog.ButtonListener buttonListener) {
    // Each nullable text goes through StringUtils.toSafeString before reaching the builder; the
    // listener is passed as is and may be null.
    CommonDialog dialog = new CommonDialog.Builder(context)
        .setButtonText(StringUtils.toSafeString(buttonText))
        .setTitle(StringUtils.toSafeString(title))
        .setMessage(StringUtils.toSafeString(message))
        .setButtonListener(buttonListener)
        .create();
    dialog.show();
    return dialog;
  }

  public static void showInputDialog(Activity activity, final InputCallback callback) {
    // The back key cancels this dialog, but outside touches do not.
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    View view = LayoutInflater.from(activity).inflate(Layout.view_alertdialog_input, null);
    Button btnLeft = (Button) view.findViewById(Id.btn_left);
    Button btnRight = (Button) view.findViewById(Id.btn_right);
    ImageView ivClose = (ImageView) view.findViewById(Id.iv_close);
    final EditText etInput = (EditText) view.findViewById(Id.et_input);

    btnLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(dialog);
      }
    });

    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Rapid repeat taps, as judged by AppUtils.isRapidClick, are ignored, so the callback does
        // not fire twice for one burst.
        if (AppUtils.isRapidClick()) {
          return;
        }
        // With a callback, the dialog stays open; the callback gets the typed text as a String and
        // decides whether to dismiss, for example after validating it.
        if (callback == null) {
          dismissDialog(dialog);
        } else {
          callback.onInput(dialog, etInput.getText()
              .toString());
        }
      }
    });

    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(dialog);
      }
    });

    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    if (!activity.isFinishing()) {
      dialog.show();
    }
    dialog.setContentView(view); // 显示自定义布局
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    p.width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 32.0F);
    dialogWindow.setAttributes(p);
    // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its content has no text editor at creation;
    // clearing it lets the soft keyboard open for the EditText.
    dialog.getWindow()
        .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }

  public static AlertDialog showTipDialog(Activity activity, TipType tipType) {
    // The back key cancels this dialog, but outside touches do not.
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    View view = LayoutInflater.from(activity)
        .inflate(Layout.view_alertdialog_center_tip, null);

    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    if (!activity.isFinishing()) {
      dialog.show();
    }
    dialog.setContentView(view); // 显示自定义布局

    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    // The window is sized to the full screen and the decor background is made fully transparent,
    // so only the inflated tip view is visible over the activity.
    p.width = DensityUtils.getScreenWidth(activity);
    p.height = DensityUtils.getScreenHeight(activity);
    dialogWindow.setAttributes(p);
    dialogWindow.getDecorView()
        .setBackgroundColor(0x00000000);

    return dialog;
  }
}
