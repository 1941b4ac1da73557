/*
 * Configures the shared list fragment to keep only not-listed products and to show its own
 * empty-list text.
 */
package com.cx580.paludina.functionModule.store.view;

/**
 * 未上架商品fragment
 */
public class NoPutawayProductFragment extends StoreProductListBaseFragment {

    @Override
    protected PageType getPageType() {
        return PageType.NOPUTAWAY;
    }

    @Override
    public String getEmptyText() {
        return "暂无未上架服务";
    }
}
