/*
 * Gives every tab page a shared shell: onCreateView inflates a base layout whose frame container a
 * subclass fills, either through addContentView or by inflating straight into containerLayout, and
 * initTitleBar then looks up the title views inside that content. The name passed to setPageName
 * is kept as title. It becomes the title text and decides the static isFirstTab flag, which all
 * instances share and which refresh re-evaluates. setPageName must run before onCreateView (for
 * example in onCreate), or the flag check sees a null title. onResume cancels any pending toast.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.common.MainApplication;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;

/**
 * tab 页的基类
 */
public abstract class BaseTabFragment extends BaseFragment {
    /*当前页是否为第一个 Tab 页*/
    public static boolean isFirstTab;
    /**
     * Set in onCreateView, so it is null before the view exists; addContentView guards against
     * that.
     */
    protected FrameLayout containerLayout;
    protected TextView titleText;
    protected TextView titleRightText;
    private View mainLayout;
    private View backLayout;
    /**
     * Filled by setPageName and read by onCreateView, initTitleBar and refresh.
     */
    protected String title;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_tab_base_fragment, container, false);
        containerLayout = (FrameLayout) view.findViewById(R.id.fl_baseFragmentContainer);
        mainLayout = view.findViewById(R.id.ll_main);
        // Runs after title was set in the subclass's onCreate; a null title matches no branch and
        // leaves the flag as it was.
        updateTabFlag(title);
        return view;
    }

    /**
     * Searches the view passed in, normally the subclass content, and each title view is optional;
     * the back control is hidden on tab pages.
     */
    public void initTitleBar(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleRightText = (TextView) view.findViewById(R.id.tv_titleRight);
        backLayout = view.findViewById(R.id.layout_back);
        if (titleText != null) {
            titleText.setText(title);
        }
        if (backLayout != null) {
            backLayout.setVisibility(View.GONE);
        }
    }

    protected void setTitleText(String titleStr) {
        if (titleText != null) {
            titleText.setText(titleStr);
        }
    }

    @Override
    public void onResume() {
        // Cancels the toast before the base resume, so a toast raised elsewhere is not left
        // showing over the newly resumed tab.
        ToastUtils.cancelToast();
        super.onResume();
    }

    private void setStatusBarDark(boolean dark) {
        if (AppUtils.getSdkVersion() >= 19) {
            AppUtils.setStatusBarTranslucent(getActivity(), dark);
        }
    }

    /*根据当前 Tab 页的标题设置 isFirstTab 标志*/
    private void updateTabFlag(String title) {
        // Each branch compares a tab-name string resource with title. Only the first tab's name
        // sets true, and the next four set false; any other title, null included, leaves the
        // previous value, because equals on the resource string returns false.
        if (MainApplication.getStringRes(R.string.activity_main_tab1_name).equals(title)) {
            isFirstTab = true;
        } else if (MainApplication.getStringRes(R.string.activity_main_tab2_name).equals(title)) {
            isFirstTab = false;
        } else if (MainApplication.getStringRes(R.string.activity_main_tab3_name).equals(title)) {
            isFirstTab = false;
        } else if (MainApplication.getStringRes(R.string.activity_main_tab4_name).equals(title)) {
            isFirstTab = false;
        } else if (MainApplication.getStringRes(R.string.activity_main_tab5_name).equals(title)) {
            isFirstTab = false;
        }
    }

    protected void addContentView(View contentView) {
        if (containerLayout != null) {
            containerLayout.addView(contentView);
        }
    }

    /**
     * 设置页面名称
     */
    @Override
    protected void setPageName(String name) {
        this.title = name;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclasses that override this call super first so the flag is updated before their own
     * reloads.
     */
    public void refresh() {
        updateTabFlag(title);
    }

    public void onPageHidden() {
    }
}
