/*
 * Holds the data of one tab: its title, the fragment class to show, and the red dot and badge
 * settings that TabFragment reads when it builds each tab widget.
 */
package com.drarinor.applib.functionModule.tab;

import android.support.v4.app.Fragment;

/**
 * tab 项
 *
 */
public class TabItem {
	private String tag = "";
	/**
	 * TabFragment uses the title as TabHost tag, selection key and key of its fragments map.
	 */
	private String title = "";
	private String icon = "";
	private String dotFlag = "";
	private String badgeText = "";
	private String redText = "";
	private boolean hidden;
	/**
	 * Null until set; TabFragment instantiates this class by name with no arguments when the page
	 * is first needed.
	 */
	private Class<? extends Fragment> fragmentClass;
	private String hint = "";
	private boolean redDotShown = false;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDotFlag() {
		return dotFlag;
	}

	public void setDotFlag(String dotFlag) {
		this.dotFlag = dotFlag;
	}

	public String getBadgeText() {
		return badgeText;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public String getRedText() {
		return redText;
	}

	public void setRedText(String redText) {
		this.redText = redText;
	}

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * True only when dotFlag is exactly "1"; any other value, including empty, counts as unset.
	 */
	public boolean isDotFlagSet() {
		return "1".equals(dotFlag);
	}

	public void showRedDot() {
		this.redDotShown = true;
	}

	public void hideRedDot() {
		this.redDotShown = false;
	}

	public boolean isRedDotShown() {
		return redDotShown;
	}
}
