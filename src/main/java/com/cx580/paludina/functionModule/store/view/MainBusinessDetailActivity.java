/*
 * Read-only grid of the store's main businesses that are marked selected. onCreate binds the grid
 * and sets up the state views with their empty-state text; setupGrid then attaches
 * ProductGridAdapter and starts loadBusinesses. The load callback filters the server list into
 * businesses and switches between the loading, error, empty and body views. onRefresh reruns the
 * same load, so a retry rebuilds the list from scratch.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.MainBusiness;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;

import java.util.ArrayList;
import java.util.List;

public class MainBusinessDetailActivity extends StateActivity {
    private GridView gridView;
    private ProductGridAdapter adapter;

    private List<MainBusiness> businesses = new ArrayList<>();

    public static void start(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, MainBusinessDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_main_business_detail);
        setPageName(pageName);
        setContentView(R.layout.activity_main_business_detail);
        initTitleBar(pageName);
        bindViews();
        initData();
        // This runs before setupGrid so that the loading, empty and error views exist when
        // loadBusinesses first calls showLoading.
        initStateViews("暂无设置主营业务");
        setupGrid();
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.gridView);
    }

    private void setupGrid() {
        adapter = new ProductGridAdapter();
        gridView.setAdapter(adapter);

        loadBusinesses();
    }

    private void loadBusinesses() {
        StoreController.loadMainBusiness(new LoadingCallback(activity) {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                // A missing payload or an unsuccessful result shows the error view and leaves the
                // previous list and grid untouched.
                if (result.data == null || !result.success) {
                    showError();
                    return;
                }

                // Clearing first stops repeated refreshes from duplicating entries. Only entries
                // whose isSelected() is true are kept, so 5 returned businesses with 2 selected
                // give a grid of 2.
                businesses.clear();
                for (MainBusiness business : (List<MainBusiness>) result.data) {
                    if (business.isSelected()) {
                        businesses.add(business);
                    }
                }
                // An empty filtered list shows the empty-state view even though the request
                // succeeded.
                if (businesses.size() > 0) {
                    showBody();
                } else {
                    showEmpty();
                }

                // The adapter reads businesses directly, so it only sees the new contents after
                // this notification.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadBusinesses();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        if (InputValidator.isThrottled()) return;

        v.getId();
        super.onClick(v);
    }

    private class ProductGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return businesses.size();
        }

        @Override
        public Object getItem(int position) {
            return businesses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no view state
            // carries over between positions.
            convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_main_business_grid_adapter_detail, null);
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(businesses.get(position).productName);
            return convertView;
        }
    }

}
