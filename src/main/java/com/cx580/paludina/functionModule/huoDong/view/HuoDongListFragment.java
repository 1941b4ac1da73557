/*
 * Shows one tab's activities in a swipe-to-refresh RecyclerView; subclasses only supply the tab
 * name, which resolveType turns into the type filter passed to HuoDongTasks.loadActivityList.
 * Every load is a full reload: loadData(true) clears the shared huoDongs list, and the callback
 * refills it and picks one adapter view type, either item rows, an empty row, or an error row
 * whose click retries. Pull-to-refresh, the retry row, refreshIfVisible and the LOGIN and
 * HUO_DONG_INFO_CHANGE EventBus events all end in loadData(true). The fragment stays registered on
 * EventBus from onViewCreated until onDestroyView. A footer text opens the template list.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.common.ErrorViewHolder;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.huoDong.HuoDongTasks;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.util.SwipeRefreshHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.StringUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for the tab pages; the abstract getTabName alone decides which activities are requested.
 */
public abstract class HuoDongListFragment extends BaseFragment {

    ///////////////////////////////////////////////////////////////////////////
    // 控件
    ///////////////////////////////////////////////////////////////////////////

    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private HuoDongAdapter adapter;
    private TextView footerText;

    ///////////////////////////////////////////////////////////////////////////
    // 变量
    ///////////////////////////////////////////////////////////////////////////

    private List<HuoDongModel> huoDongs = new ArrayList<>();

    /** 是否自动加载 */
    private boolean autoLoad = true;

    ///////////////////////////////////////////////////////////////////////////
    // 生命周期函数
    ///////////////////////////////////////////////////////////////////////////

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the XML root are not applied against
        // the container.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_swipe_layout_and_recycle_view, null);
        initViews(rootView);
        bindListeners();

        // resolveType must run before loadData, because loadData passes the type field to the
        // request.
        resolveType();
        // First load runs as soon as the view is built, always from a cleared list.
        loadData(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler_view);

        SwipeRefreshHelper.applyColorScheme(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter reads the fragment's huoDongs list directly, so the adapter and loadCallback
        // share one list.
        adapter = new HuoDongAdapter();
        recyclerView.setAdapter(adapter);

        footerText = (TextView) rootView.findViewById(R.id.tv_bottom);
        // The footer is made visible for every tab.
        footerText.setVisibility(View.VISIBLE);
    }

    /** 当前Tab对应的活动类型，作为列表接口的参数 */
    private String type = "";

    /** 确认当前Tab的界面类型 */
    private void resolveType() {
        // A switch on a null String throws, so the name is first passed through
        // StringUtils.toSafeString.
        final String tabName = StringUtils.toSafeString((Object) getTabName());
        switch (tabName) {
            case HuoDongListActivity.DEFAULT_TAB_NAME:
                // E.g. OngoingHuoDongListFragment returns 发布中 and gets "0,1"; 全部 or any other name
                // falls through to "".
                type = "0,1";
                break;
            case HuoDongListActivity.OTHER_TAB_NAME:
            default:
                type = "";
                break;
        }
    }

    /**
     * 获取Tab的名称
     * @return Tab的名称
     */
    public abstract String getTabName();

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setOnScrollListener(scrollListener);

        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer opens template selection, from which a new activity is created.
                HuoDongModelListActivity.start(getActivity());
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 控件绑定
    ///////////////////////////////////////////////////////////////////////////

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh always reloads from scratch rather than appending.
            loadData(true);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean canScroll = recyclerView.canScrollVertically(1);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 业务
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 重置分页并清空列表
     */
    public void resetPaging() {
        // Clears the list and notifies at once, so old rows disappear before the response arrives.
        page = 1;

        pageSize = 15;

        // 清空原始数据
        huoDongs.clear();

        // With an empty list the row count then follows the last view type: after an empty or
        // error result one row stays visible, after an item result none does.
        adapter.notifyDataSetChanged();
    }

    public void refreshIfVisible() {
        // Ignored before onCreateView has built the adapter, and whenever auto-loading has been
        // turned off.
        if (autoLoad && adapter != null) {
            loadData(true);
        }
    }

    public void setEmptyText(String emptyText) {
        // Silently ignored before the adapter exists, so it must be called after the view is
        // created.
        if (adapter != null) {
            adapter.setEmptyText(emptyText);
        }
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    // 分页
    private int page = 1;
    private int pageSize = 15;

    /**
     * 数据加载
     */
    protected void loadData(boolean reset) {
        if (reset) {
            resetPaging();
        }
        // Pull-to-refresh, retry and events all use this same callback, so each response replaces
        // the list, whichever call triggered it.
        HuoDongTasks.loadActivityList(type, loadCallback);
    }

    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onStart() {
            super.onStart();
            // Turns the spinner on for every load, including loads not started by a pull.
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            // The spinner is stopped before the null check, so a null response still ends the
            // refresh indicator.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // On null data the list stays cleared and the adapter keeps its previous view type.
            if (data == null) {
                return;
            }
            // Unchecked cast; the task must deliver a Result whose data is a non-null List, since
            // addAll rejects null.
            Result<List<HuoDongModel>> result = (Result<List<HuoDongModel>>) data;

            List<HuoDongModel> huoDongModels = result.data;

            // 替换原始数据
            huoDongs.clear();
            huoDongs.addAll(huoDongModels);

            // Decision: a non-empty list shows item rows; an empty successful result shows the
            // empty row; an empty failed result shows the error row wired to retry.
            if (huoDongs.size() > 0) {
                adapter.setViewType(adapter.TYPE_ITEM);
            } else {
                if (result.success) {
                    adapter.setViewType(adapter.TYPE_EMPTY);
                } else {
                    adapter.setViewType(adapter.TYPE_LOADING);
                    // The listener must be set before notifyDataSetChanged, since
                    // onCreateViewHolder hands it to ErrorViewHolder only when that holder is
                    // created.
                    adapter.setClickListener(retryClickListener);
                }
            }

            adapter.notifyDataSetChanged();
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retry performs the same full reload as a pull-to-refresh.
            loadData(true);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 列表适配器
    ///////////////////////////////////////////////////////////////////////////

    private class HuoDongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Instance fields rather than constants; each value is one whole-list mode, not a per-row
         * type.
         */
        public int TYPE_EMPTY = 1;
        public int TYPE_ITEM = 2;
        public int TYPE_LOADING = 3;
        /**
         * Starts in item mode, so before the first response the list has zero rows.
         */
        private int viewType = TYPE_ITEM;
        private String emptyText = "暂无活动";
        private boolean showExtra = true;
        private View.OnClickListener clickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder w = null;

            if (viewType == TYPE_ITEM) {
                w = new HuoDongViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_activity_list_adapter, parent, false));
            } else if (viewType == TYPE_EMPTY) {
                w = new EmptyViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.view_huodong_empty, parent, false));
            } else if (viewType == TYPE_LOADING) {
                // The error row captures the click listener current at creation time.
                w = new ErrorViewHolder(parent, clickListener);
            }
            return w;
        }

        public void setEmptyText(String emptyText) {
            this.emptyText = emptyText;
        }

        private void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public void setShowExtra(boolean showExtra) {
            this.showExtra = showExtra;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the same type, so the list is either all item rows or a
            // single placeholder row.
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // E.g. with 3 activities only position 2 is the bottom row.
            boolean isBottom = position == huoDongs.size() - 1;
            // Empty and error rows need no data binding.
            if (holder instanceof HuoDongViewHolder) {
                ((HuoDongViewHolder) holder).bind(huoDongs.get(position), isBottom, showExtra);
            }
        }

        @Override
        public int getItemCount() {
            // E.g. 0 items in empty or error mode gives 1 placeholder row; 0 items in item mode
            // gives 0 rows; 5 items gives 5 rows in any mode.
            if (huoDongs.size() < 1 && viewType != TYPE_ITEM) {
                return 1;
            } else {
                return huoDongs.size();
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HuoDongViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, peopleCountText, timeText, statusText;
        private View divider;
        private View bottomDivider;
        private View itemLayout;

        public HuoDongViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            peopleCountText = (TextView) itemView.findViewById(R.id.tv_peopleCount);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            divider = itemView.findViewById(R.id.line);
            bottomDivider = itemView.findViewById(R.id.view_bottom);
            itemLayout = itemView.findViewById(R.id.layout_item);
        }

        private void bind(final HuoDongModel model, boolean isBottom, boolean showExtra) {
            titleText.setText(model.activityTitle);
            // Non-numeric or missing watch counts show as 0.
            int joinCount = CastUtils.castInt(model.userWatchNum, 0);
            peopleCountText.setText(getString(R.string.activity_list_join_count_format, joinCount + ""));
            timeText.setText(getString(R.string.start_to_end_format, model.activityBeginTime, model.activityEndTime));
            statusText.setText(HuoDongModel.getStatusStr(model.activityStatus));
            // In-progress activities show their status in the accent color, all others in gray.
            if (model.isProcessing()) {
                statusText.setTextColor(MainApplication.getColorRes(R.color.colorAccent));
            } else {
                statusText.setTextColor(MainApplication.getColorRes(R.color.text_gray));
            }
            // Only the last row shows the bottom divider.
            if (isBottom) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind, so a recycled row always opens the model it
            // currently shows.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isOldUserDriveNewUserType models open HuoDongDetailLaoLaXinActivity; all
                    // others open HuoDongDetailActivity.
                    if (model.isOldUserDriveNewUserType()) {
                        HuoDongDetailLaoLaXinActivity.start(getActivity(), model);
                    } else {
                        HuoDongDetailActivity.launch(getActivity(), model);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register in onViewCreated; EventBus rejects registering the same
        // subscriber twice, so a view rebuilt later depends on this unregister.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler ends in view updates through loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        switch (eventMessage.action) {
            case LOGIN: {
                // LOGIN reloads only when a FlagPair arrives with flagOne set; the cast fails if
                // another type is sent with this action.
                FlagPair flagPair = (FlagPair) eventMessage.data;
                if (flagPair != null && flagPair.flagOne) {
                    loadData(true);
                }
            }
            break;
            case HUO_DONG_INFO_CHANGE:
                // Any change to activity info reloads this tab's list.
                loadData(true);
                break;
            default:
                break;
        }
    }
}
