/*
 * Tests RecognizeCarNumberActivity, which looks up a plate with tianluo.cars.findCarExist and
 * shows whether it has a stored record. The standalone helper opens it from a host activity; a
 * plate is either typed and submitted with action_button or picked as a photo through
 * AddCarTest.pickFromAlbum, after which the recognised plate fills the field. For an unknown plate
 * a second action_button press either starts ReceptionCompleteCarInfoActivity with the plate in
 * its car extra or, when the screen was started through startWithCallback, passes the new car's id
 * and plate to the holder's listener and finishes.
 */
package com.cx580.paludina.functionModule.reception;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.view.AddCarTest;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RecognizeCarNumberActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    /**
     * Starts the screen without a callback and returns the started instance.
     */
    private static RecognizeCarNumberActivity standalone() {
        Activity home = host();
        RecognizeCarNumberActivity.startStandalone(home);
        return next(home, RecognizeCarNumberActivity.class);
    }

    @Test
    public void aKnownPlateShowsItsRecord() {
        final RecognizeCarNumberActivity screen = standalone();
        ((EditText) screen.findViewById(R.id.et_carNumber)).setText("粤B12345");
        click(screen.findViewById(R.id.action_button));

        // The view-record link becomes visible once the plate is found, which marks the
        // asynchronous check as done.
        waitUntil(() -> screen.findViewById(R.id.tv_lookCarInfo).getVisibility() == View.VISIBLE);
        assertEquals("该车辆已有入库记录", ((TextView) screen.findViewById(R.id.tv_recordEntry)).getText().toString());
        assertEquals("粤B12345", TestBackend.server().lastParams("tianluo.cars.findCarExist").get("carNumber").getAsString());
    }

    @Test
    public void aPhotographedPlateIsShownAsRecognisedAndLookedUp() throws IOException {
        final RecognizeCarNumberActivity screen = standalone();
        // The default image opens the album picker; after the helper picks a photo, the plate
        // 粤B54321 is expected in the field.
        click(screen.findViewById(R.id.iv_default));
        AddCarTest.pickFromAlbum(screen);

        waitUntil(() -> screen.findViewById(R.id.tv_recordEntry).getVisibility() == View.VISIBLE);
        assertEquals("粤B54321", ((EditText) screen.findViewById(R.id.et_carNumber)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_recognizeResult).getVisibility());
        assertEquals("粤B54321", TestBackend.server().lastParams("tianluo.cars.findCarExist").get("carNumber").getAsString());
    }

    @Test
    public void anUnknownPlateLeadsToTheCarInfoForm() {
        final RecognizeCarNumberActivity screen = standalone();
        ((EditText) screen.findViewById(R.id.et_carNumber)).setText("粤A88888");
        click(screen.findViewById(R.id.action_button));
        waitUntil(() -> screen.findViewById(R.id.tv_recordEntry).getVisibility() == View.VISIBLE);
        assertEquals("该车辆暂无入库记录", ((TextView) screen.findViewById(R.id.tv_recordEntry)).getText().toString());

        // A second press on the same button, now that the plate is unknown, moves on to the info
        // form.
        click(screen.findViewById(R.id.action_button));
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReceptionCompleteCarInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("粤A88888", ((Car) form.getSerializableExtra("car")).carNumber);
    }

    @Test
    public void theH5CallerGetsTheIdOfANewlyReceivedCar() {
        final String[] answer = new String[2];
        // The holder carries the listener to the screen; answer collects the carId and carNumber
        // it reports.
        RecognizeCarNumberActivity.ListenerHolder holder = new RecognizeCarNumberActivity.ListenerHolder();
        holder.listener = (carId, carNumber) -> {
            answer[0] = carId;
            answer[1] = carNumber;
        };
        Activity page = host();
        RecognizeCarNumberActivity.startWithCallback(page, holder);
        final RecognizeCarNumberActivity screen = next(page, RecognizeCarNumberActivity.class);
        ((EditText) screen.findViewById(R.id.et_carNumber)).setText("粤A88888");
        click(screen.findViewById(R.id.action_button));
        waitUntil(() -> screen.findViewById(R.id.tv_recordEntry).getVisibility() == View.VISIBLE);
        // In callback mode the second press creates the car and reports its id instead of opening
        // the form.
        click(screen.findViewById(R.id.action_button));

        waitUntil(() -> answer[0] != null);
        assertEquals("粤A88888", answer[1]);
        // The reported id must match a car row now present on the stub server.
        assertNotNull(TestBackend.server().row("car", "carId", answer[0]));
        waitUntil(screen::isFinishing);
    }
}
