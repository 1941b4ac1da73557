/*
 * Shows the customer list page: onCreate sets the layout and title bar, keeps the right title
 * action hidden, and places a CustomerListFragment in the body container. Clicks must pass a
 * throttle check before they reach the base class handler.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.ToastActivity;

/**
 * 界面-客户列表
 */
public class CustomerListActivity extends ToastActivity {
    private TextView titleRightView;

    /**
     * Opens this page from the given activity; a null activity starts nothing.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, CustomerListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = this.getResources().getString(R.string.page_name_customer_list);
        this.setContentView(R.layout.activity_customer_list);
        this.initTitleBar(title);
        this.initStateViews();
        this.initEvents();
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one already added, and adding again would stack a second list.
        if (savedInstanceState == null) {
            this.addBodyFragment();
        }
    }

    private void initStateViews() {
        titleRightView = (TextView)findViewById(R.id.tv_titleRight);
        titleRightView.setText("添加");
        // The "添加" label is set but kept hidden, so the title bar shows no right action.
        titleRightView.setVisibility(View.GONE);
    }

    private void initEvents() {
    }

    private void addBodyFragment() {
        int containerId = R.id.layout_body;
        String fragTag = CustomerListActivity.class.getSimpleName();
        this.getSupportFragmentManager().beginTransaction().add(containerId, new CustomerListFragment(), fragTag).commit();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while InputValidator reports throttling are dropped before any
        // handling, including the base class handler.
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = (view.getId());
        switch (id) {
        }

        super.onClick(view);
    }
}
