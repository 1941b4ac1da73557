/*
 * Shows the about page. onCreate registers the page name from a string resource, inflates the
 * layout and builds the title bar with that same name. It then looks up the labels and fills the
 * version label with the app's version name.
 */
package com.cx580.paludina.functionModule.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.drarinor.applib.utils.AppUtils;

public class AboutActivity extends StateActivity {
  private TextView hotLinePhoneView;
  private TextView versionView;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, AboutActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String pageName = getResources().getString(R.string.page_name_about);
    setPageName(pageName);
    setContentView(R.layout.activity_about);
    initTitleBar(pageName);
    initViews();
    // Must run after initViews, because versionView stays null until it is looked up in the
    // inflated layout.
    showVersion();
  }

  private void initViews() {
    hotLinePhoneView = (TextView) findViewById(R.id.tv_hotLinePhone);
    versionView = (TextView) findViewById(R.id.tv_version);
  }
  private void showVersion() {
    versionView.setText(AppUtils.getVersionName(this));
  }
}
