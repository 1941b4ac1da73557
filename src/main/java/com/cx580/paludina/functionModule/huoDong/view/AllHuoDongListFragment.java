/*
 * Reports the 全部 tab name, which the base list fragment maps to an empty type filter.
 */
package com.cx580.paludina.functionModule.huoDong.view;

/** 全部活动列表界面 */
public class AllHuoDongListFragment extends HuoDongListFragment {

    @Override
    public String getTabName() {
        return HuoDongListActivity.OTHER_TAB_NAME;
    }

}
