/*
 * Checks that AddressPicker finds its default address by code. The test builds a two-province
 * AddressData in which each level holds codes and names added in matching pairs. The default
 * passed to show carries codes only, with empty names. Pressing confirm without turning any wheel
 * must report the full names of the matching entries, so they can only have come from the complete
 * data.
 */
package com.fenbetec.picker.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.fenbetec.picker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressPickerTest {

    /**
     * Adds one province and, for each row {cityCode, cityName, countyCode, countyName}, one city
     * with exactly one county. Every addCode is followed by its addName, so codes and names grow
     * in step.
     */
    private static void addProvince(AddressData data, String code, String name, String[][] cities) {
        data.addCode(code);
        data.addName(name);
        CityArray cityArray = new CityArray();
        for (String[] city : cities) {
            cityArray.addCode(city[0]);
            cityArray.addName(city[1]);
            CountyArray county = new CountyArray();
            county.addCode(city[2]);
            county.addName(city[3]);
            cityArray.addCounty(county);
        }
        data.addCity(cityArray);
    }

    /**
     * Builds a lookup address with one code per level and empty names; for example only("440000",
     * "440300", "440305") names the second province's second city.
     */
    private static AddressData only(String province, String city, String county) {
        AddressData data = new AddressData();
        addProvince(data, province, "", new String[][]{{city, "", county, ""}});
        return data;
    }

    @Test
    public void confirmReturnsTheDefaultAddressFoundByCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddressData all = new AddressData();
        addProvince(all, "110000", "北京", new String[][]{{"110100", "北京市", "110101", "东城区"}});
        addProvince(all, "440000", "广东", new String[][]{
                {"440100", "广州市", "440106", "天河区"},
                {"440300", "深圳市", "440305", "南山区"}});
        // A one-element array lets the anonymous callback store its result, since captured locals
        // must be effectively final.
        final AddressData[] picked = new AddressData[1];
        new AddressPicker(activity, new AddressPicker.AddressCallback() {
            @Override
            public void onAddressSelected(AddressData address) {
                picked[0] = address;
            }

            @Override
            public void cancel() {
            }
        }).show(all, only("440000", "440300", "440305"));

        // The picker is the only dialog shown in this test, so the latest dialog is the picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.epo_btn_confirm).performClick();

        // The result is a single path, with the picked entry at index 0 on each level, and with
        // names filled in although the default had none.
        assertEquals("广东", picked[0].getNames().get(0));
        assertEquals("深圳市", picked[0].getCity(0).getName(0));
        assertEquals("南山区", picked[0].getCity(0).getCounty(0).getName(0));
        assertEquals("440305", picked[0].getCity(0).getCounty(0).getCode(0));
    }
}
