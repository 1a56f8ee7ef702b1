/*
 * Shows a list whose rows each have an optional title bar with an icon above a CustomGridView of
 * buttons. Each row is built from a map with the keys "Title", "Ico" and "Content". getView reuses
 * rows through a ViewHolder kept in the view tag. It routes each grid's button clicks to one
 * OnItemClickListener as a pair of row and button positions.
 */
package com.rj.adapter;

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
import com.rj.rjwidget.R;
import com.rj.widget.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomepageListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String,Object>> list = null;
	private LayoutInflater inflater;
	private OnItemClickListener listener;

	/**
	 * A null list is replaced with an empty one, so getCount and getView need no null checks. A
	 * non-null list is kept by reference, so the caller's later edits show after
	 * notifyDataSetChanged.
	 */
	public HomepageListAdapter(Context context, List<HashMap<String,Object>> list) {
		
		if(list != null){
			this.list = list;
		}else{
			this.list = new ArrayList<HashMap<String,Object>>();
		}
		
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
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

		final ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_homepage, null);
			holder.titleView = (RelativeLayout) convertView.findViewById(R.id.rll_title);
			holder.txvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.contentView = (CustomGridView) convertView.findViewById(R.id.content);
			holder.imvIcon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		HashMap<String,Object> listItem = list.get(groupPosition);
		
		// The title bar shows only when both keys exist and the title is non-empty. The icon is
		// then hidden on its own if it is null, so a row with a title and no icon still shows its
		// title bar.
		if(listItem.containsKey("Title") && listItem.containsKey("Ico")){
			
			String title = (String) listItem.get("Title");
			Drawable icon = (Drawable) listItem.get("Ico");
			
			if(!TextUtils.isEmpty(title)){
				holder.titleView.setVisibility(View.VISIBLE);
				holder.txvTitle.setText(title);
				
				if(icon != null){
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
		
		if(listItem.containsKey("Content")){
			
			// The cast is unchecked, so the value stored under "Content" must be a List of BtnMsg.
			List<BtnMsg> content = (List<BtnMsg>) listItem.get("Content");
			
			// A new listener is built on every bind so that it carries this row's groupPosition.
			// Without it, a recycled view would report the row it was first bound to.
			holder.contentView.setAdapter(content, new CustomGridView.OnButtonClickListener() {
				
				@Override
				public void onButtonClick(int childPosition) {
					// The listener is read at click time, so it can be set or replaced after rows
					// are already shown.
					if(listener != null){
						listener.onItemClick(groupPosition, childPosition);
					}
				}
			});
			
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout titleView;
		TextView txvTitle;
		CustomGridView contentView;
		ImageView imvIcon;
	}
	
	/**
	 * Receives the row index from getView and the button index reported by that row's grid.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int groupPosition, int childPosition);
	}

}
