/*
 * A RelativeLayout holding one ListView whose rows come from a list it shares with a ListAdapter.
 * Each setter edits that shared list in place and then calls notifyDataSetChanged. By default a
 * placeholder "[位置]" row sits first and checked. setDataList keeps the current first entry ahead
 * of new results, while setAllDataList lets the caller supply the first row too.
 */
package com.rj.mapwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rj.map.R;
import com.rj.mapbean.LocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位 选择ListView
 * 
 * 
 */
public class LocationListView extends RelativeLayout {

	private final String TAG = "LocationListView";
	private Context context = null;
	private ListView lv;
	private List<LocationBean> llb = new ArrayList<LocationBean>(); // 列表集合
	private LocationBean firstLocationBean = new LocationBean();
	private ListAdapter la; // ListView适配器
	private LocationClickListener locationClickListener; // ListView点击事件

	/**
	 * ListView点击事件
	 * 
	 * 
	 */
	public interface LocationClickListener {
		/**
		 * 点击Item
		 * 
		 * @param locationBean
		 */
		public void clickItem(LocationBean locationBean);
	}

	public LocationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 设置ListView点击事件
	 * 
	 * @param locationClickListener
	 */
	public void setLocationClickListener(LocationClickListener locationClickListener) {
		this.locationClickListener = locationClickListener;
		// The adapter is created in initView during construction, so this works as soon as the
		// view is built.
		la.setLocationClickListener(this.locationClickListener);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		lv = new ListView(context);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setHorizontalFadingEdgeEnabled(false);
		lv.setDivider(new ColorDrawable(Color.parseColor("#e8e8e8")));
		lv.setDividerHeight((int) context.getResources().getDimension(R.dimen.dp1));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(lv, layoutParams);
		firstLocationBean.setTitle("[位置]");
		firstLocationBean.setContent("");
		firstLocationBean.setCheckBox("√");
		llb.add(firstLocationBean);
		// The adapter gets this same list object, so the in-place clear and add calls in the
		// setters below reach it without a new adapter.
		la = new ListAdapter(context, llb);
		lv.setAdapter(la);

	}

	/**
	 * 设置第一条位置信息
	 * 
	 * @param locationBean
	 */
	public void setFirstLocation(LocationBean locationBean) {
		// All other rows are dropped. The new bean becomes the entry that setDataList and
		// clearDataList put back at the top.
		firstLocationBean = locationBean;
		llb.clear();
		llb.add(locationBean);
		la.notifyDataSetChanged();
	}

	/**
	 * 设置列表数据，第一条数据为位置信息
	 * 
	 * @param llb
	 *            列表集合
	 */
	public void setDataList(List<LocationBean> llb) {
		this.llb.clear();
		this.llb.add(firstLocationBean);
		this.llb.addAll(llb);
		la.notifyDataSetChanged();
	}

	/**
	 * 设置列表数据，所有的数据都来自外面，第一条数据由外部决定
	 * 
	 * @param llb
	 *            列表集合
	 */
	public void setAllDataList(List<LocationBean> llb) {
		this.llb.clear();
		// The caller's list must hold at least one item, since get(0) throws on an empty list. Its
		// first item is marked checked, but checks already on other items stay.
		llb.get(0).setCheckBox("√");
		this.llb.addAll(llb);
		la.notifyDataSetChanged();
	}

	/**
	 * 清空列表
	 */
	public void clearDataList() {
		this.llb.clear();
		firstLocationBean.setCheckBox("√");
		this.llb.add(firstLocationBean);
		la.notifyDataSetChanged();

	}
}
