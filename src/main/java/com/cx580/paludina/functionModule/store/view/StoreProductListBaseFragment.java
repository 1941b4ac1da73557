/*
 * Base fragment for one product-list tab; a subclass chooses the tab through getPageType and the
 * empty-list text through getEmptyText. loadProducts fetches all products through ProductLoader,
 * keeps those that match the page type, and sets the adapter's single view type to product rows,
 * an empty placeholder or a retry footer. The adapter and the fragment share one products list,
 * which is cleared and refilled on each load. The swipe layout is used only as a loading spinner,
 * since pull-to-refresh is disabled.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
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
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.common.EmptyViewHolder;
import com.cx580.paludina.common.ErrorViewHolder;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.store.controller.ProductLoader;
import com.cx580.paludina.functionModule.store.model.Product;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.utils.WeakRefUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply only the page type and the empty text; loading, filtering and display are done
 * here.
 */
public abstract class StoreProductListBaseFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;

    /**
     * Shared with ProductListAdapter by reference, so it is refilled in place and never replaced.
     */
    private List<Product> products = new ArrayList<>();
    private ProductListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, then all views and listeners are set up before the view is
        // returned.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_store_product_list, null);
        initViews(contentView);
        bindListeners();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load starts as soon as the view exists; views and the adapter are already set
        // up in onCreateView.
        loadProducts();//首次加载页面
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化控件
     *
     * @param content 页面
     */
    private void initViews(View content) {
        refreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.layout_swipe);
        recyclerView = (SwipeMenuRecyclerView) content.findViewById(R.id.recycler_view);

        // The empty text comes from the subclass and is passed through StringUtils.toSafeString
        // before the adapter stores it.
        SwipeRefreshHelper.applyColorScheme(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the activity for opening the detail screen and the shared list it draws
        // rows from.
        adapter = new ProductListAdapter(getActivity(), products);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyText(StringUtils.toSafeString(getEmptyText()));

        // Pull-to-refresh is disabled, yet setRefreshing still shows the spinner during loads.
        refreshLayout.setEnabled(false);//不允许下拉刷新
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * 加载服务列表
     */
    private void loadProducts() {
        ProductLoader.loadProductList(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the spinner as the loading indicator unless it is already spinning.
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccess(Object value) {
                super.onSuccess(value);
                // The spinner is stopped before anything else, whatever the outcome.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                ListData result = (ListData) value;
                // A load that did not succeed shows its message as a toast, and the list below
                // then falls through to the retry footer if nothing matched.
                if (!result.loaded) {
                    ToastUtils.showToast(MainApplication.getInstance(), result.message);
                }

                // Clearing first keeps repeated loads from adding duplicate rows.
                products.clear();
                List<Product> filterProducts = new ArrayList<>();

                if (result.items != null) {
                    for (Product product : (List<Product>) result.items) {
                        // The listed tab keeps products that are listed or awaiting listing; the
                        // not-listed tab keeps only not-listed ones. A product matching neither is
                        // dropped from both tabs.
                        if ((product.isPutaway() || product.isPutawaying()) && getPageType() == PageType.PUTAWAY) {
                            filterProducts.add(product);
                        } else if (product.isNoPutaway() && getPageType() == PageType.NOPUTAWAY) {
                            filterProducts.add(product);
                        }
                    }
                }

                products.addAll(filterProducts);

                // Choosing the view type: matching products show as rows; no products after a
                // successful load show the empty text; no products after a failed load show the
                // retry footer.
                if (products.size() > 0) {
                    adapter.setViewType(adapter.TYPE_PRODUCT);
                } else if (result.loaded) {
                    adapter.setViewType(adapter.TYPE_EMPTY);
                } else {
                    adapter.setViewType(adapter.TYPE_FOOTER);
                    adapter.setFooterClickListener(retryListener);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 下拉刷新的监听器
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Not reachable by pulling while the layout stays disabled, but reuses the same load
            // path.
            loadProducts();
        }
    };

    /**
     * 滚动监听器
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean isEnd = !recyclerView.canScrollVertically(1);
            if (isEnd) {
                products.size();
            }
        }
    };

    /**
     * 底部错误状态点击监听器，重新加载
     */
    public View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry reloads the whole list, which also resets the view type once results arrive.
            loadProducts();
        }
    };

    /**
     * 空文本，子类需要重写
     */
    public abstract String getEmptyText();

    protected abstract PageType getPageType();

    /**
     * Selects which product states a tab keeps in loadProducts.
     */
    protected enum PageType {
        PUTAWAY, NOPUTAWAY
    }

    /***************************************商品列表适配器******************************************************************************************/
    private static class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes; a single type is used for every row at a time, chosen by the fragment
         * through setViewType.
         */
        public int TYPE_EMPTY = 1;
        public int TYPE_PRODUCT = 2;
        public int TYPE_FOOTER = 3;

        private WeakReference<Activity> activityRef;
        private View.OnClickListener footerClickListener;
        private List<Product> products;
        /**
         * Starts as product rows, so the list renders nothing until the first load picks a type.
         */
        private int viewType = TYPE_PRODUCT;
        private String emptyText = "暂无服务";

        public ProductListAdapter(Activity activity, List<Product> products) {
            // The activity is held weakly and only when it is alive, so row clicks can tell when
            // it is gone.
            if (AppUtils.isActivityAlive(activity)) {
                activityRef = new WeakReference<Activity>(activity);
            }
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Builds the holder that matches the current view type; the empty and footer holders
            // get the current empty text and retry listener.
            if (viewType == TYPE_PRODUCT) {
                View itemView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_product_list_adapter, parent, false);
                return new ProductItemViewHolder(itemView);
            } else if (viewType == TYPE_EMPTY) {
                return new EmptyViewHolder(parent, emptyText);
            } else if (viewType == TYPE_FOOTER) {
                return new ErrorViewHolder(parent, footerClickListener);
            }
            return null;
        }

        public void setFooterClickListener(View.OnClickListener listener) {
            this.footerClickListener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Flags the final product so its divider can be hidden.
            boolean isLast = products.size() - 1 == position;
            if (holder instanceof ProductItemViewHolder) {
                final Product product = products.get(position);
                ((ProductItemViewHolder) holder).bind(product, isLast);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the product detail only while the activity is still alive.
                        if (WeakRefUtils.isAlive(activityRef)) {
                            ProductDetailActivity.start(activityRef.get(), product.productId);
                        }
                    }
                });
            }
        }

        public void setEmptyText(String text) {
            emptyText = text;
        }

        private void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the same type, which is why the empty and footer states are
            // limited to a single row.
            return viewType;
        }

        @Override
        public int getItemCount() {
            // An empty list in the empty or footer state still shows one placeholder row; in the
            // product state an empty list shows no rows.
            if (products.size() < 1 && viewType != TYPE_PRODUCT) {
                return 1;
            }
            return products.size();
        }
    }

    /*************************************** ProductViewHolder ******************************************************************************************/
    private static class ProductItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView statusView;
        private View lineView;

        public ProductItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            lineView = itemView.findViewById(R.id.line);
        }

        private void bind(Product product, boolean isLast) {
            if (product == null) {
                return;
            }

            // Product names are cut to 15 characters through StringUtils.ellipsize.
            nameView.setText(StringUtils.ellipsize(product.name, 15));

            String time = null;
            // Status text and time format follow the product's state: listed, awaiting listing, or
            // any other state shown as delisted, each with its update time.
            if (product.isPutaway()) {
                statusView.setText("已上架");
                time = MainApplication.getInstance().
                        getString(R.string.activity_store_product_list_putaway_time, product.updateTime);
            } else if (product.isPutawaying()) {
                statusView.setText("上架申请中");
                time = MainApplication.getInstance().
                        getString(R.string.activity_store_product_list_applying_time, product.updateTime);
            } else {
                statusView.setText("已下架");
                time = MainApplication.getInstance().
                        getString(R.string.activity_store_product_list_noputaway_time, product.updateTime);
            }

            timeView.setText(time);
            // The divider is hidden only on the last row, and set visible otherwise because
            // holders are recycled.
            if (isLast) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
