/*
 * Opens CityListActivity through its PickRequest under a plain Application and waits for the city
 * list to fill. It then checks the section headers, a pinyin search and the pick result. AppConfig
 * has to be initialised first, as the app's Application would do. The request's listener receives
 * the chosen name and code, and the screen finishes after the pick.
 */
package com.drarinor.applib.functionModule.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.global.AppConfig;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityListActivityTest {

    @Test
    public void searchByPinyinAndPickReturnsCityAndAreaCode() throws Exception {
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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Two slots for the anonymous listener to write into: picked[0] takes the city name,
        // picked[1] its code.
        final String[] picked = new String[2];
        CityListActivity.PickRequest request = new CityListActivity.PickRequest();
        request.listener = new CityListActivity.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String cityName, String cityCode) {
                picked[0] = cityName;
                picked[1] = cityCode;
            }
        };
        // start only records the intent on the host; building that intent into an activity gives
        // the real screen.
        CityListActivity.start(host, request);
        Intent started = shadowOf(host).getNextStartedActivity();
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class, started).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // The adapter fills later, so the test polls up to 500 rounds of a 20 ms sleep plus a
        // looper idle, about 10 s in all, until it has rows.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 4 hot cities are listed twice (hot section and their letter).
        assertEquals(20, list.getAdapter().getCount());
        // First show: one 热门 block, then the letters in order.
        StringBuilder headers = new StringBuilder();
        // Only rows that open a section show their header, so joining the visible headers in row
        // order gives the section order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView header = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sectionTextView);
            if (header.getVisibility() == View.VISIBLE) {
                headers.append(header.getText()).append(' ');
            }
        }
        assertEquals("热门 B C G H N Q S T W X Z ", headers.toString());

        // 重庆 has no romanized name in the asset; the pinyin engine fills it in.
        ((android.widget.EditText) screen.findViewById(R.id.et_keyword)).setText("chongqing");
        shadowOf(Looper.getMainLooper()).idle();
        // Typing the pinyin must narrow the adapter to a single row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("重庆", ((ContactItem) list.getAdapter().getItem(0)).getDisplayInfo());

        // Clicking the one remaining row must deliver both name and code to the listener and
        // finish the screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("重庆", picked[0]);
        assertEquals("023", picked[1]);
        assertTrue(screen.isFinishing());
    }
}
