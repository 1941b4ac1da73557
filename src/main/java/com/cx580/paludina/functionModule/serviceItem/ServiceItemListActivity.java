/*
 * Shows service-item categories and their items in an expandable list, with a switch per item for
 * its open state, an add button, and a sort action in the title bar. Data loaded through
 * ServiceItemTasks.loadParentItems lands in parentItems; buildParentModels derives the view models
 * from it, and switch changes flow back through syncOpenState. EventBus registration in onCreate
 * and removal in onDestroy let LOGIN and SERVICE_ITEM_INFO_CHANGE events trigger a reload. The
 * sort screen's result comes back through onActivityResult, which reorders items in place,
 * renumbers sortNo and sends the order to the server.
 */
package com.cx580.paludina.functionModule.serviceItem;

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
import com.drarinor.applib.widget.ZhjExpandableListView.ChildModel;
import com.drarinor.applib.widget.ZhjExpandableListView.OnChildItemClickListener;
import com.drarinor.applib.widget.ZhjExpandableListView.OnChildItemSwitchClickListener;
import com.drarinor.applib.widget.ZhjExpandableListView.ParentModel;
import com.drarinor.applib.widget.sortList.SortItem;
import com.drarinor.applib.widget.sortList.SortListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceItemListActivity extends StateActivity {

    private ZhjExpandableListView expandableList;
    private TextView               addButton;

    /**
     * The two lists are parallel: parentModels[i] is built from parentItems[i], and both the click
     * handlers and syncOpenState index one by the other's positions, so only buildParentModels
     * should refill parentModels.
     */
    private List<ServiceItemParent> parentItems  = new ArrayList<>();
    private List<ParentModel>       parentModels = new ArrayList<>();

    /**
     * Does nothing for a null activity.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ServiceItemListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();

        String title = getResources().getString(R.string.page_name_service_item_list);
        setPageName(title);
        setContentView(R.layout.activity_servie_item_list);
        initTitleBar(title);
        initViews();
        bindListeners();
        initData();

        // Pairs with the unregister in onDestroy; while registered, onNotifyEvent can reload the
        // list.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // The right title view serves as the sort button; bindListeners routes its clicks to this
        // activity's onClick.
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("排序");

        expandableList = (ZhjExpandableListView) findViewById(R.id.listView);
        addButton = (TextView) findViewById(R.id.tv_add);
    }

    private void initData() {
        loadServiceItems();
    }

    private void readIntent() {
        getIntent();
    }

    /**
     * 加载服务项目.
     */
    private void loadServiceItems() {
        ServiceItemTasks.loadParentItems(new LoadingCallback(this) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A failed result, or one that is not a Result, leaves the current list and view
                // unchanged.
                if (result instanceof Result) {
                    Result taskResult = (Result) result;
                    if (taskResult.success && taskResult.data != null) {
                        // loadParentItems always sets data to a List of ServiceItemParent, empty
                        // rather than null on failure, so this cast holds.
                        List<ServiceItemParent> list = (List<ServiceItemParent>) taskResult.data;
                        parentItems.clear();
                        parentItems.addAll(list);

                        // The models must be rebuilt from the new parentItems before setData,
                        // since the view reads only parentModels.
                        buildParentModels();
                        expandableList.setData(parentModels);
                    }
                }
            }
        });
    }

    private void bindListeners() {
        expandableList.setOnChildItemClickListener(new OnChildItemClickListener() {
            @Override
            public void onChildItemClick(View childView, int childPosition, View parentView, int
                    parentPosition) {
                // Both positions index parentItems directly, which is valid only while
                // parentModels stays aligned with it.
                ServiceItemEditActivity.start(activity, parentItems.get(parentPosition)
                        .mchBasisProjectList.get(childPosition), parentItems);
            }
        });
        expandableList.setOnChildItemSwitchClickListener(new OnChildItemSwitchClickListener() {
            @Override
            public void onClick(View view, int childPosition, int
                    parentPosition, boolean isChecked) {
                // 同步isOpen状态.
                syncOpenState();

                // Feeds the same models back so the list redraws with the toggled switch.
                expandableList.setData(parentModels);

                // 调用接口.
                if (parentItems.size() > parentPosition) {
                    // Positions outside the data skip the server call, but the local open state
                    // was already synced above.
                    List<ServiceItem> items = parentItems.get(parentPosition).mchBasisProjectList;
                    if (items.size() > childPosition) {
                        final ServiceItem item = items.get(childPosition);
                        // syncOpenState has already written the new state into this item, so the
                        // request carries the toggled value.
                        ServiceItemTasks.updateOpenState(item, new
                                LoadingCallback(activity) {
                                    @Override
                                    public void onSuccess(Object result) {
                                        super.onSuccess(result);
                                        if (result instanceof Result) {
                                            Result taskResult = (Result) result;
                                            if (!taskResult.success) {
                                                // On failure the flag is flipped back and the models
                                                // rebuilt from parentItems, so a switch turned on
                                                // returns to off.
                                                item.setOpen(!item.isOpen());
                                                expandableList.setData(buildParentModels());
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });
        addButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    /**
     * Copies each child switch state from parentModels into the matching item by index, for
     * example parentModels[1].childModelList[3].isOpen into parentItems[1].mchBasisProjectList[3].
     * It assumes both lists were built together so their sizes match; a category with a null item
     * list is skipped.
     */
    private void syncOpenState() {
        // 同步isOpen状态.
        for (int i = 0; i < parentModels.size(); ++i) {
            ParentModel parentModel = parentModels.get(i);
            ServiceItemParent parent = parentItems.get(i);
            if (parent.mchBasisProjectList == null) {
                continue;
            }
            for (int j = 0; j < parent.mchBasisProjectList.size(); ++j) {
                ServiceItem serviceItem = parent.mchBasisProjectList.get(j);
                serviceItem.setOpen(parentModel.childModelList.get(j).isOpen);
            }
        }
    }

    /**
     * Clears and refills the shared parentModels list rather than creating a new one, mapping
     * category name and isOpen onto parent rows and name, often, open and default flags onto child
     * rows. A null item list leaves childModelList unset. The returned list is the field itself.
     */
    private List<ParentModel> buildParentModels() {
        parentModels.clear();
        for (ServiceItemParent itemParent : parentItems) {
            ParentModel father = new ParentModel();
            father.parentLabel = itemParent.projectTypeName;
            father.isOpen = itemParent.isOpen;

            if (itemParent.mchBasisProjectList != null) {
                List<ChildModel> child = new ArrayList<>();
                for (ServiceItem parentItem : itemParent.mchBasisProjectList) {
                    ChildModel childItem = new ChildModel();
                    childItem.name = parentItem.serviceProjectName;
                    childItem.isNormal = parentItem.isOften();
                    childItem.isOpen = parentItem.isOpen();
                    childItem.isDefault = parentItem.isDefault();
                    child.add(childItem);
                }
                father.childModelList = child;
            }
            parentModels.add(father);
        }
        return parentModels;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage event) {
        if (event == null) {
            return;
        }

        // A login, or a successful save (which ServiceItemTasks.saveServiceItem announces),
        // triggers a full reload from the server.
        switch (event.action) {
            case LOGIN:
            case SERVICE_ITEM_INFO_CHANGE:
                loadServiceItems();
                break;

            default:
                break;
        }
    }

    /**
     * 模拟数据源.
     */
    public static List<ServiceItemParent> mockServiceItems() {
        // Builds 10 categories of 5 items each, with ids "1000" to "1009"; items are marked
        // default in even-numbered categories and priced "1" plus the index, so category 3 gets
        // "13".
        List<ServiceItemParent> mock = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ServiceItemParent data = new ServiceItemParent();
            data.projectTypeName = "标题" + i;
            data.projectTypeId = "100" + i;
            List<ServiceItem> items = new ArrayList<>();

            for (int j = 0; j < 5; j++) {
                ServiceItem item = new ServiceItem();
                item.isOften = "1";
                item.status = "1";
                item.serviceProjectName = "子名称" + j;
                item.projectTypeId = data.projectTypeId;
                item.projectTypeName = data.projectTypeName;
                item.shopPrice = "1" + i;
                item.isDefault = (i % 2 == 0) ? "1" : "0";
                items.add(item);
            }
            data.mchBasisProjectList = items;

            mock.add(data);
        }
        return mock;
    }

    /**
     * 模拟示例数据.
     */
    public static List<ParentModel> mockParentModels() {
        // Builds 10 parents of 5 children each, with the normal and open flags set only in
        // even-numbered parents.
        List<ParentModel> mock = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ParentModel data = new ParentModel();
            data.parentLabel = "父标题" + i;
            List<ChildModel> items = new ArrayList<>();

            for (int j = 0; j < 5; j++) {
                ChildModel item = new ChildModel();
                item.name = "子名称" + j;
                item.isNormal = (i % 2 == 0);
                item.isOpen = (i % 2 == 0);
                items.add(item);
            }
            data.childModelList = items;

            mock.add(data);
        }
        return mock;
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped before any navigation or super handling.
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_add) {
            // 新增.
            ServiceItemEditActivity.start(this, parentItems);

        } else if (id == R.id.tv_titleRight) {
            // 排序.
            SortListActivity.start(this, buildSortItems(), "基础项目");
        }
        // Runs for every click that passes the throttle check, after the branches above.
        super.onClick(v);
    }

    /**
     * Flattens the data into a parent entry followed by one child entry per item, each child
     * carrying its category name for matching in onActivityResult. Categories with a null item
     * list are left out, so categories holding 2 and 3 items give 7 entries.
     */
    private List<SortItem> buildSortItems() {
        List<SortItem> result = new ArrayList<>();
        for (ServiceItemParent parentItem : parentItems) {
            if (parentItem.mchBasisProjectList == null) {
                continue;
            }
            SortItem sortParent = new SortItem();
            sortParent.name = parentItem.projectTypeName;
            sortParent.setTypeToParent();
            result.add(sortParent);

            for (ServiceItem project : parentItem.mchBasisProjectList) {
                SortItem sortChild = new SortItem();
                sortChild.parentName = parentItem.projectTypeName;
                sortChild.name = project.serviceProjectName;
                sortChild.setTypeToChild();
                result.add(sortChild);
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2121 with non-null data is handled, and requestCode is not checked.
        if (resultCode == 2121 && data != null) {
            // 接收并同步本地排序.
            List<SortItem> sorts = (List<SortItem>) data.getSerializableExtra
                    ("RESULT_LIST");
            if (sorts != null) {
                for (ServiceItemParent parent : parentItems) {
                    List<SortItem> sortMapping = new ArrayList<>();

                    // 一级筛选.
                    for (SortItem sortItem : sorts) {
                        // Child entries are matched to categories by name, so the category name is
                        // the only link back.
                        if (sortItem.parentName.equals(parent.projectTypeName)) {
                            sortMapping.add(sortItem);
                        }
                    }

                    // Reorders the category's items in place, one target position at a time.
                    List<ServiceItem> projects = parent.mchBasisProjectList;
                    // 二级排序.
                    for (int index = 0; index < sortMapping.size(); index++) {
                        // For each returned position, the first item with that name is swapped
                        // into place. Tracing items [A,B,C] with returned order [C,A,B]: position
                        // 0 finds C at 2, giving [C,B,A]; position 1 finds A at 2, giving [C,A,B];
                        // position 2 finds B already there.
                        for (int j = 0; j < projects.size(); j++) {
                            // 筛选相同项目.
                            if (sortMapping.get(index).name.equals(projects.get(j)
                                    .serviceProjectName)) {
                                if (index != j) {
                                    Collections.swap(projects, index, j);
                                }
                                break;
                            }
                        }
                    }
                }

                // 同步排序 sortNo.
                for (int i = 0; i < parentItems.size(); i++) {
                    // Every item's sortNo is renumbered from 1 by its new position, so the third
                    // item in a category gets "3".
                    List<ServiceItem> mchList = parentItems.get(i).mchBasisProjectList;
                    if (mchList == null) {
                        continue;
                    }
                    for (int j = 0; j < mchList.size(); j++) {
                        mchList.get(j).sortNo = "" + (j + 1);
                    }
                }

                // The view updates before the request; the server update has no callback, so the
                // local order stays even if it fails.
                expandableList.setData(buildParentModels());

                // 更新排序接口.
                ServiceItemTasks.updateSortNo(parentItems);
            }
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
