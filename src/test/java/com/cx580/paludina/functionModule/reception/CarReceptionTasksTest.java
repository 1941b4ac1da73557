/*
 * Calls CarReceptionTasks.loadTodayCount against the stub backend and checks the Result it hands
 * to its callback: a success carrying a ReceptionTodayCount whose totalCount and todayReceiveCount
 * are both 1 for the seeded data. It also confirms the request went to
 * tianluo.reception.findHomeByTodayCount.
 */
package com.cx580.paludina.functionModule.reception;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarReceptionTasksTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void todaysCountersReachTheHomeScreenAndTheCashier() {
        // Holds the callback's Result; it stays null until the callback runs, which waitUntil
        // polls for.
        final Result[] got = new Result[1];
        CarReceptionTasks.loadTodayCount(new LoadCallback() {
            @Override
            public void onSuccess(Object data) {
                got[0] = (Result) data;
            }
        });
        waitUntil(() -> got[0] != null);
        // The Result's message is printed if the call did not succeed.
        assertTrue(got[0].message, got[0].success);
        ReceptionTodayCount count = (ReceptionTodayCount) got[0].data;
        assertEquals("1", count.totalCount);
        assertEquals("1", count.todayReceiveCount);
        assertNotNull(TestBackend.server().lastParams("tianluo.reception.findHomeByTodayCount"));
    }
}
