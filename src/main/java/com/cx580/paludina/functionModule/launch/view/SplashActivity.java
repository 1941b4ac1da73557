/*
 * Shows the launch screen for at least SPLASH_DELAY_MS, then opens MainActivity or WelcomeActivity
 * depending on the "function_scroller_played" preference. On SDK 23 and above it first requests
 * storage and phone-state permissions under REQUEST_CODE_STORAGE. The methods tagged with that
 * code either continue into prepareAndNavigate or show a dialog that opens the app settings.
 * prepareAndNavigate shows any cached splash image and starts AppStartup.init. Once settings load,
 * it downloads and caches the image for a later launch. startTime is set in onCreate, so time
 * spent on the permission step counts toward the wait.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.EnvConfig;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.support.AppStartup;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.prefs.AppPreferences;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.network.HttpHelper;

/**
 * 欢迎页
 */
public class SplashActivity extends StateActivity {
    /**
     * Holds the version name, so a new app version looks up fresh cache keys and does not reuse
     * images cached by an older one. It is computed when the class loads, which needs
     * MainApplication's instance to exist.
     */
    public static final String CACHE_PREFIX = "splash_" + AppUtils.getVersionName(MainApplication.getInstance()) + "_";

    private static final int REQUEST_CODE_STORAGE = 1313; // 请求码
    private static final int REQUEST_CODE_SETTINGS = 1314; // 请求码
    /**
     * A minimum display time, measured from onCreate; the wait can be longer, never shorter.
     */
    private static final long SPLASH_DELAY_MS = 3000L;    // 欢迎页显示时间(开启闪屏这一页的时间)

    private ImageView imageView;
    private long startTime;
    /**
     * Created with the activity on the main thread, so the delayed navigation runs there.
     */
    private Handler handler2 = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DensityUtils.initScreen(this);
        setContentView(R.layout.activity_splash);

        super.onCreate(savedInstanceState);

        // Taken before any permission dialog, so a slow answer eats into the three seconds instead
        // of adding to them.
        startTime = System.currentTimeMillis();

        /**
         *  6.0以上:申请SD卡读写权限、申请通话状态权限
         *  6.0以下:显示SplashActivity
         */
        if (AppUtils.getSdkVersion() >= 23) {
        	//申请SD卡读写权限、申请通话状态权限
            requestPermissions();
        } else {
        	//显示SplashActivity
            prepareAndNavigate();
        }
    }

    // 加载闪屏图片
    private void loadSplashImage() {
        imageView = (ImageView) findViewById(R.id.iv_body);
        // Reads only the cache, so only an image saved by an earlier launch appears. On the first
        // launch with a new URL, the layout's own image stays.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String imgUrl = AppSettingKeys.getSettingValue("startImageUrl");
                if (!TextUtils.isEmpty(imgUrl)) {
                    // This formula must match the one used for saving below; if the two differ, a
                    // downloaded image is never found.
                    String cacheKey = CACHE_PREFIX + StringUtils.hashString(imgUrl);
                    Bitmap bitmap = ImageCacheUtil.loadBitmapFromCache(cacheKey);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }, 10);
    }

    /**
     * 申请SD卡读写权限、申请通话状态权限
     *   结果在onRequestPermissionsResult回调中交给权限库处理
     */
    private void requestPermissions() {
        a.a.a.a.d.with(this).addRequestCode(REQUEST_CODE_STORAGE)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .request();
    }

    // 权限回调：进入app
    @a.a.a.a.e(requestCode = REQUEST_CODE_STORAGE)
    private void onStoragePermissionGranted() {
        prepareAndNavigate();
    }

    // 权限回调：提示打开权限后重启
    @a.a.a.a.c(requestCode = REQUEST_CODE_STORAGE)
    private void showPermissionRationale() {
        // Pressing the button opens system settings and ends this activity without calling
        // prepareAndNavigate, so the app has to be launched again.
        AlertDialogManager.showCustomDialog(SplashActivity.this, "温馨提醒", "点击'确定'后，找到'权限管理'，请信任该App或者打开SD访问权限，然后重启", "", "确定", null, new AlertDialogManager.DialogClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                AppUtils.openAppSettings(SplashActivity.this.activity);
                SplashActivity.this.finishIfAllowed();
            }
        }, false, false);
    }

    private void prepareAndNavigate() {
        // 加载闪屏图片
        loadSplashImage();

        // 设置页面名称
        setPageName(MainApplication.getStringRes(R.string.page_splash));

        // 初始化（更新配置），提前下载闪屏图片
        AppStartup.init(this, new AppStartup.InitCallback() {
            @Override
            public void onSettingsLoaded() {
                super.onSettingsLoaded();
                // The download runs off the main thread and is skipped when the key is already
                // cached. The result is not shown now; loadSplashImage uses it on a later launch.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String imgUrl = AppSettingKeys.getSettingValue("startImageUrl");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            String cacheKey = CACHE_PREFIX + StringUtils.hashString(imgUrl);
                            Bitmap bitmap = ImageCacheUtil.loadBitmapFromCache(cacheKey);
                            if (bitmap == null) {
                                byte[] bytes = HttpHelper.fetchBytes(imgUrl);
                                if (bytes != null) {
                                    ImageCacheUtil.saveBitmapToCache(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), cacheKey);
                                }
                            }
                        }
                        return null;
                    }
                }.execute();
            }
        });

        EnvConfig.showEnvironmentWarning(this);

        // 3秒后显示的页面(main、yindao); 此处保证闪屏页显示时间为SPLASH_DELAY_MS
        long currentTime = System.currentTimeMillis();
        // If the permission dialog took 5000 ms, the time is already past, so navigation is
        // immediate. If this runs 200 ms after onCreate, the delay posted is 2800 ms.
        if (currentTime >= startTime + SPLASH_DELAY_MS) {
            navigateToNextScreen();
        } else {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToNextScreen();
                }
            }, startTime + SPLASH_DELAY_MS - currentTime);
        }
    }

    /**
     * 3秒后显示的页面(main、yindao)
     *   1.如果正在销毁：return
     *   2.获取是否播放过功能引导：否：显示欢迎页，是：显示MainActivity
     *   3.销毁SplashActivity
     */
    private void navigateToNextScreen() {
        // Stops a delayed run from opening a screen after this activity has already been finished,
        // for example by the permission dialog. The posted runnable is never removed, so this
        // check is what prevents that.
        if (isFinishing()) {
            return;
        }
        String functionScrollerPlayed = AppPreferences.getAppSetting("function_scroller_played");
        // Only the exact string "true" counts; a missing or null setting leads to WelcomeActivity.
        if ("true".equals(functionScrollerPlayed)) {
			//显示MainActivity
            MainActivity.start(this);
        } else {
			//显示欢迎页
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        // Removes the splash screen so that Back from the next screen does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a.a.a.a.d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
