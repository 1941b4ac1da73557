/*
 * Checks that ScanActivity, once started through startScan with a listener, decodes a QR code
 * found in a camera preview frame and passes its text to that listener. The check runs both on a
 * fresh screen and on one rebuilt while scanning. ShadowCamera supplies the camera and delivers
 * frames through invokePreviewCallback. qrFrame draws the code into the luminance plane of an NV21
 * buffer sized from the camera's preview size, and recordingInto captures the listener's call as a
 * "success:result" string.
 */
package com.drarinor.image.twodimension.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanActivityTest {

    @Test
    public void codeInPreviewFrameGoesToListener() throws Exception {
        // Registers camera 0 as back-facing in ShadowCamera so the scanner finds a back camera to
        // open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] scanned = new String[1];
        // startScan only records an intent on the host; Robolectric launches nothing, so the test
        // builds ScanActivity itself from that intent.
        ScanActivity.startScan(host, recordingInto(scanned));
        Intent started = shadowOf(host).getNextStartedActivity();
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, started).setup().get();

        Camera camera = screen.camera;
        // The frame must match the preview size the activity configured, so the size is read from
        // the camera the screen opened rather than fixed in the test.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] frame = qrFrame("TICKET-20261216", w, h);
        ShadowCamera shadowCamera = shadowOf(camera);
        // NV21 holds w*h luminance bytes plus half as many chroma bytes; for 640x480 that is
        // 307200 + 153600 = 460800. An all-zero plane holds no code, so the listener must stay
        // untouched.
        shadowCamera.invokePreviewCallback(new byte[w * h * 3 / 2]);   // an empty frame is skipped
        assertEquals(null, scanned[0]);
        shadowCamera.invokePreviewCallback(frame);

        // The boolean concatenates as "true", so this also checks that the success flag was set.
        assertEquals("true:TICKET-20261216", scanned[0]);
        // After delivering a result the scanner finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void codeScannedAfterTheScreenIsRecreatedGoesToListener() throws Exception {
        // A fresh CameraInfo has facing 0, which is CAMERA_FACING_BACK, so no field needs setting
        // here.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] scanned = new String[1];
        ScanActivity.startScan(host, recordingInto(scanned));
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();

        // The listener was handed over before recreation, so a result here shows it outlives the
        // destroyed instance.
        controller.recreate();   // the phone is rotated while scanning
        // The camera is taken from the new instance, since the frame must reach the camera that
        // instance opened.
        Camera camera = controller.get().camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("TICKET-20261217", size.width, size.height));

        assertEquals("true:TICKET-20261217", scanned[0]);
    }

    /** A listener that records "success:result" in scanned[0]. */
    private static ScanResultListener recordingInto(final String[] scanned) {
        return new ScanResultListener() {
            @Override
            public void onScanResult(boolean success, String result) {
                // Writes into the caller's one-element array, the only way an anonymous class can
                // hand a value back here.
                scanned[0] = success + ":" + result;
            }
        };
    }

    /** A preview frame (NV21) whose luminance plane holds a QR code of text on white. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        byte[] frame = new byte[w * h * 3 / 2];
        // Only the luminance plane is filled with 255 (white); the chroma bytes stay zero, which
        // is enough for decoding.
        java.util.Arrays.fill(frame, 0, w * h, (byte) 255);
        // Leaves a 10-pixel white margin on every side; with 640x480 the side is 460 and the code
        // spans pixels 10 to 469.
        int side = Math.min(w, h) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Row-major index shifted by the 10-pixel margin: module (0,0) lands at 10*w +
                    // 10. Dark modules become 0, which is black.
                    frame[(y + 10) * w + x + 10] = 0;
                }
            }
        }
        return frame;
    }
}
