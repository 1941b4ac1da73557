/*
 * Shows the merchant's payment types as an expandable list grouped by parent type, and lets the
 * user add, edit, switch on or off, and reorder them. Data arrives through
 * PayTypeTasks.fetchPayTypes into payTypeParents, and buildParentModels derives the widget's
 * parentModels from it; the two lists are kept index-aligned, and the click handlers rely on that
 * to map widget positions back to PayType objects. Toggling a switch copies the widget's states
 * back and sends one update. Reordering goes out to SortListActivity and returns through
 * onActivityResult, which reorders, renumbers and saves the whole list. The EventBus subscription
 * reloads the list on login or after a payment type is saved.
 */
package com.cx580.paludina.functionModule.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.widget.ZhjExpandableListView;
import com.drarinor.applib.widget.sortList.SortItem;
import com.drarinor.applib.widget.sortList.SortListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付方式
 */
public class PayTypeListActivity extends StateActivity {
	private ZhjExpandableListView expandableListView;
    private TextView addButton;

    /**
     * Source data as last fetched. loadPayTypes replaces it in place, so the same list object is
     * what PayTypeEditActivity receives and what onActivityResult reorders.
     */
    private List<PayTypeParent> payTypeParents = new ArrayList<>();
    /**
     * View models for the widget, one per group in payTypeParents order; after buildParentModels,
     * parentModels.get(i) describes payTypeParents.get(i).
     */
    private List<ZhjExpandableListView.ParentModel> parentModels = new ArrayList<>();

    /**
     * 启动Act
     *
     * @param activity .
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent startIntent = new Intent();
        startIntent.setClass(activity, PayTypeListActivity.class);
        activity.startActivity(startIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        String pageName = getResources().getString(R.string.page_name_pay_type_list);
        setPageName(pageName);
        setContentView(R.layout.activity_pay_type_list);
        initTitleBar(pageName);
        initViews();
        bindListeners();
        loadData();

        // Paired with the unregister in onDestroy; without that the bus would keep this activity
        // and keep delivering reload events to it after it is gone.
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        // The title bar's right view becomes the sort entry; its clicks reach onClick through the
        // listener set in bindListeners.
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("排序");

        expandableListView = (ZhjExpandableListView) findViewById(R.id.listView);
        addButton = (TextView)findViewById(R.id.tv_add);
    }

    private void loadData(){
        loadPayTypes();
    }

	/**
	* 初始化Intent
	*/
    private void initIntent() {
        getIntent();
    }

    private void loadPayTypes(){
        // onSuccess runs on the main thread once the task finishes, for failed calls too, so the
        // result flag is checked before the list is touched.
        PayTypeTasks.fetchPayTypes(new LoadingCallback(this) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                Result<List<PayTypeParent>> result = (Result)obj;
                // On failure fetchPayTypes has already shown a toast and the previous list stays
                // on screen.
                if(result.success && result.data != null){
                    List<PayTypeParent> payTypeParentList = result.data;
                    // clear and addAll keep the same list object, so other references to
                    // payTypeParents see the new groups; the models are then rebuilt before
                    // setData.
                    payTypeParents.clear();
                    payTypeParents.addAll(payTypeParentList);
                    buildParentModels();
                    expandableListView.setData(parentModels);
                }
            }
        });
    }

    private void bindListeners(){
        addButton.setOnClickListener(this);

        expandableListView.setOnChildItemClickListener(new ZhjExpandableListView.OnChildItemClickListener() {
            @Override
            public void onChildItemClick(View childView, int childPosition, View parentView, int parentPosition) {
                // Widget positions index straight into payTypeParents, which works because
                // parentModels is built from it group by group and child by child; the whole group
                // list is passed along with the tapped PayType.
                PayTypeEditActivity.start(activity, payTypeParents.get(parentPosition)
                        .mchPaymentTypeList.get(childPosition), payTypeParents);
            }
        });

        expandableListView.setOnChildItemSwitchClickListener(new ZhjExpandableListView.OnChildItemSwitchClickListener() {
            @Override
            public void onClick(View switchView, int childItemPosition, int groupPosition,
                                boolean value) {
                // The widget holds the switch state in its child models, so it is copied back into
                // the PayType objects first; setData then redraws from the updated models.
                syncOpenStates();
                expandableListView.setData(parentModels);

                //保存
                if(payTypeParents.size() > groupPosition){
                    List<PayType> payTypeList = payTypeParents.get(groupPosition).mchPaymentTypeList;
                    // The size checks skip the save when the positions fall outside the current
                    // data; only the tapped PayType is sent, carrying the open state just copied
                    // into it.
                    if(payTypeList.size() > childItemPosition){
                        PayType updatePayType = payTypeList.get(childItemPosition);
                        PayTypeTasks.updatePayTypeOpen(updatePayType);
                    }
                }
            }
        });

        rightTitleView.setOnClickListener(this);
    }

    /**
     * Pairs models and data purely by index, e.g. parentModels[1].childModelList[2].isOpen is
     * written into payTypeParents[1].mchPaymentTypeList[2].
     */
    private void syncOpenStates(){
        for(int i = 0; i < parentModels.size(); i++){
            ZhjExpandableListView.ParentModel parentModel = parentModels.get(i);
            PayTypeParent payTypeParent = payTypeParents.get(i);
            for(int j = 0; j < payTypeParent.mchPaymentTypeList.size(); j++){
                payTypeParent.mchPaymentTypeList.get(j).setOpen(parentModel.childModelList.get(j).isOpen);
            }
        }
    }

    /**
     * Rebuilds parentModels in place and returns that same list, so callers can hand it straight
     * to setData; each child model copies the name, open and default flags of its PayType.
     */
    private List<ZhjExpandableListView.ParentModel> buildParentModels(){
        parentModels.clear();
        for(int i = 0; i < payTypeParents.size(); i++){
            PayTypeParent payTypeParent = payTypeParents.get(i);
            ZhjExpandableListView.ParentModel parentModel = new ZhjExpandableListView.ParentModel();
            parentModel.parentLabel = payTypeParent.paymentTypeName;
            // Only the first group starts expanded.
            if(i == 0){
                parentModel.isOpen = true;
            }
            // A group with a null child list still gets a header, but no childModelList is
            // assigned to it.
            if(payTypeParent.mchPaymentTypeList != null){
                List<ZhjExpandableListView.ChildModel> childList = new ArrayList<>();
                for(PayType payType: payTypeParent.mchPaymentTypeList){
                    ZhjExpandableListView.ChildModel childModel = new ZhjExpandableListView.ChildModel();
                    childModel.name = payType.paymentName;
                    childModel.isOpen = payType.isOpen();
                    childModel.isDefault = payType.isDefault();
                    childList.add(childModel);
                }
                parentModel.childModelList = childList;
            }
            parentModels.add(parentModel);
        }

        return parentModels;
    }

    /**
     * Runs on the main thread, so it can reload and touch views directly. LOGIN and
     * PAY_TYPE_INFO_CHANGE both refetch the list; PayTypeTasks.savePayType posts the latter after
     * a successful save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage event) {
        if(event == null){
            return;
        }
        switch (event.action){
            case LOGIN:
            case PAY_TYPE_INFO_CHANGE:
                loadPayTypes();
                break;
            default:
                break;
        }
    }

    /**
     * Builds 10 groups with ids "1000" to "1009", each holding 5 children that copy the group's id
     * and name. Children of even-indexed groups are marked default, e.g. group 2's children get
     * isDefault "1" and group 3's get "0".
     */
    public static List<PayTypeParent> createSampleData(){
        List<PayTypeParent> payTypeParentList = new ArrayList<>();
        for(int i = 0; i < 10; i++){
            PayTypeParent payTypeParent = new PayTypeParent();
            payTypeParent.paymentTypeName = "标题" + i;
            payTypeParent.paymentTypeId = "100" + i;

            List<PayType> childList = new ArrayList<>();
            for(int j = 0; j < 5; j++){
                PayType payType = new PayType();
                payType.status = "1";
                payType.paymentName = "子名称" + j;
                payType.paymentTypeId = payTypeParent.paymentTypeId;
                payType.paymentTypeName = payTypeParent.paymentTypeName;
                payType.isDefault = (i % 2 == 0) ? "1" : "0";
                childList.add(payType);
            }
            payTypeParent.mchPaymentTypeList = childList;
            payTypeParentList.add(payTypeParent);
        }

        return payTypeParentList;
    }

    @Override
    public void onClick(View v) {
        // A throttled click returns before super.onClick, so the superclass handler is skipped as
        // well.
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = v.getId();
        if(id == R.id.tv_add){//添加支付方式
            // Add mode passes no PayType, only the current groups.
            PayTypeEditActivity.start(this, payTypeParents);

        }else if(id == R.id.tv_titleRight){
            // The flattened list from buildSortItems goes to the sort screen, and the reordered
            // list comes back through onActivityResult.
            SortListActivity.start(PayTypeListActivity.this, buildSortItems(), "结账方式");
        }

        super.onClick(v);
    }

    /**
     * Flattens the groups into one list with each parent item followed by its children, e.g.
     * Cash[A, B] and Card[C] give Cash, A, B, Card, C. Children record parentName so that
     * onActivityResult can regroup them, and groups with a null child list are left out entirely.
     */
    private List<SortItem> buildSortItems(){
        List<SortItem> sortItemList = new ArrayList<>();
        for(PayTypeParent payTypeParent: payTypeParents){
            if(payTypeParent.mchPaymentTypeList == null){
                continue;
            }

            SortItem parentSortItem = new SortItem();
            parentSortItem.name = payTypeParent.paymentTypeName;
            parentSortItem.setTypeToParent();
            sortItemList.add(parentSortItem);

            for(PayType payType: payTypeParent.mchPaymentTypeList){
                SortItem childSortItem = new SortItem();
                childSortItem.parentName = payTypeParent.paymentTypeName;
                childSortItem.name = payType.paymentName;
                childSortItem.setTypeToChild();
                sortItemList.add(childSortItem);
            }
        }

        return sortItemList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this result code with data carries a reordered list under RESULT_LIST; anything
        // else goes straight to the superclass.
        if(resultCode == 2121 && data != null){
            List<SortItem> sortItemList = (List<SortItem>)data.getSerializableExtra("RESULT_LIST");
            if(sortItemList != null){
                // Regroups the returned items by matching parentName against each group's
                // paymentTypeName, so group names must be distinct for the split to come out
                // right.
                for(PayTypeParent payTypeParent: payTypeParents){
                    List<SortItem> childSortItemList = new ArrayList<>();
                    for(SortItem sortItem: sortItemList){
                        if(sortItem.parentName.equals(payTypeParent.paymentTypeName)){
                            childSortItemList.add(sortItem);
                        }
                    }

                    List<PayType> payTypeList = payTypeParent.mchPaymentTypeList;
                    // Moves each matched PayType to its sort item's position by swapping. For
                    // example, sorted B, A, C against A, B, C: at i=0 B is found at 1 and swapped,
                    // giving B, A, C; at i=1 A is already at 1; at i=2 C is at 2. Matching is by
                    // paymentName, and the first PayType with that name is the one moved.
                    for(int i = 0; i < childSortItemList.size(); i++){
                        for(int j = 0; j < payTypeList.size(); j++){
                            if(childSortItemList.get(i).name.equals(payTypeList.get(j).paymentName)){
                                if(i != j){
                                    Collections.swap(payTypeList, i, j);
                                }
                                break;
                            }
                        }
                    }
                }

                //更新sortNo
                for(int i = 0; i < payTypeParents.size(); i++){
                    PayTypeParent payTypeParent = payTypeParents.get(i);
                    // Numbering restarts at 1 in every group and runs after the swaps, so sortNo
                    // follows the final order, e.g. three children get "1", "2", "3".
                    int sortNo = 1;
                    for(int j = 0; j < payTypeParent.mchPaymentTypeList.size(); j++){
                        PayType payType = payTypeParent.mchPaymentTypeList.get(j);
                        // The models are then rebuilt from the reordered data, and the whole list,
                        // with these sortNo values, is sent through savePaySort.
                        payType.sortNo = sortNo++ + "";
                    }
                }

                //刷新布局
                expandableListView.setData(buildParentModels());

                //上传服务器保存
                PayTypeTasks.savePaySort(payTypeParents);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
