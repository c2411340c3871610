package com.landedor.kj.ui.adapter;

import com.landedor.kj.model.CityItem;
import com.landedor.wheel.WheelAdapter;

import java.util.List;

/**
 * 城市滚轮的数据
 */
public class CityAdapter implements WheelAdapter {
	private List<CityItem> items;

	public CityAdapter(List<CityItem> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size())
			return items.get(index).getCityname();
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (CityItem item : items) {
			if (item.getCityname() != null)
				max = Math.max(max, item.getCityname().length());
		}
		return max;
	}
}
