/*
 * Shows cars as a paged list with pull-to-refresh. loadCars asks ListLoader for one page at a time
 * and appends the result to the shared cars list. It then picks a single adapter view type for
 * every row: car rows, an empty placeholder or a retry footer. Pull-to-refresh, the retry footer,
 * a LOGIN event with flagOne set and a car change with neither flag set all restart from page 1,
 * while scrolling to the bottom fetches the next page. The car listener and the EventBus
 * subscription are added in onViewCreated and removed in onDestroyView, so the two must stay
 * paired.
 */
package com.cx580.paludina.functionModule.userCenter.view;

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
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.PagedListData;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarListFragment extends UserCenterPage implements CarChangeListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView recyclerView;

    private CarAdapter adapter;
    /**
     * The only source of rows for CarAdapter. loadCars appends to it, resetList empties it and
     * onCarChanged edits it in place, so every change must be followed by notifyDataSetChanged.
     */
    private List<Car> cars = new ArrayList<>();

    /**
     * The next page to request, starting at 1. It only advances after a successful load that
     * returned at least one item, so an empty or failed page is asked for again on the next
     * append.
     */
    private int page = 1;
    private int pageSize = 15;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadCars(true);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot move further down, that is,
            // when the last row is on screen.
            boolean load = !recyclerView.canScrollVertically(1);
            // adapter.showEnd holds the hasMore flag of the last loaded page, so no request is
            // made once the final page has arrived. The size check keeps an empty or placeholder
            // list from starting an append.
            if (load && cars.size() > 0 && adapter.showEnd) {
                loadCars(false);
            }
        }
    };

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
        // Starts the first load as a reset, which also shows the refresh spinner.
        loadCars(true);
        registerCarListener();
        super.onViewCreated(view, savedInstanceState);
        // greenrobot EventBus rejects a second register of the same subscriber, so this must be
        // matched by the unregister in onDestroyView before the view is created again.
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe);
        recyclerView = (com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);

        SwipeRefreshHelper.applyColorScheme(swipeRefreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CarAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        //滑动监听
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Puts paging back to page 1 with 15 per page and empties the list. The adapter is notified at
     * once, so the old rows vanish before new data arrives.
     */
    public void resetList() {
        page = 1;
        pageSize = 15;
        cars.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * With refresh true, the list is reset first so the request starts at page 1. With false, the
     * current page is fetched and appended. Example: after two full pages, page is 3 and 30 cars
     * show. A scroll to the end asks for page 3. If 7 cars come back with hasMore false, page
     * becomes 4, 37 cars show and the last row shows the end layout.
     */
    private void loadCars(final boolean refresh) {
        if (refresh) {
            resetList();
        }

        ListLoader.loadCars(page, pageSize, refresh, new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // Only resets show the spinner; appends load silently. The isRefreshing check
                // skips the call when a pull gesture already started it.
                if (refresh) {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // Every result stops the spinner, whether it came from a pull, a reset or an
                // append.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                PagedListData pagedData = (PagedListData) data;
                if (pagedData.loaded) {
                    if (pagedData.items != null && pagedData.items.size() > 0) {
                        page++;
                        cars.addAll(pagedData.items);
                    }

                    adapter.setShowEnd(pagedData.hasMore);

                } else {
                    // On failure the message is shown. Items in the result are used only when
                    // nothing is on screen yet, so they are never mixed with earlier pages.
                    ToastUtils.showToast(MainApplication.getInstance(), pagedData.message);
                    if(cars.size() < 1 && pagedData.items != null) {
                        cars.addAll(pagedData.items);
                    }
                }

                // The chosen view type applies to all rows. Loaded cars always win. With no cars,
                // a successful load means the list is really empty; otherwise the retry footer is
                // shown, and clicking it reloads from page 1.
                if (cars.size() > 0) {
                    adapter.setViewType(adapter.TYPE_CAR);
                } else if (pagedData.loaded) {
                    adapter.setViewType(adapter.TYPE_EMPTY);
                } else {
                    adapter.setViewType(adapter.TYPE_FOOTER);
                    adapter.setFooterClickListener(retryListener);
                }

                adapter.notifyDataSetChanged();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }

        // Only LOGIN is handled. Its data is cast to FlagPair, and a reload happens only when
        // flagOne is set.
        switch (eventMessage.action) {
            case LOGIN:
                FlagPair pair = (FlagPair) eventMessage.data;
                if(pair != null && pair.flagOne) {
                    loadCars(true);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCarChanged(Car car, boolean isAdd, boolean isDelete) {

        if (cars == null || adapter == null || car == null) return;

        // An add or delete is applied to the loaded rows without a request; a change with neither
        // flag reloads everything from page 1.
        if (isAdd || isDelete) {
            if (isDelete) {
                if (cars.contains(car)) {
                    cars.remove(car);
                }
            } else {
                // For an add, no row is appended. Each loaded car with the same carId gets the new
                // owner and number copied in.
                for (Car ca : cars) {
                    if (ca.carId.equals(car.carId)) {
                        ca.carOwner = car.carOwner;
                        ca.carNumber = car.carNumber;
                    }
                }
            }

            // The view type is recomputed after the edit, so deleting the only car switches to the
            // empty placeholder.
            if (cars.size() > 0) {
                adapter.setViewType(adapter.TYPE_CAR);
            } else {
                adapter.setViewType(adapter.TYPE_EMPTY);
            }

            adapter.notifyDataSetChanged();

        } else {
            loadCars(true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterCarListener();
        EventBus.getDefault().unregister(this);
    }

    private void registerCarListener() {
        CarChangeNotifier.getInstance().register(this);
    }

    private void unregisterCarListener() {
        CarChangeNotifier.getInstance().unregister(this);
    }

    private class CarViewHolder extends RecyclerView.ViewHolder {

        private TextView leftBottomText, leftTopText, rightTopText, rightBottomText;
        private View divider, endLayout;
        private View itemView;

        public CarViewHolder(View itemView) {
            super(itemView);

            leftBottomText = (TextView) itemView.findViewById(R.id.tv_leftBottom);
            leftTopText = (TextView) itemView.findViewById(R.id.tv_leftTop);
            rightTopText = (TextView) itemView.findViewById(R.id.tv_rightTop);
            rightBottomText = (TextView) itemView.findViewById(R.id.tv_rightBottom);
            divider = itemView.findViewById(R.id.line);
            endLayout = itemView.findViewById(R.id.layout_adapterEnd);

            this.itemView = itemView;
        }

        /**
         * The end layout appears only under the final row, and only when no more pages exist;
         * every other row shows the divider instead.
         */
        private void bind(final Car car, boolean isLast, boolean showEnd) {
            if (car == null) return;

            leftTopText.setText(StringUtils.formatCarNumber(car.carNumber));
            leftBottomText.setText("最近到店时间：" + car.consumptionTime);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openCarDetail(getActivity(), car);
                }
            });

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

        }

    }

    private class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These ids are returned by getItemViewType for every position. Changing viewType makes
         * RecyclerView create holders of the new kind for all rows.
         */
        public int TYPE_EMPTY = 1;

        public int TYPE_CAR = 2;

        public int TYPE_FOOTER = 3;

        /**
         * Starts as TYPE_CAR, so before the first load finishes, the empty list shows zero rows
         * rather than a placeholder.
         */
        private int viewType = TYPE_CAR;

        private String emptyText = "暂无车辆";

        private View.OnClickListener footerClickListener;

        /**
         * Mirrors hasMore from the last successful load. It is true until a load reports
         * otherwise.
         */
        private boolean showEnd = true;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == TYPE_CAR) {
                holder = new CarViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_user_center_car_list_adapter, parent, false));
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
            // Placeholder holders need no binding. Car rows get their car and whether they are the
            // last row.
            if (holder instanceof CarViewHolder) {
                ((CarViewHolder) holder).bind(cars.get(position), position == cars.size() - 1, showEnd);
            }
        }

        @Override
        public int getItemCount() {
            // Example: no cars with TYPE_EMPTY or TYPE_FOOTER gives one placeholder row. No cars
            // with TYPE_CAR gives zero rows. 12 cars give 12 rows whatever the type.
            return (cars.size() < 1 && viewType != TYPE_CAR) ? 1 : cars.size();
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
            loadCars(true);
        }
    };

}
