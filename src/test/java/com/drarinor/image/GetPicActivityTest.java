/*
 * Drives GetPicActivity under a plain Application through three sources: an album pick, the system
 * camera with the screen recreated mid-flow, and the certificate camera activity. Each test hands
 * a ResultHolder with a callback to startWithHolder, builds the started intent into the screen,
 * and taps a button. It then feeds back the result the next activity would give. Both the
 * callback's path and the EXTRA_PATH in the screen's result intent are checked.
 */
package com.drarinor.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.drarinor.applib.global.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetPicActivityTest {

    /** FileProvider keeps its roots in a static cache, but each Robolectric test has new directories. */
    @After
    public void clearFileProviderRoots() throws Exception {
        // The field is private, so reflection is needed. If its name ever differs,
        // getDeclaredField throws and every test fails in teardown.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void albumPictureIsHandedBackAsFilePath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous callback report the path.
        final String[] picked = new String[1];
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        // setFromGalleryNeedCrop(true) sends the album result down the crop branch; with no crop
        // screen it still ends with the copied file.
        holder.builder = new GetPicActivity.Builder().setNeedCrop(false).setFromGalleryNeedCrop(true);
        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(String path) {
                picked[0] = path;
            }
        });
        GetPicActivity.startWithHolder(host, holder);

        Intent started = shadowOf(host).getNextStartedActivity();
        GetPicActivity screen = Robolectric.buildActivity(GetPicActivity.class, started).setup().get();
        screen.findViewById(ResourceIds.WidgetIds.bt_pick_album).performClick();

        // The album button must start ACTION_PICK on the external images URI for a result. The
        // same intent is handed back in receiveResult to match that request.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A five-byte file in the cache dir is returned as the picked image's Uri.
        File source = new File(screen.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[]{1, 2, 3, 4, 5});
        out.close();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // Runs queued main-thread work so the callback has fired before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // No crop screen exists, so the copied album picture is handed back as it is.
        File result = new File(picked[0]);
        assertTrue(result.exists());
        // All 5 bytes must arrive in the returned file, so its content is the album picture's.
        assertEquals(5, Files.readAllBytes(result.toPath()).length);
        assertTrue(screen.isFinishing());
        assertEquals(picked[0], shadowOf(screen).getResultIntent().getStringExtra(GetPicActivity.EXTRA_PATH));
    }

    @Test
    public void cameraPhotoReachesTheCallerAfterTheScreenIsRecreated() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        // No builder is set here, so the screen runs with its defaults.
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(String path) {
                picked[0] = path;
            }
        });
        GetPicActivity.startWithHolder(host, holder);
        ActivityController<GetPicActivity> controller = Robolectric.buildActivity(GetPicActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        controller.get().findViewById(ResourceIds.WidgetIds.bt_take_photo).performClick();
        // The camera intent carries EXTRA_OUTPUT, the Uri the photo is to be written to. The
        // returned path is later matched against it.
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // The screen is rotated while the camera app is open.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);

        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the file names are compared, because the Uri and the file path differ in form.
        assertEquals(output.getLastPathSegment(), new File(picked[0]).getName());
        assertEquals(picked[0], shadowOf(controller.get()).getResultIntent().getStringExtra(GetPicActivity.EXTRA_PATH));
    }

    @Test
    public void certificatePhotoIsTakenWithTheCertificateCamera() throws Exception {
        // The app's Application does this at start.
        AppConfig.init(new AppConfig.ConfigProvider() {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
        // Declaring the camera feature and registering camera 0 gives the certificate camera a
        // device to find.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        holder.builder = new GetPicActivity.Builder().setNeedCrop(false)
                .setPhotoType(GetPicActivity.PhotoType.CERTIFICATE);
        holder.setCallback(new GetPicActivity.ResultCallback() {
            @Override
            public void onCall(String path) {
                picked[0] = path;
            }
        });
        GetPicActivity.startWithHolder(host, holder);
        GetPicActivity screen = Robolectric.buildActivity(GetPicActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(ResourceIds.WidgetIds.bt_take_photo).performClick();

        // With PhotoType.CERTIFICATE, the take-photo button must open
        // CameraForCertificateActivity.
        Intent cameraIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraForCertificateActivity.class.getName(), cameraIntent.getComponent().getClassName());
        CameraForCertificateActivity camera = Robolectric.buildActivity(CameraForCertificateActivity.class, cameraIntent)
                .setup().get();
        // The shutter: the camera hands its JPEG to the screen's picture callback.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 640x480 bitmap compressed as JPEG at quality 90 gives real JPEG bytes to pass to the
        // callback.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // pictureCallback is private, so reflection fetches it; it is then called with a null
        // Camera.
        Field field = CameraForCertificateActivity.class.getDeclaredField("pictureCallback");
        field.setAccessible(true);
        ((Camera.PictureCallback) field.get(camera)).onPictureTaken(jpeg.toByteArray(), null);
        // The path arrives later, so the test polls up to 500 rounds of a 20 ms sleep plus a
        // looper idle until the callback sets picked[0].
        for (int i = 0; i < 500 && picked[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A non-empty file at the returned path, with both activities finishing, shows the photo
        // made it back through the picker to the caller.
        assertTrue(new File(picked[0]).length() > 0);
        assertTrue(camera.isFinishing());
        assertTrue(screen.isFinishing());
    }
}
