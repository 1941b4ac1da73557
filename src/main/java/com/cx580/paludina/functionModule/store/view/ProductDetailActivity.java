/*
 * Shows one product's detail page. start() puts a product id into an Intent, and onCreate reads it
 * back, binds the views and asks ProductLoader for the product. The success callback fills the
 * text and image views and refills serviceInfos, the list that ServiceInfoAdapter renders. The
 * activity and the adapter share that one list instance, so it is cleared and refilled in place
 * and the adapter is then notified. Each notify also resizes the ListView to the height of its
 * rows. A row whose description URL is valid gets an enabled help icon that opens that URL in a
 * web page.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.store.controller.ProductLoader;
import com.cx580.paludina.functionModule.store.model.Product;
import com.cx580.paludina.functionModule.store.model.ServiceInfo;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.WeakRefUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.image.ImageLoader;
import com.drarinor.webview.common.BaseWebViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends StateActivity {

    /**
     * Extra key used both when writing the id in start() and when reading it in readProductId(),
     * so the two must stay the same string.
     */
    private static String EXTRA_PRODUCT_ID = "productId";
    /**
     * Replaced by the Intent extra in readProductId(), which can yield null when the extra is
     * absent.
     */
    private String productId = "";

    private ColumnView priceColumn;
    private ColumnView typeColumn;
    private TextView rangeView;
    private ImageView smallPhotoView;
    private TextView introduceView;
    private TextView nameView;
    private ListView serviceListView;
    private ServiceInfoAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<ServiceInfo> serviceInfos = new ArrayList<>();
    private ImageView largePhotoView;


    /**
     * Does nothing for a null activity; the id is passed through unchecked, and readProductId()
     * decides what an empty id means.
     */
    public static void start(Activity activity, String productId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.setClass(activity, ProductDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_store_product_detail);
        setPageName(pageName);
        // The layout must be set before bindViews() looks up views, and readProductId() must run
        // before loadProductDetail() so that the loader receives the id.
        setContentView(R.layout.activity_product_detail);
        initTitleBar(pageName);
        readProductId();
        bindViews();
        initListeners();
        loadProductDetail();
    }

    private void readProductId() {
        productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        // An absent or empty id closes the page with finish().
        if (TextUtils.isEmpty(productId)) {
            finish();
        }
    }

    private void bindViews() {
        priceColumn = (ColumnView) findViewById(R.id.cv_price);
        typeColumn = (ColumnView) findViewById(R.id.cv_type);
        rangeView = (TextView) findViewById(R.id.tv_range);
        smallPhotoView = (ImageView) findViewById(R.id.iv_photoSmall);
        largePhotoView = (ImageView) findViewById(R.id.iv_photoLarge);
        serviceListView = (ListView) findViewById(R.id.lv_services);
        nameView = (TextView) findViewById(R.id.tv_name);
        introduceView = (TextView) findViewById(R.id.tv_introduce);
        // The adapter gets the ListView so that it can resize it after data changes, and it gets
        // the shared list so that the callback's refill is what it renders.
        adapter = new ServiceInfoAdapter(this, serviceListView, serviceInfos);
        serviceListView.setAdapter(adapter);
    }

    private void loadProductDetail() {
        ProductLoader.loadProduct(productId, new LoadCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                // Casts the result to Product, so the loader is expected to deliver a Product on
                // success.
                Product product = (Product) obj;
                nameView.setText(product.name);
                // The price is first formatted by StringUtils.formatMoney, and that text is then
                // placed into the money_format string resource.
                priceColumn.setTextRight(getString(R.string.money_format, StringUtils.formatMoney((Object) product.price)));
                typeColumn.setTextRight(product.typeName);
                rangeView.setText(product.getProductRangeInfo());
                introduceView.setText(product.getProductDesc());

                // The same drawable is passed for both resource arguments of each image load,
                // small and large.
                ImageLoader.loadWithIds(activity, smallPhotoView, product.getImageInfo().smallImageUrl,
                        R.drawable.bg_detail_photo_small, R.drawable.bg_detail_photo_small);
                ImageLoader.loadWithIds(activity, largePhotoView, product.getImageInfo().imageUrl,
                        R.drawable.bg_detail_photo_big, R.drawable.bg_detail_photo_big);

                // Clear, refill and notify, in that order, so that the adapter counts the new rows
                // and the overridden notifyDataSetChanged recomputes the list height.
                serviceInfos.clear();
                serviceInfos.addAll(product.getServiceInfoList());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped before dispatch; the empty switch leaves all handling to
        // super.onClick.
        if (InputValidator.isThrottled()) {
            return;
        }

        switch (v.getId()) {
        }

        super.onClick(v);
    }

    /**
     * Keeps the activity only through a WeakReference, which is created only if the activity is
     * alive at construction; otherwise activityRef stays null.
     */
    public static class ServiceInfoAdapter extends BaseAdapter {

        private List<ServiceInfo> serviceInfos;
        private WeakReference<Activity> activityRef;
        private ListView listView;

        public ServiceInfoAdapter(Activity activity, ListView listView, List<ServiceInfo> serviceInfos) {
            this.serviceInfos = serviceInfos;
            this.listView = listView;
            if (AppUtils.isActivityAlive(activity)) {
                this.activityRef = new WeakReference<>(activity);
            }
        }

        @Override
        public int getCount() {
            return serviceInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder myHolder = null;
            if (convertView == null) {
                // Inflates with the application context and no parent, and stores the holder as
                // the view's tag so that recycled rows skip the view lookups.
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(
                        R.layout.item_service_info_list_adapter, null);
                myHolder = new ServiceViewHolder(convertView);
                convertView.setTag(myHolder);
            } else {
                myHolder = (ServiceViewHolder) convertView.getTag();
            }

            myHolder.bind(serviceInfos.get(position));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After every data change, the ListView's height is set from the measured heights of
            // its rows.
            DensityUtils.setListViewHeightBasedOnChildren(listView);
        }


        /**
         * 自定义ViewHolder
         */
        private class ServiceViewHolder {
            private TextView titleView;
            private ImageView helpView;


            public ServiceViewHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_title);
                helpView = (ImageView) convertView.findViewById(R.id.iv_help);
            }

            /**
             * A null entry returns early, so a recycled row keeps the text and icon state from its
             * earlier binding.
             */
            private void bind(ServiceInfo serviceInfo) {
                if (serviceInfo == null) {
                    return;
                }
                // Titles are cut by StringUtils.ellipsize with a limit of 20.
                titleView.setText(StringUtils.ellipsize(serviceInfo.serviceTitle, 20));
                final String url = serviceInfo.descUrl;
                // The help icon is enabled only for a non-empty string that StringUtils.isUrl
                // accepts.
                if (TextUtils.isEmpty(url) || !StringUtils.isUrl(url)) {
                    helpView.setEnabled(false);
                } else {
                    helpView.setEnabled(true);
                    helpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the page only while the weakly held activity is still alive.
                            if (WeakRefUtils.isAlive(activityRef)) {
                                BaseWebViewManager.openPage(activityRef.get(), url);
                            }
                        }
                    });
                }
            }
        }
    }
}
