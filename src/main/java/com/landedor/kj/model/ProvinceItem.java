/*
 * One province in the address tree; citys starts as an empty list, unlike CityItem's areas, which
 * starts null, and setCitys replaces it whole.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市
 */
public class ProvinceItem {
	private String provincename;// 省名
	private List<CityItem> citys = new ArrayList<CityItem>();// 城市

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

	public List<CityItem> getCitys() {
		return citys;
	}

	public void setCitys(List<CityItem> citys) {
		this.citys = citys;
	}
}
