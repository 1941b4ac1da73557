/*
 * Configures the shared list fragment to keep listed and pending-listing products, with its own
 * empty-list text.
 */
package com.cx580.paludina.functionModule.store.view;

/**
 * 已上架商品fragment
 */
public class PutawayProductFragment extends StoreProductListBaseFragment {

    @Override
    protected PageType getPageType() {
        return PageType.PUTAWAY;
    }

    @Override
    public String getEmptyText() {
        return "暂无上架服务";
    }

}
