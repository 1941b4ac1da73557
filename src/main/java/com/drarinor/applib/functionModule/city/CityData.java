/*
 * Turns the bundled city JSON asset into the ContactItem list the city picker shows. readCityFile
 * parses the asset with Gson, and buildCityList fills in missing index names from pinyin. It then
 * emits one CityItem per city, plus an extra copy for each hot city whose index string starts with
 * "@". Finally, when a position is given, findByNickName locates that city and a copy filed under
 * the current-location section is appended.
 */
package com.drarinor.applib.functionModule.city;

import android.text.TextUtils;

import com.drarinor.applib.utils.CacheManager;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CityData {

    /**
     * 构造好“待显示”的city list列表。
     * 并且加入热门城市与定位城市
     */
    public static List<ContactItem> buildCityList(String position, String currentCity) {
        List<ContactItem> list = new ArrayList<ContactItem>();

        List<CityNormal> cities = readCityFile();
        // When parsing yields no list, an empty list is returned instead of failing later.
        if (cities == null) {
            return list;
        }
        //如果为空时，自动拼接
        if (cities.size() > 0){
            for (CityNormal city : cities) {
                if (TextUtils.isEmpty(city.getCityEname()) && !TextUtils.isEmpty(city.getCityName())){
                    // Only cities that have a display name but no index name get one, generated
                    // from the name's pinyin, so they can still be sorted and sectioned by first
                    // letter.
                    city.setCityEname(PinYin.toPinyin(city.getCityName(), PinYin.PinYinType.PLACE_NAME));
                }
            }
        }

        for (CityNormal cityN : cities) {
            final String displayInfo = cityN.getCityName();//显示给用户的城市名称
            final String city = cityN.getCityEname();
            // The area code gets a leading "0": for example, an area code of 10 becomes "010".
            final String code = "0"+String.valueOf(cityN.getAreaCode());
            final String cityCode = String.valueOf(cityN.getCityId());
            // displayInfo must be non-null here or equals throws; a match marks this row with the
            // flag shown by CityAdapter.
            boolean flag = displayInfo.equals(currentCity);
            //如果为热门城市，就需要将城市分组
            if("1".equals(cityN.getIsHot())){
                list.add(new CityItem(displayInfo, "@" + city, code, cityCode, flag, true));
            }
            list.add(new CityItem(displayInfo, city, code, cityCode, flag, false));
        }

        if (!TextUtils.isEmpty(position)) {//获取定位城市
            CityItem item = findByNickName(list, position);
            if (item != null) {
                // The copy uses CityIndexer.CURRENT_SECTION as its index string, and keeps the
                // original's codes and hot mark. Its flag is then recomputed from whether position
                // equals currentCity.
                CityItem locate = new CityItem(item.getNickName(), CityIndexer.CURRENT_SECTION,item.getAreaCode(), item.getCityCode(),item.isFlag(),item.isHot());
                if (position.equals(currentCity)) {
                    locate.setFlag(true);
                } else {
                    locate.setFlag(false);
                }
                list.add(locate);
            }
        }
        return list;
    }

    /*查询定位城市数据*/
    private static CityItem findByNickName(List<ContactItem> city_list, String nickName) {
        CityItem gpsCity = null;
        // The loop never stops early, so the last match in list order is returned. The cast relies
        // on every element being a CityItem, which buildCityList ensures.
        for (ContactItem element : city_list) {
            CityItem e = (CityItem) element;
            if (nickName.equals(e.getNickName())) {
                gpsCity = e;
            }
        }
        return gpsCity;
    }

    private static List<CityNormal> readCityFile() {
        String json = CacheManager.readAssetFile("CityData.json");
        Gson gson = new Gson();
        // gson解析
        List<CityNormal> citys = gson.fromJson(json, new TypeToken<List<CityNormal>>() {}.getType());
        return citys;
    }
}
