/*
 * Order-list tab that OrderListActivity registers under its 已取消 label, returning tab type "3,4".
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 已取消
 */
public class CancelledOrderFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "3,4";
  }
}
