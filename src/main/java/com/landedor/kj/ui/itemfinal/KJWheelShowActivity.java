/*
 * Lets the user pick a province, city and area on three linked wheels and sends the choice to the
 * server only when it differs from the names the activity was opened with. Moving the province
 * wheel rebuilds the city wheel from that province's cities, kept in listcity, and moving the city
 * wheel rebuilds the area wheel. onClick reads all three positions against that same listcity. The
 * shared callback cancels the progress dialog, updates the shared user on success, sets result
 * code 2 with the new or original names, and finishes the activity.
 */
package com.landedor.kj.ui.itemfinal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.AddressItem;
import com.landedor.kj.model.CityItem;
import com.landedor.kj.model.ProvinceItem;
import com.landedor.kj.model.UserUpdateBackItem;
import com.landedor.kj.ui.adapter.AreaAdapter;
import com.landedor.kj.ui.adapter.CityAdapter;
import com.landedor.kj.ui.adapter.ProvinceAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.GetAddress;
import com.landedor.wheel.OnWheelChangedListener;
import com.landedor.wheel.WheelView;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;
import java.util.List;

public class KJWheelShowActivity extends KJBaseActivity{

	/**
	 * country lists provinces, city lists the cities of the current province, and area lists the
	 * areas of the current city.
	 */
	private WheelView country,city,area;
	private List<String> areaList;
	/**
	 * Replaced by the province listener and read by the city listener and onClick, so it must
	 * match what the city wheel shows.
	 */
	private List<CityItem> listcity;
	private String selprovince,selcity,selarea;
	private AddressItem addressItem;
	private AlertDialog alertDialog;
	/**
	 * Used on both the success and error paths, so the caller always gets this code when a result
	 * is set.
	 */
	private static final int RES_CODE = 2;
	/**
	 * These keys read the starting names from the incoming intent and also carry the chosen names
	 * back in the result intent.
	 */
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String AREA = "area";
	/**
	 * The names the activity opened with; submit compares against them to skip an unchanged
	 * request, and the error path returns them as they are.
	 */
	private String provinceName;
	private String cityName;
	private String areaName;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentViewByID(R.layout.kj_city_set);
        findButtonById(R.id.cl_bt_submit).setOnClickListener(this);
        findButtonById(R.id.cl_bt_cancel).setOnClickListener(this);
        provinceName=getIntent().getStringExtra(PROVINCE);
        cityName=getIntent().getStringExtra(CITY);
        areaName=getIntent().getStringExtra(AREA);
    	country = (WheelView) findViewById(R.id.kj_country);
        city = (WheelView) findViewById(R.id.kj_city);
        area = (WheelView) findViewById(R.id.kj_area);
        addressItem = GetAddress.getShortJSON(this);
        country.setAdapter(new ProvinceAdapter(addressItem.getAddress()));
        // A new province centers the city wheel, so 11 cities select index 5; a province with no
        // cities gets an empty adapter so the previous province's cities do not stay visible.
        country.addChangingListener(new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				listcity = addressItem.getAddress().get(newValue).getCitys();
				if (listcity != null) {
					city.setAdapter(new CityAdapter(listcity));
					city.setCurrentItem(listcity.size() / 2);
				} else {
					city.setAdapter(new CityAdapter(
							new ArrayList<CityItem>()));
				}
			}
        	
        });
        // A city with areas centers the area wheel, so 4 areas select index 2; otherwise the
        // city's area list is set to null and the wheel gets one empty-string entry, which submit
        // turns into an empty area.
        city.addChangingListener(new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(listcity != null && listcity.get(newValue)!=null && listcity.get(newValue).getAreas()!=null && listcity.get(newValue).getAreas().size()>0){
					areaList = listcity.get(newValue).getAreas();
					area.setAdapter(new AreaAdapter(areaList));
					area.setCurrentItem(areaList.size()/2);
				}else{
					listcity.get(newValue).setAreas(null);
					areaList = new ArrayList<String>();
					areaList.add("");
					area.setAdapter(new AreaAdapter(areaList));
					area.setCurrentItem(0);
				}
			}
        	
        });
        country.setVisibleItems(7);
        city.setVisibleItems(7);
        area.setVisibleItems(7);
        // Called only after both listeners are registered, so any change notification it sends
        // reaches them; it starts at index 2 whatever provinceName holds.
        country.setCurrentItem(2);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cl_bt_cancel:
			finish();
			break;
		case R.id.cl_bt_submit:
			// City and area fall back to "" when listcity is missing or a wheel index is past the
			// end of its list.
			int p = country.getCurrentItem();
			selprovince = addressItem.getAddress().get(p).getProvincename();
			p = city.getCurrentItem();
			selcity = listcity != null && listcity.size() > p ? listcity.get(p).getCityname() : "";
			p = area.getCurrentItem();
			List<String> areas = listcity != null && listcity.size() > city.getCurrentItem() ? listcity.get(city.getCurrentItem()).getAreas() : null;
			if(areas!=null && areas.size()>p)
				selarea = areas.get(p);
			else
				selarea = "";
			// An unchanged selection sends nothing and leaves the activity open.
			if (!(selprovince!=null&&selprovince.equals(provinceName)&&selcity.equals(cityName)&&selarea.equals(areaName))) {
				// The callback cancels this dialog, so it must be assigned before the request is
				// registered.
				alertDialog = getAlertDialog();
				//通知服务器友情城市
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.USER_UPDATE, call,
						new FParameter("country",
								"中国"),
						new FParameter("province",
								selprovince),
						new FParameter("city",
								selcity),
						new FParameter("area",
								selarea));				
			}
			break;
		}
	}
	// 友情城市接口回调
		FInterfaceCallBack call = new FInterfaceCallBack() {
			
			@Override
			public void RequestTimedOut(long requestId) {
				debug("request time out");
				// A timeout follows the error path and returns the original names.
				RequestError(null);
			}
			
			@Override
			public void RequestSuccessful(FDataPacket packet) {
				alertDialog.cancel();
				// An empty body sets no result, but the activity still finishes below.
				if(!"".equals(packet.getJsonData())){
					UserUpdateBackItem udi = JSON.parseObject(packet.JsonData, UserUpdateBackItem.class);
					if(udi!=null && udi.getUser()!=null) {
					// The result carries the names the server sent back, not the local selection.
					if(MainService.useritem!=null) 
						MainService.useritem.setUser(udi.getUser());
					Intent intent = new Intent();
					intent.putExtra(PROVINCE, udi.getUser().getProvince());
					intent.putExtra(CITY, udi.getUser().getCity());
					intent.putExtra(AREA, udi.getUser().getArea());
					KJWheelShowActivity.this.setResult(RES_CODE, intent);
					}
				}
				KJWheelShowActivity.this.finish();
			}
			
			@Override
			public void RequestError(FInterfaceDataError error) {
				// Returning the opening names tells the caller that nothing changed.
				alertDialog.cancel();
				Intent intent = new Intent();
				intent.putExtra(PROVINCE, provinceName);
				intent.putExtra(CITY, cityName);
				intent.putExtra(AREA, areaName);
				KJWheelShowActivity.this.setResult(RES_CODE, intent);
				KJWheelShowActivity.this.finish();
			}
	};
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; back closes the picker without setting a result.
		if (keyCode == 4) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
