/*
 * Covers the reception screens that complete a car's record, run against the stub backend's seeded
 * car car1. Each test starts a screen from a host activity through its static start method, takes
 * the started instance with next, and waits for its asynchronous load before editing. The
 * complete-info tests check which reception a save updates; the base-info tests check a colour
 * picked from SelectColorActivity, the kept brand and model, and input filtering in the
 * frame-number field; the plate test checks that an unchanged plate is refused and a new one
 * stored.
 */
package com.cx580.paludina.functionModule.reception;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Completing a received car's info, its base info, its plate and its colour. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionCarInfoTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    /** Opens the complete-info screen on the seed's car1 (held by reception rece1) for the given reception. */
    private static ReceptionCompleteCarInfoActivity completeInfoOfCar1ForReception(String receiveId) {
        // Only id, plate and reception id are set; the screen loads the rest itself, and the owner
        // field filling in shows that the load has arrived.
        Car received = new Car();
        received.carId = "car1";
        received.carNumber = "粤B12345";
        received.receiveId = receiveId;
        Activity page = host();
        ReceptionCompleteCarInfoActivity.start(page, received, ReceptionCompleteCarInfoActivity.PageMode.EDIT);
        final ReceptionCompleteCarInfoActivity screen = next(page, ReceptionCompleteCarInfoActivity.class);
        waitUntil(() -> "张三".equals(right(screen, R.id.cv_owner)));
        return screen;
    }

    /**
     * Reads the right-hand text of a ColumnView row, where these screens show their values.
     */
    private static String right(Activity screen, int id) {
        return ((ColumnView) screen.findViewById(id)).getTextRight();
    }

    @Test
    public void completingTheInfoOfAReceivedCarUpdatesTheCarAndTheReceptionMileage() {
        ReceptionCompleteCarInfoActivity screen = completeInfoOfCar1ForReception("rece1");

        ((ColumnView) screen.findViewById(R.id.cv_mile)).setTextRight("40000");
        click(screen.findViewById(R.id.action_button));

        waitUntil(screen::isFinishing);
        // The mileage lands both on the car row and in the reception update's currentMileage.
        assertEquals("40000", TestBackend.server().row("car", "carId", "car1").get("mileage").getAsString());
        JsonObject reception = TestBackend.server().lastParams("tianluo.reception.update");
        assertEquals("rece1", reception.get("receiveId").getAsString());
        assertEquals("40000", reception.get("currentMileage").getAsString());
    }

    @Test
    public void savingForANewerReceptionUpdatesThatReceptionNotTheCarsEarlierOne() {
        // rece2 is not the reception that holds car1, so this checks that the save follows the
        // receiveId passed in.
        ReceptionCompleteCarInfoActivity screen = completeInfoOfCar1ForReception("rece2");

        // Saved without edits; only the reception id sent matters here.
        click(screen.findViewById(R.id.action_button));

        waitUntil(screen::isFinishing);
        assertEquals("rece2", TestBackend.server().lastParams("tianluo.reception.update").get("receiveId").getAsString());
    }

    @Test
    public void savingTheBaseInfoKeepsTheLoadedModelAndAColourPickedFromTheList() {
        Activity page = host();
        ReceptionCarBaseInfoActivity.start(page, "car1");
        final ReceptionCarBaseInfoActivity screen = next(page, ReceptionCarBaseInfoActivity.class);
        waitUntil(() -> "粤B12345".equals(((TextView) screen.findViewById(R.id.tv_carNumber)).getText().toString()));

        click(screen.findViewById(R.id.cv_color));
        // Peeking leaves the colour request queued, so next below still finds SelectColorActivity,
        // and the intent is kept to hand the result back.
        Intent colorIntent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        SelectColorActivity colors = next(screen, SelectColorActivity.class);
        ListView list = colors.findViewById(R.id.listView);
        // Clicking row 1 makes the colour list set result code 1003 with the chosen colorValue.
        click(list.getAdapter().getView(1, null, list));
        assertEquals(1003, shadowOf(colors).getResultCode());
        String picked = shadowOf(colors).getResultIntent().getStringExtra("colorValue");
        // Robolectric does not pass results between activities by itself, so the colour list's
        // result is delivered to the base-info screen by hand.
        shadowOf(screen).receiveResult(colorIntent, 1003, shadowOf(colors).getResultIntent());
        assertEquals(picked, right(screen, R.id.cv_color));

        click(screen.findViewById(R.id.action_button));
        waitUntil(screen::isFinishing);
        JsonObject car = TestBackend.server().row("car", "carId", "car1");
        assertEquals(picked, car.get("color").getAsString());
        // b1 and md1 come from the loaded car; the save must send them back unchanged.
        assertEquals("b1", car.get("brandId").getAsString());
        assertEquals("md1", car.get("modelId").getAsString());
    }

    @Test
    public void aCharacterTypedInsideTheFrameNumberStaysAtTheCursorAndAnInvalidOneIsRefused() {
        Activity page = host();
        ReceptionCarBaseInfoActivity.start(page, "car1");
        final ReceptionCarBaseInfoActivity screen = next(page, ReceptionCarBaseInfoActivity.class);
        waitUntil(() -> "LSV0000000001".equals(right(screen, R.id.cv_carCode)));
        EditText carCode = (EditText) ((ColumnView) screen.findViewById(R.id.cv_carCode)).getTvRight();

        // Cursor after the third character; inserting there checks that the filter keeps the
        // cursor in place rather than moving it to the end.
        carCode.setSelection(3);
        carCode.getText().insert(3, "A");
        assertEquals("LSVA0000000001", carCode.getText().toString());
        // Selection 4 means the cursor sits just past the inserted A.
        assertEquals(4, carCode.getSelectionStart());

        // A hyphen is refused, so the text stays as it was.
        carCode.getText().insert(4, "-");
        assertEquals("LSVA0000000001", carCode.getText().toString());
    }

    @Test
    public void aNewPlateIsStoredAndAnUnchangedOneIsRefused() {
        Activity page = host();
        ChangeCarNumberActivity.start("car1", "粤B12345", page);
        ChangeCarNumberActivity screen = next(page, ChangeCarNumberActivity.class);
        EditText input = screen.findViewById(R.id.et_carNumber);

        // The current plate is submitted first to reach the unchanged-plate error 请修改车牌号码.
        input.setText("粤B12345");
        click(screen.findViewById(R.id.actionButton));
        assertEquals("请修改车牌号码", ((TextView) screen.findViewById(R.id.tv_errorText)).getText().toString());

        input.setText("粤B99999");
        click(screen.findViewById(R.id.actionButton));
        waitUntil(screen::isFinishing);
        assertEquals("粤B99999", TestBackend.server().row("car", "carId", "car1").get("carNumber").getAsString());
    }
}
