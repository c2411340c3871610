/*
 * A pager adapter that makes one PagerImageView for each URL in the list, all built in the
 * constructor, and hands the same view back whenever the pager asks for that position. Views are
 * only added to and removed from the container, never discarded, so a picture loaded once stays on
 * its view. getCurrentView maps the pager's current index back to its prebuilt view.
 */
package com.landedor.view.imageviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One zoomable page per picture URL. Each page is tagged with its URL; the pages are made at once,
 * so the current page is there before the pager has laid them out.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

	private List<String> list;
	private ViewPager viewPager;
	private List<PagerImageView> views = new ArrayList<PagerImageView>();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public ImageViewPagerAdapter(Context context, List<String> list, ViewPager viewPager) {
		this.list = list;
		this.viewPager = viewPager;
		for (String url : list) {
			PagerImageView view = new PagerImageView(context);
			view.setTag(url);
			views.add(view);
		}
	}

	public List<String> getList() {
		return list;
	}

	public View getCurrentView() {
		// An empty list leaves views empty, so this throws IndexOutOfBoundsException.
		return views.get(viewPager.getCurrentItem());
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key, because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PagerImageView view = views.get(position);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A revisited page keeps its drawable, so the loader runs only for a page not yet filled;
		// the options cache images in memory and on disc.
		if (view.getDrawable() == null)
			ImageLoader.getInstance().displayImage(list.get(position), view, options);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
