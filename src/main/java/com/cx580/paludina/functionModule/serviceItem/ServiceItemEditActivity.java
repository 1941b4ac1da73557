/*
 * One screen both adds and edits a service item. readIntent picks the mode from whether an item
 * extra was passed, and it runs before the views are bound because bindData and bindListeners read
 * item and parentList. Toggling the common or enabled switch writes the new flags into matching
 * items of the received category list through syncParentItems, so later common-item counts see the
 * change. Saving validates the columns, fills the price (plus name and sort number when adding),
 * and hands the item to ServiceItemTasks.saveServiceItem. The title-bar toggle instead saves only
 * the id and enabled flag immediately.
 */
package com.cx580.paludina.functionModule.serviceItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.applib.widget.CommonDialog;
import com.suke.widget.SwitchButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务项目编辑页面，添加和编辑复用此页面
 */
public class ServiceItemEditActivity extends StateActivity {

    /**
     * Keys shared by start, which writes the extras, and readIntent, which reads them.
     */
    private static final String SERVICE_ITEM_EXTRA = "SERVICE_ITEM";
    private static final String PARENT_LIST_EXTRA = "SERVICE_ITEM_PARENT_LIST";

    /**
     * Built lazily on first use in showTypeDialog and reused after that.
     */
    private CommonDialog typeDialog;// 项目分类列表弹窗
    private ColumnView nameColumn;        // 项目名称输入框
    private ColumnView typeColumn;        // 项目分类
    private ColumnView priceColumn;       // 门店价输入框
    private SwitchButton normalUseSwitch; // 是否常用
    private SwitchButton openSwitch;      // 是否启用
    private ActionButton submitButton;    // 提交按钮

    /**
     * 项目分类列表，常用及启用状态变化时同步到其中的项目
     */
    private List<ServiceItemParent> parentList;

    /**
     * 当前编辑的服务项，新增时为新建的对象，编辑时为传入的对象
     */
    private ServiceItem item;

    // 编辑页面状态，默认为新增模式
    private PageMode mode = PageMode.ADD;

    /**
     * EDIT locks the name and category, shows the title-bar enable toggle, and skips the
     * duplicate-name check in save.
     */
    public enum PageMode {
        ADD,   // 新增
        EDIT,  // 编辑
    }

    /**
     * 启动新增项目页面
     */
    public static void start(Activity activity, List<ServiceItemParent> parentList) {
        // A null target makes readIntent choose ADD mode.
        start(activity, null, parentList);
    }

    /**
     * 启动编辑项目页面
     */
    public static void start(Activity activity, ServiceItem target, List<ServiceItemParent> parentList) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ServiceItemEditActivity.class);
        // Extras are only added when non-null; readIntent turns a missing list into an empty one
        // and a missing item into a blank new ServiceItem.
        if (target != null) {
            intent.putExtra(SERVICE_ITEM_EXTRA, target);
        }
        if (parentList != null) {
            // The list is sent as a Serializable extra, so the concrete list type and its items
            // must be serializable.
            intent.putExtra(PARENT_LIST_EXTRA, (Serializable) parentList);
        }
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 数据对象初始化
        readIntent();
        // readIntent has already set item, parentList and mode, which the binding steps below rely
        // on.
        String title = getResources().getString(R.string.page_name_service_item_edit);
        setPageName(title);
        // UI初始化
        setContentView(R.layout.activity_service_item_edit);
        initTitleBar(title);
        initViews();
        bindListeners();
        // 数据绑定
        bindData();
    }

    private void initViews() {
        nameColumn = findViewById(R.id.cv_name);
        typeColumn = findViewById(R.id.cv_type);
        priceColumn = findViewById(R.id.cv_shopPrice);
        normalUseSwitch = findViewById(R.id.sw_normalUse);
        openSwitch = findViewById(R.id.sw_open);
        submitButton = findViewById(R.id.action_button);

        // 为输入框文字标题增加*显示红色
        String nameTextLeft = "项目名称" + "<font color='#FF4444'>" + "*" + "</font>";
        // Html.fromHtml renders the red asterisk that marks a required field; in EDIT mode
        // bindData replaces the name and category labels with plain text without it.
        nameColumn.setTextLeft(Html.fromHtml(nameTextLeft));
        String typeTextLeft = "项目分类" + "<font color='#FF4444'>" + "*" + "</font>";
        typeColumn.setTextLeft(Html.fromHtml(typeTextLeft));
        String priceTextLeft = "门店价(元)" + "<font color='#FF4444'>" + "*" + "</font>";
        priceColumn.setTextLeft(Html.fromHtml(priceTextLeft));
    }

    // 读入intent参数，确定页面的模式（ADD / EDIT）
    private void readIntent() {
        // An empty list instead of null lets every later loop over parentList skip null checks.
        Intent intent = getIntent();
        item = (ServiceItem) intent.getSerializableExtra(SERVICE_ITEM_EXTRA);
        parentList = (List<ServiceItemParent>) intent.getSerializableExtra(PARENT_LIST_EXTRA);
        if (parentList == null) {
            parentList = new ArrayList<>();
        }
        if (item == null) {
            mode = PageMode.ADD;
            item = new ServiceItem();// 新增模式下新建对象
        } else {
            mode = PageMode.EDIT;
        }
    }

    private void bindData() {
        nameColumn.setTextRight(item.serviceProjectName);
        typeColumn.setTextRight(item.projectTypeName);
        priceColumn.setTextRight(item.shopPrice);
        normalUseSwitch.setSelected(item.isOften());

        // In edit mode only the price and the switches stay editable, matching save, which writes
        // the name and sort number only when adding.
        if (mode == PageMode.EDIT) {// 编辑模式
            rightTitleView.setVisibility(View.VISIBLE);
            updateToggleText(item.isOpen());
            nameColumn.setBackgroundColor(Color.parseColor("#FBFBFB"));
            nameColumn.getTvRight().setEnabled(false);
            nameColumn.setTextLeft("项目名称");
            nameColumn.setTextLeftColor("#ABABAB");
            nameColumn.setTextRightColor("#ABABAB");

            typeColumn.setBackgroundColor(Color.parseColor("#FBFBFB"));
            typeColumn.setEnabled(false);
            typeColumn.setNeedNextIcon(false);
            typeColumn.setTextLeft("项目分类");
            typeColumn.setTextLeftColor("#ABABAB");
            typeColumn.setTextRightColor("#ABABAB");
        }
    }

    private void bindListeners() {
        typeColumn.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        normalUseSwitch.setOnClickListener(this);

        // 门店价输入框，输入不合法时去掉最后一个字符
        priceColumn.getTvRight().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text after an insertion is rejected, the inserted span from start to
                // start+count is cut out. For example, typing "x" at position 2 of "12" gives
                // start 2 and count 1, so a rejected "12x" returns to "12" with the cursor at 2.
                String inputValue = s.toString();
                // Empty text skips validation, so the field can always be cleared.
                if (inputValue.length() > 0) {
                    // setTextRight below would fire this watcher again, so it is detached for the
                    // rewrite.
                    priceColumn.getTvRight().removeTextChangedListener(this);
                    boolean valid = StringUtils.isValidAmount(inputValue);
                    int cursor = start + count;
                    if (!valid) {
                        inputValue = inputValue.substring(0, start) + inputValue.substring(start + count);
                        cursor = start;
                    }
                    priceColumn.setTextRight(inputValue);
                    // 设置输入框光标位置到输入处
                    ((EditText)priceColumn.getTvRight()).setSelection(Math.min(cursor, inputValue.length()));
                    priceColumn.getTvRight().addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 常用开关
        normalUseSwitch.setChecked(item.isOften());
        // The initial state is set before this listener is attached, so it does not trigger the
        // limit check or a sync.
        normalUseSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // Counts the common items in parentList; the limit is only checked when
                    // switching on.
                    int originNums = countOftenItems();
                    // With 4 items already common, switching on a fifth shows the notice;
                    // confirming it turns the switch back off, and item.isOften is not set in this
                    // branch.
                    if (originNums >= 4) {
                        String title = "";
                        String message = "常用项目最多4个，请重新设置";
                        String leftBtn = "";
                        String rightBtn = "确认";
                        AlertDialogManager.showCustomDialog(activity,
                                title, message, leftBtn, rightBtn, null, new AlertDialogManager.DialogClickListener() {
                                    @Override
                                    public void onClick(AlertDialog dialog) {
                                        AlertDialogManager.dismissDialog(dialog);
                                        view.setChecked(false);
                                    }
                                }, false, true);
                    } else {
                        item.setOften(isChecked);
                    }
                } else {
                    item.setOften(isChecked);
                }
                // Runs after every change, including a rejected one, copying the item's current
                // flags into the list.
                syncParentItems(item);// 同步状态
            }

        });

        // 启用开关，启用状况
        openSwitch.setChecked(item.isOpen());
        openSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                item.setOpen(isChecked);
                syncParentItems(item);// 同步状态到列表对象中
            }
        });
    }

    /**
     * Matches by projectId and copies the common and enabled flags into each match. A new item in
     * ADD mode has an empty id, so it only matches list entries whose id is also empty.
     */
    private void syncParentItems(ServiceItem targetItem) {
        if (targetItem == null) {
            return;
        }
        for (ServiceItemParent parent : parentList) {
            List<ServiceItem> itemList = parent.mchBasisProjectList;
            if (itemList == null) {
                continue;
            }
            for (ServiceItem tempItem : itemList) {
                if (tempItem.projectId.equals(targetItem.projectId)) {
                    tempItem.isOften = targetItem.isOften;
                    tempItem.setOpen(targetItem.isOpen());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (InputValidator.isThrottled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.action_button) {// 保存提交
            save();
        } else if (id == R.id.cv_type) {// 点击选择项目分类
            showTypeDialog();
        } else if (id == R.id.tv_titleRight) {// 编辑页面启用、禁用
            // Disabling asks for confirmation first; enabling happens at once.
            if (item.isOpen()) {// 确认弹窗
                String title = "";
                String message = "确定要禁用？";
                String leftBtn = "取消";
                String rightBtn = "确认";
                AlertDialogManager.showCustomDialog(activity, title, message, leftBtn, rightBtn,
                        null, new AlertDialogManager.DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                AlertDialogManager.dismissDialog(dialog);
                                toggleOpen();
                            }
                        }, false, true);
            } else {
                toggleOpen();
            }
        }
        // Runs after the branches for every click that passed the throttle.
        super.onClick(v);
    }



    /**
     * Flips the enabled state, updates the title text, switch and category list, then saves
     * straight away instead of waiting for the submit button.
     */
    private void toggleOpen() {
        item.setOpen(!item.isOpen());
        updateToggleText(item.isOpen());
        openSwitch.setChecked(item.isOpen());
        syncParentItems(item);
        // 保存状态
        ServiceItem pojo = new ServiceItem();
        pojo.setOpen(item.isOpen());
        pojo.projectId = item.projectId;
        ServiceItemTasks.saveServiceItem(true, pojo, null);
    }


    private void showTypeDialog() {
        // The adapter reads parentList and item each time it draws, so the cached dialog reflects
        // the current selection.
        if (typeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_service_item_type_list, null);
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ServiceItemListAdapter());
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (typeDialog != null && typeDialog.isShowing()) {
                        typeDialog.dismiss();
                    }
                }
            });
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setContentView(view);
            typeDialog = builder.create();
        }
        typeDialog.show();
    }

    /**
     * Checks in order and only the first failure is shown: empty name, duplicate name (ADD only),
     * no category, empty price. Price format is enforced earlier by the price watcher.
     */
    private void save() {
        // 进行页面数据校验
        String nameText = nameColumn.getTextRight();
        String typeText = typeColumn.getTextRight();
        String priceText = priceColumn.getTextRight();

        String errorInfo = "";
        if (TextUtils.isEmpty(nameText)) {
            errorInfo = getString(R.string.service_item_name_input_hint);
        } else if (mode == PageMode.ADD && isNameDuplicate(nameText)) {
            errorInfo = "项目名称不能重复，请重新输入";
        } else if (TextUtils.isEmpty(typeText)) {
            errorInfo = "请选择项目分类";
        } else if (TextUtils.isEmpty(priceText)) {
            errorInfo = getString(R.string.service_item_shop_price_input_hint);
        }

        if (!TextUtils.isEmpty(errorInfo)) {
            ToastUtils.showToastQuick(errorInfo);
            return;
        }

        item.shopPrice = priceText;
        if (mode == PageMode.ADD) {
            // The new item goes after the existing items in its chosen category: a category
            // holding 3 items gives sortNo "4", and one with no item list gives "1".
            item.sortNo = (countTypeItems() + 1) + "";
            item.serviceProjectName = nameText;
        }
        // 进行保存动作
        ServiceItemTasks.saveServiceItem(mode == PageMode.EDIT, item, new LoadingCallback(this) {

            @Override
            public void onStart() {
                super.onStart();
                submitButton.startLoading();
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                submitButton.stopLoading();
                // The page only closes on a successful Result; otherwise it stays open, and
                // loading has already been stopped either way.
                if (data instanceof Result) {// 添加或修改成功
                    Result result = (Result) data;
                    if (result.success) {
                        finishIfAllowed();
                    }
                }
            }

        });
    }

    /**
     * Lists the categories for the selection dialog, with the radio icon marked for the item's
     * current category.
     */
    private class ServiceItemListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            final ServiceItemParent parentItem = parentList.get(position);
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_service_item_list_adapter, null);
            TextView nameView = itemView.findViewById(R.id.tv_name);
            nameView.setText(parentItem.projectTypeName);
            ImageView iv_radio = itemView.findViewById(R.id.iv_radio);
            iv_radio.setSelected(parentItem.projectTypeId.equals(item.projectTypeId));
            // Only the radio icon reacts to taps. A tap copies the category id and name into the
            // item and the column, redraws the list, and closes the dialog.
            iv_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.projectTypeName = parentItem.projectTypeName;
                    item.projectTypeId = parentItem.projectTypeId;
                    typeColumn.setTextRight(parentItem.projectTypeName);
                    notifyDataSetChanged();
                    if (typeDialog != null && typeDialog.isShowing()) {
                        typeDialog.dismiss();
                    }
                }
            });
            return itemView;
        }

    }

    // 当前分类下的项目数量
    private int countTypeItems() {
        // Takes the list size of the matching category; if several categories share the id, the
        // last one wins.
        int count = 0;
        for (ServiceItemParent parent : parentList) {
            if (parent.projectTypeId.equals(item.projectTypeId)) {
                if (parent.mchBasisProjectList != null) {
                    count = parent.mchBasisProjectList.size();
                }
            }
        }
        return count;
    }

    // 项目是否重复
    private boolean isNameDuplicate(String newName) {
        // Exact, case-sensitive comparison against every item in every category, stopping at the
        // first match.
        boolean result = false;
        for (ServiceItemParent parent : parentList) {
            if (parent.mchBasisProjectList != null) {
                for (ServiceItem pItem : parent.mchBasisProjectList) {
                    if (pItem.serviceProjectName.equals(newName)) {
                        result = true;
                        break;
                    }
                }
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    // 常用项目数量
    private int countOftenItems() {
        // Counts common items across all categories, not just the item's own.
        int count = 0;
        for (ServiceItemParent parent : parentList) {
            if (parent.mchBasisProjectList != null) {
                for (ServiceItem tempItem : parent.mchBasisProjectList) {
                    if (tempItem.isOften()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    // 根据启用状态更新页面按钮文字
    private void updateToggleText(boolean isOpen) {
        // The text names the action a tap will take, which is the opposite of the current state.
        if (isOpen) {
            rightTitleView.setText("禁用");
            rightTitleView.setTextColor(Color.parseColor("#6A6A6A"));
        } else {
            rightTitleView.setText("启用");
            rightTitleView.setTextColor(Color.parseColor("#2582EA"));
        }
    }

}
