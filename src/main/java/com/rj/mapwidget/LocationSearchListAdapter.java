package com.rj.mapwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.map.R;
import com.rj.mapbean.LocationBean;

import java.util.List;

/**
 * 地址搜索结果列表的适配器。It shows the list it is given, so the owner refreshes it by changing
 * that list and calling notifyDataSetChanged; a row tap reports the row's LocationBean.
 */
public class LocationSearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LocationBean> llb;
	private LocationSearchView.OnLocationAddressClickListener listener;

	public LocationSearchListAdapter(Context context, List<LocationBean> list) {
		this.llb = list;
		inflater = LayoutInflater.from(context);
	}

	public void setOnLocationAddressClickListener(LocationSearchView.OnLocationAddressClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return llb.size();
	}

	@Override
	public Object getItem(int position) {
		return llb.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.location_item, null);
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#e6edf3"));
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(Color.parseColor("#ffffff"));
						break;
					}
					return false;
				}
			});
			holder.tv_checkBox = (TextView) convertView.findViewById(R.id.tv_checkbox);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LocationBean lb = llb.get(position);
		holder.tv_title.setText(lb.getTitle());
		holder.tv_content.setText(lb.getContent());
		holder.tv_checkBox.setText(lb.getCheckBox());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickAddress(lb);
				}
			}
		});
		return convertView;
	}
}
