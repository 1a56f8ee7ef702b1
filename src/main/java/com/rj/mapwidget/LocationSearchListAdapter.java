package com.rj.mapwidget;

import android.content.Context;

import com.rj.mapbean.LocationBean;

import java.util.List;

/**
 * 地址搜索结果列表的适配器：行与ListAdapter相同，点击一行报告该行的LocationBean。It shows the list it
 * is given, so the owner refreshes it by changing that list and calling notifyDataSetChanged.
 */
public class LocationSearchListAdapter extends ListAdapter {

	public LocationSearchListAdapter(Context context, List<LocationBean> list) {
		super(context, list);
	}

	/**
	 * Adapts the search listener to ListAdapter's row click, passing the clicked row's bean
	 * through unchanged.
	 */
	public void setOnLocationAddressClickListener(final LocationSearchView.OnLocationAddressClickListener listener) {
		setLocationClickListener(new LocationListView.LocationClickListener() {
			@Override
			public void clickItem(LocationBean locationBean) {
				listener.clickAddress(locationBean);
			}
		});
	}
}
