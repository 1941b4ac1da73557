package com.cx580.paludina.functionModule.car.view;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.clickDialog;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.GetPicActivity;
import com.drarinor.image.ResourceIds;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AddCarTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    /** Picks a picture from the album on the picture screen the app opened. */
    public static void pickFromAlbum(Activity from) throws IOException {
        shadowOf(from).getNextStartedActivityForResult();
        GetPicActivity pic = next(from, GetPicActivity.class);
        pic.findViewById(ResourceIds.WidgetIds.bt_pick_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pic).getNextStartedActivityForResult();
        File photo = new File(pic.getCacheDir(), "licence.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(pic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static String right(Activity screen, int id) {
        return ((ColumnView) screen.findViewById(id)).getTextRight();
    }

    @Test
    public void aLicencePhotoFillsTheFormAndTheCarIsSavedAndThePhotoScreenCloses() throws IOException {
        Activity home = host();
        AddCarTakePhotoActivity.launch(home);
        final AddCarTakePhotoActivity photo = next(home, AddCarTakePhotoActivity.class);
        click(photo.findViewById(R.id.iv_body));
        pickFromAlbum(photo);
        waitUntil(() -> photo.findViewById(R.id.iv_takePhoto).getVisibility() != android.view.View.VISIBLE);

        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // earlier starts are not part of what follows
        }
        click(photo.findViewById(R.id.action_button));
        waitUntil(() -> shadowOf(photo).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult manualIntent = shadowOf(photo).peekNextStartedActivityForResult();
        assertEquals(101, manualIntent.requestCode);
        AddCarManualActivity manual = next(photo, AddCarManualActivity.class);
        assertEquals("粤B54321", right(manual, R.id.cv_carNumber).replace(" ", ""));
        assertEquals("LSV0000000002", right(manual, R.id.cv_carCode));

        click(manual.findViewById(R.id.action_button));
        ShadowActivity.IntentForResult supplementIntent = shadowOf(manual).peekNextStartedActivityForResult();
        final AddCarSupplementActivity supplement = next(manual, AddCarSupplementActivity.class);
        ((ColumnView) supplement.findViewById(R.id.cv_cellphone)).setTextRight("13700000009");
        click(supplement.findViewById(R.id.action_button));
        clickDialog(false); // no inspection date: "放弃填写" saves anyway
        waitUntil(supplement::isFinishing);

        JsonObject stored = TestBackend.server().row("car", "carNumber", "粤B54321");
        assertNotNull(stored);
        assertEquals("13700000009", stored.get("telephone").getAsString());
        shadowOf(manual).receiveResult(supplementIntent.intent, shadowOf(supplement).getResultCode(), null);
        assertEquals(1000, shadowOf(manual).getResultCode());
        shadowOf(photo).receiveResult(manualIntent.intent, shadowOf(manual).getResultCode(), null);
        assertEquals(true, photo.isFinishing());
    }

    @Test
    public void aMissingPlateIsRefusedAndAnEditedCarCanBeDeleted() {
        Activity home = host();
        AddCarManualActivity.start(home, null, AddCarManualActivity.Mode.Add_Manual);
        AddCarManualActivity manual = next(home, AddCarManualActivity.class);
        ((ColumnView) manual.findViewById(R.id.cv_carCode)).setTextRight("LSV0000000009");
        ((ColumnView) manual.findViewById(R.id.cv_engineNumber)).setTextRight("E99999");
        click(manual.findViewById(R.id.action_button));
        assertNull(shadowOf(manual).getNextStartedActivity());

        Car car = new Car();
        car.carId = "car1";
        car.carNumber = "粤B12345";
        AddCarManualActivity.start(home, car, AddCarManualActivity.Mode.EDIT);
        final AddCarManualActivity edit = next(home, AddCarManualActivity.class);
        click(edit.findViewById(R.id.tv_titleRight));
        clickDialog(false); // "确定" is the left button of this dialog
        waitUntil(() -> TestBackend.server().row("car", "carId", "car1") == null);
        waitUntil(edit::isFinishing);
    }
}
