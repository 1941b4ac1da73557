/*
 * Order-list tab that OrderListActivity registers under its 待支付 label, returning tab type "1".
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 待支付
 */
public class PendingPaymentFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "1";
  }
}
