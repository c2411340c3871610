package com.landedor.kj.ui.adapter;

import com.landedor.kj.model.ProvinceItem;
import com.landedor.wheel.WheelAdapter;

import java.util.List;

/**
 * 省份滚轮的数据
 */
public class ProvinceAdapter implements WheelAdapter {
	private List<ProvinceItem> items;

	public ProvinceAdapter(List<ProvinceItem> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size())
			return items.get(index).getProvincename();
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (ProvinceItem item : items) {
			if (item.getProvincename() != null)
				max = Math.max(max, item.getProvincename().length());
		}
		return max;
	}
}
