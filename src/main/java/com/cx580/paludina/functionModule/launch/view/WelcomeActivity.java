/*
 * Shows a swipeable intro of four drawable pages, with a row of dots marking the current page.
 * setupPages fills imageResIds first, and both setupDots and buildFragments size themselves from
 * that list, so the dot count matches the page count. A page listener keeps the checked dot in
 * step with the pager.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cx580.paludina.R;
import com.cx580.paludina.common.ToastActivity;
import com.drarinor.applib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends ToastActivity {
	private ViewPager viewPager;
	private RadioGroup dotGroup; //dot圆点导航
	/**
	 * Must be filled before setupDots and buildFragments run. A second setupPages call would
	 * append duplicates.
	 */
	private List<Integer> imageResIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DensityUtils.initScreen(this);
		setContentView(R.layout.activity_welcome);

		super.onCreate(savedInstanceState);

		bindViews();
		setupPages();
	}

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_welcome);
		dotGroup = (RadioGroup)findViewById(R.id.rg_dot_welcome);
	}

	private void setupPages(){
		imageResIds.add(R.drawable.img_welcome_activity_img1);
		imageResIds.add(R.drawable.img_welcome_activity_img2);
		imageResIds.add(R.drawable.img_welcome_activity_img3);
		imageResIds.add(R.drawable.img_welcome_activity_img4);

		// 设置dot
		setupDots();

		// 设置viewPager
		WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager(), buildFragments());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Works because each dot's view id equals its page index; selecting page 2 checks
				// the button with id 2.
				dotGroup.check(position);
			}
		});
	}

	// 设置dot
	private void setupDots() {
		// If dpToPx returns 3 for 1 dp, dots are 21 px square with 15 px margins on each side.
		int dpUnit = DensityUtils.dpToPx(this, 1.0F);
		int size = dpUnit * 7;

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
		params.setMargins(dpUnit * 5, 0, dpUnit * 5, 0);
		for (int i = 0; i < imageResIds.size(); i++) {
			RadioButton button = new RadioButton(this);
			// A transparent button drawable hides the radio circle, so only the background
			// selector shows which page is checked.
			button.setButtonDrawable(android.R.color.transparent);
			button.setBackgroundResource(R.drawable.common_selector_dot_gray_white);
			// Ids 0 to n-1 are what let onPageSelected pass its position straight to check().
			button.setId(i);
			button.setLayoutParams(params);
			// Dots cannot be tapped; only swiping changes the selection.
			button.setClickable(false);
			dotGroup.addView(button);
		}
		dotGroup.check(0);
		// With one page or none, the dot row is hidden.
		if (imageResIds.size() <= 1) {
			dotGroup.setVisibility(View.GONE);
		} else {
			dotGroup.setVisibility(View.VISIBLE);
		}
	}

	// 创建欢迎页
	private List<WelcomeFragment> buildFragments() {
		List<WelcomeFragment> fragments = new ArrayList<WelcomeFragment>();

		for (int i = 0; i < imageResIds.size(); i++) {
			// The last index; with four images it is 3, so only i = 3 gets true.
			int size = imageResIds.size()-1;
			if (i<size) {
				fragments.add(WelcomeFragment.newInstance(imageResIds.get(i), false));
			}else{
				//最后一页闪屏图片特殊处理（添加关闭按钮的图片）
				fragments.add(WelcomeFragment.newInstance(imageResIds.get(i), true));
			}
		}
		return fragments;
	}

	/**
	 * Returns the prebuilt fragments by position instead of creating new ones in getItem.
	 */
	class WelcomePagerAdapter extends FragmentPagerAdapter {
		private List<WelcomeFragment> fragments;

		public WelcomePagerAdapter(FragmentManager fm, List<WelcomeFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
