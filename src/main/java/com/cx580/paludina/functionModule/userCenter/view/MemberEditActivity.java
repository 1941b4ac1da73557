/*
 * Collects a new member's phone, name, mileage, colour, car type, plate and member rank, and
 * submits them through MemberTask.addMember. A single Customer object is filled step by step. The
 * loaded rank list sets a default rank, the rank dialog and the car model event write their ids
 * into it, and submit copies the text columns in last. The page registers with EventBus in
 * onCreate and unregisters in onDestroy, and the colour arrives through onActivityResult. The
 * intent's page mode decides which data string field is stored.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.CarModel;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.reception.SelectColorActivity;
import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.cx580.paludina.functionModule.userCenter.model.MemberRank;
import com.cx580.paludina.functionModule.userCenter.task.MemberTask;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.applib.widget.CommonDialog;
import com.drarinor.webview.common.BaseWebViewManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 界面-会员添加
 */
public class MemberEditActivity extends StateActivity {
    private ColumnView nameColumn;
    private ColumnView phoneColumn;
    private ColumnView mileColumn;
    private ColumnView carTypeColumn;
    private ColumnView colorColumn;
    private ColumnView carNumberColumn;
    private ColumnView memberRankColumn;
    private ActionButton submitButton;
    /**
     * Holds the last car model received through the event; it is replaced with an empty model when
     * the event carries none.
     */
    private CarModel selectedCarModel;
    /**
     * Built on first use by showRankDialog and reused afterwards.
     */
    private CommonDialog rankDialog;

    /**
     * Only one of addDataStr and editDataStr is filled from the intent's "dataStr" extra, chosen
     * by pageMode.
     */
    private String addDataStr = "";
    private String editDataStr = "";
    /**
     * The record sent by submit. The rank, the car model ids and, after success, userId are
     * written into it at different times.
     */
    private Customer customer = new Customer();
    private PageMode pageMode = PageMode.ADD;
    private String receiveId = "";

    /**
     * Shared by loadMemberRanks, which replaces its contents, and MemberRankAdapter, which reads
     * it on every draw.
     */
    private List<MemberRank> memberRanks = new ArrayList<>();


    /**
     * Opens the page in ADD mode for a result with request code 107; a null activity starts
     * nothing.
     */
    public static void startAdd(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("pageMode", PageMode.ADD);
        intent.setClass(activity, MemberEditActivity.class);
        activity.startActivityForResult(intent, 107);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.readIntent();
        String pageTitle = this.getResources().getString(R.string.page_name_customer_edit);
        this.setPageName(pageTitle);

        this.setContentView(R.layout.activity_member_edit);
        this.initTitleBar(pageTitle);
        this.initViews();
        this.bindListeners();
        this.initData();

        // Pairs with the unregister in onDestroy; onNotifyEvent receives events only between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        nameColumn = (ColumnView) this.findViewById(R.id.cv_name);
        phoneColumn = (ColumnView) this.findViewById(R.id.cv_phone);
        mileColumn = (ColumnView) this.findViewById(R.id.cv_mile);
        carTypeColumn = (ColumnView) this.findViewById(R.id.cv_carType);
        colorColumn = (ColumnView) this.findViewById(R.id.cv_color);
        carNumberColumn = (ColumnView) this.findViewById(R.id.cv_carNumber);
        memberRankColumn = (ColumnView) this.findViewById(R.id.cv_memberRank);
        submitButton = (ActionButton) this.findViewById(R.id.action_button);

        // The phone label gets a red asterisk through Html.fromHtml, marking phone as the one
        // field submit always requires.
        String html = "手机号" + "<font color='#FF4444'>*</font>";
        phoneColumn.setTextLeft(Html.fromHtml(html));
    }

    private void initData() {
        this.loadMemberRanks();
    }

    private void readIntent() {
        Intent intent = this.getIntent();
        pageMode = (PageMode) intent.getSerializableExtra("pageMode");
        if (pageMode == null) {
            pageMode = PageMode.ADD;
        }

        if (pageMode == PageMode.ADD) {
            addDataStr = intent.getStringExtra("dataStr");
        } else {
            editDataStr = intent.getStringExtra("dataStr");
        }

        receiveId = StringUtils.toTrimmedString((Object) intent.getStringExtra("receiveId"));
    }

    private void bindListeners() {
        carTypeColumn.setOnClickListener(this);
        colorColumn.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        memberRankColumn.setOnClickListener(this);

        // Keeps the mileage text numeric while the user types or pastes.
        mileColumn.getTvRight().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Here i is the start of the change and i2 the count of inserted characters, so
            // cutting out i to i+i2 drops exactly the new input. Empty text returns early.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String mileText = mileColumn.getTextRight();
                if (mileText.length() <= 0) {
                    return;
                }

                // The watcher removes itself before writing the text back, so the write-back does
                // not re-enter this method. It is added again once the text and caret are set.
                mileColumn.getTvRight().removeTextChangedListener(this);

                //处理手工剪接的非数字阿拉伯数字；否则光标会出现在前面
                boolean isNumeric = StringUtils.isNumeric(mileText);
                // Only what was just typed is dropped: "12a" becomes "12", "1a2" becomes "12".
                if (!isNumeric) {
                    //删除所填字符
                    mileText = mileText.substring(0, i) + mileText.substring(i + i2);
                }

                mileColumn.setTextRight(mileText);
                ((EditText) mileColumn.getTvRight()).setSelection(mileText.length());
                mileColumn.getTvRight().addTextChangedListener(this);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Loads member types and replaces memberRanks on a successful Result; a payload that is not a
     * Result, or a failed one, leaves the list untouched.
     */
    private void loadMemberRanks() {
        MemberTask.loadMemberTypes(new LoadingCallback(this) {
            @Override
            public void onSuccess(Object responseObj) {
                super.onSuccess(responseObj);

                if (!(responseObj instanceof Result)) {
                    return;
                }

                Result response = (Result) responseObj;
                if (!response.success) {
                    return;
                }

                List<MemberRank> ranks = (List<MemberRank>) response.data;

                memberRanks.clear();
                memberRanks.addAll(ranks);

                int size = ranks.size();
                if (size > 0) {
                    // The last rank becomes the default. With three ranks, index 2 is shown in the
                    // rank column and its id is written to customer, so submit has a rank whenever
                    // the list is non-empty.
                    MemberRank rank = memberRanks.get(size - 1);

                    memberRankColumn.setTextRight(rank.memberTypeName);
                    customer.memberTypeId = rank.memberTypeId;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = (view.getId());
        switch (id) {
            case R.id.cv_carType:
                // Car type is chosen on a web page opened from the "carModelUrl" setting. This
                // column's text is written only in onNotifyEvent.
                String url = AppSettingKeys.getSettingValue("carModelUrl");
                BaseWebViewManager.openPage(activity, url);
                break;
            case R.id.cv_color:
                // The picked colour is read back in onActivityResult.
                SelectColorActivity.startForResult(this);
                break;
            case R.id.action_button:
                this.submit();
                break;
            case R.id.cv_memberRank:
                this.showRankDialog();
                break;
        }

        super.onClick(view);
    }

    /**
     * Validation is a chain in which the first matching rule sets the message and later rules are
     * skipped: empty phone, bad phone format, a plate that fails the plate check, then car details
     * without a plate. For example, a valid phone, an empty plate and mileage "120" produce the
     * message asking for a plate, while a valid phone with all car fields empty passes.
     */
    private void submit() {
        String phone = phoneColumn.getTextRight();
        String name = nameColumn.getTextRight();
        String carNumber = carNumberColumn.getTextRight();
        String mile = mileColumn.getTextRight();
        String color = colorColumn.getTextRight();
        String carType = carTypeColumn.getTextRight();

        String toastMsg = "";

        if (TextUtils.isEmpty(phone)) {
            toastMsg = getString(R.string.phone_hint);
        } else if (!StringUtils.isPhoneNumber(phone)) {
            toastMsg = getString(R.string.phone_error);
        } else if (!TextUtils.isEmpty(carNumber) && !StringUtils.isValidCarNumber(carNumber)) {
            toastMsg = getString(R.string.car_number_error);
        } else if (TextUtils.isEmpty(carNumber)
                && (!TextUtils.isEmpty(mile) || !TextUtils.isEmpty(color) || !TextUtils.isEmpty(carType))) {
            toastMsg = "保存车辆信息，需要输入车牌号码";
        }

        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtils.showToastQuick(toastMsg);
            return;
        }

        // Only the text columns are copied here; carType's text is not. Brand and model fields
        // come from onNotifyEvent, and memberTypeId comes from the rank load or the dialog.
        customer.telephone = phone;
        customer.customerName = name;
        customer.mileage = mile;
        customer.color = color;
        customer.carNumber = carNumber;

        MemberTask.addMember(customer, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object responseObj) {
                super.onSuccess(responseObj);

                if (!(responseObj instanceof Result)) {
                    return;
                }

                Result response = (Result) responseObj;
                if (!response.success) {
                    return;
                }

                // The response data is taken as the new member's id. Success shows a toast and
                // calls finishIfAllowed; a failed Result leaves the page open with the entered
                // values.
                String id = (String) response.data;
                customer.userId = id;

                ToastUtils.showToastQuick("添加会员成功");

                MemberEditActivity.this.finishIfAllowed();
            }
        });
    }

    /**
     * Runs on the main thread, so it can write to the views directly. Only REFRESH_CAR_MODEL is
     * handled; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage msg) {
        if (msg == null) {
            return;
        }

        switch (msg.action) {
            case REFRESH_CAR_MODEL:
                selectedCarModel = (CarModel) msg.data;
                if (selectedCarModel == null) {
                    // A null payload becomes an empty CarModel, so the field reads below have an
                    // object to read from.
                    selectedCarModel = new CarModel();
                }

                carTypeColumn.setTextRight(selectedCarModel.brandName + selectedCarModel.modelName);
                customer.brandId = selectedCarModel.brandId;
                customer.brandLogoUrl = selectedCarModel.brandImg;
                customer.brandModelText = selectedCarModel.modelName;
                customer.modelId = selectedCarModel.modelId;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1003 with data is accepted. The request code is not checked, so any
        // child that returns 1003 with a "colorValue" extra sets the colour.
        if (resultCode != 1003 || null == data) {
            return;
        }

        String color = StringUtils.toTrimmedString((Object) data.getStringExtra("colorValue"));
        colorColumn.setTextRight(color);
    }

    /**
     * Lists memberRanks in the rank dialog with a radio button per row; the row whose id equals
     * customer.memberTypeId is shown selected.
     */
    private class MemberRankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return memberRanks.size();
        }

        @Override
        public Object getItem(int position) {
            return memberRanks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MemberRank rank = memberRanks.get(position);

            View rowLayout = LayoutInflater.from(activity).inflate(R.layout.item_service_item_list_adapter, null);

            TextView serviceName = (TextView) rowLayout.findViewById(R.id.tv_name);
            serviceName.setText(rank.memberTypeName);

            ImageView ivCheckbox = (ImageView) rowLayout.findViewById(R.id.iv_radio);
            ivCheckbox.setSelected(rank.memberTypeId.equals(customer.memberTypeId));
            ivCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a radio button writes the rank into customer and the column, redraws
                    // the list so only the new row is selected, then closes the dialog.
                    customer.memberTypeId = rank.memberTypeId;

                    memberRankColumn.setTextRight(rank.memberTypeName);

                    notifyDataSetChanged();

                    if (rankDialog != null && rankDialog.isShowing()) {
                        rankDialog.dismiss();
                    }
                }
            });
            return rowLayout;
        }
    }

    /**
     * The dialog and its adapter are created on the first call only. Later calls show the same
     * dialog, whose adapter still reads the shared memberRanks.
     */
    private void showRankDialog() {
        if (rankDialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.view_dialog_service_item_type_list, null);
            ListView listView = (ListView) layout.findViewById(R.id.listView);
            MemberRankAdapter adapter = new MemberRankAdapter();
            listView.setAdapter(adapter);

            View closeButton = layout.findViewById(R.id.iv_close);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            tvTitle.setText("选择会员等级");
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankDialog != null && rankDialog.isShowing()) {
                        rankDialog.dismiss();
                    }
                }
            });

            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setContentView(layout);
            rankDialog = builder.create();
        }

        rankDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passed through the "pageMode" extra; startAdd passes ADD. In this class the mode only
     * decides which data string field readIntent fills.
     */
    public enum PageMode implements Serializable {
        ADD,
        EDIT
    }
}
