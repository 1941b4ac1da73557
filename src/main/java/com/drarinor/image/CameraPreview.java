/*
 * Binds a camera supplied by the caller to this view's surface: once the surface is created, the
 * preview is attached to it and started, and focus runs on demand.
 */
package com.drarinor.image;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarinor.applib.utils.LogUtils;

/**
 * Shows a camera's preview on a surface and focuses on request.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void autoFocus() {
        try {
            // Focuses with no callback; any exception is only logged.
            camera.autoFocus(null);
        } catch (Exception e) {
            LogUtils.logError("CameraPreview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.logError("CameraPreview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The preview is not stopped and the camera is not released here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
