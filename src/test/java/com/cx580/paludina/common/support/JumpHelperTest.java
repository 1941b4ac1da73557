/*
 * Tests how JumpHelper turns a message from a web page into native navigation. jump wraps a target
 * and its data into the nested jumpData map, with closeH5WebView set. It hands this over with the
 * page that starts screens and records the callback as one code|msg|closeH5 string. showCarTab is
 * checked separately for the tab it asks MainActivity to open.
 */
package com.cx580.paludina.common.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.view.AddCarManualActivity;
import com.cx580.paludina.functionModule.launch.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of MainApplication's start-up
public class JumpHelperTest {
    /**
     * Last callback as code|msg|closeH5, for example 0||true for a success with an empty message
     * and the close flag on.
     */
    private String result;

    private void jump(Activity page, String target, Map<String, Object> data) {
        Map<String, Object> jumpData = new HashMap<>();
        jumpData.put("target", target);
        jumpData.put("data", data);
        Map<String, Object> message = new HashMap<>();
        message.put("jumpData", jumpData);
        // Sent as the string "true", not a Boolean; the successful jump reports it back as true.
        message.put("closeH5WebView", "true");
        JumpHelper.handleJumpData(page, message, new JumpHelper.JumpCallback() {
            @Override
            public void onResult(int code, String msg, boolean closeH5) {
                result = code + "|" + msg + "|" + closeH5;
            }
        });
    }

    @Test
    public void h5JumpDataOpensTheNativeScreenAndUnknownTargetsAreRefused() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> car = new HashMap<>();
        car.put("carId", "c9");
        car.put("carNumber", "粤B12345");

        jump(page, "editCar", car);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(AddCarManualActivity.class.getName(), started.getComponent().getClassName());
        // The map data arrives as a serialized Car extra under the key car, with carNumber taken
        // from the map.
        assertEquals("粤B12345", ((Car) started.getSerializableExtra("car")).carNumber);
        assertEquals("0||true", result);

        // An unknown target is refused with code 1 and 跳转路径不可识别, and the close flag comes back
        // false although the message asked for true.
        jump(page, "noSuchPage", car);
        assertEquals("1|跳转路径不可识别|false", result);
    }

    @Test
    public void carTabOpensTheCustomerTab() {
        Activity carPage = Robolectric.buildActivity(Activity.class).setup().get();
        // The check is that MainActivity is started with the jumpToTab extra set to its customer
        // tab.
        JumpHelper.showCarTab(carPage);
        Intent started = shadowOf(carPage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainActivity.TAB_CUSTOMER, started.getIntExtra("jumpToTab", 0));
    }
}
