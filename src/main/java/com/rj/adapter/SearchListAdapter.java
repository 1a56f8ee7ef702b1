/*
 * Backs a list of PersonMsg rows, each showing a user name and a head image fetched from the row's
 * image URL. getView binds a row and shows a default image, then takes the real image from a
 * URL-keyed cache of soft references or starts a DownLoadImgTask for it. The task fills the cache
 * on the main thread, refreshes the list and broadcasts the URL locally. The cache map comes from
 * the caller and is kept by reference, so both see new entries, while the in-progress URL list
 * keeps one URL from being fetched twice at once. Tapping a row hides the soft keyboard and
 * broadcasts its PersonMsg locally.
 */
package com.rj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.bean.PersonMsg;
import com.rj.rjwidget.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private List<PersonMsg> list;
	private LayoutInflater inflater;
	private Resources resource;
	private Context context;
	/**
	 * Keyed by image URL; soft references let the system reclaim images under memory pressure, so
	 * a key that is present may still hold a cleared reference.
	 */
	private HashMap<String,SoftReference<Drawable>> headImgCache ;
	/**
	 * URLs with a download in flight; added in getView and removed in onPostExecute, both on the
	 * main thread.
	 */
	private List<String> downloadingImgList;
	private LocalBroadcastManager lbmanager=null;
	
	/**
	 * While true, getView starts no downloads, so rows without a cached image keep the default
	 * one.
	 */
	private boolean isScrolling = false;
	
	private class ViewHolder {
		TextView txvName;
		ImageView imvHead;
	}
	
	private class DownLoadImgTask extends AsyncTask<String, Void, Drawable> {

		/**
		 * Set in doInBackground and read in onPostExecute; an AsyncTask instance can run only
		 * once, so this always names the single URL of this task.
		 */
		private String imgUrl;
		@Override
		protected Drawable doInBackground(String... params) {
			
			imgUrl = params[0];
			Log.v("wanqi", "url = " + imgUrl);
			return loadImgFromNet(imgUrl);
			 
		}

	    @Override
	    protected void onPostExecute(Drawable result) {
	        // Runs on the main thread, so the cache, the in-progress list and notifyDataSetChanged
	        // are touched from the same thread as getView.
	        try {
				if (result != null) {
					Log.v("wanqi", "下载成功");
					SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);
					headImgCache.put(imgUrl, headImg);
					// Rebinding the visible rows lets getView find the new image in the cache.
					notifyDataSetChanged();
					Intent intent = new Intent(
							"com.rj.traffic.DownLoadImgSuccess");
					intent.putExtra("imgUrl", imgUrl);
					lbmanager.sendBroadcast(intent);
				}
				else{
					Log.v("wanqi", "下载失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        finally{
	        	// Removed after success and failure alike, so a failed URL can be requested again
	        	// by a later getView.
	        	downloadingImgList.remove(imgUrl);
	        }
	             
	    }
	    
	  //从URL指定的网络地址中获取图片  
	    private  Drawable loadImgFromNet(String imgUrl){  
	         // Stays null when the stream cannot be opened or read or yields no image;
	         // onPostExecute treats null as a failed download.
	         Drawable drawable = null;  
	         try (InputStream is = new URL(imgUrl).openStream()) {  
	             drawable = Drawable.createFromStream(is, "image.gif");  
	         } catch (IOException e) {  
	        	 Log.d("test", String.valueOf(e.getMessage()));  
	         }  
	     
	         return drawable;  
	    }  
	 
	}

	public SearchListAdapter(Context context, List<PersonMsg> list, HashMap<String,
			SoftReference<Drawable>> headImgCache,List<String> downloadingImgList) {
		super();
		lbmanager = LocalBroadcastManager.getInstance(context);
		this.context = context;
		// A null list becomes empty, so getCount returns 0 instead of throwing.
		this.list = (list == null) ? new ArrayList<PersonMsg>() : list;
		inflater = LayoutInflater.from(context);
		resource = context.getResources();
		this.headImgCache = headImgCache;
		this.downloadingImgList = new ArrayList<String>(); 
	}

	/**
	 * Callers set this while the list scrolls to hold back downloads.
	 */
	public void setScrollingState(boolean isScrolling){
		this.isScrolling = isScrolling;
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
	public long getItemId(int index) {
		// The position doubles as the id, so ids follow positions rather than people when the data
		// changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PersonMsg personMsg = list.get(position);
		ViewHolder holder;
		// Only a freshly inflated row gets a holder and touch listener; a recycled row reuses both
		// through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.childitem,null);
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// 按下时的背景色发生了变化
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(resource.getColor(R.color.listitem_touch_color));
						break;
					// 弹起时的背景色发生了变化
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(resource.getColor(R.color.bg_color));
						break;
					// Cancel, for example when the list takes over the gesture to scroll, must
					// restore the normal background as well.
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(resource.getColor(R.color.bg_color));
						break;
					}
					// Returning false leaves the event unconsumed, so the row's click listener
					// still fires.
					return false;

				}
			});
			holder.txvName = (TextView) convertView.findViewById(R.id.txv_name);
			holder.imvHead = (ImageView) convertView.findViewById(R.id.imv_head);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first so a recycled row never shows the previous person's image while this one is
		// fetched.
		holder.imvHead.setImageDrawable(context
			.getResources().getDrawable(R.drawable.head_list_default));
		String imgUrl = personMsg.getImgUrl();
		if (!TextUtils.isEmpty(imgUrl)) {
			if(headImgCache.containsKey(imgUrl)){
				SoftReference<Drawable> headImgReference = headImgCache.get(imgUrl);
				Drawable headImg = headImgReference.get();
				if(headImg != null){
					holder.imvHead.setImageDrawable(headImg);
				}else{
					// The image was reclaimed; the dead entry is dropped and the image fetched
					// again.
					headImgCache.remove(imgUrl);
					// With size() <= 10 a new download still starts while 10 are pending, so up to
					// 11 URLs can be in flight.
					if(downloadingImgList.size() <= 10 
							&& !downloadingImgList.contains(imgUrl) && !isScrolling){
						downloadingImgList.add(imgUrl);
						new DownLoadImgTask().execute(imgUrl);
					}
				}
			}
			else{
				headImgCache.remove(imgUrl);
				if(downloadingImgList.size() <= 10 
						&& !downloadingImgList.contains(imgUrl) && !isScrolling){
					downloadingImgList.add(imgUrl);
					new DownLoadImgTask().execute(imgUrl);
				}
				
			}
		}
		
		holder.txvName.setText(personMsg.getUserName());
		// Set on every bind so a recycled row sends the PersonMsg of its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭摸你输入法
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				Intent i = new Intent();
				i.setAction("com.rj.traffic.ShowContactMsgPage");
				i.putExtra("contactMsg", personMsg);
				lbmanager.sendBroadcast(i);
			}
		});

		return convertView;
	}
	

}
