/*
 * Screen that lists the roles loaded through StaffRepository in two modes. NORMAL is a read-only
 * privilege explanation where rows are disabled and no radio is shown. SELECT shows a radio beside
 * each row, marks the row whose name matches the role passed in, and on tap returns the tapped
 * Role with result code 1001 before closing. Callers start it through startWithRole, which always
 * supplies a mode and a non-null role. onCreate reads those extras before anything else, so the
 * title and every row binding can depend on them. The list is reloaded on first show and again on
 * each refresh.
 */
package com.cx580.paludina.functionModule.staff.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.staff.StaffRepository;
import com.cx580.paludina.functionModule.staff.model.Role;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class RoleListActivity extends StateActivity {
	private ListView listView;

	private List<Role> roles = new ArrayList<>();
	private Role role;
	private RoleAdapter adapter;

	private PageMode pageMode = PageMode.NORMAL;
	public static final String MODE_KEY = "mode";
	public static final String ROLE_KEY = "role";

	public enum PageMode {
		NORMAL, SELECT
	}

	public static void start(Activity activity, PageMode pageMode) {
		startWithRole(activity, null, pageMode);
	}

	/**
	 * A null activity does nothing, and a null mode becomes NORMAL. A null role is replaced by an
	 * empty Role, so bind can read the role's name without a null check; for example, an empty
	 * name matches no loaded role, and no radio is selected.
	 */
	public static void startWithRole(Activity activity, Role role, PageMode pageMode) {
		if (activity == null) {
			return;
		}
		if (pageMode == null) {
			pageMode = PageMode.NORMAL;
		}
		Intent intent = new Intent();
		intent.putExtra(MODE_KEY, pageMode);
		intent.putExtra(ROLE_KEY, role == null ? new Role() : role);
		intent.setClass(activity, RoleListActivity.class);
		// Started for a result so the caller's onActivityResult receives the chosen role; the
		// caller shown checks only the result code 1001, not this request code.
		activity.startActivityForResult(intent, 103);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
		String title = "";
		if (pageMode == PageMode.NORMAL) {
			title = getResources().getString(R.string.page_name_staff_privilege_explaination);
		} else if (pageMode == PageMode.SELECT) {
			title = getResources().getString(R.string.page_name_staff_role_list);
		}
		setPageName(title);
		setContentView(R.layout.activity_staff_role_list);
		initDefaultStateViews();
		initTitleBar(title);
		bindViews();
		setListeners();
		setupAdapter();
	}

	@Override
	public void onClick(View v) {
		if (InputValidator.isThrottled()) {
			return;
		}
		switch (v.getId()) {
			default:
				break;
		}
		super.onClick(v);
	}

	/**
	 * Must run before the title is chosen in onCreate and before any row is bound, because both
	 * branch on pageMode and the selected role.
	 */
	private void readArguments() {
		Intent intent = getIntent();
		pageMode = (PageMode) intent.getSerializableExtra(MODE_KEY);
		role = (Role) intent.getSerializableExtra(ROLE_KEY);
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListeners() {
	}

	private void setupAdapter() {
		adapter = new RoleAdapter();
		listView.setAdapter(adapter);
		loadRoles();
	}

	/**
	 * On success the body is shown even when the list comes back empty or null; the old rows are
	 * then kept rather than cleared. A failed result switches to the error state.
	 */
	private void loadRoles() {
		StaffRepository.loadRoleList(new LoadCallback() {
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				Result result = (Result) object;
				if (result.success) {
					RoleListActivity.this.showBody();

					// Unchecked cast: result.data is expected to hold Role objects.
					List<Role> list = (List<Role>) result.data;
					if (list != null && list.size() > 0) {
						RoleListActivity.this.roles.clear();
						RoleListActivity.this.roles.addAll(list);
						RoleListActivity.this.adapter.notifyDataSetChanged();
					}
				} else {
					RoleListActivity.this.showError();
				}
			}
		});
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		loadRoles();
	}

	private class RoleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return roles.size();
		}

		@Override
		public Object getItem(int position) {
			return roles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoleViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_staff_role_list_adapter, null);
				holder = new RoleViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RoleViewHolder) convertView.getTag();
			}
			Role role = roles.get(position);
			holder.bind(role);
			return convertView;
		}
	}

	private class RoleViewHolder {
		View itemView;
		TextView nameView;
		TextView descView;
		View dividerView;
		View radioView;

		public RoleViewHolder(View itemView) {
			this.itemView = itemView;
			this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
			this.descView = (TextView) itemView.findViewById(R.id.tv_desc);
			this.dividerView = itemView.findViewById(R.id.line_divide);
			this.radioView = itemView.findViewById(R.id.iv_radio);
		}

		private void bind(final Role role) {
			if (role == null) {
				return;
			}
			nameView.setText(role.name);
			descView.setText(role.description);
			// Recycled rows are reconfigured on every bind, so visibility and enabled state never
			// carry over from a previous position.
			if (pageMode == PageMode.NORMAL) {
				dividerView.setVisibility(View.GONE);
				radioView.setVisibility(View.GONE);
				itemView.setEnabled(false);
			} else {
				dividerView.setVisibility(View.VISIBLE);
				radioView.setVisibility(View.VISIBLE);
				// Selection is matched by name, not roleId; with roles 店长0 to 店长3 and a passed
				// role named 店长2, only the third row shows a selected radio.
				radioView.setSelected(role.name.equals(RoleListActivity.this.role.name));
				itemView.setEnabled(true);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Marks the tapped Role and sends it back under ROLE_KEY with result code
						// 1001, which StaffEditActivity reads in onActivityResult.
						role.isSelected = true;
						Intent intent = new Intent();
						intent.putExtra(ROLE_KEY, role);
						setResult(1001, intent);
						finishIfAllowed();
					}
				});
			}
		}
	}
}
