/*
 * Opens the camera while the activity is in the foreground, runs ZXing on each preview frame, and
 * on the first decoded frame passes the text to the listener and finishes. startScan parks the
 * listener in a static field because an Intent cannot carry it. onCreate takes the listener over
 * and clears the static field, and it is kept across configuration changes through
 * onRetainNonConfigurationInstance. onResume opens the camera and adds a preview, and onPause
 * releases both, so every resume reopens the camera.
 */
package com.drarinor.image.twodimension.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.image.CameraPreview;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR or bar code with the camera and hands its text to the caller's listener.
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback {

    private static final String TAG = "ScanActivity";
    /**
     * One slot only: a second startScan before the activity is created replaces the first
     * listener.
     */
    private static ScanResultListener pendingListener;

    private ScanResultListener listener;
    Camera camera;
    private Camera.Size previewSize;
    private FrameLayout previewLayout;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set by the first decoded frame; every later frame is ignored.
     */
    private boolean done;

    public static void startScan(Activity activity, ScanResultListener listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When the system recreates the activity with no retained object (for example after
        // process death), this yields null, and the result is then dropped by the null check in
        // onPreviewFrame.
        listener = savedInstanceState == null ? pendingListener
                : (ScanResultListener) getLastNonConfigurationInstance();
        // Cleared so the static field does not keep the caller's listener alive after the handoff.
        pendingListener = null;
        setContentView(R.layout.cxyimage_activity_scan);
        previewLayout = (FrameLayout) findViewById(R.id.layout_preview);
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open can throw (camera busy or no permission) or return null (no back camera);
        // both paths end in the toast and finish.
        try {
            camera = Camera.open();
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showToast(this, "无法打开相机");
            finish();
            return;
        }
        // Read once: getParameters parses the camera's whole setting string, too slow for every frame.
        previewSize = camera.getParameters().getPreviewSize();
        // Index 0 draws the preview beneath any other children; onPause removes all children, so
        // each resume adds a fresh preview.
        previewLayout.addView(new CameraPreview(this, camera), 0);
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        previewLayout.removeAllViews();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame after release, and
            // the null camera is what onPreviewFrame checks.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || camera == null) {
            return;
        }
        // The frame is taken to be the preview size read in onResume.
        String text = decode(data, previewSize.width, previewSize.height);
        if (text == null) {
            return;
        }
        // Set before releasing and calling back, so no later frame is decoded or reported.
        done = true;
        releaseCamera();
        if (listener != null) {
            listener.onScanResult(true, text);
        }
        finish();
    }

    /** The text of a code found in a preview frame (NV21), or null. */
    private String decode(byte[] data, int width, int height) {
        try {
            // Only the luminance plane is used: the first width*height bytes of NV21, cropped to
            // the whole frame and not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // A ReaderException just means no code in this frame; reset in finally clears the
            // reader's state before the next frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            LogUtils.logError(TAG, e);
            return null;
        } finally {
            reader.reset();
        }
    }
}
