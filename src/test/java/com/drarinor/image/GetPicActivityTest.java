package com.drarinor.image;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetPicActivityTest {

    @Test
    public void albumPictureIsHandedBackAsFilePath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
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

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        File source = new File(screen.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[]{1, 2, 3, 4, 5});
        out.close();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        shadowOf(Looper.getMainLooper()).idle();

        // No crop screen exists, so the copied album picture is handed back as it is.
        File result = new File(picked[0]);
        assertTrue(result.exists());
        assertEquals(5, Files.readAllBytes(result.toPath()).length);
        assertTrue(screen.isFinishing());
        assertEquals(picked[0], shadowOf(screen).getResultIntent().getStringExtra(GetPicActivity.EXTRA_PATH));
    }
}
