/*
 * Binds the "more" page, a list whose rows are maps, each holding an optional title with an icon
 * and an optional grid of buttons. getView reads the keys Title, Ico and Content from the row's
 * map, shows or hides the title bar, and hands the button list to the row's MyGridView. A button
 * tap in the grid comes back as the button's child position. It is then passed to the registered
 * OnItemClickListener together with the row's position.
 */
package com.rj.pubtraffic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * “更多”页面的按钮列表适配器
 * 
 */
public class MorepageListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = null;
	private BtnMsg tag = null;
	private Context context;
	private LayoutInflater inflater;
	public MorepageListAdapter(Context context,List<HashMap<String, Object>> list) {
		this.list = (list == null) ? (new ArrayList<HashMap<String, Object>>()): list;
		this.context=context;
		inflater = LayoutInflater.from(context);
	}
	private OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener=listener;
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
	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_more, null);
			holder.titleView = (RelativeLayout) convertView.findViewById(R.id.rll_title);
			holder.txvTitle = (TextView)convertView.findViewById(R.id.title);
			holder.contentView = (MyGridView) convertView.findViewById(R.id.content);
			holder.imvIcon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> listItem = list.get(groupPosition);
		// The title bar shows only when both the Title and Ico keys are present and the title is
		// non-empty. Title must map to a String and Ico to a Drawable, or the casts throw. A null
		// icon hides just the icon and keeps the text.
		if (listItem.containsKey("Title") && listItem.containsKey("Ico")) {
			String title = (String) listItem.get("Title");
			Drawable icon = (Drawable) listItem.get("Ico");
			if (!TextUtils.isEmpty(title)) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.txvTitle.setText(title);
				if (icon != null) {
					holder.imvIcon.setVisibility(View.VISIBLE);
					holder.imvIcon.setImageDrawable(icon);
				}else{
					holder.imvIcon.setVisibility(View.GONE);
				}
			}else{
				holder.titleView.setVisibility(View.GONE);
			}
		}else{
			holder.titleView.setVisibility(View.GONE);
		}
		// Content must map to a List of BtnMsg. The grid gets a new click callback on every bind,
		// so a recycled row reports its current position and not an earlier one.
		if (listItem.containsKey("Content")) {
			@SuppressWarnings("unchecked")
			List<BtnMsg> content = (List<BtnMsg>) listItem.get("Content");
			holder.contentView.setAdapter(content,new MyGridView.OnButtonClickListener() {
				
				@Override
				public void onButtonClick(int childPosition) {
					// groupPosition is this row's index in list and childPosition is the button's
					// index within its grid; with no listener set, the tap is dropped.
					if (listener != null) {
						listener.onItemClick(groupPosition,childPosition);
					}
				}
			});
		}
		
		return convertView;
	}
	public BtnMsg getTag() {
		return tag;
	}

	public void setTag(BtnMsg tag) {
		this.tag = tag;
	}
	
	public interface OnItemClickListener {
		void onItemClick(int groupPosition,int childPosition);
	}
	
	private class ViewHolder {
		RelativeLayout titleView;
		TextView txvTitle;
		ImageView imvIcon;
		MyGridView contentView;
	}
}
