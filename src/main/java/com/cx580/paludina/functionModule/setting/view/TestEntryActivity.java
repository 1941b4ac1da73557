/*
 * Test page that gathers entry points for trying out app features. Two buttons have their own
 * inline listeners: one opens a JS-SDK web page, the other opens the server switch screen. Three
 * more share the activity's onClick, which is throttled and opens location picking, opens the
 * camera, or posts a test event. A picture result from the camera comes back through
 * onActivityResult and is decoded off the main thread before it is shown.
 */
package com.cx580.paludina.functionModule.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.launch.view.ServerSettingActivity;
import com.cx580.paludina.functionModule.channel.Channel;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.drarinor.applib.utils.CacheManager;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.image.camera2.Camera2Activity;
import com.drarinor.map.SelectLocationActivity;
import com.drarinor.webview.common.BaseWebViewManager;

import org.greenrobot.eventbus.EventBus;

public class TestEntryActivity extends StateActivity implements View.OnClickListener {
	private Button locationButton, pictureButton, eventBusButton;
	private ImageView imageView;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, TestEntryActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pageName = getResources().getString(R.string.page_name_test_entry);
		setPageName(pageName);
		setContentView(R.layout.activity_test_entry);
		initTitleBar(pageName);
		initViews();
		bindClicks();
	}
	/**
	 * Only these three buttons use the shared, throttled onClick; the two set up in initViews
	 * bypass it.
	 */
	private void bindClicks() {
		locationButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		eventBusButton.setOnClickListener(this);
	}

	private void initViews() {
		// This inline listener is not routed through onClick, so InputValidator's throttle does
		// not apply to it.
		findViewById(R.id.btn_testJssdk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseWebViewManager.openPage(activity, "http://test.example:3083/jssdk/index.html");
			}
		});
		// The server switch of the test environment.
		findViewById(R.id.btn_serverSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, ServerSettingActivity.class));
			}
		});
		TextView testNote_textView = (TextView) findViewById(R.id.tv_testNote);
		// The note shown on this page is read from a bundled asset file, not from a layout string.
		testNote_textView.setText(CacheManager.readAssetFile("test_note.txt"));

		locationButton = (Button) findViewById(R.id.btn_getLocation);
		pictureButton = (Button) findViewById(R.id.btn_getPicture);
		eventBusButton = (Button) findViewById(R.id.btn_eventBus);

		imageView = (ImageView) findViewById(R.id.iv_showImage);
	}

	@Override
	public void onClick(View v) {
		// When throttled, the method returns before super.onClick, so the base class does not see
		// this click either.
		if (InputValidator.isThrottled()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_getLocation) { // 选取位置
			// The location picker receives a params object; only its title is set here.
			SelectLocationActivity.LocationParams locationParams = new SelectLocationActivity.LocationParams();
			locationParams.title = "定位店铺";
			SelectLocationActivity.start(this, locationParams);
		} else if (id == R.id.btn_getPicture) { // 拍照
			Camera2Activity.start(this);
		} else if (id == R.id.btn_eventBus) { // 测试消息
			// The event carries the TEST action, a message string and an empty Channel. It goes to
			// EventBus's default instance, so only subscribers registered there receive it.
			EventMessage eventMessage = new EventMessage();
			eventMessage.action = EventAction.TEST;
			eventMessage.message = "msg_test";
			eventMessage.data = new Channel();
			EventBus.getDefault().post(eventMessage);
			ToastUtils.showToastQuick("测试消息已发");
		}
		super.onClick(v);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying this request code are handled; every other result is ignored after
		// the super call.
		if (requestCode == 31001) {
			// Without this check, a cancelled result or a result with no path would pass null to
			// the loader.
			if (data != null && data.hasExtra("imagePath")) {
				final String imagePath = data.getStringExtra("imagePath");
				
				// The bitmap is loaded in doInBackground to keep file decoding off the main
				// thread. It is kept in the task's field so that onPostExecute, which runs on the
				// main thread, can set it on the view. If the loader returns null,
				// setImageBitmap(null) clears the image.
				new AsyncTask<Void, Void, Void>() {
					Bitmap bitmap = null;

					@Override
					protected Void doInBackground(Void... params) {
						bitmap = ImageCacheUtil.loadBitmapIfExists(imagePath);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(bitmap);
					}
				}.execute();
			}
		}
	}
}
