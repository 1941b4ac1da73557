/*
 * Shows a searchable, paged customer list with pull-to-refresh. Every trigger goes through
 * loadCustomers: a pull, a scroll to the bottom, a keystroke in the search box, a LOGIN or
 * MEMBER_INFO_CHANGE event, a car change or the retry footer. loadCustomers sends the trimmed
 * search text, page and page size to ListLoader and appends the returned page to the shared
 * customers list. Only one request runs at a time. Calls made while loading is true are parked in
 * pendingRequests, and the newest one is replayed when the running request succeeds. After each
 * result the adapter switches all rows to one view type: customer rows, an empty placeholder or a
 * retry footer.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.SwipeRefreshHelper;
import com.cx580.paludina.common.EmptyViewHolder;
import com.cx580.paludina.common.ErrorViewHolder;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.model.CarChangeListener;
import com.cx580.paludina.functionModule.car.model.CarChangeNotifier;
import com.cx580.paludina.functionModule.launch.task.ListLoader;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.PagedListData;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerListFragment extends UserCenterPage implements CarChangeListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView recyclerView;

    private EditText searchInput;

    private CustomerAdapter adapter;

    /**
     * The only source of rows for CustomerAdapter. It is emptied by resetList and appended to by
     * successful loads; each change is followed by notifyDataSetChanged.
     */
    private List<Customer> customers = new ArrayList<>();

    /**
     * The next page to request. It advances only after a successful load that returned items, so a
     * failed or empty page is requested again on the next append.
     */
    private int page = 1;
    private int pageSize = 15;

    private long lastSearchTime = 0;
    private long lastLoadTime = 0;

    private View searchLayout;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadCustomers(true, true);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean load = !recyclerView.canScrollVertically(1);
            // showEnd mirrors the last hasMore, so appends stop after the final page. Passing
            // showRefresh false keeps the loaded rows and asks for the next page.
            if (load && customers.size() > 0 && adapter.showEnd) {
                loadCustomers(true, false);
            }
        }
    };

    /**
     * True from the moment a request is sent until its onSuccess runs. While it is set, new calls
     * are queued instead of sent.
     */
    private boolean loading = false;
    /**
     * Holds at most one entry, because every enqueue clears it first.
     */
    private List<PendingRequest> pendingRequests = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_swipe_layout_and_recycle_view, null);
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Starts the first load as a reset with the spinner. The EventBus register below must be
        // matched by the unregister in onDestroyView, since greenrobot EventBus rejects
        // registering the same subscriber twice.
        loadCustomers(true, true);
        registerCarListener();
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe);
        recyclerView = (com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        searchInput = (EditText) view.findViewById(R.id.et_search);
        searchLayout = view.findViewById(R.id.layout_search);
        // This screen uses the search bar in the same layout that CarListFragment inflates, so it
        // is made visible here.
        searchLayout.setVisibility(View.VISIBLE);

        SwipeRefreshHelper.applyColorScheme(swipeRefreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CustomerAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        //滑动监听
        recyclerView.setOnScrollListener(scrollListener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change in the search box starts a reset without the spinner, and the search
                // text is read only when the request is sent. Example: typing "abc" quickly sends
                // "a" at once. The "b" call is queued, and the "c" call replaces it. When the
                // first result arrives, the replay reads "abc" from the box.
                lastSearchTime = System.currentTimeMillis();
                loadCustomers(false, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Puts paging back to page 1 with 15 per page and empties the list. It is called before each
     * reset request, so old rows disappear before the new page arrives.
     */
    public void resetList() {
        page = 1;
        pageSize = 15;
        customers.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * clearFirst only decides whether onStart shows the spinner. showRefresh decides whether the
     * list is reset to page 1, and it is also passed to ListLoader. Callers use (true, true) for
     * pull, retry and events, (false, true) for search and car changes, and (true, false) for
     * scroll appends.
     */
    public void loadCustomers(final boolean clearFirst, final boolean showRefresh) {
        // While a request is running, only the latest one is kept and run afterwards
        if (loading) {
            // A newer call replaces any older queued one, so at most one request waits. An append
            // does not replace a queued reset.
            if (!showRefresh && pendingRequests.size() > 0 && pendingRequests.get(0).showRefresh) {
                return;
            }
            pendingRequests.clear();
            PendingRequest request = new PendingRequest();
            request.clearFirst = clearFirst;
            request.showRefresh = showRefresh;
            pendingRequests.add(request);

            return;
        }
        // Set before the reset and the request, so every call from now until onSuccess is queued.
        loading = true;

        if (showRefresh) {
            resetList();
        }

        // The text is trimmed, so leading or trailing spaces do not change the query.
        ListLoader.loadCustomers(searchInput.getText().toString().trim(), page, pageSize, showRefresh, new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner shows only when both flags are set, so keystrokes and car changes
                // reload without it.
                if (showRefresh && clearFirst) {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // Every result stops the spinner, including one from a pull gesture.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                PagedListData pagedData = (PagedListData) data;
                if (pagedData.loaded) {
                    if (pagedData.items != null && pagedData.items.size() > 0) {
                        page++;
                        customers.addAll(pagedData.items);
                    }

                    adapter.setShowEnd(pagedData.hasMore);

                } else {
                    // On failure the message is shown. Items in the result fill the list only when
                    // it is still empty, so they never mix with loaded pages.
                    ToastUtils.showToast(MainApplication.getInstance(), pagedData.message);
                    if (customers.size() < 1 && pagedData.items != null) {
                        customers.addAll(pagedData.items);
                    }
                }

                // Loaded customers always win. With none, a successful load shows the empty
                // placeholder and a failed one shows the retry footer, which reloads from page 1.
                if (customers.size() > 0) {
                    adapter.setViewType(adapter.TYPE_CUSTOMER);
                } else if (pagedData.loaded) {
                    adapter.setViewType(adapter.TYPE_EMPTY);
                } else {
                    adapter.setViewType(adapter.TYPE_FOOTER);
                    adapter.setFooterClickListener(retryListener);
                }

                adapter.notifyDataSetChanged();

                // loading is cleared only after the list and adapter are updated, so a replayed
                // request starts from this result's page and rows.
                loading = false;
                // The queued request is read before the clear. Because loading is now false, the
                // replay is sent at once rather than queued, and the clear afterwards drops the
                // entry just replayed. Example: a queued (false, true) resets to page 1 and sends,
                // and then pendingRequests is emptied.
                if (pendingRequests.size() > 0) {
                    PendingRequest request = pendingRequests.get(0);
                    loadCustomers(request.clearFirst, request.showRefresh);
                    pendingRequests.clear();
                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }

        // A LOGIN with flagOne set and a MEMBER_INFO_CHANGE both reload from page 1 with the
        // spinner; other actions are ignored.
        switch (eventMessage.action) {
            case LOGIN:
                FlagPair pair = (FlagPair) eventMessage.data;
                if(pair != null && pair.flagOne) {
                    loadCustomers(true, true);
                }
                break;

            case MEMBER_INFO_CHANGE:
                loadCustomers(true, true);
                break;

            default:
                break;
        }

    }

    @Override
    public void onCarChanged(Car car, boolean isAdd, boolean isDelete) {
        // Every car change, whatever its flags, re-fetches from page 1 without the spinner. The
        // rows are not edited in place because each row's car numbers come from the loaded
        // Customer data.
        LogUtils.logDebug("example_user", "UserCenterUserFragment#notifyCarChange");
        loadCustomers(false, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterCarListener();
        // Pairs with the registrations in onViewCreated, so a recreated view can register again.
        EventBus.getDefault().unregister(this);
    }

    private void registerCarListener() {
        CarChangeNotifier.getInstance().register(this);
    }

    private void unregisterCarListener() {
        CarChangeNotifier.getInstance().unregister(this);
    }

    private class CustomerViewHolder extends RecyclerView.ViewHolder {

        private TextView leftBottomText, leftTopText, rightTopText, rightBottomText, rankText, phoneText;
        private View divider, endLayout;
        private View itemView;

        public CustomerViewHolder(View itemView) {
            super(itemView);

            leftBottomText = (TextView) itemView.findViewById(R.id.tv_leftBottom);
            leftTopText = (TextView) itemView.findViewById(R.id.tv_leftTop);
            rightTopText = (TextView) itemView.findViewById(R.id.tv_rightTop);
            rightBottomText = (TextView) itemView.findViewById(R.id.tv_rightBottom);
            rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            phoneText = (TextView) itemView.findViewById(R.id.tv_phoneNum);
            divider = itemView.findViewById(R.id.line);
            endLayout = itemView.findViewById(R.id.layout_adapterEnd);

            this.itemView = itemView;
        }

        private void bind(final Customer customer, boolean isLast, boolean showEnd) {
            if (customer == null) return;

            // An empty name, car list, phone number or member type each fall back to fixed
            // placeholder text. A non-empty name is passed through StringUtils.ellipsize with 10
            // before display.
            if (TextUtils.isEmpty(customer.customerName)) {
                leftTopText.setText("暂无会员名称");
            } else {
                leftTopText.setText(StringUtils.ellipsize(customer.customerName, 10));
            }

            if (TextUtils.isEmpty(customer.carNumbers)) {
                leftBottomText.setText("暂无车辆");
            } else {
                leftBottomText.setText(customer.carNumbers);
            }

            if (TextUtils.isEmpty(customer.telephone)) {
                phoneText.setText("暂无手机号码");
            } else {
                phoneText.setText(customer.telephone);
            }

            if (TextUtils.isEmpty(customer.memberTypeName)) {
                rankText.setText("普通会员");
            } else {
                rankText.setText(customer.memberTypeName);
            }

            // The end layout appears only under the final row, and only when the last load
            // reported no more pages; every other row shows the divider.
            if (isLast) {
                if (showEnd) {
                    divider.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);
                }
            } else {
                divider.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openMemberDetails(getActivity(),customer);
                }
            });
        }

    }

    private class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public int TYPE_EMPTY = 1;

        public int TYPE_CUSTOMER = 2;

        public int TYPE_FOOTER = 3;

        /**
         * Starts as TYPE_CUSTOMER, so before the first load finishes, the empty list shows zero
         * rows rather than a placeholder.
         */
        private int viewType = TYPE_CUSTOMER;

        private String emptyText = "暂无会员";

        private View.OnClickListener footerClickListener;

        private boolean showEnd = true;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == TYPE_CUSTOMER) {
                holder = new CustomerViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_user_center_customer_list_adapter, parent, false));
            } else if (viewType == TYPE_EMPTY) {
                holder = new EmptyViewHolder(parent, emptyText);
            } else if (viewType == TYPE_FOOTER) {
                holder = new ErrorViewHolder(parent, footerClickListener);
            }

            return holder;
        }

        public void setShowEnd(boolean showEnd) {
            this.showEnd = showEnd;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CustomerViewHolder) {
                ((CustomerViewHolder) holder).bind(customers.get(position), position == customers.size() - 1, showEnd);
            }
        }

        @Override
        public int getItemCount() {
            // Example: no customers with TYPE_EMPTY or TYPE_FOOTER gives one placeholder row. No
            // customers with TYPE_CUSTOMER gives zero rows. 20 customers give 20 rows.
            return (customers.size() < 1 && viewType != TYPE_CUSTOMER) ? 1 : customers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void setFooterClickListener(View.OnClickListener listener) {
            this.footerClickListener = listener;
        }

        private void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Handed to the error footer; it reloads from page 1 with the spinner.
     */
    public View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadCustomers(true, true);
        }
    };

    /**
     * Holds the arguments of a loadCustomers call made while another request was running. Both
     * fields are assigned right after construction, so their defaults are not relied on.
     */
    private class PendingRequest {
        boolean clearFirst = false;
        boolean showRefresh = true;

    }

}
