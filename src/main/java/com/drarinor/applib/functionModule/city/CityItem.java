/*
 * City entry for the contact-style index list; every value is fixed at construction except the
 * flag. getFullName and getItemForIndex both return the index key, while getDisplayInfo returns
 * the nickname, so the text shown and the key used for indexing differ.
 */
package com.drarinor.applib.functionModule.city;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;

/**
 * A city row: name shown, index key (pinyin, "@"-prefixed for hot cities), area and city codes.
 */
public class CityItem implements ContactItem {
    private final String nickName;
    private final String indexKey;
    private final String areaCode;
    private final String cityCode;
    /**
     * The only mutable field, changed through setFlag.
     */
    private boolean flag;
    private final boolean hot;

    public CityItem(String nickName, String indexKey, String areaCode, String cityCode, boolean flag, boolean hot) {
        this.nickName = nickName;
        this.indexKey = indexKey;
        this.areaCode = areaCode;
        this.cityCode = cityCode;
        this.flag = flag;
        this.hot = hot;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    @Override
    public String getFullName() {
        return indexKey;
    }

    @Override
    public String getItemForIndex() {
        return indexKey;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isHot() {
        return hot;
    }
}
