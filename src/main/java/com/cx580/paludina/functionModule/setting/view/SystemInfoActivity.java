/*
 * Shows a page of account, device, OS and app details, and lets the user copy them to the
 * clipboard. onCreate inflates the layout, looks up each row, registers the activity as the copy
 * button's listener and then fills the rows once. The copy action reads the texts back from the
 * same rows. It does not query the sources again, so the copied text matches what is on screen.
 */
package com.cx580.paludina.functionModule.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.RomUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.widget.ColumnView;

import java.util.Map;

public class SystemInfoActivity extends StateActivity {
  /**
   * Each ColumnView holds a label on its left and a value on its right; fillData sets only the
   * right side.
   */
  private ColumnView accountView, osView, phoneFactoryView, phoneOsView, deviceIdView, appVersionView, networkTypeView;
  private ActionButton actionButton;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, SystemInfoActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_system_info);
    initTitleBar("系统信息");
    initViews();
    // The activity itself is passed as the listener, so the button's clicks arrive in the onClick
    // override below.
    bindListeners();
    // Runs after initViews, since every row field is null until it has been found in the layout.
    fillData();
  }
  private void initViews() {
    accountView = (ColumnView) findViewById(R.id.cv_account);
    osView = (ColumnView) findViewById(R.id.cv_os);
    phoneFactoryView = (ColumnView) findViewById(R.id.cv_phoneFactoryName);
    phoneOsView = (ColumnView) findViewById(R.id.cv_phoneOsName);
    deviceIdView = (ColumnView) findViewById(R.id.cv_deviceId);
    appVersionView = (ColumnView) findViewById(R.id.cv_appVersion);
    networkTypeView = (ColumnView) findViewById(R.id.cv_networkType);

    actionButton = (ActionButton) findViewById(R.id.action_button);
  }
  private void bindListeners() {
    actionButton.setOnClickListener(this);
  }
  private void fillData() {
    accountView.setTextRight(UserSession.getCurrentUser().getAccountNo());
    osView.setTextRight(AppUtils.getOsVersion());
    Map<String, String> romInfo = RomUtils.getRomInfo();
    phoneFactoryView.setTextRight(romInfo.get("romChineseName"));
    // The English ROM name and version are joined with two spaces into one value. A key missing
    // from the map prints as "null" through string concatenation.
    phoneOsView.setTextRight(romInfo.get("romEnglishName") + "  " + romInfo.get("romVersion"));
    deviceIdView.setTextRight(DeviceIdUtils.getDeviceId());
    appVersionView.setTextRight(AppUtils.getVersionName(this));
    // Concatenating an empty string turns whatever getNetworkType returns into display text.
    networkTypeView.setTextRight(NetWorkUtils.getNetworkType(this) + "");
  }
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.action_button) { // 复制
      copyInfo();
    }
    // The base class's onClick still runs after the copy, so any click handling it does is kept.
    super.onClick(view);
  }

  /**
   * Builds one "label:value" line per row, in screen order, joined by newlines with no newline
   * after the last row. The text goes to the clipboard, and the boolean from copyToClipboard picks
   * the success or failure message.
   */
  private void copyInfo() {
    StringBuilder builder = new StringBuilder()
        .append(accountView.getTextLeft() + ":" + accountView.getTextRight() + "\n")
        .append(osView.getTextLeft() + ":" + osView.getTextRight() + "\n")
        .append(phoneFactoryView.getTextLeft() + ":" + phoneFactoryView.getTextRight() + "\n")
        .append(phoneOsView.getTextLeft() + ":" + phoneOsView.getTextRight() + "\n")
        .append(deviceIdView.getTextLeft() + ":" + deviceIdView.getTextRight() + "\n")
        .append(appVersionView.getTextLeft() + ":" + appVersionView.getTextRight() + "\n")
        .append(networkTypeView.getTextLeft() + ":" + networkTypeView.getTextRight());
    AlertDialogManager.showMessage(this, AppUtils.copyToClipboard(this, new String(builder)) ? "已复制信息到剪切板" : "复制失败");
  }

}
