/*
 * Lets the user pick several staff members from the list loaded through StaffRepository and
 * returns their names and user ids to the calling activity. start passes the already chosen ids as
 * one comma-separated extra, which parseIntent reads before the first fetch. Each successful
 * non-empty load copies the list into staffList, and markSelected sets every entry's isSelected
 * from those ids. Row clicks toggle isSelected on the shared Staff objects, and the OK button
 * joins the selected entries into the result Intent sent back with RESULT_CHOOSE.
 */
package com.cx580.paludina.functionModule.staff.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.drarinor.applib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StaffListChooseActivity extends StateActivity {

    /**
     * Request code passed by start; the caller receives RESULT_CHOOSE as the result code once the
     * selection is confirmed.
     */
    public static final int REQUEST_CHOOSE = 1020;

    public static final int RESULT_CHOOSE = 1021;

    private TextView okButton;
    private ListView listView;

    private List<Staff> staffList = new ArrayList<>();

    /**
     * Extra key holding the preselected ids as a single comma-separated string.
     */
    public static final String EXTRA_STAFF_IDS = "staffIds";

    /**
     * Preselected ids, read once in parseIntent; markSelected compares each staff userId against
     * the comma-separated parts.
     */
    private String selectedIds = "";

    private ChooseStaffAdapter adapter = new ChooseStaffAdapter();

    /**
     * Does nothing for a null activity; a null or empty ids string is left out of the Intent
     * entirely.
     */
    public static void start(Activity activity, String ids) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(ids)) {
            intent.putExtra(EXTRA_STAFF_IDS, ids);
        }

        intent.setClass(activity, StaffListChooseActivity.class);
        activity.startActivityForResult(intent, REQUEST_CHOOSE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent runs before the first fetch because markSelected reads selectedIds as soon
        // as the list arrives.
        parseIntent();

        String pageTitle = getResources().getString(R.string.page_name_staff_list_choose);
        setPageName(pageTitle);
        setContentView(R.layout.activity_staff_list_choose);

        initTitleBar(pageTitle);
        initViews();
        bindClickListeners();
        initDefaultStateViews();
        reloadStaff();

        EventBus.getDefault().register(this);
    }

    private void initViews() {
        okButton = (TextView) findViewById(R.id.tv_ok);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached here, before reloadStaff, so the first load's notification
        // reaches the list.
        listView.setAdapter(adapter);
    }

    private void parseIntent() {
        selectedIds = StringUtils.toTrimmedString((Object) getIntent().getStringExtra(EXTRA_STAFF_IDS));
    }


    private void reloadStaff() {
        fetchStaff();
    }

    private void fetchStaff() {
        StaffRepository.loadStaffList(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object resultObject) {
                super.onSuccess(resultObject);
                Result<List<Staff>> result = (Result<List<Staff>>) resultObject;
                if (result.success) {
                    showBody();
                    List<Staff> staffs = result.data;
                    if (staffs != null && staffs.size() > 0) {
                        staffList.clear();
                        staffList.addAll(staffs);
                        adapter.notifyDataSetChanged();
                        markSelected();
                    }
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Marks a staff as selected only when its userId exactly matches one comma-separated part. For
     * "12,34", the staff with userId 34 is selected and all others are cleared. Parts are not
     * trimmed, so "12, 34" would not match userId 34.
     */
    private void markSelected() {
        for (Staff staff : staffList) {
            if (java.util.Arrays.asList(selectedIds.split(",")).contains(staff.userId)) {
                staff.isSelected = true;
            } else {
                staff.isSelected = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        switch (eventMessage.action) {
            case LOGIN:
                fetchStaff();
                break;
            case STAFF_INFO_CHANGE:
                fetchStaff();
                break;
        }
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        fetchStaff();
    }

    @Override
    public void onClick(View view) {
        if (InputValidator.isThrottled())
            return;

        switch (view.getId()) {
            case R.id.tv_ok:
                // Joins selected staff in list order, putting a comma before every entry after the
                // first. Selecting A (id 12) and then B (id 34) gives names "A,B" and userIds
                // "12,34"; with nothing selected, both extras are empty.
                String names = "";
                String ids = "";
                int count = 0;
                for (Staff staff : staffList) {
                    if (staff.isSelected) {
                        if (count++ > 0) {
                            names += ",";
                            ids += ",";
                        }
                        names += staff.name;
                        ids += staff.userId;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("names", names);
                intent.putExtra("userIds", ids);
                // setResult comes before finishIfAllowed so the result is already in place
                // whenever the activity finishes.
                setResult(RESULT_CHOOSE, intent);
                finishIfAllowed();
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class ChooseItemHolder {
        View itemView = null;
        TextView nameView;
        TextView roleView;
        ImageView checkBox;

        public ChooseItemHolder(View view) {
            this.itemView = view;
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.roleView = (TextView) view.findViewById(R.id.tv_roleLabel);
            this.checkBox = (ImageView) view.findViewById(R.id.iv_checkBox);
        }

        /**
         * The check mark comes from staff.isSelected. The listener flips that flag on the same
         * Staff object and updates only this row's checkbox, so the OK button sees the change
         * without an adapter refresh. A null staff leaves the row untouched.
         */
        private void bind(final Staff staff) {
            if (staff == null) {
                return;
            }
            nameView.setText(staff.name);
            roleView.setText(staff.getRoleName());
            checkBox.setSelected(staff.isSelected);
            itemView.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    staff.isSelected = !staff.isSelected;
                    checkBox.setSelected(staff.isSelected);
                }
            }));
        }
    }

    private class ChooseStaffAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ChooseItemHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise its
            // ChooseItemHolder is taken back from the tag.
            if (convertView == null) {
                itemView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_staff_list_choose_adapter, null);
                holder = new ChooseItemHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ChooseItemHolder) itemView.getTag();
            }

            holder.bind(staffList.get(position));
            return itemView;
        }
    }
}
