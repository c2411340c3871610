/*
 * Root of the address tree: address holds ProvinceItem entries, each with CityItem entries whose
 * areas are plain strings.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区地址表（GetAddress 读出）
 */
public class AddressItem {
	private List<ProvinceItem> address = new ArrayList<ProvinceItem>();// 省份

	public List<ProvinceItem> getAddress() {
		return address;
	}

	public void setAddress(List<ProvinceItem> address) {
		this.address = address;
	}
}
