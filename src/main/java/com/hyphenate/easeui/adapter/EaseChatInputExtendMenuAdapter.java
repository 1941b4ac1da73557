/*
 * Serves a list of ready-made Views as the pages of a PagerAdapter. Each page's key object is the
 * View itself: it is added to the container when the page is created and removed when it is
 * destroyed. isViewFromObject can therefore compare by identity.
 */
package com.hyphenate.easeui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EaseChatInputExtendMenuAdapter extends PagerAdapter {

    private List<View> viewList;

    public EaseChatInputExtendMenuAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    /**
     * Replaces the contents in place, so the constructor's list stays the backing list. Passing
     * that same list returns early, because clear() would otherwise empty the source before addAll
     * copied from it.
     */
    public void setDatas(List<View> viewList){
        if (this.viewList == viewList) {
            return;
        }
        this.viewList.clear();
        this.viewList.addAll(viewList);
    }

    @Override
    public int getCount() {
        return viewList != null ? viewList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //这个方法用来实例化页卡
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object); //删除页卡
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
