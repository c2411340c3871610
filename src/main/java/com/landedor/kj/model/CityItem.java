/*
 * One city in the address tree; unlike ProvinceItem's citys, areas starts null, so check it before
 * iterating.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其区县
 */
public class CityItem {
	private String cityname;// 城市名
	private List<String> areas;// 区县

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public List<String> getAreas() {
		return areas;
	}

	public void setAreas(List<String> areas) {
		this.areas = areas;
	}
}
