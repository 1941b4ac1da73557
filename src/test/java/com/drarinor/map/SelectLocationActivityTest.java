/*
 * Two tests drive the location picker offline. The first starts it with params and a callback,
 * moves the map, feeds a reverse-geocode answer and taps confirm, then checks the LocationInfo the
 * callback receives. The second checks that the search screen drops input tips that have no
 * position. answerAddress plays AMap's reverse-geocoding reply by calling onRegeocodeSearched
 * directly with result code 1000. The same code is passed to onGetInputtips.
 */
package com.drarinor.map;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.Ui;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The location picker opens on the served AMap SDKs and returns the place the map settles on. With no
 * network here AMap's reverse geocoding cannot answer, so the test hands the page AMap's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the picker does not need the app's own Application
public class SelectLocationActivityTest {

    @Test
    public void returnsThePickedPlace() {
        // A plain Activity acts as the caller; start only records an intent on it.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback hand the picked place back to the test.
        final LocationInfo[] picked = new LocationInfo[1];
        SelectLocationActivity.LocationParams params = new SelectLocationActivity.LocationParams();
        params.title = "店铺地址";
        params.latitude = 22.54;
        params.longitude = 113.94;
        params.callback = new SelectLocationActivity.LocationInfoCallback() {
            @Override
            public void onLocationSelected(LocationInfo info) {
                picked[0] = info;
            }
        };
        SelectLocationActivity.start(store, params);
        SelectLocationActivity page = Ui.open(Ui.nextStarted(store));
        // The title passed in params is shown in tv_title.
        assertEquals("店铺地址", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // The map settles at 22.55/113.95, away from the starting 22.54/113.94, so the asserted
        // latitude must come from the settled camera and not from params.
        page.onCameraChangeFinish(new CameraPosition(new LatLng(22.55, 113.95), 18, 0, 0));
        // Address, city code and city name come from this answer, so it has to arrive before
        // confirm is tapped.
        answerAddress(page);
        Ui.click(page, R.id.action_button);

        // Confirming finishes the picker after calling back.
        assertTrue(page.isFinishing());
        assertEquals("广东省深圳市南山区科技路2号", picked[0].address);
        assertEquals(22.55, picked[0].latitude, 1e-9);
        // Expects the adCode's first four digits ("440305" gives "4403"), so the district part is
        // dropped.
        assertEquals("4403", picked[0].cityCode);
        // Expects the city name without its trailing character.
        assertEquals("深圳", picked[0].cityName);
    }

    @Test
    public void aSearchTipWithoutAPlaceIsNotOffered() {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // No title or callback here; only the starting coordinates are given.
        SelectLocationActivity.LocationParams params = new SelectLocationActivity.LocationParams();
        params.latitude = 22.54;
        params.longitude = 113.94;
        SelectLocationActivity.start(store, params);
        SelectLocationActivity page = Ui.open(Ui.nextStarted(store));
        answerAddress(page);   // search opens once the map knows its city
        Ui.click(page, R.id.tv_searchBox);
        // The search screen is started from the picker, so its intent is taken from the page, not
        // from store.
        SearchActivity search = Ui.open(Ui.nextStarted(page));

        Tip busLine = new Tip();   // AMap gives a bus line's tip no point
        busLine.setName("3路");
        busLine.setDistrict("广东省深圳市");
        Tip place = new Tip();
        place.setName("海岸城");
        place.setDistrict("广东省深圳市南山区");
        place.setPostion(new LatLonPoint(22.52, 113.94));
        // Both tips arrive in one call with result code 1000; the list must then hold only the
        // usable one.
        search.onGetInputtips(Arrays.asList(busLine, place), 1000);

        ListView results = search.findViewById(R.id.lv_searchResult);
        // Only the tip with a position survives, so the bus line is filtered out and the count is
        // 1.
        assertEquals(1, results.getAdapter().getCount());
        // The tip's name becomes the SearchResult title.
        assertEquals("海岸城", ((SearchResult) results.getAdapter().getItem(0)).title);
    }

    /** AMap's reverse-geocoding answer for the place the map settles on; there is no network here. */
    private static void answerAddress(SelectLocationActivity page) {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("广东省深圳市南山区科技路2号");
        address.setAdCode("440305");
        address.setDistrict("南山区");
        address.setCity("深圳市");
        address.setProvince("广东省");
        // The query half of the result is null; the page is expected to use only the address.
        page.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
    }
}
