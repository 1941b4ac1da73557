/*
 * Screen for setting one business-hours entry, with a time column and a week column whose clicks
 * both go to this activity's onClick. onCreate inflates the layout, binds both ColumnView fields
 * and then registers the listeners, in that order, because setListeners dereferences the fields. A
 * click passes the throttle check and is then handed to the base handler.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.store.model.BusinessHours;
import com.cx580.paludina.functionModule.store.model.BusinessHoursItem;
import com.drarinor.applib.widget.ColumnView;
import com.fenbetec.picker.dialog.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusinessTimeSetActivity extends StateActivity {
    private ColumnView timeColumn;
    private ColumnView weekColumn;

    private BusinessHours businessTime = new BusinessHours();
    private List<BusinessHoursItem> timeSlots = new ArrayList<>();

    /**
     * A null activity is ignored; the intent carries no extras, so each launch starts from a new,
     * empty BusinessHours and an empty slot list.
     */
    public static void start(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, BusinessTimeSetActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_business_set);
        setPageName(pageName);
        setContentView(R.layout.activity_business_time_set);
        initTitleBar(pageName);
        bindViews();
        // This must follow bindViews, since it calls setOnClickListener on both column fields.
        setListeners();
        initData();
    }

    private void bindViews() {
        timeColumn = (ColumnView) findViewById(R.id.cv_time);
        weekColumn = (ColumnView) findViewById(R.id.cv_week);
    }

    private void initDefaultSlot() {
        BusinessHoursItem timeSlot = new BusinessHoursItem();
        timeSlot.startTime = "0";
        timeSlot.endTime = "0";
    }

    private void setListeners() {
        timeColumn.setOnClickListener(this);
        weekColumn.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before reaching the base class handler.
        if (InputValidator.isThrottled()) return;

        v.getId();
        super.onClick(v);
    }

    private void initPicker() {
        MenuAdapter.Builder builder = new MenuAdapter.Builder();
    }

}
