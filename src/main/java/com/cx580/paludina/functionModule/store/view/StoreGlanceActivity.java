/*
 * Shows a store's profile: name, business hours, address, a large cover image and a list of the
 * store's products. The Store comes in through the intent built by start(), and onCreate finishes
 * the screen when it is missing. A ProductAdapter shares the activity's products list, so
 * loadProducts refills that one list and then notifies the adapter. StateActivity's loading, error
 * and body states are switched from the ProductLoader callback, and onRefresh reruns the same
 * load.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.store.controller.ProductLoader;
import com.cx580.paludina.functionModule.store.model.Product;
import com.cx580.paludina.functionModule.store.model.ServiceInfo;
import com.cx580.paludina.functionModule.store.model.ShopImage;
import com.cx580.paludina.functionModule.store.model.Store;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店简介界面
 */
public class StoreGlanceActivity extends StateActivity {
    /**
     * Intent extra key that start() writes and loadStore() reads; both sides must use the same
     * key.
     */
    public static final String EXTRA_STORE = "store";
    private Store store;

    private ImageView largeImageView;
    private ListView productListView;

    private TextView nameView;
    private TextView businessTimeView;
    private TextView addressView;

    /**
     * This same list instance is handed to ProductAdapter in bindStore, so it is cleared and
     * refilled in place and never replaced.
     */
    private List<Product> products = new ArrayList<Product>();
    private ProductAdapter adapter;

    /**
     * 启动方法
     *
     * @param fromActivity
     * @param store        门店信息
     */
    public static void start(Activity fromActivity, Store store) {
        // A null caller makes this a silent no-op rather than a crash.
        if (fromActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fromActivity, StoreGlanceActivity.class);
        // With a null store no extra is added, and onCreate then finishes the new screen.
        if (store != null) {
            intent.putExtra(EXTRA_STORE, store);
        }
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_store_glance);
        setPageName(pageName);
        // The layout must be set before initViews, because findViewById only finds views once the
        // content view exists.
        setContentView(R.layout.activity_store_glance);
        initTitleBar(pageName);

        // The store has to be read from the intent before the null check below decides whether the
        // screen can be built.
        loadStore();

        //数据有效性检查
        if (store != null) {
            // Order matters: views must exist before bindStore writes to them, and bindStore
            // creates the adapter that loadProducts' callback notifies.
            initViews();
            bindStore();
            loadProducts();
        } else {
            // Without a store there is nothing to show, so the screen closes instead of binding
            // null fields.
            this.finishIfAllowed();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initDefaultStateViews();//初始状态
        largeImageView = (ImageView) findViewById(R.id.iv_imageLarge);
        productListView = (ListView) findViewById(R.id.lv_productList);

        nameView = (TextView) findViewById(R.id.tv_name);
        businessTimeView = (TextView) findViewById(R.id.tv_businessTime);
        addressView = (TextView) findViewById(R.id.tv_address);

        // The cover image is full screen width with a 25:12 aspect ratio, using integer math; on a
        // 1080 px wide screen the height is 1080*12/25 = 518 px.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(activity),
                DensityUtils.getScreenWidth(activity)*12/25);

        largeImageView.setLayoutParams(param);
    }

    /**
     * 加载门店信息
     */
    private void loadStore() {
        // Yields null when the extra was never put, which onCreate checks for.
        store = (Store) getIntent().getSerializableExtra(EXTRA_STORE);
    }

    /**
     * 绑定门店信息
     */
    private void bindStore() {
        // Each empty or null field falls back to a fixed placeholder text so the row is never
        // blank.
        String shopName = TextUtils.isEmpty(store.name) ? "店铺名称未填写" : store.name;
        // The fallback shows only when both times are empty or null. An openTime of "09:00" with
        // an empty closeTime displays "09:00-".
        String shopBusinfoTime = TextUtils.isEmpty(store.openTime) && TextUtils.isEmpty(store.closeTime)
                ? "店铺营业时间未填写" : (store.openTime == null ? "" : store.openTime) + "-"
                + (store.closeTime == null ? "" : store.closeTime);
        String address = TextUtils.isEmpty(store.address) ? "店铺地址未填写" : store.address;

        // Name and address are cut to 16 and 18 characters through StringUtils.ellipsize so they
        // fit their rows; the hours text is not shortened.
        nameView.setText(StringUtils.ellipsize(shopName, 16));
        businessTimeView.setText(shopBusinfoTime);
        addressView.setText(StringUtils.ellipsize(address, 18));
        // Only the first shop image is used as the cover; with no images the view keeps whatever
        // its layout defines.
        if (store.getShopImageInfo().size() > 0) {
            ImageLoader.loadWithIds(MainApplication.getInstance(), largeImageView,
                    ((ShopImage) store.getShopImageInfo().get(0)).imageUrl, R.drawable.bg_default_store_edit_photo_big, R.drawable.bg_default_store_edit_photo_big);
        }

        // Created here, not in initViews, so it exists before loadProducts' callback calls
        // notifyDataSetChanged on it.
        adapter = new ProductAdapter(products, productListView);
        productListView.setAdapter(adapter);
    }

    /**
     * 加载服务列表
     */
    private void loadProducts() {
        // Also called from onRefresh, so a reload replaces the list contents instead of appending
        // to them.
        ProductLoader.loadProductList(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object value) {
                super.onSuccess(value);
                ListData result = (ListData) value;
                // A null item list is treated as a failed load and switches to the error state; an
                // empty but non-null list still shows the body.
                if (result.items == null) {
                    showError();
                } else {
                    showBody();
                    // Clearing first keeps repeated loads from duplicating rows; only the items
                    // returned by ProductLoader.filterPutaway are shown.
                    products.clear();
                    products.addAll(ProductLoader.filterPutaway(result.items));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Triggered by StateActivity's refresh and reuses the same load path as the first load.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadProducts();
    }

    /******************************************************服务列表*********************************/
    private static class ProductAdapter extends BaseAdapter {
        private List<Product> products = null;
        private ListView listView;

        /**
         * Keeps a reference to the caller's list, not a copy, so changes the activity makes are
         * seen after notifyDataSetChanged.
         */
        public ProductAdapter(List<Product> products, ListView listView) {
            this.products = products;
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its holder
            // is stored in the view tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_store_glance_product_list_adapter, null);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            // The last row is flagged so its divider can be hidden.
            holder.bind(products.get(position), products.size() - 1 == position);
            return convertView;
        }

        /**
         * After each data change the list view is passed to
         * DensityUtils.setListViewHeightBasedOnChildren so its height follows the new row count.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            DensityUtils.setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * 服务列表ViewHolder
     */
    private static class ProductViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView priceView;
        private TextView contentView;
        private View lineView;

        public ProductViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.iv_imageSmall);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            contentView = (TextView) convertView.findViewById(R.id.tv_productContent);
            priceView = (TextView) convertView.findViewById(R.id.tv_price);
            lineView = convertView.findViewById(R.id.view_line);
        }

        /**
         * Every branch sets both the text and the style, because a recycled row would otherwise
         * keep the style of the product it showed before.
         */
        private void bind(Product product, boolean isLast) {
            if (product == null) {
                return;
            }

            ImageLoader.loadWithIds(MainApplication.getInstance(), imageView, product.getImageInfo().smallImageUrl, R.drawable.bg_detail_photo_small, R.drawable.bg_detail_photo_small);
            nameView.setText(product.name);

            // Violation-type products show a fixed "consult for price" text in the accent color at
            // 14sp; other products show their formatted price in orange at 16sp.
            if (product.isViolationType()) {
                priceView.setText("咨询报价");
                priceView.setTextColor(MainApplication.getColorRes(R.color.text_accent));
                priceView.setTextSize(14);
            } else {
                priceView.setText(MainApplication.getFormattedString(R.string.money_format, StringUtils.formatMoney(product.price)));
                priceView.setTextColor(Color.parseColor("#ff8707"));
                priceView.setTextSize(16);
            }

            // The divider is hidden only on the last row, so no line sits under the final item.
            if (isLast) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }

            // Joins the non-empty service titles with semicolons; titles A, B and C give "A;B;C",
            // and no semicolon is added after the title at the final index.
            String result = "";
            List<ServiceInfo> serviceInfoList = product.getServiceInfoList();
            for (int i = 0; i < serviceInfoList.size(); i++) {
                ServiceInfo serviceInfo = serviceInfoList.get(i);
                if (!TextUtils.isEmpty(serviceInfo.serviceTitle)) {
                    if (i == serviceInfoList.size() - 1) {
                        result += serviceInfo.serviceTitle;
                    } else {
                        result += serviceInfo.serviceTitle + ";";
                    }
                }
            }

            // When no title is present, a fixed "no service content" text is shown instead of an
            // empty line.
            if (TextUtils.isEmpty(result)) {
                result = "无服务内容";
            }

            contentView.setText(result);
        }
    }
}
