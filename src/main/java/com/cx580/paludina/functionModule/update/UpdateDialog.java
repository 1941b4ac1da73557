/*
 * Shows the app upgrade prompt and downloads the new package. AppUpdateTask fills the static
 * fields, then calls checkUpdate, which uses forceFlag to choose between an optional prompt, shown
 * at most once every three days after a cancel, and a forced prompt with no cancel button.
 * Confirming either opens the URL in a browser on old SDKs or starts a background download. That
 * download reports progress on the confirm button and in a notification, then launches
 * installation. The static isDialogShowing and isDownloading flags stop dialogs from stacking and
 * downloads from running in parallel across instances.
 */
package com.cx580.paludina.functionModule.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cx580.paludina.R;
import com.drarinor.applib.utils.IntentUtils;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.prefs.AppPreferences;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.FileDownloader;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.image.ImageLoader;

import java.io.File;
import java.util.Calendar;

/**
 * 升级提示框
 * */
public class UpdateDialog {
    /**更新策略：可选更新*/
    public final static int OPTIONAL_FLAG = 0;
    /**更新策略：强制更新*/
    public final static int FORCE_FLAG = 1;
    /**更新策略：默认值*/
    public final static int DEFAULT_FLAG = 2;

    /**
     * Written by AppUpdateTask and read when the dialog is built and when the download starts, so
     * they must be set before checkUpdate.
     */
    public static String downloadUrl = "";
    public static String topImageUrl = "";
    public static String forceFlag = "";
    public static String updateVersion = "";
    public static String description = "";
    /**
     * Set when a download starts; cleared when the listener reports completion or the pair max
     * 100, progress -1. While it is set, confirm only shows a toast.
     */
    public static boolean isDownloading = false;
    /**
     * Kept per instance, so it stops only repeated checkUpdate calls on the same object; each
     * AppUpdateTask run builds a new one.
     */
    public boolean isUpdateHandled=false;
    /**提醒间隔天数*/
    private static final int REMIND_INTERVAL_DAYS = 3;
    /**
     * Static guard against stacking prompts; the dialog's dismiss listener clears it.
     */
    private static boolean isDialogShowing = false;
    /**
     * One id serves progress and completion, so each notify replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 600730;
    /**
     * Created with the looper of the constructing thread, which is where the delayed optional
     * prompt is posted.
     */
    Handler handler = new Handler();
    private Activity activity=null;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查是否需要升级
     * */
    public void checkUpdate(){
        // No prompt is shown for a missing or finishing activity, because the dialog needs it as
        // its window context.
        if(activity==null || activity.isFinishing()){
            return;
        }
        if(forceFlag!=null && !isUpdateHandled){
            // forceFlag is parsed with DEFAULT_FLAG as the fallback. DEFAULT_FLAG, and any value
            // other than 0 or 1, matches no case and leaves isUpdateHandled false.
            switch (CastUtils.castInt(forceFlag,DEFAULT_FLAG)){
                case OPTIONAL_FLAG:
                    // The last cancel time is read from cache_time_upgrade, with 0 as castLong's
                    // fallback, so a first prompt always passes. For example, a cancel two days
                    // ago suppresses the prompt, while one three days ago lets it through.
                    isUpdateHandled = true;
                    // 只有超过了提醒时间间隔才提醒
                    if (Calendar.getInstance().getTimeInMillis() - CastUtils.castLong(AppPreferences.getCacheTime("cache_time_upgrade"), 0L) >= DateUtils.daysToMillis(REMIND_INTERVAL_DAYS)) {
                        // 延迟150毫秒显示
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog();
                            }
                        }, 150);
                    }
                    break;
                case FORCE_FLAG:
                    isUpdateHandled = true;
                    // Forced updates skip the reminder interval.
                    showUpdateDialog();
                    break;
            }
        }
    }

    private Dialog showUpdateDialog() {
        // Returns null instead of a dialog when one is already up.
        if(isDialogShowing){
            return null;
        }
        isDialogShowing = true;
        // Only the exact text "1" hides cancel, keeps the dialog open during the download and
        // makes back send the finish broadcast.
        final boolean isForced = "1".equals(forceFlag) ;
        final Dialog dialog=new AlertDialog.Builder(activity).create();
        View contentView= LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_update, null);
        // Neither outside taps nor back dismiss it; only cancel or a non-forced confirm does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isDialogShowing = false;
            }
        });
        TextView contentTv= (TextView) contentView.findViewById(R.id.tv_update_content);
        // Literal backslash-n pairs in the description become real line breaks, so a\nb shows on
        // two lines; a null description shows as empty after the indent string.
        contentTv.setText(MainApplication.getInstance().getResources().getString(R.string.two_space)
                + (description == null ? "" : description.contains("\\n") ? description
                .replace("\\n", "\n") : description));
        ImageView topImg = (ImageView)contentView.findViewById(R.id.img_icon);
        final Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        ImageLoader.load(activity, topImg, topImageUrl);
        // Forced prompts hide cancel, so the user can only update or press back.
        if(isForced) {
            contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
        // Storing the dismissal time starts the three-day quiet period that checkUpdate enforces
        // for optional updates.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                //保存当前时间
                AppPreferences.setCacheTime("cache_time_upgrade",
                        "" + Calendar.getInstance().getTimeInMillis());
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Below API 14 the URL goes to a browser, with no download and no change to
                // isDownloading.
                if(AppUtils.getSdkVersion()<14){
                    Intent intent=new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl));
                    if(IntentUtils.canResolveIntent(activity,intent)){
                        activity.startActivity(intent);
                    }else{
                        Toast.makeText(activity,"找不到浏览器",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (isDownloading) {
                        ToastUtils.showToast(activity, R.string.client_updating);
                        return;
                    }
                    // Set before the download starts, so a second tap during it only shows the
                    // in-progress toast.
                    isDownloading = true;
                    startDownload(btnConfirm);
                    // Forced prompts stay open so the confirm button can show progress and later
                    // start installation.
                    if (!isForced) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        // 强制更新时按返回键的处理
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back on a forced prompt sends the app's finish broadcast. Returning false leaves
                // normal key handling in place, and the non-cancelable dialog stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0 && "1".equals(forceFlag)) {
                    AppUtils.sendFinishBroadcast(activity);
                }
                return false;
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is the screen width minus 60 dp and is applied after show(); the content view
        // is also set after show().
        int width =  DensityUtils.getScreenWidth(MainApplication.getInstance()) - DensityUtils.dpToPx(MainApplication.getInstance(), 60);
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * The view that started the download shows progress text if it is a TextView, is re-enabled
     * when the download is done, and is then rebound to launch the installer.
     */
    public void startDownload(final View triggerView) {
        //初始化新版本通知
        final NotificationManager notificationManager  = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        builder.setContentTitle(AppUtils.getAppName(activity)).setContentText(activity.getString(R.string.loading))
                .setSmallIcon(R.drawable.ic_launcher);
        final FileDownloader.ProgressListener listener = new FileDownloader.ProgressListener() {
            @Override
            public void onProgress(int max, int progress) {
                String content = "";
                // The pair max 100, progress -1 only clears isDownloading and leaves the
                // notification and text as they were.
                if ((max == 100) && progress == -1) {
                    isDownloading = false;
                } else {
                    // The percentage is progress divided by max, so 500 of 2000 gives 25%.
                    content = "正在下载中" + (int)(((double)progress *1.0 / max *1.0) * 100)+"%";
                    //更新通知
                    builder.setProgress(max, progress, false);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                    // Reaching max clears the flag and switches the text to the install hint.
                    if (max <= progress) {// 下载完成
                        isDownloading = false;
                        content = "点击安装";
                        if(activity != null && !activity.isFinishing()){
                            // View changes go through runOnUiThread so they run on the main
                            // thread, whichever thread reports progress.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    triggerView.setEnabled(true);
                                }
                            });
                        }
                    }
                    if(triggerView!=null && triggerView instanceof TextView){
                        final String finalContent = content;
                        if(activity != null && !activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView)triggerView).setText(finalContent);
                                }
                            });
                        }
                    }
                }
        }};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download blocks this worker thread; a null file means failure, and only a
                // toast follows.
                File file= FileDownloader.downloadFile(downloadUrl,listener);
                if(file != null){
                    final Intent intent = AppUtils.getInstallIntent(file);
                    if(triggerView!=null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                triggerView.setEnabled(true);
                                // The trigger view is rebound so that tapping it again launches
                                // installation instead of another download.
                                triggerView.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View view) {
                                        if(activity != null && !activity.isFinishing()){
                                            activity .startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // The same notification becomes a tappable install entry that clears itself
                    // when tapped, and installation is also started directly.
                    builder.setContentText(activity.getString(R.string.can_install)).setProgress(0, 0, false);
                    PendingIntent pi = PendingIntent.getActivity(activity, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pi);
                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    AppUtils.installApk(file, activity);
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(activity, activity.getString(R.string.fail_to_download));
                        }
                    });
                }
            }
        }).start();

    }
}
