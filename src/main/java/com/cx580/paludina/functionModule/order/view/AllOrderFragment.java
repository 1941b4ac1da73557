/*
 * Order-list tab that OrderListActivity registers under its 全部 label, returning an empty tab type.
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 全部订单
 */
public class AllOrderFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "";
  }
}
