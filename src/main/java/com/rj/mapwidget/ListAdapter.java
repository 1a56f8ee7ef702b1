/*
 * Adapts a list of LocationBean to rows of the location_item layout and keeps the list
 * single-select: the row whose check text is "√" is the chosen one. The list is held by reference,
 * so the owner's changes show after notifyDataSetChanged. A click moves the mark to the tapped
 * row, redraws, and tells the LocationClickListener.
 */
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

class ListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<LocationBean> llb;
	private LocationListView.LocationClickListener locationClickListener;

	public ListAdapter(Context context, List<LocationBean> list) {
		super();
		this.context = context;
		this.llb = list;
		initLayoutInflater();
	}

	public void setLocationClickListener(LocationListView.LocationClickListener listener) {
		this.locationClickListener = listener;
	}

	/**
	 * [获取LayoutInflater对象]<BR>
	 */
	void initLayoutInflater() {
		inflater = LayoutInflater.from(context);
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.location_item, null);

			// The touch listener is attached only when a row view is first inflated, because
			// recycled views keep it. Returning false lets the click listener still fire.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#e6edf3"));
						break;
					case MotionEvent.ACTION_CANCEL: // 滑动到ListView范围之外，会收到这个状态，长按会收到这个状态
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

		holder.tv_title.setText(llb.get(position).getTitle());
		holder.tv_content.setText(llb.get(position).getContent());
		holder.tv_checkBox.setText(llb.get(position).getCheckBox());

		// The click listener is set on every call, recycled view or not, because it captures this
		// call's position. Without this, a recycled view would select its old row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with three rows and row 0 marked, tapping row 2 clears row 0 and marks
				// row 2, and notifyDataSetChanged redraws both.
				for (int i = 0; i < llb.size(); i++) {
					if (llb.get(i).getCheckBox().equals("√")) {
						llb.get(i).setCheckBox("");
					}
				}
				llb.get(position).setCheckBox("√");

				notifyDataSetChanged();

				if (locationClickListener != null) {
					locationClickListener.clickItem(llb.get(position));
				}
			}
		});

		return convertView;
	}

}
