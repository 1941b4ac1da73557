/*
 * Order-list tab that OrderListActivity registers under its 待确认 label, returning tab type "71".
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 待确认
 */
public class PendingConfirmFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "71";
  }
}
