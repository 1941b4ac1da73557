/*
 * Test screen for the camera2 API: while resumed it opens the first camera listed and streams a
 * repeating preview to a TextureView, and each tap of the capture button takes one still into an
 * ImageReader whose listener saves the JPEG bytes to the image cache and toasts the path. The
 * camera opens in onResume once the texture is ready and is closed in onPause; the reader is made
 * first, then the device, then the session, because the session needs both the preview and reader
 * surfaces.
 */
package com.drarinor.image.camera2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera test screen (camera2 API): a live preview and a button that saves one JPEG picture to
 * the image cache and shows its path.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Activity extends Activity {

    private static final String TAG = "Camera2Activity";

    private TextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader imageReader;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, Camera2Activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Lollipop the camera2 classes are absent, so the screen toasts and closes before
        // touching them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showToast(this, "系统版本过低，不支持Camera2");
            finish();
            return;
        }
        setContentView(R.layout.cxyimage_activity_camera2);
        textureView = (TextureView) findViewById(R.id.texture_preview);
        findViewById(R.id.ib_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The texture may already be ready when coming back from a pause; otherwise opening waits
        // for its first surface.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release its SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // With no camera, the screen toasts and closes.
            if (ids.length == 0) {
                ToastUtils.showToast(this, "您没有摄像头");
                finish();
                return;
            }
            // A reader for 1280x720 JPEG stills holding at most one image, so each image must be
            // closed before the next can be acquired.
            final ImageReader openedReader = ImageReader.newInstance(1280, 720, ImageFormat.JPEG, 1);
            imageReader = openedReader;
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // With a null handler, this runs on the looper of the thread that set it, here
                    // the main thread.
                    savePicture(reader.acquireLatestImage());
                }
            }, null);
            manager.openCamera(ids[0], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // If the screen was paused or reopened before the device opened, the reader
                    // has changed and this device is stale, so it is closed at once.
                    if (imageReader != openedReader) {
                        camera.close();
                        return;
                    }
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Dropping the device makes capture do nothing until the camera is opened
                    // again.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                }
            }, null);
        } catch (CameraAccessException | SecurityException e) {
            LogUtils.logError(TAG, e);
            ToastUtils.showToast(this, "相机异常，请稍后再试");
        }
    }

    private void startPreview() {
        try {
            // Both the preview and reader surfaces are listed when the session is made, since a
            // capture can target only surfaces the session was set up with; the repeating request
            // targets only the preview surface.
            final Surface surface = new Surface(textureView.getSurfaceTexture());
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            session = captureSession;
                            try {
                                session.setRepeatingRequest(builder.build(), null, null);
                            } catch (CameraAccessException e) {
                                LogUtils.logError(TAG, e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                            ToastUtils.showToast(Camera2Activity.this, "相机异常，请稍后再试");
                        }
                    }, null);
        } catch (CameraAccessException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private void capture() {
        // Taps that come before the device and session are ready are ignored.
        if (cameraDevice == null || session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            session.capture(builder.build(), null, null);
        } catch (CameraAccessException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private void savePicture(Image image) {
        if (image == null) {
            return;
        }
        try {
            // A JPEG image holds the whole encoded file in its one plane, so its bytes are written
            // out as they are.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            File file = ImageCacheUtil.saveBytesToCache(bytes, "camera2_" + System.currentTimeMillis() + ".jpg");
            if (file != null) {
                ToastUtils.showToast(this, file.getAbsolutePath());
            }
        } finally {
            // Closing in finally frees the reader's single slot even if saving throws.
            image.close();
        }
    }

    private void closeCamera() {
        // Closes the session first, then the device, then the reader; each field is nulled so that
        // a second call and a late onOpened see the camera as closed.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
