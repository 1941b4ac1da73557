/*
 * Editor for the store's main-business list, shown as a grid with two modes. In NORMAL mode,
 * tapping a tile flips its selection and a trailing tile adds a new business; in EDIT mode,
 * non-default tiles show a delete button. loadBusinesses fills businesses from the server and
 * keeps cloned copies in originalBusinesses. Toggles, additions and deletions change businesses in
 * place and notify EditGridAdapter, whose notifyDataSetChanged also refreshes the chosen/total
 * counter. actionButton2 sends the whole list through saveMainBusiness and closes on success,
 * while actionButton goes straight to finishIfAllowed without saving.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainBusinessEditActivity extends StateActivity {
    private GridView gridView;
    private EditGridAdapter adapter;

    private View closeView;
    private TextView chooseCountText;
    private TextView editText;
    private TextView finishText;
    private View tipLayout;

    private List<MainBusiness> businesses = new ArrayList<>();

    public static void start(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, MainBusinessEditActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_main_business_edit);
        setPageName(pageName);
        setContentView(R.layout.activity_main_business_edit);
        initTitleBar(pageName);
        bindViews();
        bindClicks();
        setupGrid();
    }

    private void bindViews() {
        closeView = findViewById(R.id.iv_specClose);
        chooseCountText = (TextView) findViewById(R.id.tv_choose);
        editText = (TextView) findViewById(R.id.tv_edit);
        finishText = (TextView) findViewById(R.id.tv_finish);
        gridView = (GridView) findViewById(R.id.gridView);
        // Tip banner that the close icon hides for the rest of this screen's life.
        tipLayout=findViewById(R.id.layout_a);
    }

    private void setupGrid() {
        adapter = new EditGridAdapter();
        gridView.setAdapter(adapter);
        loadBusinesses();
    }

    /**
     * Holds clones taken at load time, so later toggles on businesses do not change them. A clone
     * that throws is logged and skipped, and then this list is shorter than businesses.
     */
    private List<MainBusiness> originalBusinesses = new ArrayList<>();
    private void loadBusinesses() {
        StoreController.loadMainBusiness(new LoadingCallback(activity) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                // Only a null payload stops the update; in that case the current grid stays as it
                // is.
                if (result.data == null) {
                    return;
                }
                businesses.clear();
                // The list is replaced wholesale, which discards any unsaved local toggles,
                // additions or deletions when refreshing.
                businesses.addAll((List<MainBusiness>) result.data);
                originalBusinesses.clear();
                for (MainBusiness business : businesses) {
                    try {
                        originalBusinesses.add((MainBusiness) business.clone());
                    } catch (Exception e) {
                        LogUtils.logError("", e);
                    }
                }
                // Through the adapter's override, this also recomputes the chosen/total counter.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With 6 businesses and 2 of them selected, "2" and "6" are passed as the format arguments;
     * the total counts every entry, selected or not.
     */
    private void updateChooseCount() {
        int total = businesses.size();
        int count = 0;
        for (MainBusiness business : businesses) {
            if (business.isSelected()) {
                count++;
            }
        }
        chooseCountText.setText(getString(R.string.activity_store_choose_business_count, ""+count, ""+total));
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadBusinesses();
    }

    private void bindClicks() {
        findViewById(R.id.actionButton).setOnClickListener(this);
        findViewById(R.id.actionButton2).setOnClickListener(this);
        closeView.setOnClickListener(this);
        editText.setOnClickListener(this);
        finishText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (InputValidator.isThrottled()) return;

        int id = v.getId();
        if (id == R.id.actionButton) {
            finishIfAllowed();
        } else if (id == R.id.actionButton2) {
            saveBusinesses();
        } else if (id == R.id.tv_edit || id == R.id.tv_finish) {
            // The edit and finish buttons both toggle the mode, and updateModeViews shows only one
            // of them at a time. The adapter is notified because getCount and each tile's binding
            // depend on the mode.
            if (mode == Mode.EDIT) {
                mode = Mode.NORMAL;
            } else {
                mode = Mode.EDIT;
            }
            updateModeViews();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.iv_specClose) {
            tipLayout.setVisibility(View.GONE);
        }
        // The base handler runs for every click that passes the throttle check, after the branch
        // above.
        super.onClick(v);
    }

    private void updateModeViews() {
        if (mode == Mode.NORMAL) {
            editText.setVisibility(View.VISIBLE);
            finishText.setVisibility(View.GONE);
        } else {
            editText.setVisibility(View.GONE);
            finishText.setVisibility(View.VISIBLE);
        }
    }

    private void saveBusinesses() {
        // The full list, selection flags included, is sent; the screen closes only when the result
        // reports success, and otherwise stays open with the edits kept.
        StoreController.saveMainBusiness(businesses, new LoadingCallback(activity) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (((Result) data).success) {
                    finishIfAllowed();
                }
            }
        });
    }

    /**
     * Read by both EditGridAdapter and BusinessViewHolder; the screen starts in NORMAL mode.
     */
    private Mode mode = Mode.NORMAL;
    private enum Mode {
        EDIT,
        NORMAL
    }

    private class EditGridAdapter extends BaseAdapter {
        /**
         * Cap on the number of businesses beyond which the add tile is no longer offered.
         */
        private final int MAX_COUNT = 20;

        @Override
        public int getCount() {
            if (mode == Mode.NORMAL) {
                // With 5 businesses in NORMAL mode there are 6 cells, the last being the add tile;
                // at 20 or more there is no add tile. EDIT mode shows only existing businesses.
                return businesses.size() >= MAX_COUNT?businesses.size():businesses.size() + 1;
            } else {
                return businesses.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // The add tile position returns an empty string instead of indexing past the list.
            if (position >= businesses.size()) return "";
            return (Serializable) businesses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateChooseCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Positions past the last business render the add tile; with 19 businesses in NORMAL
            // mode, position 19 is the add tile.
            if (position > businesses.size() - 1 && position != MAX_COUNT) {                // 新增
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_main_business_grid_adapter_add, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialogManager.showInputDialog(activity, new AlertDialogManager.InputCallback() {
                            @Override
                            public void onInput(final AlertDialog dialog, Object content) {
                                // Empty input keeps the dialog open and shows a toast.
                                if (TextUtils.isEmpty(StringUtils.toSafeString(content))) {
                                    ToastUtils.showToast(activity, "请输入主营业务名称");
                                    return;
                                }
                                // Duplicate names are rejected by an exact equals match against
                                // each productName, and the dialog stays open.
                                for (MainBusiness business : businesses) {
                                    if (content.equals(business.productName)) {
                                        ToastUtils.showToast(activity, business.productName + " 已存在");
                                        return;
                                    }
                                }
                                MainBusiness business = new MainBusiness();
                                business.productName = (String) content;
                                business.status = "1";
                                business.configFlag = "0";
                                // The entry is added locally and shown before the server call. The
                                // cache is written and the dialog closed only when the server
                                // reports success, so on failure the new tile stays in the grid
                                // with the dialog still open.
                                businesses.add(business);
                                adapter.notifyDataSetChanged();
                                StoreController.updateMainBusiness(businesses, new LoadingCallback(activity) {
                                    @Override
                                    public void onSuccess(Object data) {
                                        super.onSuccess(data);
                                        if (((Result) data).success) {
                                            ToastUtils.showToastQuick("新增成功");
                                            StoreCache.saveBusinesses(businesses);
                                            AlertDialogManager.dismissDialog(dialog);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Data tiles are inflated fresh on every call; the holder is stored as the tag but
                // is not read back.
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_main_business_grid_adapter, null);
                BusinessViewHolder viewHolder = new BusinessViewHolder(convertView);
                convertView.setTag(viewHolder);
                viewHolder.bind(businesses.get(position));
            }
            return convertView;
        }
    }

    private class BusinessViewHolder {
        View backgroundView;
        View deleteView;
        TextView nameText;

        public BusinessViewHolder(View view) {
            backgroundView = view.findViewById(R.id.bgView);
            deleteView = view.findViewById(R.id.iv_delete);
            nameText = (TextView) view.findViewById(R.id.textView);
        }

        public void bind(final MainBusiness business) {
            nameText.setText(business.productName);
            if (mode == Mode.NORMAL) {
                // In NORMAL mode the highlight mirrors the selection. A tap flips both the view
                // and the model and then notifies the adapter, so the counter updates.
                backgroundView.setSelected(business.isSelected());
                deleteView.setVisibility(View.GONE);
                backgroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backgroundView.setSelected(!backgroundView.isSelected());
                        business.setSelected(!business.isSelected());
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // EDIT mode clears the highlight and removes the click listener, so taps cannot
                // change the selection there. Default businesses never show the delete button.
                backgroundView.setSelected(false);
                backgroundView.setOnClickListener(null);
                if (!business.isDefaultBusiness()) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
            // The listener is attached in both modes, but the delete view is only visible in EDIT
            // mode for non-default entries. The removal is local and only reaches the server when
            // actionButton2 saves the list.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    businesses.remove(business);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
