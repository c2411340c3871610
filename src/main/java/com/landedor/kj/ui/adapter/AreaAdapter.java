package com.landedor.kj.ui.adapter;

import com.landedor.wheel.WheelAdapter;

import java.util.List;

/**
 * 区县滚轮的数据
 */
public class AreaAdapter implements WheelAdapter {
	private List<String> items;

	public AreaAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size())
			return items.get(index);
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			if (item != null)
				max = Math.max(max, item.length());
		}
		return max;
	}
}
