/*
 * Shows a row of tabs in a TabHost above a ViewPager and keeps both in step through
 * TabPagerAdapter, which is the pager's adapter, the tab change listener and the page change
 * listener. onCreateView inflates the layout, finds the views and calls setupTabs to create the
 * adapter. setTabItems, setTabChangeListener and selectTabByTag do nothing before that point,
 * which the ready callback from onViewCreated marks. Picking a tab or swiping a page both end in
 * onTabChanged, which moves the pager, highlights the tab, records its title and notifies the
 * listener. A tab's title serves as its tag throughout, and the current tag is saved under
 * "tabWidgetVo".
 */
package com.drarinor.applib.functionModule.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drarinor.applib.AppResources;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * tab切换管理
 *
 */
public class TabFragment extends Fragment implements View.OnClickListener {

	/**
	 * tabHost
	 */
	private TabHost tabHost;
	/**
	 * tab布局
	 */
	private TabWidget tabWidget;
	/**
	 * 水平滚动tab栏
	 */
	private HorizontalScrollView scrollView;
	/**
	 * 滚动页（主工作区域）
	 */
	private ViewPager viewPager;
	/**
	 * 页面适配器
	 */
	private TabPagerAdapter adapter;
	/**
	 * tab项
	 */
	private List<TabItem> tabItems = new ArrayList<>();

	private View loadingView;
	/**
	 * Fired from onViewCreated, after onCreateView has built the adapter.
	 */
	private TabReadyCallback readyCallback;
	/**
	 * Tab title restored from saved state before any tabs exist; setTabItems applies it once.
	 */
	private String pendingTag;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView assigns tabHost. The saved tag is applied here only if
		// tabHost is already set; otherwise it is kept until setTabItems adds the tabs.
		if (savedInstanceState != null && tabHost != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tabWidgetVo"));
		} else if (savedInstanceState != null) {
			pendingTag = savedInstanceState.getString("tabWidgetVo");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(AppResources.Layout.fragment_common_tab, null);
		ensureInit();
		// initViews must run before setupTabs, which needs tabHost and viewPager.
		initViews(view);
		setupTabs();
		return view;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (readyCallback != null) {
			readyCallback.onReady();
		}
	}

	/**
	 * 初始化控件
	 *
	 * @param view 布局内容
	 */
	private void initViews(View view) {
		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
		viewPager = (ViewPager) view.findViewById(AppResources.Id.pager);
		// Keeps up to five pages on each side of the current one in the pager instead of tearing
		// them down.
		viewPager.setOffscreenPageLimit(5);
		loadingView = view.findViewById(AppResources.Id.layout_loading);

		scrollView = (HorizontalScrollView) view.findViewById(AppResources.Id.tabs_scrollView);
	}

	private void ensureInit() {

	}

	public void selectTab(String tag) {
		selectTabByTag(tag);
	}

	/**
	 * Rebuilds every tab widget from the current items, for example after their dot or badge
	 * fields change.
	 */
	public void refreshTabs() {
		if (adapter != null) {
			LogUtils.logDebug("XX->>>>>>>>>>>>>>>>>>");
			adapter.setItems(tabItems);
		}
	}

	/**
	 * 设置tabs
	 */
	public void setupTabs() {
		// A TabHost found by id needs setup() before any tab is added.
		tabHost.setup();
		adapter = new TabPagerAdapter(getActivity(), tabHost, viewPager);
	}

	public void setReadyCallback(TabReadyCallback readyCallback) {
		this.readyCallback = readyCallback;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tab's tag, which is its title, for onCreate to restore.
		outState.putString("tabWidgetVo", tabHost.getCurrentTabTag());
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isRapidClick()) {
			return;
		}
	}

	/**
	 * 设置 tab 项
	 *
	 * @param tabItems tab 项
	 */
	public void setTabItems(List<TabItem> tabItems) {
		// Ignored when the list is null or the adapter does not exist yet; items are copied into
		// this fragment's own list.
		if (tabItems != null && adapter != null) {
			this.tabItems.clear();
			this.tabItems.addAll(tabItems);
			adapter.setItems(this.tabItems);
			// A tag restored in onCreate is applied once, after the first non-empty item list.
			if (pendingTag != null && !this.tabItems.isEmpty()) {
				selectTabByTag(pendingTag);
				pendingTag = null;
			}
		}
	}

	@NonNull
	public Map<String, Fragment> getFragments() {
		// Returns the adapter's live map, keyed by title and filled as pages are created, or a new
		// empty map before the adapter exists.
		Map<String, Fragment> fragments = adapter != null ? adapter.fragments : null;
		return fragments == null ? new HashMap<String, Fragment>() : fragments;
	}

	@Nullable
	public Fragment getCurrentFragment() {
		return adapter != null ? adapter.getCurrentFragment() : null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to every tab fragment created so far; pages never opened receive
		// nothing.
		if (adapter != null) {
			Map<String,Fragment> fragmentMap = getFragments();
			Set<Map.Entry<String, Fragment>> entry = fragmentMap.entrySet();
			for (Map.Entry<String, Fragment> item: entry) {
				if (item.getValue() != null) {
					item.getValue().onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	public void setTabChangeListener(TabChangeListener listener) {
		if (adapter != null) {
			adapter.setListener(listener);
		}
	}

	/**
	 * 按标题选中tab，找不到时选中第一个
	 *
	 * @param tag tab 标题
	 */
	public void selectTabByTag(String tag) {
		// Selects the first tab whose title equals tag; an empty tag or no match falls back to
		// index 0.
		if (tabHost != null && adapter != null) {
			int index;
			if (!TextUtils.isEmpty(tag)) {
				for (index = 0; index < adapter.tabInfos.size(); index++) {
					TabPagerAdapter.TabInfo info = adapter.tabInfos.get(index);
					if (info.item != null && info.item.getTitle().equals(tag)) {
						tabHost.setCurrentTab(index);
						// Highlighting is applied directly as well, not only through the tab
						// change callback.
						adapter.highlightTab(index);
						return;
					}
				}
			}
			index = 0;
			tabHost.setCurrentTab(index);
			adapter.highlightTab(index);
		}
	}

	/**
	 * tab适配器
	 */
	public static class TabPagerAdapter extends FragmentPagerAdapter
			implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

		/**
		 * Fragments created by getItem, keyed by tab title; a later fragment for the same title
		 * replaces the entry.
		 */
		private final Map<String, Fragment> fragments = new HashMap<>();
		/**
		 * Kept in the same order as the TabHost's tabs, so a TabHost index is also an index here
		 * and a pager position.
		 */
		private final ArrayList<TabInfo> tabInfos = new ArrayList<>();
		private final TabHost tabHost;
		private final ViewPager viewPager;
		private final FragmentActivity activity;
		/**
		 * Width in pixels of one tab, set by setItems and reused for the scroll offset in
		 * onTabChanged.
		 */
		private int tabWidth = 0;
		private TabChangeListener listener;

		public String currentTag = "";
		private int currentIndex = 0;

		public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			this.activity = activity;
			this.tabHost = tabHost;
			this.viewPager = pager;

			// Tab clicks reach onTabChanged and page swipes reach onPageSelected, so each side
			// updates the other.
			this.tabHost.setOnTabChangedListener(this);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		/**
		 * 添加TabSpec
		 */
		public void addTab(TabHost.TabSpec spec, View view, TabItem item) {
			// Tab content is an empty view; the real page is shown by the ViewPager.
			spec.setContent(new DummyTabContentFactory(activity));
			String tag = spec.getTag();
			TabInfo info = new TabInfo(tag, view, item);
			tabInfos.add(info);
			tabHost.addTab(spec);
			notifyDataSetChanged();
		}

		/**
		 * 设置Tab项
		 *
		 * @param tabItems tab项
		 */
		public void setItems(List<TabItem> tabItems) {
			// Every call rebuilds from scratch, dropping old tabs and their info first.
			tabHost.clearAllTabs();
			tabInfos.clear();
			int count = tabItems.size();
			// With more than five tabs, each gets a fifth of the screen minus 8 dp so the row
			// scrolls: on a 1080 px screen at density 3, 1080 / 5 - 24 = 192 px, and eight tabs
			// make a 1536 px row.
			if (count > 5) {
				tabWidth = DensityUtils.getScreenWidth(activity) / 5 - DensityUtils.dpToPx(activity, 8);
			}else {
				// Up to five tabs share the screen evenly, e.g. four tabs on 1080 px get 270 px
				// each; Math.max keeps an empty list from dividing by zero.
				tabWidth = DensityUtils.getScreenWidth(activity) / Math.max(count, 1);
			}
			tabHost.getTabWidget().setLayoutParams(new FrameLayout.LayoutParams(tabWidth * count, ViewGroup.LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < tabItems.size(); i++) {
				TabItem item = tabItems.get(i);
				LayoutInflater inflater = LayoutInflater.from(activity);
				ViewGroup widget = (ViewGroup) inflater.inflate(AppResources.Layout.item_common_tab_widget, null);
				widget.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				TextView tvTabTitle = (TextView) widget.findViewById(AppResources.Id.tv_tabTitle);
				TextView tvRedDot = (TextView) widget.findViewById(AppResources.Id.tv_redDot);
				View badgeView = widget.findViewById(AppResources.Id.badgeView);
				tvTabTitle.setText(item.getTitle());
				updateTabLine(item, widget);
				// The title becomes the tab spec tag, and addTab appends the matching TabInfo in
				// the same order.
				addTab(tabHost.newTabSpec(item.getTitle()).setIndicator(widget), widget, item);
				updateRedDotText(item, tvRedDot);
				updateBadgeVisibility(item, badgeView);
			}
			notifyDataSetChanged();
		}

		/**
		 * 修改 badge 的显示隐藏
		 *
		 * @param item TabItem
		 * @param badgeView badgeView
		 */
		private void updateBadgeVisibility(TabItem item, View badgeView) {
			// The badge view follows only redDotShown, independent of the red dot text.
			if (item.isRedDotShown()) {
				badgeView.setVisibility(View.VISIBLE);
			} else {
				badgeView.setVisibility(View.GONE);
			}
		}

		/**
		 * 修改 tab title 下面 line 的宽度
		 *
		 * @param widget  组件
		 */
		private void updateTabLine(TabItem item, View widget) {
			if (item == null || widget == null) {
				return;
			}
			// The line is 20 dp per title character, counting at least 3: a 2-character title gets
			// 60 dp, a 5-character title 100 dp.
			int lineWidth = 3;
			int length = item.getTitle().length();
			if (item != null && length >= lineWidth) {
				lineWidth = length;
			}
			// Passed to setMargins as raw pixels, not converted from dp.
			int margin = 12;
			int width = DensityUtils.dpToPx(activity, lineWidth * 20);
			View line = widget.findViewById(AppResources.Id.iv_line);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, DensityUtils.dpToPx(activity, 2));
			lp.setMargins(margin, 0, margin, 0);
			line.setLayoutParams(lp);
		}

		public void setListener(TabChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * 显示或隐藏红点
		 *
		 * @param item item 项
		 * @param tvRedDot tvDot
		 */
		private void updateRedDotText(TabItem item, TextView tvRedDot) {
			// Hidden by default; red text takes priority, and otherwise the badge text shows only
			// when dotFlag is "1" and the item is not hidden.
			tvRedDot.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(item.getRedText())){
				tvRedDot.setVisibility(View.VISIBLE);
				tvRedDot.setText(item.getRedText());
			} else if (item.isDotFlagSet() && !item.isHidden()) {
				tvRedDot.setVisibility(View.VISIBLE);
				tvRedDot.setText(item.getBadgeText());
			}
		}

		@Override
		public int getCount() {
			return tabInfos.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a position whose fragment is not yet in the
			// FragmentManager; the class is instantiated by name with no arguments.
			TabInfo info = tabInfos.get(position);
			Fragment fragment =
					Fragment.instantiate(activity, info.item.getFragmentClass().getName(), null);
			fragments.put(info.item.getTitle(), fragment);
			return fragment;
		}

		@Override
		public void onTabChanged(String tabId) {
			notifyDataSetChanged();
			int position = tabHost.getCurrentTab();
			// Skips moving the pager when the tab index is past its page count.
			if (viewPager != null && viewPager.getAdapter().getCount() > position) {
				viewPager.setCurrentItem(position);
			}
			highlightTab(position);
			if (tabInfos.get(position).item != null) {
				currentTag = tabInfos.get(position).item.getTitle();
			}
			if (listener != null) {
				// The fragment may be null if no page has been created for this title yet.
				Fragment fragment = fragments.get(currentTag);
				listener.onTabChanged(currentTag, fragment);
			}
			// Only a row of more than five tabs is repositioned, and only when the tab widget sits
			// directly in a HorizontalScrollView.
			if (tabInfos.size() > 5) {
				if (tabHost.getTabWidget().getParent() instanceof HorizontalScrollView) {
					HorizontalScrollView scrollView = (HorizontalScrollView) tabHost.getTabWidget().getParent();
					int tabDesc = position + 1;
					int xPox = 0;
					// With eight tabs of 192 px: positions 0 to 2 scroll to 0, position 3 to 768,
					// position 4 to 960, and positions 5 to 7 to 1536, which the scroll view
					// clamps to its far end.
					if (tabDesc < 4) {
						xPox = 0;
					}else if (tabDesc > 3 && tabDesc < (tabInfos.size() - 2)) {
						xPox = tabDesc * tabWidth;
					}else {
						xPox = tabInfos.size() * tabWidth;
					}
					scrollView.scrollTo(xPox, 0);
				}
			}
			currentIndex = position;
		}

		@Nullable
		public Fragment getCurrentFragment() {
			return fragments.get(currentTag);
		}

		/**
		 * 高亮当前tab
		 *
		 * @param position positon
		 */
		public void highlightTab(int position) {
			// Out-of-range positions are ignored; tabs are compared by tag, so every tab sharing
			// the selected title is highlighted.
			if (tabInfos == null || tabInfos.size() < (position + 1)) return;
			TabInfo info = tabInfos.get(position);
			for (TabInfo i : tabInfos) {
				View line = i.view.findViewById(AppResources.Id.iv_line);
				if (i.tag.equals(info.tag)) {
					((TextView) i.view.findViewById(AppResources.Id.tv_tabTitle))
							.setTextColor(activity.getResources().getColor(AppResources.ColorRes.colorAccent));
					line.setVisibility(View.VISIBLE);
				} else {
					((TextView) i.view.findViewById(AppResources.Id.tv_tabTitle))
							.setTextColor(activity.getResources().getColor(AppResources.ColorRes.text_gray));
					line.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageScrolled(
				int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageSelected(int position) {
			TabWidget widget = tabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Blocks focus moving into the tab widget's children while the tab switches, then
			// restores the previous setting; setCurrentTab then reaches onTabChanged.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state) { }

		/**
		 * 空tab内容
		 */
		static class DummyTabContentFactory implements TabHost.TabContentFactory {
			private final Context context;

			public DummyTabContentFactory(Context context) {
				this.context = context;
			}

			@Override
			public View createTabContent(String tag) {
				// A zero-size blank view satisfies TabHost's need for per-tab content.
				View view = new View(context);
				view.setMinimumWidth(0);
				view.setMinimumHeight(0);
				return view;
			}
		}

		/**
		 * Pairs a tab's tag with its inflated indicator widget, where title and underline are
		 * looked up, and its item.
		 */
		static final class TabInfo {
			private final String tag;
			private final View view;
			private final TabItem item;

			TabInfo(String tag, View view, TabItem item) {
				this.tag = tag;
				this.view = view;
				this.item = item;
			}

		}
	}

	/**
	 * tab变化监听
	 */
	public interface TabChangeListener {
		/**
		 * 选中的tag改变
		 */
		void onTabChanged(String tag, @Nullable Fragment fragment);
	}

	/**
	 * onReady runs from onViewCreated, once the adapter exists and setTabItems takes effect.
	 */
	public abstract static class TabReadyCallback {
		public abstract void onReady();
	}

}
