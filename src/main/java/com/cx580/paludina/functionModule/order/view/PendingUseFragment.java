/*
 * Order-list tab that OrderListActivity registers under its 待消费 label, returning tab type "2".
 */
package com.cx580.paludina.functionModule.order.view;

/**
 * 待消费
 */
public class PendingUseFragment extends OrderListTabBaseFragment {

  @Override
  public String getTabType() {
    return "2";
  }
}
