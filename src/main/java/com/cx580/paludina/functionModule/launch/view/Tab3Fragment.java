/*
 * Shows a customer-list tab. It inflates its layout into the base container and embeds a
 * CustomerListFragment as a child. The title bar's right text becomes an "添加" button that calls
 * MemberEditActivity.startAdd. onViewCreated calls initTitleBar before addMemberFragment and
 * bindAddButton because both of them use titleRightText. refresh is empty, so tab refreshes do not
 * reload the list here.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.userCenter.view.CustomerListFragment;
import com.cx580.paludina.functionModule.userCenter.view.MemberEditActivity;
import com.drarinor.applib.functionModule.tab.TabFragment;

public class Tab3Fragment extends BaseTabFragment {

    public static final String TAB_SHOULD_SHOW_KEY = "tab_name_tab2_should_show";
    public static final String SUB_FRAGMENT_TAG = "tab2_sub_fragment_tag";    //tab2_sub_fragment_tag


    public static final String LABEL_PRIMARY = "车主";
    public static final String LABEL_SECONDARY = "车辆";

    public TabFragment fragmentHelper;
    private View rootView;
    private Handler handler = new Handler();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(getResources().getString(R.string.page_name_tab3));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab3, containerLayout);
        initTitleBar(rootView);
        addMemberFragment(rootView);
        bindAddButton(rootView);
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * 添加子页面
     */
    private void addMemberFragment(View containerView) {
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("添加");
        // The tag lookup stops a second list from being added when the view is recreated while the
        // child fragment manager still holds the earlier one.
        if (getChildFragmentManager().findFragmentByTag(SUB_FRAGMENT_TAG) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.layout_container, new CustomerListFragment(), SUB_FRAGMENT_TAG).commit();
        }
    }

    private void bindAddButton(View rootView) {
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberEditActivity.startAdd(getActivity());
            }
        });
    }


    @Override
    public void refresh() {

    }
}
