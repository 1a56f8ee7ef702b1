/*
 * Shows departments as a single-choice list in which each row has a check box and a name, and
 * reports the chosen department to a listener. The chosen row is kept only as an index,
 * currentCheckedItem, which starts at 0. Tapping a row checks its box. The box's change listener
 * then moves the index, rebinds every row through notifyDataSetChanged and calls the listener.
 * Registering a listener reports the current row at once, so the listener learns the default
 * choice without a tap.
 */
package com.rj.pubtraffic.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rj.pubtraffic.R;
import com.rj.pubtraffic.bean.DepartmentPoiMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门Poi适配器
 */
public class DepartmentPoiAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Resources resource = null;
	/**
	 * Index into list of the one checked row; getView binds a row as checked only when its
	 * position equals this value.
	 */
	private int currentCheckedItem = 0;
	private List<DepartmentPoiMsg> list = null;
	private OnDepartmentChoosedListener listener = null;

	public DepartmentPoiAdapter(Context context, List<DepartmentPoiMsg> list) {
		inflater = LayoutInflater.from(context);
		resource = context.getResources();
		// A null list becomes an empty one, so getCount returns 0 and
		// setOnDepartmentChoosedListener reports nothing.
		this.list = (list == null) ? (new ArrayList<DepartmentPoiMsg>()) : list;
	}

	public void setOnDepartmentChoosedListener(OnDepartmentChoosedListener listener) {
		this.listener = listener;
		// The first row starts checked, so it is reported here, not when a row is bound.
		if (listener != null && currentCheckedItem < list.size()) {
			listener.onDepartmentChoosed(list.get(currentCheckedItem));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_department, parent, false);
			holder = new ViewHolder();
			holder.chb = (CheckBox) convertView.findViewById(R.id.chb);
			holder.txvName = (TextView) convertView.findViewById(R.id.txv_name);
			convertView.setTag(holder);
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(Color.parseColor("#f6f6f6"));
						break;
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(resource.getColor(R.color.listitem_touch_color));
						break;
					case MotionEvent.ACTION_UP:
						v.performClick();
						v.setBackgroundColor(Color.parseColor("#f6f6f6"));
						break;

					default:
						break;
					}
					return true;
				}

			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DepartmentPoiMsg departmentPoi = list.get(position);
		holder.txvName.setText(departmentPoi.getName());
		// The listener is replaced before setChecked below on every bind, so a recycled CheckBox
		// never reports a change for its previous position; checking the chosen row while binding
		// it reports nothing.
		holder.chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a change to checked on a row other than the current one counts; unchecking
				// a box, or rechecking the chosen row, leaves the index and the listener
				// untouched. Example: with row 0 chosen, tapping row 3 sets the index to 3,
				// rebinds so that row 0 shows unchecked, and reports item 3.
				if (isChecked && position != currentCheckedItem) {
					currentCheckedItem = position;
					notifyDataSetChanged();

					if (listener != null) {
						listener.onDepartmentChoosed(departmentPoi);
					}
				}
			}
		});

		if (position == currentCheckedItem) {
			holder.chb.setChecked(true);
		} else {
			holder.chb.setChecked(false);
		}
		final CheckBox chb = holder.chb;

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only ever checks the box, so tapping the already chosen row changes nothing
				// and reports nothing.
				chb.setChecked(true);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public CheckBox chb;
		public TextView txvName;
	}

	/**
	 * 部门选择监听器
	 */
	public interface OnDepartmentChoosedListener {
		void onDepartmentChoosed(DepartmentPoiMsg departmentPoi);
	}

}
