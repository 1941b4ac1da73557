/*
 * Form for adding a new staff member or editing an existing one, chosen by whether a Staff arrives
 * in the Intent. Name and phone come from ColumnView fields, and the role is picked on
 * RoleListActivity in SELECT mode. The chosen role comes back through onActivityResult and is
 * written into the staff's first role. Saving checks the input, copies the fields into the Staff
 * and sends it through StaffRepository. After a successful add, a dialog explains how the new
 * staff member logs in before the screen closes; after a successful edit, the screen simply
 * closes.
 */
package com.cx580.paludina.functionModule.staff.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.staff.StaffRepository;
import com.cx580.paludina.functionModule.staff.model.Role;
import com.cx580.paludina.functionModule.staff.model.Staff;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;

public class StaffEditActivity extends StateActivity {
	private ColumnView nameColumn;
	private ColumnView phoneColumn;
	private ColumnView    roleColumn;
	private TextView      saveView;
	private TextView      roleDescView;
	private ImageView     arrowView;

	private Staff                     staff;
	/**
	 * Set by readStaff: ADD when the Intent has no Staff, EDIT otherwise.
	 */
	private PageMode                  mode = PageMode.ADD;

	public static final String STAFF_KEY = "staff";

	private enum PageMode {
		EDIT, ADD
	}

	public static void start(Activity activity, Staff staff) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent();
		if (staff != null) {
			intent.putExtra(STAFF_KEY, staff);
		}
		intent.setClass(activity, StaffEditActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getResources().getString(R.string.page_name_staff_edit);
		setPageName(title);
		setContentView(R.layout.activity_staff_edit);
		initTitleBar(title);
		// Has to run before fillFields, which reads staff; setListeners also depends on bindViews
		// having run first.
		readStaff();
		bindViews();
		setListeners();
		fillFields();
	}

	@Override
	public void onClick(View v) {
		if (InputValidator.isThrottled()) {
			return;
		}
		switch (v.getId()) {
			case R.id.cv_role:
				// Passes the current first role so the list can mark it; getFirstRole adds an
				// empty role first if the staff has none.
				RoleListActivity.startWithRole(this, staff.getFirstRole(), RoleListActivity.PageMode.SELECT);
				break;
			case R.id.tv_save:
				// An empty message means the input is valid; otherwise the first failing check is
				// shown and nothing is saved.
				String errorMsg = validateInput();
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.showLongToast(activity, errorMsg);
					return;
				}
				String staffName = nameColumn.getTextRight();
				String phone     = phoneColumn.getTextRight();

				staff.name = staffName;
				// The phone number is used both as the login account and as the telephone.
				staff.accountNo = phone;
				staff.telephone = phone;
				StaffRepository.saveStaff(staff, new LoadingCallback(activity) {
					@Override
					public void onSuccess(Object object) {
						super.onSuccess(object);
						Result result = (Result) object;
						if (result.success) {
							// The add-success dialog closes the screen only when the user confirms
							// it; edits close right away, and a failed save leaves the form open.
							if (mode == PageMode.ADD) {
								AlertDialogManager.showCustomDialog(activity, "创建成功", "请通知员工使用手机号码进行登录，默认密码为888666", "", "确定", null, new AlertDialogManager.DialogClickListener() {
									@Override
									public void onClick(AlertDialog dialog) {
										AlertDialogManager.dismissDialog(dialog);
										finishIfAllowed();
									}
								}, false, true);
							} else {
								finishIfAllowed();
							}
						}
					}
				});
				break;
		}
		super.onClick(v);
	}

	private void bindViews() {
		nameColumn = (ColumnView) findViewById(R.id.cv_name);
		phoneColumn = (ColumnView) findViewById(R.id.cv_phone);
		roleColumn = (ColumnView) findViewById(R.id.cv_role);
		saveView = (TextView) findViewById(R.id.tv_save);
		roleDescView = (TextView) findViewById(R.id.tv_roleDesc);
		arrowView = (ImageView) findViewById(R.id.iv_triangle);
		phoneColumn.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void readStaff() {
		// With no extra, a blank Staff is created, so the form starts empty and the phone field
		// stays editable.
		staff = (Staff) getIntent().getSerializableExtra(STAFF_KEY);
		if (staff == null) {
			staff = new Staff();
			mode = PageMode.ADD;
		} else {
			mode = PageMode.EDIT;
		}
	}

	private void fillFields() {
		nameColumn.setTextRight(staff.name);
		// A staff member who already has a telephone is being edited, so the phone, which is the
		// login account, is locked.
		if (!TextUtils.isEmpty(staff.telephone)) {
			phoneColumn.setTextRight(staff.telephone);
			phoneColumn.setEnabled(false);
			phoneColumn.getTvRight().setEnabled(false);
		}

		refreshRole();
	}

	/**
	 * Hides both the description and its arrow when the first role has no description, for example
	 * before any role is chosen.
	 */
	private void updateRoleDesc() {
		if (TextUtils.isEmpty(staff.getRoleDesc())) {
			roleDescView.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);
		} else {
			roleDescView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			roleDescView.setText(staff.getRoleDesc());
		}
	}

	private void refreshRole() {
		roleColumn.setTextRight(staff.getRoleName());
		updateRoleDesc();
	}

	private void setListeners() {
		roleColumn.setOnClickListener(this);
		saveView.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order: name, then phone present, then phone format, then a role
	 * chosen. Only the first failure is reported; for example, a blank name with a blank phone
	 * reports only the name hint.
	 */
	public String validateInput() {
		String errorMsg = "";
		String name = nameColumn.getTextRight();
		String phone = phoneColumn.getTextRight();
		if (TextUtils.isEmpty(name)) {
			errorMsg = getString(R.string.staff_name_hint);
		} else if (TextUtils.isEmpty(phone)) {
			errorMsg = getString(R.string.staff_phone_hint);
		} else if (!StringUtils.isPhoneNumber(phone)) {
			errorMsg = getString(R.string.phone_error);
		} else if (TextUtils.isEmpty(staff.getRoleName())) {
			errorMsg = "请选择角色";
		}
		return errorMsg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the 1001 result code that RoleListActivity sets on a tap; the request code is
		// not checked.
		if (resultCode == 1001) {
			if (data != null) {
				Role role = (Role) data.getSerializableExtra(RoleListActivity.ROLE_KEY);
				if (role != null) {
					// Copies the chosen role's name, description and id into the staff's first
					// role and into staff.roleId, then refreshes the role column and description.
					staff.updateFirstRole(role);
					refreshRole();
				}
			}
		}
	}
}
