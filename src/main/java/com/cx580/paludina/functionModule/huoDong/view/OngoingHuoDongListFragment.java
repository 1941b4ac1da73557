/*
 * Reports the 发布中 tab name, which the base list fragment maps to type "0,1".
 */
package com.cx580.paludina.functionModule.huoDong.view;

/** 发布中活动列表界面 */
public class OngoingHuoDongListFragment extends HuoDongListFragment {
    @Override
    public String getTabName() {
        return HuoDongListActivity.DEFAULT_TAB_NAME;
    }
}
