/*
 * Shows one tab of orders as a pull-to-refresh list that loads more pages as you scroll, filtered
 * by the key the subclass returns from getTabType(). Each load goes through loadOrders to
 * OrderFilterLoader.loadOrders and ends in requestCallback. The callback merges the page into the
 * shared orders list, removes duplicates by orderId, sorts newest first, and picks the one view
 * type the adapter shows: items, empty or retry. Reloads come from a pull-down, scrolling to the
 * bottom, the retry row, OrderListChangeNotifier change events that match the tab, and login
 * events from EventBus. Both listeners are registered in onViewCreated and released in
 * onDestroyView.
 */
package com.cx580.paludina.functionModule.order.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.common.EmptyViewHolder;
import com.cx580.paludina.common.ErrorViewHolder;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.order.loader.OrderFilterLoader;
import com.cx580.paludina.functionModule.order.model.Order;
import com.cx580.paludina.functionModule.order.model.OrderChangeListener;
import com.cx580.paludina.functionModule.order.model.OrderListChangeNotifier;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.util.SwipeRefreshHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.PagedListData;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.webview.common.BaseWebViewManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单列表tab Fragment
 */
public abstract class OrderListTabBaseFragment extends BaseFragment implements OrderChangeListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Backing list shared by the adapter, the view holders and every callback; only
     * requestCallback adds to it, and resetList clears it.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, goes up only after a loaded page that returned items,
     * and goes back to 1 in resetList.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    private String tabKey = "";//tab tag 由自 getTabType() 设定
    /**
     * Stays true until a load succeeds, so refreshIfNeeded reloads only a tab that has never
     * loaded or was marked stale through setNeedRefresh.
     */
    private boolean needRefresh = true;
    /**
     * Set just before each request and cleared in onSuccess; the scroll listener reads it so it
     * does not start a second page request.
     */
    private boolean loading = false;//请求进行中
    /**
     * A pull-down always starts over from page 1 rather than adding to the current pages.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadOrders(true);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false only when the list cannot move further down, so
            // every scroll step above the bottom returns here.
            if (recyclerView.canScrollVertically(1)) return;
            //滑到底部加载更多
            if (orders.size() > 0) {
                // onScrolled fires many times per gesture, so hasMore and loading together keep it
                // to one request per page; the size check above keeps the empty or retry row from
                // paging.
                if (adapter.hasMore && !loading) {
                    loadOrders(false);
                }
            }
        }
    };
    private LoadCallback requestCallback = new LoadCallback() {
        @Override
        public void onStart() {
            super.onStart();
            // The spinner shows for paging requests too, not only for pull-downs.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onSuccess(Object response) {
            super.onSuccess(response);
            loading = false;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // The response is assumed to be a PagedListData; any other type fails this cast.
            PagedListData data = (PagedListData) response;
            // Success branch: an empty page leaves pageNo unchanged, so the same page number is
            // asked for next time.
            if (data.loaded) {
                if (data.items != null && data.items.size() > 0) {
                    pageNo += 1;
                    orders.addAll(data.items);
                }
                needRefresh = false;
                adapter.setHasMore(data.hasMore);
            } else {
                ToastUtils.showToast(MainApplication.getInstance(), data.message);
                if (orders.size() < 1 && data.items != null) {
                    orders.addAll(data.items);
                }
            }
            //按 orderId 去重
            if (orders.size() > 0) {
                // Keeps the first order for each id. For example, orders A(first), B, A(second)
                // give the id set {A, B} and the result A(first), B. The set's iteration order is
                // arbitrary, which is why the list is sorted again afterwards.
                Set<String> ids = new HashSet<>();
                List<Order> oldOrders = new ArrayList<>();
                for (Order order : orders) {
                    oldOrders.add(order);
                    ids.add(order.orderId);
                }
                orders.clear();
                for (String id : ids) {
                    for (Order order : oldOrders) {
                        if (order.orderId.equalsIgnoreCase(id)) {
                            orders.add(order);
                            break;
                        }
                    }
                }
                // The adapter has one view type for the whole list. It shows rows whenever orders
                // exist; with no orders it shows the empty row after a successful load, or the
                // retry row after a failure.
                adapter.setViewType(adapter.TYPE_ITEM);
            } else {
                if (data.loaded) {
                    adapter.setViewType(adapter.TYPE_EMPTY);
                } else {
                    adapter.setViewType(adapter.TYPE_RETRY);
                    adapter.setRetryListener(retryClickListener);
                }
            }
            //按照时间降序排序
            Collections.sort(orders, comparator);
            // The list has been rebuilt and reordered, so every row is bound again rather than
            // only the changed ranges.
            adapter.notifyDataSetChanged();
        }
    };
    private OrderTimeComparator comparator = new OrderTimeComparator();//排序器

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_swipe_layout_and_recycle_view, null);
        initViews(view);
        setListeners();
        // Runs after the views are set up and before any load, because every request and every
        // onOrderChange match uses tabKey.
        initTabKey();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister calls in onDestroyView, so change and login events reach only
        // a fragment whose view exists.
        registerOrderListener();
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe);
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        SwipeRefreshHelper.applyColorScheme(swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initTabKey() {
        // The result is the filter key sent with each load and split on commas in onOrderChange.
        tabKey = StringUtils.toSafeString((Object) getTabType());
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Returns to the first page and clears the shown orders. The adapter's view type is unchanged,
     * so an empty or retry row can still show until the next response.
     */
    public void resetList() {
        pageNo = 1;
        pageSize = 15;
        orders.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * adapter is null until onCreateView runs, so a call made before the view exists does nothing.
     */
    public void refreshIfNeeded() {
        if (needRefresh && adapter != null) {
            loadOrders(true);
        }
    }

    /**
     * EmptyViewHolder gets the text when it is created, so a new value shows only in empty rows
     * created after this call.
     */
    public void setEmptyText(String emptyText) {
        if (adapter != null) {
            adapter.setEmptyText(emptyText);
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * With reset, the list is cleared and page 1 is requested with the reset flag; without it, the
     * next pageNo is appended.
     */
    protected void loadOrders(boolean reset) {
        if (reset) {
            resetList();
        }
        loading = true;
        OrderFilterLoader.loadOrders(pageNo, pageSize, reset, tabKey, requestCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterOrderListener();
        EventBus.getDefault().unregister(this);
    }

    private void registerOrderListener() {
        OrderListChangeNotifier.getInstance().register(this);
    }

    private void unregisterOrderListener() {
        OrderListChangeNotifier.getInstance().unregister(this);
    }

    /**
     * An empty orderType refreshes only tabs whose key is empty. A non-empty type must equal one
     * comma-separated part of the key. Example: key "" and type "2" gives [""], so nothing
     * reloads; key "3,4" and type "34" also does not match.
     */
    @Override
    public void onOrderChange(String orderType) {
        boolean refresh;
        if (TextUtils.isEmpty(orderType)) {
            refresh = TextUtils.isEmpty(tabKey);
        } else {
            // A tab of several statuses ("3,4") refreshes for each of them.
            refresh = java.util.Arrays.asList(tabKey.split(",")).contains(orderType);
        }
        if (refresh) {
            LogUtils.logDebug("order_log", this.getClass().getSimpleName() + "OrderListTabBaseFragment#notifyOrderChange");
            loadOrders(true);
        }
    }

    /**
     * Marks every order with this id as read and passes it to OrderFilterLoader.markOrderRead,
     * then rebinds so the badge disappears.
     */
    @Override
    public void onOrderRead(String orderId) {
        LogUtils.logDebug("order_log", this.getClass().getSimpleName() + "#notifyOrderRead:orderId:" + orderId);
        if (adapter != null) {
            for (Order order : orders) {
                if (order.orderId.equals(orderId)) {
                    order.updateRead();
                    OrderFilterLoader.markOrderRead(order);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Given to the adapter only when a failed load leaves nothing to show; a click reloads from
     * page 1.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadOrders(true);
        }
    };

    /**
     * Supplies the tab's status filter. It may be a comma-separated list, which onOrderChange
     * splits.
     */
    @Nullable
    public abstract String getTabType();

    /**
     * Renders either the order rows or a single placeholder row; the viewType field applies to
     * every position.
     */
    private class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public int TYPE_EMPTY = 1;
        public int TYPE_ITEM = 2;
        public int TYPE_RETRY = 3;
        /**
         * Starts as TYPE_ITEM, so a fresh list with no orders shows zero rows until the first
         * response picks a type.
         */
        private int viewType = TYPE_ITEM;
        /**
         * Default text for the empty row; setEmptyText replaces it.
         */
        private String emptyText = "\u6682\u65e0\u8ba2\u5355";
        private View.OnClickListener clickListener;//加载失败listener
        /**
         * Starts true, so reaching the bottom after the first page asks for more until a response
         * says there is none.
         */
        private boolean hasMore = true;//判断是否加载更多

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                return new OrderViewHolder(LayoutInflater.from(MainApplication.getInstance())
                        .inflate(R.layout.item_order_list_adapter, parent, false));
            }
            if (viewType == TYPE_EMPTY) {
                return new EmptyViewHolder(parent, emptyText);
            }
            if (viewType == TYPE_RETRY) {
                return new ErrorViewHolder(parent, clickListener);
            }
            // Only the three types above are ever set, so this null is not reached by the
            // callback's choices.
            return null;
        }

        public void setEmptyText(String emptyText) {
            this.emptyText = emptyText;
        }

        /**
         * 设置视图类型
         *
         * @param viewType 类型
         */
        private void setViewType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * 是否加载更多
         *
         * @param hasMore ture or false
         */
        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        /**
         * 点击重试监听
         */
        public void setRetryListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        /**
         * The same type for every position, since rows and placeholders never appear together.
         */
        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Marks the last loaded row so bind can decide whether to show the end-of-list footer.
            boolean isEndItem = position == orders.size() - 1;
            if (holder instanceof OrderViewHolder) {
                ((OrderViewHolder) holder).bind(orders.get(position), orders.size(), isEndItem, hasMore);
            }
        }

        @Override
        public int getItemCount() {
            // With no orders and a placeholder type, one row is shown; with TYPE_ITEM and no
            // orders, none is. Example: after a failed first load the count is 1 (retry row);
            // after resetList with TYPE_ITEM it is 0.
            if (orders.size() < 1 && viewType != TYPE_ITEM)
                return 1;
            else
                return orders.size();
        }
    }

    /**
     * Row for one order; instances are recycled, so bind must reset every view it changes.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvCustomerName;
        private TextView tvCreateTime;
        private TextView tvStatus;
        private View lineView;
        private View badgeView;
        private View endLayout; //列表末尾布局
        private View itemLayout; //列表item

        public OrderViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_orderTitle);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tv_customerName);
            tvCreateTime = (TextView) itemView.findViewById(R.id.tv_orderCreateTime);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_orderStatus);
            lineView = itemView.findViewById(R.id.line);
            badgeView = itemView.findViewById(R.id.badge);
            endLayout = itemView.findViewById(R.id.layout_adapterEnd);
            itemLayout = itemView.findViewById(R.id.layout_item);
        }

        /**
         * Fills the row from the order. size is passed but not used.
         */
        private void bind(final Order order, int size, boolean isEndItem, boolean hasMore) {
            // 显示截断的订单标题
            tvTitle.setText(StringUtils.ellipsize(order.orderTitle, 14));
            tvPrice.setText(getString(R.string.money_format, order.orderAmount));
            // 显示截断的渠道名称
            tvCustomerName.setText(StringUtils.ellipsize(order.channelName, 10));
            tvCreateTime.setText(order.orderTime);
            tvStatus.setText(order.orderStatusDesc);
            //显示订单未读状态
            if (order.isRead()) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
            // 根据订单状态设置状态文字样式
            switch (order.orderStatus) {
                // A switch on a String throws NullPointerException when orderStatus is null. Every
                // case sets both background and text color, because a recycled row would otherwise
                // keep the previous order's style.
                case "0":
                    tvStatus.setBackgroundResource(R.drawable.bg_shape_order_status);
                    tvStatus.setTextColor(MainApplication.getColorRes(R.color.colorAccent));
                    break;
                case "1":
                    if (!order.isRead()) {
                        badgeView.setVisibility(View.VISIBLE);
                    }
                    tvStatus.setBackgroundResource(R.color.transparent);
                    tvStatus.setTextColor(MainApplication.getColorRes(R.color.text_gray));
                    break;
                case "2":
                    // For status "2", only orders of type "210" get the highlighted style; all
                    // other types get the plain style.
                    if ("210".equals(order.orderType)) {
                        tvStatus.setBackgroundResource(R.drawable.bg_shape_order_status);
                        tvStatus.setTextColor(MainApplication.getColorRes(R.color.colorAccent));
                    } else {
                        tvStatus.setBackgroundResource(R.color.transparent);
                        tvStatus.setTextColor(MainApplication.getColorRes(R.color.text_gray));
                    }
                    break;
                case "71":
                    if ("210".equals(order.orderType)) {
                        tvStatus.setBackgroundResource(R.color.transparent);
                        tvStatus.setTextColor(MainApplication.getColorRes(R.color.text_gray));
                    } else {
                        tvStatus.setBackgroundResource(R.color.transparent);
                        tvStatus.setTextColor(MainApplication.getColorRes(R.color.text_gray));
                    }
                    break;
                case "8":
                    tvStatus.setBackgroundResource(R.color.transparent);
                    tvStatus.setTextColor(Color.parseColor("#dddddd"));
                    break;
                case "3":
                    tvStatus.setBackgroundResource(R.color.transparent);
                    tvStatus.setTextColor(Color.parseColor("#dddddd"));
                    break;
                case "4":
                    tvStatus.setBackgroundResource(R.color.transparent);
                    tvStatus.setTextColor(Color.parseColor("#FF4444"));
                    break;
                default:
                    tvStatus.setBackgroundResource(R.color.transparent);
                    tvStatus.setTextColor(MainApplication.getColorRes(R.color.text_gray));
                    break;
            }
            // 最后一项且没有更多数据时显示末尾布局
            if (isEndItem) {
                // The footer shows only on the last row once the server reports no more pages; the
                // other branches hide it again on recycled rows.
                if (hasMore) {
                    endLayout.setVisibility(View.GONE);
                } else {
                    endLayout.setVisibility(View.VISIBLE);
                }
            } else {
                endLayout.setVisibility(View.GONE);
            }
            //订单详情链接
            final String url = order.orderDetailUrl;
            // A row is clickable only when it has a non-empty detail URL that StringUtils.isUrl
            // accepts; setEnabled(false) keeps a listener left over from a recycled binding from
            // firing.
            if (!TextUtils.isEmpty(url) && StringUtils.isUrl(url)) {
                itemLayout.setEnabled(true);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL is read from the order when the click happens, not from the
                        // value captured at bind time.
                        String clickedOrderUrl = order.orderDetailUrl;
                        BaseWebViewManager.openPage(getActivity(), clickedOrderUrl);
                        //标记已读
                        if (!order.isRead()) {
                            markOrderRead(order);
                        }
                    }
                });
            } else {
                itemLayout.setEnabled(false);
            }
        }

        /**
         * 标记已读
         */
        private void markOrderRead(final Order clickedOrder) {
            // The read is sent through OrderListChangeNotifier rather than set on the row here.
            // The visible update then comes through onOrderRead when the notifier calls it.
            OrderListChangeNotifier.getInstance().onOrderRead(clickedOrder.orderId);
        }
    }


    /**
     * 订单时间降序比较器
     */
    private class OrderTimeComparator implements Comparator {

        /**
         * Raw Comparator, so each element is cast to Order; the orders list holds only Order
         * values.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareByOrderTime((Order) o1, (Order) o2);
        }

        /**
         * Both times are parsed with the pattern "yyyy.MM.dd HH:mm", and the later one sorts
         * first. Example: on the same day, 10:30 against 09:15 gives dt1 > dt2 and returns -1, so
         * the 10:30 order comes first; equal times return 0 and keep their relative place.
         */
        public int compareByOrderTime(Order lhs, Order rhs) {
            long dt1 = DateUtils.parseToMillis("yyyy.MM.dd HH:mm", lhs.orderTime);
            long dt2 = DateUtils.parseToMillis("yyyy.MM.dd HH:mm", rhs.orderTime);
            int result = 0;
            if (dt1 > dt2) {
                result = -1;
            } else if (dt1 != dt2 && dt1 < dt2) {
                result = 1;
            }
            return result;
        }
    }

    //=========================== 接收各模块消息 ===============================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyCenterEvent(EventMessage event) {
        // Runs on the main thread because of ThreadMode.MAIN, so it may touch the list and adapter
        // directly; null events are ignored.
        if (event == null) {
            return;
        }
        switch (event.action) {
            //登录消息
            case LOGIN:
                // A LOGIN event is expected to carry a FlagPair; flagOne being true reloads the
                // tab from page 1, and any other data here would fail the cast.
                FlagPair flag = (FlagPair) event.data;
                //只需登陆成功消息
                if (flag.flagOne) {
                    loadOrders(true);
                }
                break;
            default:
                break;
        }
    }
}
