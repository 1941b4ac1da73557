/*
 * Adds or edits one payment method. The mode depends on whether a PayType extra is present. The
 * category list passed with it drives the picker dialog, the duplicate-name check and the sort
 * number of new entries. The picker and the enable toggle change the PayType object in place, and
 * submit sends it to PayTypeTasks.savePayType, closing the screen on success. loadArguments must
 * run before initViews, which reads pageMode and payType.
 */
package com.cx580.paludina.functionModule.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.applib.widget.CommonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 收款方式编辑页面
 */
public class PayTypeEditActivity extends StateActivity {
    /**
     * Chosen only in loadArguments: EDIT when a PayType extra arrived, otherwise ADD.
     */
    public enum PageMode {
        ADD, EDIT//页面状态:增加状态,编辑状态
    }

    /**
     * Keys shared by start and loadArguments; both must use the same names.
     */
    private static final String EXTRA_PAY_TYPE = "PAY_TYPE";
    private static final String EXTRA_PARENT_LIST = "PAY_TYPE_PARENT_LIST";

    /**
     * Passes no PayType, so the screen opens in ADD mode.
     */
    public static void start(Activity activity, List<PayTypeParent> parentList) {
        start(activity,null,parentList);
    }

    /**
     * Each extra is added only when non-null. The cast makes putExtra store the list as
     * Serializable and throws ClassCastException if the list's class is not Serializable, as
     * ArrayList is.
     */
    public static void start(Activity activity, PayType payType, List<PayTypeParent> parentList) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, PayTypeEditActivity.class);
        if (payType != null) {
            intent.putExtra(EXTRA_PAY_TYPE, payType);
        }

        if (parentList != null) {
            intent.putExtra(EXTRA_PARENT_LIST, (Serializable)parentList);
        }

        activity.startActivity(intent);
    }

    /**
     * Built on first use in showTypeDialog and reused afterwards.
     */
    private CommonDialog typeDialog;
    private ColumnView nameColumn, typeColumn;
    private ActionButton actionButton;

    /**
     * Default only; loadArguments always sets the final mode.
     */
    private PageMode pageMode = PageMode.ADD;

    /**
     * Never null after loadArguments, which creates an empty one in ADD mode.
     */
    private PayType payType; // 要编辑的收款方式
    private List<PayTypeParent> parentList;  //分类列表


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Arguments are read before any view setup because initViews and fillData depend on
        // pageMode, payType and parentList.
        super.onCreate(savedInstanceState);
        loadArguments();
        String pageName = this.getResources().getString(R.string.page_name_pay_type_edit);
        setPageName(pageName);
        setContentView(R.layout.activity_pay_type_edit);
        initTitleBar(pageName);
        initViews();
        bindClicks();
        fillData();
    }


    private void initViews() {
        // The right-title toggle exists only in EDIT mode and starts labelled from the record's
        // current status.
        if( pageMode == PageMode.ADD ){
            rightTitleView.setVisibility(View.GONE);
        }else{
            rightTitleView.setVisibility(View.VISIBLE);
            updateStatusButton(payType.isOpen());
        }

        nameColumn = (ColumnView) findViewById(R.id.cv_name);
        typeColumn = (ColumnView) findViewById(R.id.cv_type);
        actionButton = (ActionButton) findViewById(R.id.action_button);

        // Html.fromHtml renders the red asterisk that marks the name as required.
        String name = "结账方式" + "<font color='#FF4444'>*</font>";
        nameColumn.setTextLeft(Html.fromHtml(name));
    }

    private void loadArguments(){

        Intent intent = this.getIntent();
        // Each lookup returns null when start omitted that extra; the list cast is unchecked.
        payType = (PayType)intent.getSerializableExtra(EXTRA_PAY_TYPE);
        parentList = (List<PayTypeParent>) intent.getSerializableExtra(EXTRA_PARENT_LIST);



        // An empty list keeps the adapter, countChildren and isNameDuplicate free of null checks.
        if(parentList == null){
            parentList = new ArrayList<>();
        }

        if(payType == null){
            pageMode = PageMode.ADD;
            payType = new PayType();
        }else{
            pageMode = PageMode.EDIT;
        }
    }

    private void fillData(){
        // In add mode, a non-empty list presets the category to its first entry; an edited entry
        // keeps its own category.
        if(pageMode == PageMode.ADD && parentList.size() > 0){
            // The default category comes from the first entry only in ADD mode with a non-empty
            // list; an empty list leaves the category blank, so submit asks for one.
            payType.paymentTypeId = parentList.get(0).paymentTypeId;
            payType.paymentTypeName = parentList.get(0).paymentTypeName;
        }
        // The columns are filled from payType, and submit later reads them back from the columns.
        nameColumn.setTextRight(payType.paymentName);
        typeColumn.setTextRight(payType.paymentTypeName);
    }

    private void bindClicks() {
        typeColumn.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before submit, the picker or the toggle run.
        if (com.cx580.paludina.util.InputValidator.isThrottled()) { //防抖
            return;
        }
        int id = v.getId();
        if (id == R.id.action_button) {
            this.submit();
        } else if (id == R.id.cv_type) {
            this.showTypeDialog();
        } else if( id == R.id.tv_titleRight ){
            // The toggle changes only the local record; it is saved on the next successful submit.
            // For example, status "1" becomes "0" and the label switches to "启用".
            payType.setOpen(!payType.isOpen());
            updateStatusButton(payType.isOpen());
        }
        super.onClick(v);
    }



    /**
     * The adapter reads parentList and payType when drawing, so a reused dialog still shows the
     * current selection.
     */
    private void showTypeDialog() {

        if (typeDialog == null) {

            View contentView = LayoutInflater.from(PayTypeEditActivity.this).inflate(R.layout.view_dialog_service_item_type_list, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            listView.setAdapter(new PayTypeAdapter());

            View close = contentView.findViewById(R.id.iv_close);
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            title.setText("选择结账分类");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only if the dialog exists and is showing.
                    if (typeDialog != null && typeDialog.isShowing()) {
                        typeDialog.dismiss();
                    }
                }
            });

            CommonDialog.Builder builder = new CommonDialog.Builder(PayTypeEditActivity.this);
            builder.setContentView(contentView);
            typeDialog = builder.create();
        }
        typeDialog.show();

    }


    private void submit() {

        // The name and category are taken from the columns, which fillData and the picker keep in
        // step with payType.
        String name = nameColumn.getTextRight();
        String type = typeColumn.getTextRight();

        String toast = "";

        // The first failing check wins: empty name, then a duplicate name (ADD mode only), then an
        // empty category. For example, in ADD mode a name already used in any category is rejected
        // even if a different category is chosen.
        if (TextUtils.isEmpty(name)) {
            toast = getString(R.string.pay_type_name_input_hint);
        } else if(pageMode == PageMode.ADD && isNameDuplicate(name) ){
            toast = "结账方式不能重复，请重新输入";
        }else if (TextUtils.isEmpty(type)) {
            toast = "请选择结账分类";
        }

        if (!TextUtils.isEmpty(toast)) {
            ToastUtils.showToastQuick(toast);
            return;
        }

        // In ADD mode the sort number is the chosen category's child count plus one. For example,
        // a category with 3 children gives "4", and a category missing from the list gives "1".
        payType.paymentName = name;
        if(pageMode == PageMode.ADD){
            payType.sortNo = "" + (countChildren() + 1);
        }

        // EDIT mode saves as a modification; ADD mode saves as a new record.
        boolean isModify = (pageMode == PageMode.EDIT);
        PayTypeTasks.savePayType(isModify, payType, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The screen closes only on a Result that reports success; any other outcome keeps
                // it open.
                if(result instanceof Result && ((Result) result).success){
                    finishIfAllowed();
                }
            }
        });
    }

    /**
     * Every parent's paymentTypeId must be non-null for equals; if several parents share the
     * chosen id, the last match's count is returned.
     */
    private int countChildren(){
        int count = 0;
        for (PayTypeParent parent :
                parentList) {
            if(parent.paymentTypeId.equals(payType.paymentTypeId)){
                if(parent.mchPaymentTypeList != null){
                    count = parent.mchPaymentTypeList.size();
                }
            }
        }
        return count;
    }

    /**
     * Matches names exactly and case-sensitively, stopping at the first hit; each child's
     * paymentName must be non-null.
     */
    private boolean isNameDuplicate(String name){
        boolean result = false;
        for (PayTypeParent parent :
                parentList) {
            if(parent.mchPaymentTypeList != null){
                for (PayType child:
                        parent.mchPaymentTypeList) {
                    if(child.paymentName.equals(name)){
                        result = true;
                        break;
                    }
                }

            }
            if( result ){
                break;
            }
        }
        return result;
    }

    /**
     * The label names the action a tap would take: an open record shows "禁用" in grey, a closed one
     * shows "启用" in blue.
     */
    private void updateStatusButton(boolean isOpen) {
        if (isOpen) {
            rightTitleView.setText("禁用");
            rightTitleView.setTextColor(Color.parseColor("#6A6A6A"));
        } else {
            rightTitleView.setText("启用");
            rightTitleView.setTextColor(Color.parseColor("#2582EA"));
        }
    }

    //分类适配器
    private class PayTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per category in parentList.
            return parentList.size();
        }

        @Override
        public Object getItem(int position) {
            return parentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so the radio state always comes from the current
            // payType.
            final PayTypeParent item = parentList.get(position);
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_service_item_list_adapter, null);
            TextView title = (TextView) convertView.findViewById(R.id.tv_name);
            title.setText(item.paymentTypeName);

            ImageView iv_left = (ImageView) convertView.findViewById(R.id.iv_radio);
            final ImageView iv_right = (ImageView) convertView.findViewById(R.id.iv_left);

            // The radio is selected only for the category whose id equals the record's current
            // paymentTypeId.
            iv_left.setSelected(item.paymentTypeId.equals(payType.paymentTypeId));

            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the radio image reacts to taps. A tap stores the category on the record
                    // and in the column, redraws the rows and closes the dialog.
                    payType.paymentTypeName = item.paymentTypeName;
                    payType.paymentTypeId = item.paymentTypeId;
                    typeColumn.setTextRight(item.paymentTypeName);
                    notifyDataSetChanged();
                    if (typeDialog != null && typeDialog.isShowing()) {
                        typeDialog.dismiss();
                    }
                }
            });

            iv_right.setVisibility(View.VISIBLE);

            // Three known category names each get their own icon; any other name keeps the
            // layout's default image.
            if ("现结".equals(item.paymentTypeName)) {
                iv_right.setImageResource(R.drawable.icon_payment_chongzhi);
            } else if ("核销".equals(item.paymentTypeName)) {
                iv_right.setImageResource(R.drawable.icon_payment_hexiao);
            } else if ("挂账".equals(item.paymentTypeName)) {
                iv_right.setImageResource(R.drawable.icon_payment_guazhang);
            }

            return convertView;
        }
    }

}
