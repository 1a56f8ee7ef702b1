/*
 * Shows ListItemMsg entries as rows with an optional thumbnail, a title, a publisher and a date,
 * and broadcasts the item's URL locally when a row is clicked. Thumbnails come from a shared map
 * of soft references keyed by URL. On a miss, the row shows a placeholder and starts a
 * DownLoadImgTask. The task's onPostExecute stores the image and calls notifyDataSetChanged, so
 * getView runs again and finds it. setImageCache must be called before any row with an image URL
 * is bound, because it sets the cache and creates the download list.
 */
package com.rj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.bean.ListItemMsg;
import com.rj.rjwidget.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MListAdapter extends BaseAdapter {

	private List<ListItemMsg> list = null;
	private LayoutInflater inflater;
	private Context context;
	private Resources resource;
	private LocalBroadcastManager lbmanager = null;
	
	private List<String> downloadingImgList;
	private HashMap<String,SoftReference<Drawable>> imgCache;
	private final String TAG = "MListAdapter";

	public MListAdapter(Context context, List<ListItemMsg> list) {
		
		lbmanager = LocalBroadcastManager.getInstance(context);
		
		if(list != null){
			this.list = list;
		}else{
			this.list = new ArrayList<ListItemMsg>();
		}
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.resource = context.getResources();
	}
	
	/**
	 * Copies the given items into the adapter's own list, so the caller's list is not held.
	 * Passing null just clears the rows.
	 */
	public void setList(List<ListItemMsg> list) {
		
		this.list.clear();
		
		if(list != null){
			this.list.addAll(list);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setList, this swaps the list reference itself and calls notifyDataSetInvalidated.
	 * After this, setList, addList and clearList change the caller's list.
	 */
	public void setNewList(List<ListItemMsg> list){
		
		this.list = list;
		
		notifyDataSetInvalidated();
	}
	
	public void addList(List<ListItemMsg> list){
		
		this.list.addAll(list);
		
		notifyDataSetChanged();
	}
	
	public void clearList(){
		
		list.clear();
		
		notifyDataSetChanged();
	}
	
	public List<ListItemMsg> getList(){
		
		return list;
	}
	
	/**
	 * The map is kept by reference, so adapters given the same map share downloaded images. Each
	 * call starts a fresh, empty download list.
	 */
	public void setImageCache(HashMap<String,SoftReference<Drawable>> imgCache){
		
		this.imgCache = imgCache;
		this.downloadingImgList = new ArrayList<String>();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem, null);
			// The listener only swaps the background while a finger is down. It returns false so
			// the event still reaches the click listener. It is attached once per inflated view
			// because it uses no row data.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(resource.getColor(R.color.listitem_touch_color));
						break;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(resource.getColor(R.color.bg_color));
						break;
					}
					
					return false;
				}
			});
			holder.imvImage = (ImageView) convertView.findViewById(R.id.imv_image);
			holder.txvTitle = (TextView) convertView.findViewById(R.id.txv_title);
			holder.txvTime = (TextView) convertView.findViewById(R.id.txv_time);
			holder.txvPublisher = (TextView) convertView.findViewById(R.id.txv_publisher);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		final ListItemMsg item = list.get(position);
		
		String imgUrl = item.getImgUrl();
		
		if(imgUrl != null && !"".equals(imgUrl)){
			
			holder.imvImage.setVisibility(View.VISIBLE);
			
			Drawable d = null;
			
			if(imgCache.containsKey(imgUrl)){
				// The garbage collector may already have cleared the SoftReference. That leaves d
				// null, so the placeholder path runs and the image is fetched again.
				d = imgCache.get(imgUrl).get();
			}
			
			if(d != null){
				holder.imvImage.setImageDrawable(d);
			}else{
				holder.imvImage.setImageResource(R.drawable.gallerybg_default_small);
				// At most about six downloads start at once (size 0 to 5 passes). The URL is listed
				// before the task starts, so the same URL is not fetched twice.
				if(!downloadingImgList.contains(imgUrl) && downloadingImgList.size() <= 5){
					downloadingImgList.add(imgUrl);
					new DownLoadImgTask().execute(imgUrl);
				}
			}
		}else{
			holder.imvImage.setVisibility(View.GONE);
		}
		
		String title = item.getTitle();
		
		// For a title like "[Notice] Road closed", end is 7, so "[Notice]" (0 to 8) gets the theme
		// colour. If "]" is missing or appears only at index 0, end is at most 0 and no span is
		// set.
		if(title.startsWith("[")){
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			ForegroundColorSpan sp = new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color));
			int end = title.lastIndexOf("]");
			if(end > 0){
				ssb.setSpan(sp, 0, end+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.txvTitle.setText(ssb);
		}else{
			holder.txvTitle.setText(title);
		}
		
		
		holder.txvPublisher.setText(item.getPublisher());
		// Keeps only the text before the first space, so a timestamp with date and time shows just
		// its first part. A value with no space is shown whole.
		holder.txvTime.setText(item.getPublishTime().split(" ")[0]);
		
		convertView.setClickable(true);
		// The listener is set on each bind because it captures this row's item. The URL travels as
		// the "url" extra of the local broadcast.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.rj.traffic.openRightSlidePage");
				intent.putExtra("url", item.getUrl());
				lbmanager.sendBroadcast(intent);
			}
		});

		return convertView;
	}
	
	private class DownLoadImgTask extends AsyncTask<String, Void, Drawable>{
		
		private String imgUrl;
		
		@Override
		protected Drawable doInBackground(String... params) {
			
			imgUrl = params[0];
			
			Log.v(TAG,"url = " + imgUrl);
			
			return loadImgFromNet(imgUrl);
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			
			try{
				
				// On success, the image is cached and every row is rebound, so each row with this
				// URL picks it up. On failure nothing is cached, so a later getView can start the
				// download again.
				if(result != null){
					
					SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);
					imgCache.put(imgUrl, headImg);
					notifyDataSetChanged();
				}else{
					Log.v(TAG,"下载失败");
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				
				// Runs after either outcome, so the URL leaves the list and frees a slot for the
				// limit checked in getView.
				downloadingImgList.remove(imgUrl);
			}
		}
		
		private Drawable loadImgFromNet(String imgUrl){
			
			Log.v(TAG, "开始下载");
			
			Drawable result = null;
			
			// The stream is opened and decoded on the background thread. An IOException yields
			// null, which onPostExecute logs as a failed download.
			try (java.io.InputStream is = new java.net.URL(imgUrl).openStream()) {
				result = Drawable.createFromStream(is, "test.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}

	}

	private class ViewHolder {
		TextView txvTitle;
		TextView txvTime;
		TextView txvPublisher;
		ImageView imvImage;
	}

}
