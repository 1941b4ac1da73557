/*
 * Order-list tab that OrderListActivity registers under its 待报价 label, returning tab type "0".
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 待报价
 */
public class PendingQuoteFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "0";
  }
}
