/*
 * Order-list tab that OrderListActivity registers under its 已完结 label, returning tab type "8".
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 已完结
 */
public class CompletedOrderFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "8";
  }
}
