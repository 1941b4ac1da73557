/*
 * Hosts a two-tab screen that lists the store's products, one tab for listed products and one for
 * not-listed ones. setupTabs reuses a TabFragment found by tag, or adds a new one, and hands it
 * the two tab items only after the fragment reports it is ready. Clicks pass a throttle check
 * before reaching the superclass.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.ToastActivity;
import com.drarinor.applib.functionModule.tab.TabFragment;
import com.drarinor.applib.functionModule.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab titles are public constants, so other code can use the same labels.
 */
public class StoreProductListActivity extends ToastActivity {
    public static final String PUTAWAY_LABEL = "已上架";
    public static final String NOPUTAWAY_LABEL = "未上架";

    /**
     * Kept in a field so setupTabs builds the tabs only once per activity instance.
     */
    private TabFragment tabsFragment = null;
    private Handler handler = new Handler();

    public static void start(Activity fromActivity) {
        if (fromActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fromActivity, StoreProductListActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_store_product_list);
        setContentView(R.layout.layout_tabs_fragment_container);

        initTitleBar(pageName);
        initContent();
        initListeners();
    }

    private void initListeners() {

    }

    /**
     * 加载控件
     */
    private void initContent() {
        setupTabs();
    }

    /**
     * 加载tab
     */
    private void setupTabs() {
        // Guards against setting up the tabs twice within one activity instance.
        if (tabsFragment == null) {
            // After the activity is recreated, the fragment manager may already hold the
            // TabFragment under this tag; reusing it avoids adding a second copy.
            tabsFragment = (TabFragment) getSupportFragmentManager().findFragmentByTag("StoreProductListActivity");
            // When restored, the fragment is already attached, so only the tab items need
            // supplying again.
            final boolean restored = tabsFragment != null;
            if (!restored) {
                tabsFragment = new TabFragment();
            }
            //tab A
            TabItem tabPutaway = new TabItem();
            tabPutaway.setTitle(PUTAWAY_LABEL);
            tabPutaway.setFragmentClass(PutawayProductFragment.class);

            //tab B
            TabItem tabNoPutaway = new TabItem();
            tabNoPutaway.setTitle(NOPUTAWAY_LABEL);
            tabNoPutaway.setFragmentClass(NoPutawayProductFragment.class);
            final List<TabItem> tabItems = new ArrayList<>();
            tabItems.add(tabPutaway);
            tabItems.add(tabNoPutaway);

            //Add.
            if (!restored) {
                // Adds under the same tag that the lookup above uses, so a later recreation can
                // find it.
                getSupportFragmentManager().beginTransaction().
                        add(R.id.layout_body, tabsFragment, "StoreProductListActivity").commit();
            }

	        //Add items
            tabsFragment.setReadyCallback(new TabFragment.TabReadyCallback() {
                @Override
                public void onReady() {
                    // Tab items are supplied only in the ready callback, since the TabFragment has
                    // to be ready before it can accept them.
                    tabsFragment.setTabItems(tabItems);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // When isThrottled reports true the click is dropped entirely, including the superclass
        // handling below.
        if (InputValidator.isThrottled()) {
            return;
        }
        switch (v.getId()) {
            default:
                break;
        }
        super.onClick(v);
    }
}
