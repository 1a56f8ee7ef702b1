/*
 * Shows the user's messages, each with a picture carrying a badge, a colored bracketed title
 * prefix, a publisher label and a publish date, and opens a message by broadcasting its url
 * locally. Pictures are shared through the static MApplication.listImgCache map of soft
 * references. A row whose picture is absent or has been collected starts a DownLoadImgTask, which
 * puts the result back into that map and calls notifyDataSetChanged so the rows are bound again.
 * downloadingImgList and isScrolling, which is set through setScrollState, decide whether getView
 * may start a download. Each row's ViewHolder owns a BadgeView that getBadgeView builds once.
 */
package com.rj.pubtraffic.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.bean.ListItemMsg;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.application.MApplication;
import com.rj.widget.BadgeView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息适配器
 */
public class MymsgAdapter extends BaseAdapter {

	private List<ListItemMsg> list = null;
	
	private Context context;
	private LayoutInflater inflater;
	private Resources resource;
	/**
	 * Created with the adapter, so no setup call is needed before getView. It holds the urls that
	 * have a task in flight and is changed only on the UI thread, in getView and onPostExecute.
	 */
	private List<String> downloadingImgList = new ArrayList<String>();
	private boolean isScrolling = false;
	
	private LocalBroadcastManager lbmanager = null;
	/**
	 * Screen density from DisplayMetrics, which getBadgeView uses to turn dp into pixels.
	 */
	private float scale = 0f;
	
	public MymsgAdapter(Context context,List<ListItemMsg> list) {
		this.list = (list == null) ? (new ArrayList<ListItemMsg>()): list;
		this.context=context;
		inflater = LayoutInflater.from(context);
		resource = context.getResources();
		scale = resource.getDisplayMetrics().density;
		lbmanager = LocalBroadcastManager.getInstance(context);
		
	}
	/**
	 * Clears and refills the list object passed to the constructor, so the caller's list changes
	 * too.
	 */
	public void setList(List<ListItemMsg> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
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
		// The item is read before the view is set up, so a position past the end throws before
		// anything is inflated.
		final ListItemMsg itemmsg = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_msg, null);
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(resource.getColor(R.color.listitem_touch_color));
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(resource.getColor(R.color.bg_color));
						break;
					default:
						break;
					}
					return false;
				}
				
			});
			holder = new ViewHolder();
			holder.imvImg = (ImageView)convertView.findViewById(R.id.imv_img);
			holder.txvTitle = (TextView)convertView.findViewById(R.id.txv_title);
			holder.txvMsg = (TextView)convertView.findViewById(R.id.txv_msg);
			holder.txvTime = (TextView)convertView.findViewById(R.id.txv_time);
			holder.txvPublisher = (TextView)convertView.findViewById(R.id.txv_publisher);
			// The badge is created once per inflated row and is reused with that row through the
			// holder.
			holder.bv = getBadgeView(context, holder.imvImg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//每次getView方法调用都隐藏一次badgeview，因为如果没有隐藏的话，因为convertView重复利用的原因，所有的convertView都是所初始化的那几个，所有的adapter item都会发现badgeview跟着背景的变化而变化的现象
		holder.bv.hide();
		// Cleared for the same reason, so a recycled row shows no earlier item's picture while
		// this one has none or is still downloading.
		holder.imvImg.setImageDrawable(null);
		String imgUrl = itemmsg.getImgUrl();
		if (!(TextUtils.isEmpty(imgUrl))) {
			if (MApplication.listImgCache.containsKey(imgUrl)) {
				// A key can stay in the map after its soft reference was cleared, in which case
				// get returns null.
				Drawable headImg = MApplication.listImgCache.get(imgUrl).get();
				if (headImg != null) {
					holder.imvImg.setImageDrawable(headImg);
				}else{
					// The dead entry is removed before a new download is tried, so the map never
					// serves it again.
					MApplication.listImgCache.remove(imgUrl);
					// Size at most 5 allows six downloads at once; while scrolling nothing starts
					// and the row stays without a picture.
					if (downloadingImgList.size() <= 5 && !downloadingImgList.contains(imgUrl) && !isScrolling) {
						downloadingImgList.add(imgUrl);
						new DownLoadImgTask().execute(imgUrl);
					}
				}
			}else{
				MApplication.listImgCache.remove(imgUrl);
				if (downloadingImgList.size() <= 5 && !downloadingImgList.contains(imgUrl) && !isScrolling) {
					downloadingImgList.add(imgUrl);
					new DownLoadImgTask().execute(imgUrl);
				}
			}
		}
		String title = itemmsg.getTitle();
		if (title.startsWith("[")) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			ForegroundColorSpan sp = new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color));
			// As in the title rule, the span runs from index 0 through the last "]". Example:
			// "[Alert] x" gives end 6, so indexes 0 to 6, "[Alert]", are colored.
			int end = title.lastIndexOf("]");
			if (end > 0) {
				ssb.setSpan(sp, 0, end + 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.txvTitle.setText(ssb);
		}else{
			holder.txvTitle.setText(title);
		}
		// The time cell follows the publisher: an empty publisher blanks the time even when a
		// publish time exists. Otherwise only the text before the first space of the publish time
		// is shown.
		if (TextUtils.isEmpty(itemmsg.getPublisher())) {
			holder.txvTime.setText("");
		}else{
			holder.txvTime.setText(itemmsg.getPublishTime().split(" ")[0]);
		}
		String publisher = itemmsg.getPublisher();
		if (!TextUtils.isEmpty(publisher)) {
			// A non-empty publisher gets a fixed label prefix. An empty one clears the cell, so a
			// recycled row shows no earlier publisher.
			holder.txvPublisher.setText("来源：" + publisher);
		}else{
			holder.txvPublisher.setText("");
		}
		
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same action and "url" extra as MsgListAdapter.
				Intent i = new Intent("com.rj.traffic.openRightSlidePage");
				i.putExtra("url", itemmsg.getUrl());
				lbmanager.sendBroadcast(i);
			}
		});
		return convertView;
	}
	
	/** 获取scroll状态 */
	public boolean getScrollState() {
		return isScrolling;
	}
	
	/** 设置滑动状态 */
	public void setScrollState (boolean isScrolling) {
		// Changing the state does not rebind rows; only a later getView sees it.
		this.isScrolling = isScrolling;
	}
	
	/**
	 * 异步下载图片子线程
	 */
	private class DownLoadImgTask extends AsyncTask<String, Void, Drawable> {
		private String imgUrl;

		@Override
		protected Drawable doInBackground(String... params) {
			// The url is kept in the task because onPostExecute needs it both as the cache key and
			// to release it from downloadingImgList.
			imgUrl = params[0];
			Log.v("MymsgLog", "url = " + imgUrl);
			return loadImgFromNet(imgUrl);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			try {
				if (result != null) {
					Log.v("MymsgLog", "下载成功");
					SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);
					// Because the map is static and shared, the picture stays cached beyond this
					// adapter until its soft reference is cleared.
					MApplication.listImgCache.put(imgUrl, headImg);
					notifyDataSetChanged();
				} else {
					Log.v("MymsgLog", "下载失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Releasing the url in finally, even after a failure or an exception from the
				// cache, lets a later bind try again.
				downloadingImgList.remove(imgUrl);
			}
			
		}

		/**
		 * 从网络加载图片
		 * 
		 * @return 图片资源
		 */
		private Drawable loadImgFromNet(String imgUrl) {
			Drawable result = null;
			try (InputStream in = new URL(imgUrl).openStream()) {
				// On IOException the result stays null and the error is logged; the stream is
				// closed either way.
				result = Drawable.createFromStream(in, "image.gif");
			} catch (IOException e) {
				Log.d("test", e.toString());
			}
			return result;
		}
	}
	
	/**创建一个badge*/
	private BadgeView getBadgeView (Context context,View target) {
		BadgeView bv = new BadgeView(context, target);
		// Converts 20dp to pixels, rounding to the nearest pixel. Example: a density of 1.5 gives
		// 20 * 1.5 + 0.5 = 30.5, cast to a width and height of 30 pixels, with a margin of 30 / 4
		// = 7.
		int size = (int) (20 * scale + 0.5f);
		bv.setHeight(size);
		bv.setWidth(size);
		bv.setBadgeMargin(size / 4);
		bv.setPadding(0, 0, 0, 0);
		bv.setGravity(Gravity.CENTER);
		bv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		return bv;
	}
	private class ViewHolder {
		public ImageView imvImg;
		public BadgeView bv;
		public TextView txvTitle;
		public TextView txvMsg;
		public TextView txvPublisher;
		public TextView txvTime;
	}
}
