/*
 * Pages through a fixed list of ImageViews, each tagged with a ListItemMsg that gives its image
 * URL and its click URL. instantiateItem wires a click that passes the URL to OnImgClickListener.
 * It fills the image from a shared soft-reference cache or starts a DownLoadImgTask. When a task
 * finishes, it caches the image and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, the pager then rebuilds its pages, so instantiateItem runs again and finds the
 * image. setImageCache must be called before the first page is built.
 */
package com.rj.adapter;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rj.bean.ListItemMsg;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PAdapter extends PagerAdapter{
	
	private List<ImageView> list;
	private List<String> downloadingImgList;
	private HashMap<String,SoftReference<Drawable>> imgCache;
	private final String TAG = "PAdapter";
	private OnImgClickListener listener;
	
	public PAdapter(List<ImageView> list){
		
		this.list = list;
	}
	
	public void setImageCache(HashMap<String,SoftReference<Drawable>> imgCache){
		
		this.imgCache = imgCache;
		this.downloadingImgList = new ArrayList<String>();
	}
	
	public void setOnImgClickListner(OnImgClickListener listener){
		
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every data-set change rebuild the shown pages, which is how a
		// finished download reaches its page.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		ImageView item = list.get(position);
		
		// Every ImageView must carry a ListItemMsg tag. Its image URL drives the cache lookup and
		// its URL is passed on when the page is clicked.
		final ListItemMsg lim = (ListItemMsg) item.getTag();
		
		String imgUrl = lim.getImgUrl();
		
		final String url = lim.getUrl();
		
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener is read at click time, so it may be set after pages are built.
				if(listener != null){
					listener.onImgClick(url);
				}
			}
		});
		
			Drawable d = null;
			
			// If the soft reference was cleared, d stays null and the download path runs. No
			// placeholder is set, so the view keeps whatever drawable it already had.
			if(imgCache.containsKey(imgUrl)){
				
				d = imgCache.get(imgUrl).get();
			}
			
			if(d != null){
				item.setImageDrawable(d);
			}else{
				
				// At most about three downloads start together (size 0 to 2 passes); the URL is
				// listed before the task starts, so the same URL is not fetched twice.
				if(!downloadingImgList.contains(imgUrl) && downloadingImgList.size() <= 2){
					downloadingImgList.add(imgUrl);
					new DownLoadImgTask().execute(imgUrl);
				}
			}
		
		// The ImageView itself is both added and returned as the page key, so isViewFromObject
		// compares the view against itself.
		container.addView(item);
		
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// Removes the view by position from the same list, matching the view that instantiateItem
		// added.
		container.removeView(list.get(position));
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
				
				// Runs after either outcome, freeing one of the three slots and letting a later
				// instantiateItem retry a failed URL.
				downloadingImgList.remove(imgUrl);
			}
		}
		
		private Drawable loadImgFromNet(String imgUrl){
			
			Log.v(TAG, "开始下载");
			
			Drawable result = null;
			
			try (java.io.InputStream is = new java.net.URL(imgUrl).openStream()) {
				result = Drawable.createFromStream(is, "test.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}

	}

	public interface OnImgClickListener{
		
		public void onImgClick(String url);
	}

}
