/*
 * Shows a fixed list of ProgressLayout views as pager pages. instantiateItem attaches the layout
 * at a position to the container and returns that same view as the page key, which is why
 * isViewFromObject can compare by identity. destroyItem only detaches it, and the list keeps every
 * layout, so a page that comes back reuses its view.
 */
package com.rj.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.rj.widget.ProgressLayout;

import java.util.List;

/**
 * Pager over prebuilt ProgressLayouts, one page per layout; a page's view is the layout itself.
 */
public class MPagerAdapter extends PagerAdapter {

	private List<ProgressLayout> list;

	public MPagerAdapter(List<ProgressLayout> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ProgressLayout item = list.get(position);
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public ProgressLayout getViewAt(int position) {
		return list.get(position);
	}
}
