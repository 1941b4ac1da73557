/*
 * Shows the store's business-hours entries in a vertical RecyclerView, with one trailing "add" row
 * that opens BusinessTimeSetActivity. onCreate inflates the layout, binds the list view and then
 * attaches TimeAdapter with a LinearLayoutManager. TimeAdapter reads the activity's businessTimes
 * list directly, so the list has to be changed before the adapter is notified. Each data row shows
 * a day range and a time range, and its edit icon only shows a toast.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.store.model.BusinessHours;
import com.drarinor.applib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessTimeActivity extends StateActivity {
    private RecyclerView recyclerView;
    private TimeAdapter adapter = new TimeAdapter();
    private List<BusinessHours> businessTimes = new ArrayList<>();

    /**
     * A null activity is ignored; otherwise the screen is launched with an explicit intent that
     * carries no extras.
     */
    public static void start(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, BusinessTimeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_business_time);
        setPageName(pageName);
        setContentView(R.layout.activity_business_time);
        initTitleBar(pageName);
        // bindViews must run after setContentView and before setupRecyclerView, or recyclerView
        // would still be null when the adapter is attached.
        bindViews();
        initData();
        setupRecyclerView();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the throttle window are dropped before they reach the base class
        // handler.
        if (InputValidator.isThrottled()) return;

        v.getId();
        super.onClick(v);
    }

    /**
     * Positions 0 to size-1 map to businessTimes entries, and position size is the add row.
     */
    private class TimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final int TYPE_ADD = 1;
        public final int TYPE_DATA = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ADD) {
                return new AddViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_business_time_add, parent, false));
            } else if (viewType == TYPE_DATA) {
                return new DataViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_business_time_data, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only data holders are bound; the add row needs no binding because its click handler
            // is set once, in its constructor.
            if (holder instanceof DataViewHolder && position < businessTimes.size()) {
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                dataViewHolder.bind(businessTimes.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 entries, positions 0 to 2 are TYPE_DATA and position 3 is TYPE_ADD; with an
            // empty list the only position, 0, is TYPE_ADD.
            if (position == businessTimes.size() || businessTimes.size() == 0) {
                return TYPE_ADD;
            }
            return TYPE_DATA;
        }

        @Override
        public int getItemCount() {
            // The extra slot is for the add row, so the count is never below 1.
            return businessTimes.size() + 1;
        }
    }

    private class DataViewHolder extends RecyclerView.ViewHolder {
        View editIcon;
        TextView weekText;
        TextView timeText;

        public DataViewHolder(View itemView) {
            super(itemView);
            editIcon = itemView.findViewById(R.id.iv_edit);
            weekText = (TextView) itemView.findViewById(R.id.tv_week);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }

        private void bind(final BusinessHours businessHours) {
            weekText.setText(businessHours.getDayRange());
            timeText.setText(businessHours.getTimeRange());
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showToastQuick("编辑");
                }
            });
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusinessTimeSetActivity.start(activity);
                }
            });
        }
    }

}
