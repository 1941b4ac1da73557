/*
 * Shows a dialog with three linked wheels for province, city and county taken from an AddressData.
 * The wheels start at the entries whose codes match the first entries of a default AddressData.
 * Changing a wheel rebuilds the wheels below it and resets their positions, and the three index
 * fields record the current positions for the update methods and the button handler. Confirm
 * builds a new AddressData holding just the chosen province, city and county and hands it to the
 * callback; either button then closes the dialog.
 */
package com.fenbetec.picker.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarinor.applib.widget.CommonDialog;
import com.fenbetec.picker.R;
import com.fenbetec.picker.wheelCity.WheelCityChangeListener;
import com.fenbetec.picker.wheelCity.WheelView;
import com.fenbetec.picker.wheelCity.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker
{
	private CommonDialog dialog;
	private static final String TAG = "AddressPicker";

	private Context context;
	private AddressData addressData;
	private AddressCallback listener;

	/**
	 * Shared by the wheel listeners, updateCity, updateCounty and the confirm handler; updateCity
	 * and updateCounty read cityIndex and countyIndex as the position to show.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private int countyIndex = 0;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public AddressPicker(Context context, AddressCallback listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 功能描述：显示地址选择器画面
	 * @param addressData 地址数据
	 */
	public void show(final AddressData addressData, AddressData defaultData)
	{
		// Stored before createView, which reads it to build the wheels.
		this.addressData = addressData;
		final View view = createView(context, defaultData);

		this.dialog = new CommonDialog.Builder(
				this.context).setContentView(view).create();
		dialog.show();
	}

	/**
	 * 初始化各个地址显示控制的数据等
	 *
	 */
	private View createView(Context context, AddressData defaultData)
	{
		final WheelView cityWheel;
		final WheelView countyWheel;

		/* 初始值的设定 */
		String defaultProvinceCode = (String) defaultData.getCodes().get(0);
		// CityArray.getCode returns "" when its list is short, and getCounty returns an empty
		// CountyArray, so a missing city or county code comes back as "" and its lookup below is
		// skipped.
		String defaultCityCode = defaultData.getCity(0).getCode(0);
		String defaultCountyCode = defaultData.getCity(0).getCounty(0).getCode(0);
		if (!TextUtils.isEmpty(defaultProvinceCode))
		{
			// Each level that is looked up resets the levels below it to 0, so a level without a
			// default code starts at its first entry.
			provinceIndex = this.addressData.getCodes().indexOf(defaultProvinceCode);
			cityIndex = 0;
			countyIndex = 0;
		}

		if (!TextUtils.isEmpty(defaultCityCode))
		{
			cityIndex = this.addressData.getCity(provinceIndex).getCodes().indexOf(defaultCityCode);
			countyIndex = 0;
		}

		if (!TextUtils.isEmpty(defaultCountyCode))
		{
			countyIndex = this.addressData.getCity(provinceIndex).getCounty(cityIndex).getCodes().indexOf(defaultCountyCode);
		}

		// indexOf gives -1 for a code that is not found, which is clamped here to the first entry.
		if (provinceIndex <0)
		{
			provinceIndex = 0;
		}

		if (cityIndex < 0)
		{
			cityIndex = 0;
		}

		if (countyIndex < 0)
		{
			countyIndex = 0;
		}


		View v = LayoutInflater.from(context).inflate(R.layout.address_picker, null);

		final WheelView provinceWheel = (WheelView) v.findViewById(R.id.epo_wheelcity_country);
		List<String> provinces = this.addressData.getNames();
		if (provinces.size() < 1)
		{
			provinceWheel.setVisibility(View.GONE);
		} else
		{
			provinceWheel.setVisibility(View.VISIBLE);
			provinceWheel.setVisibleItems(3);
			CityWheelAdapter cityWheelAdapted = new CityWheelAdapter(context,
					provinces.toArray(new String[provinces.size()]));
			cityWheelAdapted.setTextSize(18);
			provinceWheel.setViewAdapter(cityWheelAdapted);
		}

		cityWheel = (WheelView) v.findViewById(R.id.epo_wheelcity_city);
		cityWheel.setVisibleItems(3);

		countyWheel = (WheelView) v.findViewById(R.id.epo_wheelcity_ccity);
		countyWheel.setVisibleItems(3);

		// 控件显示的初值
		provinceWheel.setCurrentItem(provinceIndex);
		cityWheel.setCurrentItem(cityIndex);
		countyWheel.setCurrentItem(countyIndex);
		updateCity(cityWheel, provinceIndex);
		updateCounty(countyWheel, provinceWheel.getCurrentItem(), cityIndex);

		// 注册监听
		provinceWheel.addChangingListener(new WheelCityChangeListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// The lower indexes are cleared before rebuilding, so the new city and county
				// wheels open on their first entry.
				cityIndex = 0;
				countyIndex = 0;
				updateCity(cityWheel, newValue);
				updateCounty(countyWheel, provinceWheel.getCurrentItem(), 0);

				provinceIndex = provinceWheel.getCurrentItem();
			}
		});
		cityWheel.addChangingListener(new WheelCityChangeListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Cleared before rebuilding, so the new county wheel opens on its first entry.
				countyIndex = 0;
				updateCounty(countyWheel, provinceWheel.getCurrentItem(),
						newValue);

				provinceIndex = provinceWheel.getCurrentItem();
				cityIndex = cityWheel.getCurrentItem();
			}
		});
		countyWheel.addChangingListener(new WheelCityChangeListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Records the final positions that the confirm handler reads.
				provinceIndex = provinceWheel.getCurrentItem();
				cityIndex = cityWheel.getCurrentItem();
				countyIndex = countyWheel.getCurrentItem();

			}
		});

		Button confirm = (Button) v.findViewById(R.id.epo_btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.epo_btn_cancel);

		// One handler serves both buttons; cancel only falls through to the dismissal.
		View.OnClickListener clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.epo_btn_confirm)
				{
					/* 选择地址的获取 */
					String province = (String) addressData.getNames().get(provinceIndex);
					String provinceCode = (String) addressData.getCodes().get(provinceIndex);

					CityArray cityArray = addressData.getCity(provinceIndex);
					String cityCode = cityArray.getCode(cityIndex);
					String city = cityArray.getName(cityIndex);

					CountyArray countyArray = cityArray.getCounty(cityIndex);
					String county = countyArray.getName(countyIndex);
					String countyCode = countyArray.getCode(countyIndex);

					/* 生成选择地址的实体 */
					CountyArray dest = new CountyArray();
					dest.addName(county);
					dest.addCode(countyCode);
					CityArray cityA = new CityArray();
					cityA.addCode(cityCode);
					cityA.addName(city);
					cityA.addCounty(dest);
					AddressData dest2 = new AddressData();
					dest2.addCode(provinceCode);
					dest2.addName(province);
					dest2.addCity(cityA);

					listener.onAddressSelected(dest2);
				}
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		};

		confirm.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
		return v;
	}

	/**
	 * Updates the county wheel
	 */
	private void updateCounty(WheelView wheel, int caI, int ciI)
	{
		// caI and ciI are the province and city positions.
		ArrayList<String> cA = addressData.getCity(caI).getCounty(ciI).getNames();
		// An empty list hides the wheel and leaves its previous adapter in place.
		if (cA.size() < 1)
		{
			wheel.setVisibility(View.GONE);
		}
		else
		{
			wheel.setVisibility(View.VISIBLE);
			CityWheelAdapter adapter = new CityWheelAdapter(
					this.context, cA.toArray(new String[cA.size()]));
			adapter.setTextSize(18);
			wheel.setViewAdapter(adapter);
			// The position comes from the countyIndex field rather than a parameter, so callers
			// set that field first.
			wheel.setCurrentItem(countyIndex);
		}

	}

	/**
	 * Updates the city wheel
	 */
	private void updateCity(WheelView wheel, int wi)
	{

		ArrayList<String> cA = addressData.getCity(wi).getNames();
		if (cA.size() < 1)
		{
			wheel.setVisibility(View.GONE);
		}
		else
		{
			wheel.setVisibility(View.VISIBLE);
			CityWheelAdapter adapter = new CityWheelAdapter(
					this.context, cA.toArray(new String[cA.size()]));
			adapter.setTextSize(18);
			wheel.setViewAdapter(adapter);
			wheel.setCurrentItem(cityIndex);
		}
	}

	/**
	 * Shows each name in the text view of the item_addr_picker_data_wheel layout, at the text size
	 * set by callers.
	 */
	class CityWheelAdapter extends ArrayWheelAdapter<String>
	{
		public CityWheelAdapter(Context context, String[] items)
		{
			super(context, items);
			setItemResource(R.layout.item_addr_picker_data_wheel);
			setItemTextResource(R.id.tv_addr_data);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			// An out-of-range index returns null; otherwise cachedView is reused when given, and a
			// new row is inflated only when it is null.
			if (index >=0 && index < getItemsCount()) {
				if (cachedView == null) {
					cachedView = inflater.inflate(itemResourceId, parent, false);
				}
				TextView textView = (TextView) cachedView.findViewById(itemTextResourceId);
				if (textView != null)
				{
					CharSequence text = getItemText(index);
					// A null item text is shown as an empty string.
					textView.setText((text == null) ? "" : text);
				}
				return cachedView;
			}
			return null;
		}
	}

	/**
	 * onAddressSelected receives the single-path AddressData built on confirm.
	 */
	public interface AddressCallback {
		void onAddressSelected(AddressData address);
		void cancel();
	}
}
