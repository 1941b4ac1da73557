/*
 * Shows the store's staff as a list loaded through StaffRepository, and opens the add, role and
 * detail screens from it. onCreate wires the views, then setupHeader attaches StaffAdapter and
 * calls loadStaff. loadStaff's callback fills the shared staffList and notifies the adapter, and
 * StaffAdapter and StaffItemHolder read that same list when rows are drawn and clicked. The list
 * reloads on pull-to-refresh and on LOGIN or STAFF_INFO_CHANGE events, which arrive only between
 * the EventBus register at the end of onCreate and the unregister in onDestroy.
 */
package com.cx580.paludina.functionModule.staff.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.staff.StaffRepository;
import com.cx580.paludina.functionModule.staff.model.Staff;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 员工列表
 */
public class StaffListActivity extends StateActivity {

    private TextView addButton;
    private ListView staffListView;

    /**
     * Backing list shared by StaffAdapter and each row's click handler; it is changed only inside
     * loadStaff's success callback, so row and leader counts come from the last non-empty load.
     */
    private List<Staff> staffList = new ArrayList<>();

    private StaffAdapter adapter = new StaffAdapter();

    /**
     * Does nothing for a null activity; otherwise opens this screen with an explicit Intent and no
     * extras.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, StaffListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageTitle = getResources().getString(R.string.page_name_staff_list);
        setPageName(pageTitle);
        setContentView(R.layout.activity_staff_list);

        initTitleBar(pageTitle);
        initViews();
        // bindClickListeners must follow initViews because it uses addButton found there; the
        // first load starts last, from setupHeader.
        bindClickListeners();
        initDefaultStateViews();
        setupHeader();

        EventBus.getDefault().register(this);
    }

    private void initViews() {
        staffListView = (ListView) findViewById(R.id.lv_staffList);
        addButton = (TextView) findViewById(R.id.tv_add);
    }

    /**
     * Turns the title bar's right-hand view into the permission-explanation link that onClick
     * routes to RoleListActivity. The adapter is attached before the first load so that load's
     * notification reaches the list.
     */
    private void setupHeader() {
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("权限说明");
        rightTitleView.setTextColor(Color.parseColor("#2582EA"));

        staffListView.setAdapter(adapter);
        loadStaff();
    }

    private void loadStaff() {
        StaffRepository.loadStaffList(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object staffResult) {
                super.onSuccess(staffResult);
                Result<List<Staff>> result = (Result<List<Staff>>) staffResult;
                if (result.success) {
                    showBody();
                    List<Staff> staffs = result.data;
                    if (staffs != null && staffs.size() > 0) {
                        staffList.clear();
                        staffList.addAll(staffs);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so the reload and adapter update run there; LOGIN and
     * STAFF_INFO_CHANGE both refetch the whole list, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        switch (eventMessage.action) {
            case LOGIN:
                loadStaff();
                break;
            case STAFF_INFO_CHANGE:
                loadStaff();
                break;
        }
    }

    private void bindClickListeners() {
        addButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadStaff();
    }

    @Override
    public void onClick(View view) {
        // When InputValidator.isThrottled reports true, the click is dropped entirely, including
        // the base handling in super.onClick.
        if (InputValidator.isThrottled())
            return;

        switch (view.getId()) {
            case R.id.tv_add:
                StaffEditActivity.start(this, null);
                break;
            case R.id.tv_titleRight:
                RoleListActivity.start(this, RoleListActivity.PageMode.NORMAL);
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Caches one row's child views so a recycled row is rebound without further findViewById
     * calls; one is created per inflated row and stored as that view's tag.
     */
    private class StaffItemHolder {
        View itemView = null;
        TextView nameView;
        TextView phoneView;
        TextView lastLoginView;
        TextView roleView;

        public StaffItemHolder(View view) {
            this.itemView = view;
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.phoneView = (TextView) view.findViewById(R.id.tv_phoneNum);
            this.lastLoginView = (TextView) view.findViewById(R.id.tv_lastLoginTime);
            this.roleView = (TextView) view.findViewById(R.id.tv_roleLabel);
        }

        /**
         * Fills the row and replaces its click listener, because a recycled row must open the
         * staff it now shows. A null staff leaves the row's earlier contents and listener in
         * place.
         */
        private void bind(final Staff staff) {
            if (staff == null) {
                return;
            }

            nameView.setText(staff.name);
            phoneView.setText(getString(R.string.staff_list_phone,staff.accountNo));
            lastLoginView.setText(getString(R.string.staff_list_last_login_time, DateUtils.formatDateWithPattern(staff.lastControlTime, "yyyy-MM-dd")));
            roleView.setText(staff.getRoleName());
            //个人详情
            itemView.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //判断是否只有一个店长，如果当前只有一个店长且点击的是店长，则隐藏其编辑界面
                    int storeCount = 0;
                    for (Staff item : staffList) {
                        if (item.isStoreLeader()) {
                            storeCount++;
                        }
                    }

                    if (storeCount<2 && staff.isStoreLeader()){
                        staff.setNeedHideEditUi(true);
                    }else {
                        staff.setNeedHideEditUi(false);
                    }

                    StaffDetailActivity.start(activity, staff);
                }
            }));
        }
    }

    private class StaffAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return staffList.size();
        }

        @Override
        public Object getItem(int position) {
            return staffList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift whenever a reload changes the order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            StaffItemHolder holder;
            // A new row is inflated only when the ListView offers no recycled view; otherwise the
            // holder kept in the tag is reused.
            if (convertView == null) {
                itemView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_staff_list_adapter, null);
                holder = new StaffItemHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (StaffItemHolder) itemView.getTag();
            }

            holder.bind(staffList.get(position));
            return itemView;
        }
    }
}
