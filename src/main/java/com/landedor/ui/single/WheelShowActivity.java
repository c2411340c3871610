/*
 * Province and city picker with two linked wheels. Both wheels start on the place passed in,
 * falling back to the first province and the middle city. Turning the province wheel reloads the
 * city list. Submit returns the chosen names under the same keys with RESULT_OK, plus IS_CHANGE.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.landedor.kj.model.AddressItem;
import com.landedor.kj.model.CityItem;
import com.landedor.kj.model.ProvinceItem;
import com.landedor.kj.ui.adapter.CityAdapter;
import com.landedor.kj.ui.adapter.ProvinceAdapter;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.GetAddress;
import com.landedor.wheel.OnWheelChangedListener;
import com.landedor.wheel.WheelView;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two linked wheels for province and city. Submit returns both to the caller with RESULT_OK and
 * isChange telling whether they differ from the values passed in.
 */
public class WheelShowActivity extends BaseActivity {

	/**
	 * PROVINCE and CITY are the keys for both the incoming extras and the returned result.
	 */
	public static final String PROVINCE = "province";
	public static final String CITY = "city";

	private WheelView country, city;
	private List<CityItem> listcity;
	private AddressItem addressItem;
	private String provinceName;
	private String cityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentViewByID(R.layout.city_set);
		findButtonById(R.id.cl_bt_submit).setOnClickListener(this);
		findButtonById(R.id.cl_bt_cancel).setOnClickListener(this);
		provinceName = getIntent().getStringExtra(PROVINCE);
		cityName = getIntent().getStringExtra(CITY);
		country = (WheelView) findViewById(R.id.country);
		city = (WheelView) findViewById(R.id.city);
		addressItem = GetAddress.getShortJSON(this);
		country.setAdapter(new ProvinceAdapter(addressItem.getAddress()));
		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city wheel starts on the middle city of the new province.
				setCitys(newValue);
				// For example, 11 cities put the wheel on index 5; an empty list puts it on 0.
				city.setCurrentItem(listcity.size() / 2);
			}

		});
		country.setVisibleItems(7);
		city.setVisibleItems(7);

		// The wheels start on the place passed in, if the list holds it.
		int p = 0;
		List<ProvinceItem> provinces = addressItem.getAddress();
		// The last matching name wins. A missing or null provinceName leaves p at 0.
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).getProvincename().equals(provinceName)) {
				p = i;
			}
		}
		country.setCurrentItem(p);
		// The city list is loaded for p before the city is searched, so the index c refers to that
		// province's cities.
		setCitys(p);
		int c = listcity.size() / 2;
		for (int i = 0; i < listcity.size(); i++) {
			if (listcity.get(i).getCityname().equals(cityName)) {
				c = i;
			}
		}
		city.setCurrentItem(c);
	}

	private void setCitys(int province) {
		listcity = addressItem.getAddress().get(province).getCitys();
		if (listcity == null) {
			// A province without cities gets an empty list, so size() and isEmpty() work and
			// submit returns "" as the city.
			listcity = new ArrayList<CityItem>();
		}
		city.setAdapter(new CityAdapter(listcity));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cl_bt_cancel:
			finish();
			break;
		case R.id.cl_bt_submit:
			String selprovince = addressItem.getAddress().get(country.getCurrentItem()).getProvincename();
			String selcity = listcity.isEmpty() ? "" : listcity.get(city.getCurrentItem()).getCityname();
			Intent intent = new Intent();
			intent.putExtra(PROVINCE, selprovince);
			intent.putExtra(CITY, selcity);
			// IS_CHANGE is false only when both names equal the ones passed in. If no city was
			// passed in, it is always true.
			intent.putExtra(ChangeActivity.IS_CHANGE, !(selprovince.equals(provinceName) && selcity.equals(cityName)));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * This page starts no tasks.
	 */
	@Override
	public void refresh(Task task) {
	}
}
