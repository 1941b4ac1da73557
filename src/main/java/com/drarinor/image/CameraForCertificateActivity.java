/*
 * Full-screen camera screen that takes a photo, crops it to a framed area and hands the saved path
 * back through a callback. Callers go through start(), which stores the Request in a static field
 * before launching; onCreate then registers the new instance under that request in a weakly held
 * map, so a later start() with the same request can finish it. Each onResume opens and sizes the
 * camera and schedules periodic autofocus, and each onPause releases the camera, cancels the timer
 * and removes the preview view. The capture button triggers takePicture, whose callback crops the
 * image, saves it to the request's path, reports the path and finishes.
 */
package com.drarinor.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.manager.ProgressDialogs;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CacheManager;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍照界面
 */
public class CameraForCertificateActivity extends Activity {
    private final static String TAG = "CustomizeCameraActivity";

    private Camera camera;
    private CameraPreview cameraPreview;
    private int pictureWidth, pictureHeight;
    private int previewWidth, previewHeight;
    private int screenWidth, screenHeight;
    private ImageButton captureButton;
    private RelativeLayout confirmLayout;
    private Activity hostActivity = this;
    private TextView noteText;
    private byte[] pictureData = null;
    ProgressDialog progressDialog = null;
    private Timer timer = null;
    private int layoutHeight, layoutWidth;

    /**
     * Set by start() before the activity launches, then read by initCache and by the picture
     * callback, so it must be non-null whenever an instance is created or a picture is processed.
     */
    private static Request pendingRequest;
    private static WeakReference<Map<Request, CameraForCertificateActivity>> activityCache;
    /**
     * Strong reference to the same map that activityCache wraps. While this instance lives, it
     * keeps the weak reference from being cleared by garbage collection.
     */
    private Map<Request, CameraForCertificateActivity> heldCache;

    private boolean ready = true;

    //为尽可能适配设备，可供选择的拍摄尺寸
    private PresetSize[] presetSizes = {new PresetSize(720, 1280), new PresetSize(480, 640)};
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera ca) {
            // Drops the result when the activity is already finishing or destroyed.
            if (!AppUtils.isActivityAlive(hostActivity)) return;
            pictureData = data;
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    boolean isCrop = false;
                    boolean success = true;
                    try {

                        Bitmap source = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                        // The 32dp inset is converted to screen pixels, then scaled by
                        // picture/screen size to get a crop inset in picture pixels. With screen
                        // 1920x1080, picture 1920x1080, layout 1584x1080 and 32dp = 96px, this
                        // gives left = 96, top = 96, width = 1584 - 192 = 1392 and height = 1080 -
                        // 192 = 888.
                        double o = (DensityUtils.dpToPx(hostActivity, 32f) * 1.0 / screenWidth);
                        int left = (int) (pictureWidth * o);
                        o = (DensityUtils.dpToPx(hostActivity, 32f) * 1.0 / screenHeight);
                        int top = (int) (pictureHeight * o);
                        int width = (int) (pictureWidth * layoutWidth * 1.0 / screenWidth - 2 * left);
                        int height = (int) (pictureHeight * layoutHeight * 1.0 / screenHeight - 2 * top);
                        // If decoding returned null or the rectangle falls outside the source,
                        // createBitmap throws. The catch then leaves isCrop false so the uncropped
                        // fallback below runs.
                        bitmap = Bitmap.createBitmap(source, left, top, width, height);
                        if (source != null) {
                            source.recycle();
                        }
                        isCrop = true;
                    } catch (Exception e) {
                        LogUtils.logError(TAG, e);

                    }
                    if (!isCrop) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The fallback decodes the whole image at 1/8 of each dimension, which is
                        // 1/64 of the pixels, trading resolution for a decode that is less likely
                        // to fail.
                        options.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(pictureData), null, options);
                        if (bitmap == null) {
                            success = false;
                        }
                    }
                    // The image goes through a fixed temp file before being copied to the
                    // request's path.
                    if (success) {
                        String tempPath = ImageCacheUtil.getCacheDir() + "/test_tmp.jpg";
                        ImageCacheUtil.saveBitmapToPath(bitmap, tempPath);
                        CacheManager.copyFile(tempPath, pendingRequest.result.getPath(), true);
                    }
                    return success;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Reuses a dialog that is already showing instead of stacking a second one.
                    if (progressDialog == null || !progressDialog.isShowing())
                        progressDialog = ProgressDialogs.showProgress(hostActivity, "", "正在处理图片");
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    AlertDialogManager.dismissDialog(progressDialog);
                    // On failure the callback still fires, but with an empty path, after the
                    // toast.
                    String path = "";

                    if (aBoolean) {
                        path = pendingRequest.result.getPath();
                    } else {
                        ToastUtils.showToast(hostActivity, "拍照失败，请重试");
                    }

                    if (pendingRequest.callback != null) {
                        pendingRequest.callback.onResult(path);
                    }
                    // The screen closes after every processed capture, whether it succeeded or
                    // failed.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }.execute();
        }
    };

    /**
     * Returns without doing anything when the host is not alive or the request is null. An
     * existing instance is finished only if it was registered under this same Request object;
     * Request does not override equals or hashCode, so the match is by identity. The static state
     * is then replaced by the new request.
     */
    public static void start(Activity hostActivity, Request request) {
        if (!AppUtils.isActivityAlive(hostActivity) || request == null) {
            return;
        }
        Map<Request, CameraForCertificateActivity> cache = activityCache != null ? activityCache.get() : null;
        if (cache != null) {
            if (AppUtils.isActivityAlive(cache.get(request))) {
                cache.get(request).finish();
            }
            activityCache = null;
            pendingRequest = null;
        }
        pendingRequest = request;
        hostActivity.startActivity(new Intent(hostActivity, CameraForCertificateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why the window is
        // configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceIds.LayoutIds.cxyimage_activity_customize_camera);
        // Runs after setContentView but before any camera work, and relies on pendingRequest
        // already being set by start().
        initCache();
        bindViews();
        initScreenSize();
        super.onCreate(savedInstanceState);
    }

    private void initCache() {
        // The cache is built only while it is null or cleared. It is keyed by the request that was
        // pending when this instance was created.
        if (activityCache == null || activityCache.get() == null) {
            Map<Request, CameraForCertificateActivity> activityMap = new HashMap<>();
            activityMap.put(pendingRequest, this);
            // Without this strong field, the map would be reachable only through the WeakReference
            // and could disappear at the next collection.
            heldCache = activityMap;
            activityCache = new WeakReference<>(activityMap);
        }
    }

    private void initScreenSize() {
        screenHeight = DensityUtils.getScreenHeight(this);
        screenWidth = DensityUtils.getScreenWidth(this);
    }

    private void bindViews() {
        captureButton = (ImageButton) findViewById(ResourceIds.WidgetIds.ib_capture);
        confirmLayout = (RelativeLayout) findViewById(ResourceIds.WidgetIds.layout_confirm);
        noteText = (TextView) findViewById(ResourceIds.WidgetIds.tv_note);
    }

    /**
     * Dispatches on the clicked view's id. Retake restarts the preview, use returns the raw JPEG
     * bytes with RESULT_OK, capture takes a picture, and cancel releases the camera and closes.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.WidgetIds.bt_retake) {
            //重新拍照
            camera.startPreview();
            captureButton.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        } else if (id == ResourceIds.WidgetIds.bt_use) {
            if (pictureData == null && !isFinishing()) {
                ToastUtils.showToast(this, "拍照失败，请重试");
                finish();
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("data_byte", pictureData);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } else if (id == ResourceIds.WidgetIds.ib_capture) {

            // Disabled so that a second tap cannot start another takePicture while the first
            // capture is still in progress.
            captureButton.setEnabled(false);
            AppUtils.playShutterSound(this);
            camera.takePicture(null, null, pictureCallback);
        } else if (id == ResourceIds.WidgetIds.bt_cancel) {
            releaseCamera();
            if (!isFinishing())
                finish();
        }
    }

    /**
     * Tries three configurations in turn and moves on when setParameters throws: the exact screen
     * size, the camera's current preview size, and then the preset sizes matched against the
     * supported lists. The resulting picture size drives the preview layout and the crop math.
     */
    private void setupCamera() {
        camera = openCamera();
        if (camera == null && AppUtils.isActivityAlive(hostActivity)) {
            AlertDialogManager.showCloseDialog(hostActivity, "相机异常，请稍后再试", true);
            return;
        }

        LogUtils.logDebug(TAG, "Width:" + screenWidth + "; Height:" + screenHeight);
        //设置相机默认参数，期望获得全屏界面
        boolean setCameraSize = false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // First attempt: on a 1080x1920 screen, both picture and preview are requested at
            // 1080x1920. Sizes the camera does not support make setParameters throw, which leads
            // to the next attempt.
            pictureHeight = screenHeight;
            pictureWidth = screenWidth;
            previewHeight = screenHeight;
            previewWidth = screenWidth;
            parameters.setPictureSize(pictureWidth, pictureHeight);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setJpegQuality(100);
            camera.setParameters(parameters);

            setCameraSize = true;
        } catch (Exception e) {
            setCameraSize = false;
        }

        //设置相机默认参数，期望得到相机本身返回的最佳尺寸
        if (!setCameraSize) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Second attempt: reuses the camera's current preview size for both preview and
                // picture, so the two share one aspect ratio.
                Camera.Size size = parameters.getPreviewSize();
                previewHeight = size.height;
                previewWidth = size.width;
                pictureHeight = previewHeight;
                pictureWidth = previewWidth;
                parameters.setPictureSize(pictureWidth, pictureHeight);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPreviewSize(previewWidth, previewHeight);

                parameters.setJpegQuality(100);

                camera.setParameters(parameters);

                setCameraSize = true;
            } catch (Exception e) {
                setCameraSize = false;
            }
        }

        if (!setCameraSize) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                boolean hasFinded = false;
                // The 720x1280 preset is tried before 480x640. A preset matches a supported size
                // whose width and height are swapped, so 720x1280 matches a 1280x720 camera size
                // and sets the preview to 1280x720. If nothing matches, the values left from the
                // second attempt stay in place.
                for (int i = 0; i < presetSizes.length; i++) {
                    int widthTmp = presetSizes[i].getWidth();
                    int heightTmp = presetSizes[i].getHeight();
                    for (Camera.Size previewSize : previewSizes) {
                        //注意：为了获取期望的全屏界面，width和height错开使用，期望画面能够旋转90度
                        if (widthTmp == previewSize.height && heightTmp == previewSize.width) {
                            hasFinded = true;
                            previewWidth = heightTmp;
                            previewHeight = widthTmp;
                            break;
                        }
                    }
                    if (hasFinded) break;
                }
                // Reset so the picture-size search runs independently of whether a preview size
                // was found.
                hasFinded = false;
                for (int i = 0; i < presetSizes.length; i++) {
                    int widthTmp = presetSizes[i].getWidth();
                    int heightTmp = presetSizes[i].getHeight();
                    for (Camera.Size pictureSize : pictureSizes) {
                        if (widthTmp == pictureSize.height && heightTmp == pictureSize.width) {
                            hasFinded = true;
                            pictureWidth = heightTmp;
                            pictureHeight = widthTmp;
                            break;
                        }
                    }
                    if (hasFinded) break;
                }
                parameters.setPictureSize(pictureWidth, pictureHeight);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPreviewSize(previewWidth, previewHeight);

                parameters.setJpegQuality(100);

                camera.setParameters(parameters);

            } catch (Exception e) {
                LogUtils.logError(TAG, e);
                AlertDialogManager.create(hostActivity);
                // No preview is added on this path, so the screen stays without a camera view
                // behind the close dialog.
                AlertDialogManager.showCloseDialog(hostActivity, "您好，您的手机暂不支持此拍照功能,请将证件正面用手机拍照后，使用‘从相册中获取’功能上传证件", true);
                return;
            }
        }


        // 创建预览视图并加入预览布局
        cameraPreview = new CameraPreview(this, camera);
        FrameLayout individualLayout = (FrameLayout) findViewById(ResourceIds.WidgetIds.layout_preview1);
        //获取预览图像长宽比例
        float rate = (float) (pictureHeight * 1.0 / screenHeight);
        int wid = (int) Math.round(pictureWidth * 1.0 / rate);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                (wid, screenHeight);
        individualLayout.setLayoutParams(lp);
        // 获取拍照中心区域的布局参数
        FrameLayout masterLayout = (FrameLayout) findViewById(ResourceIds.WidgetIds.layout_preview);
        //固定住了拍摄宽高比
        layoutHeight = screenHeight;
        // Fixes the framing area at a 22:15 width-to-height ratio, so a height of 1080 gives a
        // width of 1584. The picture callback's crop reads these two fields.
        layoutWidth = Math.round(22 * layoutHeight / 15f);
        masterLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
        // Inserted at index 0, which is the index onPause removes.
        individualLayout.addView(cameraPreview, 0);

    }

    public Camera openCamera() {
        Camera camera;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            LogUtils.logError("CustomizeCameraActivity", e);
            camera = null;
        }
        return camera;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!hasCamera(this)) {
            ToastUtils.showToast(this, "您没有摄像头");
            finish();
            return;
        }

        // Autofocus runs right away and then every 2500 ms on the timer thread. It is skipped
        // until setupCamera below has created the preview, and it stays skipped if setup fails.
        if (timer == null)
            timer = new Timer();

        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (cameraPreview != null)
                        cameraPreview.autoFocus();
                }
            }, 0, 2500);
        }

        // Runs on every resume because onPause releases the camera and removes the preview.
        setupCamera();
    }

    /**
     * 用来判断当前的设备有无摄像头
     */
    private boolean hasCamera(Context context) {
        // FEATURE_CAMERA covers the camera facing away from the screen, which matches the one
        // Camera.open() opens.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            FrameLayout masterLayout = (FrameLayout) findViewById(ResourceIds.WidgetIds.layout_preview1);
            // Any exception here, for example when setupCamera returned before adding a preview,
            // is only logged so that pausing still completes.
            masterLayout.removeViewAt(0);
        } catch (Exception e) {
            LogUtils.logError(TAG, "", e);
        }
    }

    /**
     * Synchronized so that the cancel button and onPause cannot release the same camera twice.
     * Clearing the field makes later calls do nothing.
     */
    private synchronized void releaseCamera() {
        // stop and release camera
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                LogUtils.logError(TAG, e);
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key release: it reports RESULT_CANCELED, consumes the event and does
        // not call the request's callback.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Width is the short side, matching portrait screen order; setupCamera compares it against the
     * camera's height field.
     */
    private class PresetSize {
        int width;
        int height;

        public PresetSize(int width, int height) {
            super();
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * The caller must set result to a PathHolder whose path is the destination file before calling
     * start(), because the picture callback copies the image there.
     */
    public static class Request {
        public PhotoCallback callback;
        public PathHolder result;
    }

    public static class PathHolder {
        private String path = "";

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Invoked on the main thread from onPostExecute, with the saved path on success or an empty
     * string on failure.
     */
    public interface PhotoCallback {
        void onResult(String path);
    }
}
