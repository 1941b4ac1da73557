/*
 * Lets the user pick which backend server the app talks to, then restarts the launch flow at
 * SplashActivity. onCreate fills two text fields from the "server_setting" preferences, using the
 * test server string when nothing is saved. In onClick, each server button sets the environment
 * through EnvConfig's static fields, saves a hand-typed address when one is used, and starts
 * SplashActivity before finishing. The scan button only shows the scanned text. Every click,
 * whatever view it comes from, ends with initImSdk on the application instance.
 */
package com.cx580.paludina.functionModule.launch.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.common.EnvConfig;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.image.twodimension.zxing.ScanActivity;
import com.drarinor.image.twodimension.zxing.ScanResultListener;

public class ServerSettingActivity extends StateActivity {
	/** 二维码扫描 */
	public final static int REQUEST_SCAN_CODE = 111;
	
	private static final String TAG = "a";
	/**
	 * Holds this activity and is used for the preference file and the string resources.
	 */
	private Context context = this;
	private EditText serverEdit1;
	private EditText serverEdit2;
	/** 参数持久性 */
	SharedPreferences sharedPreferences;
	/**
	 * Reassigned on each save, so each click gets a new editor.
	 */
	private SharedPreferences.Editor edit;
	/** server1参数 */
	private static final String SERVER = "server";
	/** server2参数 */
	private static final String SERVER2 = "server2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_server_setting);

		// 设置为自定义环境
		EnvConfig.useCustomServer = true;

		// 此处应取测试地址地址
		serverEdit1 = (EditText) findViewById(R.id.et_serverSetting1);
		serverEdit2 = (EditText) findViewById(R.id.et_serverSetting2);

		// 配置保存接口地址
		sharedPreferences = context.getSharedPreferences("server_setting", MODE_PRIVATE);
		// Both fields fall back to the same http_test_server string, so on first use they show
		// identical text.
		String server = sharedPreferences.getString(SERVER, context.getString(R.string.http_test_server));
		serverEdit1.setText(server);

		String server2 = sharedPreferences.getString(SERVER2, context.getString(R.string.http_test_server));
		serverEdit2.setText(server2);

	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever case goes on to SplashActivity.
		Intent intent = new Intent();

		switch (v.getId()) {

			case R.id.bt_product:// 正式环境
				EnvConfig.setProductEnvironment();
				String product = context.getString(R.string.http_product_server);
				// The product address is also written into customServerUrl with the flag on, so
				// the app reaches it through the custom-server path.
				EnvConfig.customServerUrl = product;
				EnvConfig.useCustomServer = true;

				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.bt_preProduct:// 预正式环境
				EnvConfig.setPreProductEnvironment();
				String preProduct = context.getString(R.string.http_pre_product_server);
				EnvConfig.customServerUrl = preProduct;
				EnvConfig.useCustomServer = true;

				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.bt_def:// 默认环境
				EnvConfig.setTestEnvironment();
				// This is the only case that turns the custom-server flag off, leaving just the
				// test environment settings.
				EnvConfig.useCustomServer = false;

				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.bt_ok1:// 手动输入-》地址1

				EnvConfig.setTestEnvironment();
				// The field is read once here and again for storage, so the live config and the
				// saved value get the same typed text.
				EnvConfig.customServerUrl = serverEdit1.getText().toString(); // 服务器地址
				LogUtils.logDebug("test", "xxx = serverUrl " + EnvConfig.customServerUrl);
				EnvConfig.useCustomServer = true;// 设置为开启自定义环境

				// 获取输入框内容并存入配置
				edit = sharedPreferences.edit();
				edit.putString(SERVER, serverEdit1.getText().toString());
				// commit() writes synchronously, so the address is already stored when this screen
				// reads it again on its next opening.
				edit.commit();

				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.bt_ok2:// 手动输入-》地址2

				EnvConfig.setTestEnvironment();
				EnvConfig.customServerUrl = serverEdit2.getText().toString(); // 服务器地址
				EnvConfig.useCustomServer = true;

				// 获取输入框内容并存入配置
				edit = sharedPreferences.edit();
				// Same steps as address 1, but saved under SERVER2 and with no debug log.
				edit.putString(SERVER2, serverEdit2.getText().toString());
				edit.commit();

				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.ib_twodimension:
				ScanActivity.startScan(ServerSettingActivity.this, new ScanResultListener() {
					@Override
					public void onScanResult(boolean isSuccess, String result) {
						// isSuccess is ignored and nothing changes: no server is set, no
						// navigation happens, and this screen stays open.
						ToastUtils.showToastQuick(result);
					}
				});

				break;

			default:
				break;
		}

		// Runs after every branch, including default and the scan case. In branches that call
		// finish(), it still runs, because finish() does not stop this method.
		MainApplication.getInstance().initImSdk();
	}



}
