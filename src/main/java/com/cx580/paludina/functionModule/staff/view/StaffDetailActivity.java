/*
 * Screen showing one staff member: name, role, last activity date, phone, and a list of the orders
 * they received, each with its own nested list of service items. The Staff passed in supplies the
 * account number; loadStaffDetail then fetches a fresh Staff by that number, replaces the field,
 * and fillViews copies it into the views and the reception list. The screen subscribes to EventBus
 * from onCreate until onDestroy and reloads when a LOGIN or STAFF_INFO_CHANGE event arrives, so
 * edits made on StaffEditActivity show up on return. Delete and edit are shown or hidden once in
 * setupView, based on the logged-in user's role. A reception row opens that order's detail, and
 * the record button opens the staff member's reception history.
 */
package com.cx580.paludina.functionModule.staff.view;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.reception.Reception;
import com.cx580.paludina.functionModule.reception.ServiceItem;
import com.cx580.paludina.functionModule.staff.StaffRepository;
import com.cx580.paludina.functionModule.staff.model.Staff;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
public class StaffDetailActivity extends StateActivity {
	private ListView receptionListView;
	private TextView roleLabelView, phoneView, lastLoginView, nameView;
	private View     deleteButton, editButton, recordButton;

	/**
	 * Backing list for the reception adapter; fillViews clears and refills it from
	 * staff.receiveOrders.
	 */
	private List<Reception> receptions = new ArrayList<>();
	private ReceptionAdapter adapter   = new ReceptionAdapter();

	private static final String STAFF_KEY = "staff";
	private Staff               staff      = null;

	/**
	 * Nothing happens when the activity or the staff is null, so this screen is normally given a
	 * Staff; setupView still falls back to an empty one.
	 */
	public static void start(Activity activity, Staff staff) {
		if (activity == null || staff == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, StaffDetailActivity.class);
		intent.putExtra(STAFF_KEY, staff);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getResources().getString(R.string.page_name_staff_detail);
		setPageName(title);
		setContentView(R.layout.activity_staff_detail);
		initTitleBar(title);
		bindViews();
		initDefaultStateViews();
		setClickListeners();
		setupView();
		// Registered last, after the views exist, because events call loadStaffDetail, which
		// writes into those views.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		if (InputValidator.isThrottled()) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_delete:
				// Opens a confirmation dialog first; the delete request is only sent from the
				// confirm callback.
				AlertDialogManager.showCustomDialog(this, "", "删除员工信息后，该员工账号将无法使用！", "取消", "确定", null, new AlertDialogManager.DialogClickListener() {
					@Override
					public void onClick(AlertDialog dialog) {
						// LoadingCallback is given the activity, presumably to show progress. The
						// screen closes only when the result reports success; on failure it stays
						// open.
						StaffRepository.deleteStaff(staff, new LoadingCallback(activity) {
							@Override
							public void onSuccess(Object result) {
								super.onSuccess(result);
								Result ret = (Result) result;
								if (ret.success) {
									finishIfAllowed();
								}
							}
						});
					}
				}, false, true);
				break;
			case R.id.iv_edit:
				// Passes the currently loaded Staff, so StaffEditActivity opens in edit mode with
				// the phone field locked.
				StaffEditActivity.start(this, staff);
				break;
			case R.id.cv_record:
				JumpHelper.openReceptionHistory(activity, staff.userId);
				break;
		}
		super.onClick(v);
	}

	private void bindViews() {
		receptionListView = (ListView) findViewById(R.id.listView);
		roleLabelView = (TextView) findViewById(R.id.tv_roleLabel);
		phoneView = (TextView) findViewById(R.id.tv_phoneNum);
		lastLoginView = (TextView) findViewById(R.id.tv_lastLoginTime);
		nameView = (TextView) findViewById(R.id.tv_name);
		deleteButton = findViewById(R.id.iv_delete);
		editButton = findViewById(R.id.iv_edit);
		recordButton = findViewById(R.id.cv_record);
	}

	private void setupView() {
		// A missing extra falls back to an empty Staff, so the loadStaffDetail call below then
		// asks for an empty account number.
		staff = (Staff) getIntent().getSerializableExtra(STAFF_KEY);
		if (staff == null) {
			staff = new Staff();
		}
		// The hide or show choice is made once here from the Staff received in the Intent; it is
		// not recomputed after loadStaffDetail replaces the staff.
		if (staff.isNeedHideEditUi()) {
			deleteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
		}
		// The adapter is attached before loading so notifyDataSetChanged in fillViews refreshes a
		// list that is already bound.
		receptionListView.setAdapter(adapter);
		loadStaffDetail();
	}

	private void fillViews() {
		nameView.setText(staff.name);
		roleLabelView.setText(staff.getRoleName());
		// The last-login label is filled from lastControlTime rather than lastLoginTime, formatted
		// as yyyy-MM-dd.
		lastLoginView.setText(getString(R.string.staff_list_last_login_time, DateUtils.formatDateWithPattern(staff.lastControlTime, "yyyy-MM-dd")));
		phoneView.setText(getString(R.string.staff_list_phone, staff.accountNo));

		receptions.clear();
		receptions.addAll(staff.receiveOrders);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		loadStaffDetail();
	}

	/**
	 * Delivered on the main thread, so loadStaffDetail can update views directly; other actions
	 * are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyEvent(EventMessage event) {
		if (event == null) {
			return;
		}
		switch (event.action) {
			case LOGIN:
			case STAFF_INFO_CHANGE:
				loadStaffDetail();
				break;
		}
	}

	/**
	 * Looks up by accountNo. On success the staff field is replaced wholesale by result.data, so
	 * the next reload and the edit and record buttons use the server copy.
	 */
	private void loadStaffDetail() {
		StaffRepository.loadStaff(staff.accountNo, new LoadCallback() {
			@Override
			public void onStart() {
				super.onStart();
				StaffDetailActivity.this.showLoading();
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				Result result = (Result) object;
				if (result.success) {
					showBody();

					staff = (Staff) result.data;
					fillViews();
				} else {
					showError();
				}
			}
		});
	}

	private void setClickListeners() {
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class ReceptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return receptions.size();
		}

		@Override
		public Object getItem(int position) {
			return receptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReceptionViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_staff_detail_reception_list_adapter, null);
				holder = new ReceptionViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ReceptionViewHolder) convertView.getTag();
			}
			Reception reception = receptions.get(position);
			holder.bind(reception);
			return convertView;
		}
	}

	private class ReceptionViewHolder {
		View       itemView       = null;
		TextView   carNumberView, payTypeView, payTimeView, serviceSizeView, moneyView, payeeView;
		ListView serviceListView;

		public ReceptionViewHolder(View itemView) {
			this.itemView = itemView;
			this.carNumberView = (TextView) itemView.findViewById(R.id.tv_carNumber);
			this.serviceSizeView = (TextView) itemView.findViewById(R.id.tv_serviceSize);
			this.moneyView = (TextView) itemView.findViewById(R.id.tv_serviceMoney);
			this.payTypeView = (TextView) itemView.findViewById(R.id.tv_payType);
			this.payTimeView = (TextView) itemView.findViewById(R.id.tv_payTime);
			this.payeeView = (TextView) itemView.findViewById(R.id.tv_payee);
			this.serviceListView = (ListView) itemView.findViewById(R.id.listView);
		}

		private void bind(final Reception reception) {
			if (reception == null) {
				return;
			}
			carNumberView.setText(StringUtils.formatCarNumber(reception.carNumber));
			// The count is prefixed with an empty string to turn the int into the String argument
			// that the format expects.
			serviceSizeView.setText(getString(R.string.staff_detail_service_size, "" + reception.serviceItemsList.size()));
			moneyView.setText(getString(R.string.money_format, Reception.getPayMoney(reception.serviceItemsList)));
			payTypeView.setText(reception.getPayName());
			payTimeView.setText(DateUtils.formatToMinute(reception.updateTime));
			payeeView.setText(getString(R.string.reception_payee_format, reception.payeeName));
			// Each bind gives the nested service list a fresh adapter over this reception's items.
			serviceListView.setAdapter(new ServiceItemAdapter(reception.serviceItemsList));
			// Sizes the nested list from its children so it is not cut off inside the outer list;
			// it has to run after setAdapter so it measures the new items.
			DensityUtils.setListViewHeightBasedOnChildren(serviceListView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// receiveId is captured from the final parameter, so a recycled row opens the
					// reception it was last bound to.
					JumpHelper.openReceptionDetail(activity, reception.receiveId);
				}
			});
		}
	}

	private class ServiceItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		List<ServiceItem> items = new ArrayList<>();

		/**
		 * A null list becomes an empty one, so getCount and getItem never see null.
		 */
		public ServiceItemAdapter(List<ServiceItem> items) {
			this.items = items == null ? new ArrayList<ServiceItem>() : items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceItemViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_reception_service_item_list_adapter, null);
				holder = new ServiceItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ServiceItemViewHolder) convertView.getTag();
			}
			holder.bind(items.get(position));
			return convertView;
		}
	}

	private class ServiceItemViewHolder {
		TextView nameView, priceView;

		public ServiceItemViewHolder(View itemView) {
			this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
			this.priceView = (TextView) itemView.findViewById(R.id.tv_price);
		}

		private void bind(ServiceItem item) {
			nameView.setText(item.serviceItemsName);
			// The amount is cast to Object to pick the Object overload of formatMoney before it is
			// placed into the money format.
			priceView.setText(getString(R.string.money_format, StringUtils.formatMoney((Object) item.serviceItemsAmount)));
		}
	}
}
