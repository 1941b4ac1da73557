/*
 * Shows one page of the onboarding guide. newInstance packs an image resource id and a last-page
 * flag into arguments, and onCreate reads them back. onActivityCreated sets the image and shows
 * the start button only on the last page. Tapping start stores a played flag in AppPreferences,
 * opens MainActivity and finishes the host activity.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.prefs.AppPreferences;

/**
 * 引导开屏页
 */

public class WelcomeFragment extends BaseFragment {
    private int imageResId;
    private ImageView imageView;
    private boolean isLastPage;
    private Button startButton;

    public WelcomeFragment() {
    }

    /**
     * Values go through arguments rather than fields so they survive when the system recreates the
     * fragment with its saved arguments.
     */
    public static WelcomeFragment newInstance(int imgId, boolean isLast) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("imgId", imgId);
        bundle.putBoolean("isLast", isLast);

        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Without the imgId key, imageResId stays 0 and isLastPage stays false, so the start
        // button is hidden.
        if (args != null && args.containsKey("imgId")) {
            this.imageResId = args.getInt("imgId");
            this.isLastPage = args.getBoolean("isLast");
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_welcome, container, false);
        return contentView;
    }

    /**
     * Views are looked up here, after onCreateView, so getView returns the inflated layout.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View contentView = this.getView();
        this.startButton = (Button) contentView.findViewById(R.id.btn_start);
        if (this.isLastPage) {
            this.startButton.setVisibility(View.VISIBLE);
        } else {
            this.startButton.setVisibility(View.GONE);
        }

        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 记录App已引导
                AppPreferences.setAppSetting("function_scroller_played", "true");
                // The played flag is written before leaving, so later launches can tell the guide
                // has been seen.
                enterMain();
            }
        });
        this.imageView = (ImageView) contentView.findViewById(R.id.iv);
        this.imageView.setImageResource(this.imageResId);
    }

    /**
     * Finishing the host removes the guide from the back stack, so Back from the main screen does
     * not return to it.
     */
    private void enterMain() {
        MainActivity.start(getActivity());
        getActivity().finish();
    }
}
