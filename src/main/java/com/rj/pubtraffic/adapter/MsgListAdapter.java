/*
 * Shows news-style messages with an optional picture, a title whose leading bracketed part is
 * colored, a publisher and a publish time. A message is opened by broadcasting its url on the
 * app's LocalBroadcastManager. Pictures come from a map of soft references that the caller hands
 * in through setImageCache. That call must come before any row with an image url is bound, because
 * getView reads both that map and the download list the call creates. A missing picture starts a
 * DownLoadImgTask, capped by the size of downloadingImgList and skipped while
 * setScrollingState(true) is in force; the task stores its result in the map and calls
 * notifyDataSetChanged so the row is bound again and finds it.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.bean.ListItemMsg;
import com.rj.pubtraffic.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表适配器
 */
public class MsgListAdapter extends BaseAdapter {

	private final String TAG = "MListAdapter";
	private List<ListItemMsg> list = null;
	private Context context;
	private LayoutInflater inflater;
	private LocalBroadcastManager lbmanager = null;
	private Resources resource;
	private List<String> downloadingImgList;
	/**
	 * Keyed by image url. Soft references let the runtime drop pictures under memory pressure,
	 * after which get returns null and the picture is downloaded again.
	 */
	private HashMap<String, SoftReference<Drawable>> imgCache;
	private boolean isScrolling = false;

	public MsgListAdapter(Context c, List<ListItemMsg> list) {
		lbmanager = LocalBroadcastManager.getInstance(c);
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<ListItemMsg>();
		}
		context = c;
		inflater = LayoutInflater.from(context);
		resource = c.getResources();
	}

	/** 设置列表数据源 */
	public void setList(List<ListItemMsg> list) {
		// The constructor kept the caller's list object, so clearing here empties that same list
		// before the new items are copied in.
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** 设置列表数据源 */
	public void setNewList(List<ListItemMsg> list) {
		// Unlike setList, this replaces the reference, so later calls to setList, addList and
		// clearList change the list passed here. notifyDataSetInvalidated signals that the old
		// data is no longer valid rather than merely changed.
		this.list = list;
		notifyDataSetInvalidated();
	}

	/** 添加列表数据源 */
	public void addList(List<ListItemMsg> list) {
		// Appends without the null check that setList makes.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/** 清除列表数据源 */
	public void clearList() {
		list.clear();
		notifyDataSetChanged();
	}

	/** 获取列表数据源 */
	public List<ListItemMsg> getList() {
		return list;
	}

	/** 设置图片缓存 */
	public void setImageCache(HashMap<String, SoftReference<Drawable>> imgCache) {
		this.imgCache = imgCache;
		downloadingImgList = new ArrayList<String>();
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.msglistitem, null);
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
					// Returning false leaves the event to the view, so the click listener set
					// below still fires; this listener only swaps the background between the touch
					// color and bg_color.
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
		if (TextUtils.isEmpty(imgUrl)) {
			holder.imvImage.setVisibility(View.GONE);
		} else {
			holder.imvImage.setVisibility(View.VISIBLE);
			Drawable d = null;
			if (imgCache.containsKey(imgUrl)) {
				// The entry can exist with its reference already cleared; then d stays null, the
				// placeholder is shown and a new download may start.
				d = imgCache.get(imgUrl).get();
			}
			if (d != null) {
				holder.imvImage.setImageDrawable(d);
			} else {
				holder.imvImage.setImageResource(R.drawable.gallerybg_default_small);
				// A size of at most 5 lets up to six downloads run at once. A row skipped here
				// because of the cap or because of scrolling keeps the placeholder until it is
				// bound again.
				if (!downloadingImgList.contains(imgUrl) && downloadingImgList.size() <= 5 && !isScrolling) {
					downloadingImgList.add(imgUrl);
					new DownLoadImgTask().execute(imgUrl);
				}
			}

		}

		String title = item.getTitle();
		// Colors the title from its first character through the last "]". Example: for "[Notice]
		// Road closed", lastIndexOf gives 7, so the span covers indexes 0 to 7, which is
		// "[Notice]". With no "]", end is -1 and the title is set uncolored. The title must be
		// non-null.
		if (title.startsWith("[")) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			ForegroundColorSpan sp = new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color));
			int end = title.lastIndexOf("]");
			if (end > 0) {
				ssb.setSpan(sp, 0, end + 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.txvTitle.setText(ssb);
		} else {
			holder.txvTitle.setText(title);
		}
		holder.txvPublisher.setText(item.getPublisher());
		// Shows only the text before the first space of the publish time, which must be non-null;
		// a time with no space is shown whole.
		holder.txvTime.setText(item.getPublishTime().split(" ")[0]);

		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only receivers registered with the same LocalBroadcastManager get this action;
				// the message's address travels in the "url" extra.
				Intent intent = new Intent("com.rj.traffic.openRightSlidePage");
				intent.putExtra("url", item.getUrl());
				lbmanager.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	/**
	 * Rows are not rebound here, so rows bound while scrolling get their pictures only when
	 * getView runs for them again.
	 */
	public void setScrollingState(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	/**
	 * 异步下载图片子线程
	 */
	private class DownLoadImgTask extends AsyncTask<String, Void, Drawable> {
		private String imgUrl;

		@Override
		protected Drawable doInBackground(String... params) {
			// imgUrl is stored in the task so that onPostExecute, which AsyncTask runs on the UI
			// thread after this returns, knows which key to cache and which url to release.
			imgUrl = params[0];
			Log.v(TAG, "url = " + imgUrl);
			// The URL was added on the UI thread before the task started, so the list is only
			// touched there and the same URL is never queued twice.
			return loadImgFromNet(imgUrl);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			try {
				if (result != null) {
					SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);
					imgCache.put(imgUrl, headImg);
					// Rebinding all rows lets each row bound to this url pick up the cached
					// picture.
					notifyDataSetChanged();
				} else {
					Log.v(TAG, "下载失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Releasing the url even after a failed download lets a later bind retry it.
				downloadingImgList.remove(imgUrl);
			}
		}

		/**
		 * 从网络加载图片
		 * 
		 * @return 图片资源
		 */
		private Drawable loadImgFromNet(String imgUrl) {
			Log.v(TAG, "开始下载");
			Drawable result = null;
			// Any IOException yields null, which onPostExecute logs as a failure, and
			// try-with-resources closes the stream either way. The second argument to
			// createFromStream is only a source name.
			try (InputStream in = new URL(imgUrl).openStream()) {
				result = Drawable.createFromStream(in, "test.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	private class ViewHolder {
		ImageView imvImage;
		TextView txvTitle;
		TextView txvTime;
		TextView txvPublisher;
	}
}
