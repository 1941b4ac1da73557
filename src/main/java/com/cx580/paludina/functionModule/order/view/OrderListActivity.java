/*
 * Shows the user's orders as seven tabs hosted in a TabFragment, beside a slide-in panel that
 * lists OrderFilter entries. onCreate reads the requested tab label, binds views (which also
 * creates or reuses the tab host), wires clicks and attaches the adapter to the static filters
 * list. Filters are fetched on the first tap of the filter button, and later taps only toggle the
 * panel. Confirming closes the panel, flags every known tab fragment for refresh and refreshes the
 * visible one, while resetting only clears selections. The static list is shared by the adapter
 * and all handlers and is cleared in onDestroy.
 */
package com.cx580.paludina.functionModule.order.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.ToastActivity;
import com.cx580.paludina.functionModule.order.loader.OrderFilterLoader;
import com.cx580.paludina.functionModule.order.model.OrderFilter;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.functionModule.tab.TabFragment;
import com.drarinor.applib.functionModule.tab.TabItem;
import com.drarinor.applib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends ToastActivity {

  public static final String ALL_LABEL = "全部";
  public static final String PENDING_QUOTE_LABEL = "待报价";
  public static final String PENDING_PAYMENT_LABEL = "待支付";
  public static final String PENDING_USE_LABEL = "待消费";
  public static final String PENDING_CONFIRM_LABEL = "待确认";
  public static final String CANCELLED_LABEL = "已取消";
  public static final String COMPLETED_LABEL = "已完结";

  private static final String TAB_NAME_EXTRA = "tab_name";

  /**
   * Static and shared by reference with the adapter, so it is always changed in place and never
   * reassigned; it outlives an activity instance until onDestroy clears it.
   */
  public static List<OrderFilter> filters = new ArrayList<>();

  private TextView titleText;
  private ImageButton backButton;
  private ImageButton filterButton;
  private View bodyLayout;
  private OrderFilterAdapter adapter;

  private TextView resetView;
  private TextView confirmView;
  private ListView productListView;
  private View productListLayout;

  private TabFragment fragmentTabs = null;
  /**
   * Null after readIntent when the intent carries no tab extra, which happens whenever
   * launchWithTab gets an empty label.
   */
  private String tabName = "";
  private Handler handler = new Handler();

  /**
   * Set only by onSuccess; loading keeps a second request from starting while one is in flight.
   */
  private boolean dataLoaded = false;
  private boolean loading = false;

  public static void launch(Activity activity) {
    // Opens the activity on the 全部 tab.
    launchWithTab(activity, ALL_LABEL);
  }

  /**
   * 传 tab 参数启动我的订单
   *
   * @param activity 当前 activity
   * @param label tab 名称
   */
  public static void launchWithTab(Activity activity, String label) {
    if (activity == null) {
      return;
    }
    Intent intent = new Intent();
    // An empty or null label leaves the extra out, so the activity starts with a null tabName.
    if (!TextUtils.isEmpty(label)) {
      intent.putExtra(TAB_NAME_EXTRA, label);
    }
    intent.setClass(activity, OrderListActivity.class);
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_list);

    readIntent();
    // bindViews must run before bindListeners and setupList, because both call methods on the
    // views it finds.
    bindViews();
    bindListeners();
    setupList();
  }

  /**
   * 读取 intent 参数
   */
  private void readIntent() {
    tabName = getIntent().getStringExtra(TAB_NAME_EXTRA);
  }

  private void bindViews() {
    titleText = (TextView) findViewById(R.id.tv_title);
    resetView = (TextView) findViewById(R.id.tv_reset);
    confirmView = (TextView) findViewById(R.id.tv_ok);
    backButton = (ImageButton) findViewById(R.id.ib_back);
    filterButton = (ImageButton) findViewById(R.id.ib_titleRight);
    productListView = (ListView) findViewById(R.id.lv_productList);
    bodyLayout = findViewById(R.id.layout_body);
    productListLayout = findViewById(R.id.layout_productList);
    // Forced visible here; toggleFilterPanel hides it while the panel is showing.
    filterButton.setVisibility(View.VISIBLE);
    initFragments();
  }

  private void setupList() {
    String title = getResources().getString(R.string.page_name_order_list);
    titleText.setText(title);
    // The adapter gets the static list itself, so in-place edits become visible after
    // notifyDataSetChanged.
    adapter = new OrderFilterAdapter(filters);
    productListView.setAdapter(adapter);
  }

  private void updateFilters(@Nullable List<OrderFilter> source) {
    // A null source leaves the current filters as they are; otherwise the contents are replaced in
    // place.
    if (source == null) {
      return;
    }
    filters.clear();
    filters.addAll(source);
    adapter.notifyDataSetChanged();
  }

  private void bindListeners() {
    backButton.setOnClickListener(this);
    filterButton.setOnClickListener(this);
    // Taps on the panel layout and the back button have no branch in onClick and reach only
    // super.onClick.
    productListLayout.setOnClickListener(this);
    resetView.setOnClickListener(this);
    confirmView.setOnClickListener(this);
    productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check ignores taps beyond the list; any row, title rows included, has its
        // isSelected flipped.
        if (filters.size() > position) {
          filters.get(position).isSelected = !filters.get(position).isSelected;
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * 初始化Fragment
   */
  private void initFragments() {
    // Keeps repeated calls from building a second tab host.
    if (fragmentTabs != null) {
      return;
    }
    Fragment restored = getSupportFragmentManager().findFragmentByTag("OrderListActivity");
    // Reuses a host found under the same tag, for example after recreation; only a newly made host
    // is added in the transaction below.
    fragmentTabs = restored instanceof TabFragment ? (TabFragment) restored : new TabFragment();

    final TabItem tabItem0 = new TabItem();
    tabItem0.setTitle(ALL_LABEL);
    tabItem0.setFragmentClass(AllOrderFragment.class);

    final TabItem tabItem1 = new TabItem();
    tabItem1.setTitle(PENDING_QUOTE_LABEL);
    tabItem1.setFragmentClass(PendingQuoteFragment.class);

    final TabItem tabItem2 = new TabItem();
    tabItem2.setTitle(PENDING_PAYMENT_LABEL);
    tabItem2.setFragmentClass(PendingPaymentFragment.class);

    final TabItem tabItem3 = new TabItem();
    tabItem3.setTitle(PENDING_USE_LABEL);
    tabItem3.setFragmentClass(PendingUseFragment.class);

    final TabItem tabItem4 = new TabItem();
    tabItem4.setTitle(PENDING_CONFIRM_LABEL);
    tabItem4.setFragmentClass(PendingConfirmFragment.class);

    final TabItem tabItem5 = new TabItem();
    tabItem5.setTitle(CANCELLED_LABEL);
    tabItem5.setFragmentClass(CancelledOrderFragment.class);

    final TabItem tabItem6 = new TabItem();
    tabItem6.setTitle(COMPLETED_LABEL);
    tabItem6.setFragmentClass(CompletedOrderFragment.class);

    final List<TabItem> tabItems = new ArrayList<>();
    tabItems.add(tabItem0);
    tabItems.add(tabItem1);
    tabItems.add(tabItem2);
    tabItems.add(tabItem3);
    tabItems.add(tabItem4);
    tabItems.add(tabItem5);
    tabItems.add(tabItem6);
    if (fragmentTabs != restored) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.layout_body, fragmentTabs, "OrderListActivity")
          .commit();
    }
    // Tab items, the change listener and the initial selection are applied only after the host
    // reports it is ready.
    fragmentTabs.setReadyCallback(new TabFragment.TabReadyCallback() {
      @Override
      public void onReady() {
        fragmentTabs.setTabItems(tabItems);
        fragmentTabs.setTabChangeListener(new TabFragment.TabChangeListener() {

          @Override
          public void onTabChanged(String s, @Nullable Fragment fragment) {
            LogUtils.logDebug("devuser",
                OrderListActivity.class.getSimpleName() + ":addSubFragments:onChange:"
                    + s);
            // Tabs flagged by applyFilters reload here when the user switches to them.
            if (fragment instanceof OrderListTabBaseFragment) {
              ((OrderListTabBaseFragment) fragment).refreshIfNeeded();
            }
          }
        });
        // 延迟 300ms 再选中初始 tab
        fragmentTabs.getView().postDelayed(new Runnable() {
          @Override
          public void run() {
            // tabName is null when the activity was launched with an empty label.
            fragmentTabs.selectTab(tabName);
          }
        }, 300);
      }
    });
  }

  @Override
  public void onClick(View v) {
    // Throttled clicks are dropped entirely, super.onClick included.
    if (InputValidator.isThrottled()) {
      return;
    }
    if (v.getId() == R.id.ib_titleRight) {
      // The first tap starts the request and onSuccess opens the panel; once data has loaded, taps
      // only toggle it.
      if (dataLoaded) {
        toggleFilterPanel();
      } else {
        if (!loading) {
          OrderFilterLoader.loadFilters(filterCallback);
        }
      }
    } else if (v.getId() == R.id.tv_ok) {
      // Confirm closes the open panel before the tabs refresh.
      toggleFilterPanel();
      applyFilters();
    } else if (v.getId() == R.id.tv_reset) {
      // Reset only clears selections: the panel stays open and no tab is refreshed.
      clearSelection();
    }
    // Every click that is not throttled reaches the base handler, including those handled above.
    super.onClick(v);
  }

  private void clearSelection() {
    for (OrderFilter filter : filters) {
      filter.isSelected = false;
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Flags every fragment the host holds, then refreshes only the current one; the others reload
   * later through the tab change listener.
   */
  private void applyFilters() {
    if (fragmentTabs != null) {
      Map<String, Fragment> fragments = fragmentTabs.getFragments();
      for (String key : fragments.keySet()) {
        if (fragments.get(key) instanceof OrderListTabBaseFragment) {
          ((OrderListTabBaseFragment) fragments.get(key)).setNeedRefresh(true);
        }
      }
      Fragment fragment = fragmentTabs.getCurrentFragment();
      if (fragment instanceof OrderListTabBaseFragment) {
        ((OrderListTabBaseFragment) fragment).refreshIfNeeded();
      }
    }
  }

  private LoadingCallback filterCallback = new LoadingCallback(this) {
    @Override
    public void onStart() {
      super.onStart();
      loading = true;
    }

    @Override
    public void onSuccess(Object obj) {
      super.onSuccess(obj);
      Result result = (Result) obj;
      // On failure the list keeps its old contents, yet dataLoaded still becomes true, so later
      // taps toggle the panel without another request.
      if (result.success) {
        List<OrderFilter> orderFilters = (List<OrderFilter>) result.data;
        updateFilters(orderFilters);
      }
      // With an empty list this keeps the panel hidden, because toggleFilterPanel opens it only
      // when filters exist.
      toggleFilterPanel();
      loading = false;
      dataLoaded = true;
    }
  };

  /**
   * Static so it holds no activity reference; it reads the same list object the activity mutates.
   */
  static private class OrderFilterAdapter extends BaseAdapter {

    private List<OrderFilter> filters;

    public OrderFilterAdapter(List<OrderFilter> filters) {
      this.filters = filters;
    }

    @Override
    public int getCount() {
      return filters.size();
    }

    @Override
    public Object getItem(int position) {
      return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position doubles as the id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      FilterItemHolder holder ;
      if (convertView == null) {
        // The holder is cached in the view's tag so recycled rows skip the findViewById lookups.
        convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_order_filter_list_adapter, null);
        holder = new FilterItemHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (FilterItemHolder) convertView.getTag();
      }
      holder.bindItem(filters.get(position));
      return convertView;
    }
  }

  /**
   * A visible panel slides out; a hidden one slides in only when filters is non-empty, otherwise
   * it stays gone and still plays the slide-out animation. Example: with no filters loaded and the
   * panel gone, a call leaves it gone and the filter button visible.
   */
  public void toggleFilterPanel() {
    if (adapter == null || productListLayout == null) {
      return;
    }
    if (productListLayout.getVisibility() == View.VISIBLE) {
      productListLayout.setVisibility(View.GONE);
      Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_right_out);
      productListLayout.startAnimation(animation);
    } else {
      if (filters.size() > 0) {
        productListLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_right_in);
        productListLayout.startAnimation(animation);
      } else {
        productListLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_right_out);
        productListLayout.startAnimation(animation);
      }
    }
    // The filter button is shown exactly when the panel is not.
    filterButton.setVisibility(productListLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  private static class FilterItemHolder {

    private View itemRoot;
    private View contentLayout;
    private TextView titleView;
    private TextView contentView;

    public FilterItemHolder(View convertView) {
      titleView = (TextView) convertView.findViewById(R.id.tv_title);
      contentView = (TextView) convertView.findViewById(R.id.tv_content);
      contentLayout = convertView.findViewById(R.id.layout_content);
      itemRoot = convertView;
    }

    private void bindItem(OrderFilter filter) {
      // A null item leaves a recycled row showing whatever it held before.
      if (filter == null) {
        return;
      }
      // TITLE rows show only the title text, and every other type shows only the content views;
      // selection state is set on the content views either way.
      if (filter.type == OrderFilter.Type.TITLE) {
        contentView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
      } else {
        contentView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
      }
      contentView.setSelected(filter.isSelected);
      contentLayout.setSelected(filter.isSelected);
      titleView.setText(filter.name);
      contentView.setText(filter.name);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the shared static list so the next instance starts empty; dataLoaded is per instance,
    // so that instance fetches the filters again.
    filters.clear();
  }
}
