/*
 * Shows an expandable list of named groups, each holding PersonMsg children drawn with a name and
 * a head image, including the pinned group header that BaseExpandableAdapter asks for. Group rows
 * show a plus or minus indicator, and useBigText switches their text size. Child rows start with a
 * default head image and fill it from a shared soft-reference cache; misses are fetched by
 * DownLoadImgTask. A finished download caches the image, rebinds the list and broadcasts the URL
 * locally, and a child click broadcasts its PersonMsg. The ExpandableListView is captured in the
 * first getGroupView call and then read by getTreeHeaderState, so header state is only asked for
 * after a group has been drawn.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.bean.PersonMsg;
import com.rj.rjwidget.R;
import com.rj.widget.chat.BaseExpandableAdapter;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyExpandableAdapter extends BaseExpandableAdapter {

	private List<String> groupList;
	private List<List<PersonMsg>> childList;
	private boolean useBigText = false;
	private ExpandableListView expandListview;
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	private Context context;
	private LayoutInflater inflater;
	private List<String> downloadingImgList;
	private HashMap<String, SoftReference<Drawable>> headImgCache;
	private Resources resource;
	private LocalBroadcastManager lbmanager = null;

	/**
	 * The group list, child lists and image cache are kept by reference, so the caller's later
	 * edits show after a data-set change. The download list is created here, empty.
	 */
	public MyExpandableAdapter(List<String> groupList, List<List<PersonMsg>> childList,
			HashMap<String, SoftReference<Drawable>> headImgCache, List<String> downloadingImgList, Context context) {

		lbmanager = LocalBroadcastManager.getInstance(context);
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		this.headImgCache = headImgCache;
		this.downloadingImgList = new ArrayList<String>();
		inflater = LayoutInflater.from(context);
		this.resource = context.getResources();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childList must hold one inner list per group, in the same order as groupList.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// The parent of a group view is cast to ExpandableListView and kept, because
		// getTreeHeaderState needs it to ask which groups are expanded.
		if (expandListview == null) {
			expandListview = (ExpandableListView) parent;
		}

		GroupHolder gHolder = null;

		if (convertView == null) {
			gHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.groupitem, null);
			gHolder.title = (TextView) convertView.findViewById(R.id.title);

			gHolder.imvIndicator = (ImageView) convertView.findViewById(R.id.imv_indiactor);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupHolder) convertView.getTag();
		}

		// In big-text mode the title is 18sp and the indicator is visible. Otherwise the title is
		// 12sp and the indicator is gone.
		if (isUseBigText()) {
			gHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			gHolder.imvIndicator.setVisibility(View.VISIBLE);

			if (isExpanded) {
				gHolder.imvIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_minus));

			} else {
				gHolder.imvIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plus));
			}
		} else {

			gHolder.imvIndicator.setVisibility(View.GONE);
			gHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}

		// The indicator image follows isExpanded in both modes: minus when the group is open, plus
		// when it is closed.
		if (isExpanded) {
			gHolder.imvIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_minus));

		} else {
			gHolder.imvIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plus));
		}
		gHolder.title.setText(groupList.get(groupPosition));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ChildHolder cHolder = null;

		// The item is read before the view is bound so that the click listener below can capture
		// it.
		final PersonMsg personMsg = childList.get(groupPosition).get(childPosition);

		if (convertView == null) {
			cHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.childitem, null);
			// Returning false lets the click listener still fire; this listener only changes the
			// background while the finger is down.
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
			cHolder.txvName = (TextView) convertView.findViewById(R.id.txv_name);
			cHolder.imvHead = (ImageView) convertView.findViewById(R.id.imv_head);
			convertView.setTag(cHolder);

		} else {
			cHolder = (ChildHolder) convertView.getTag();
		}
		
		// The view is reset to the default head first, because a recycled view may still show
		// another person's image.
		cHolder.imvHead.setImageDrawable(context.getResources().getDrawable(R.drawable.head_list_default));

		String imgUrl = personMsg.getImgUrl();
		if (!TextUtils.isEmpty(imgUrl)) {

			// A fetch starts in two cases: the URL is not in the cache, or its SoftReference has
			// been cleared. Either way the entry is removed. A download starts only while
			// isScrolling() is false and the list holds at most 10 URLs, so up to 11 run at once.
			// Rows that are skipped are tried again on their next bind.
			if (headImgCache.containsKey(imgUrl)) {
				
				Drawable headImg = headImgCache.get(imgUrl).get();
				
				if (headImg != null) {
					
					cHolder.imvHead.setImageDrawable(headImg);
				} else {

					headImgCache.remove(imgUrl);
					if (downloadingImgList.size() <= 10 && !downloadingImgList.contains(imgUrl) && !isScrolling()) {
						downloadingImgList.add(imgUrl);
						new DownLoadImgTask().execute(imgUrl);
					}
				}
			} else {
				
				headImgCache.remove(imgUrl);
				if (downloadingImgList.size() <= 10 && !downloadingImgList.contains(imgUrl) && !isScrolling()) {
					downloadingImgList.add(imgUrl);
					new DownLoadImgTask().execute(imgUrl);
				}
			}
		}

		cHolder.txvName.setText(personMsg.getUserName());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
				i.setAction("com.rj.traffic.ShowContactMsgPage");
				// The PersonMsg is placed in the Intent as an extra, so it must be a type that
				// putExtra accepts, such as Serializable or Parcelable.
				i.putExtra("contactMsg", personMsg);
				lbmanager.sendBroadcast(i);
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	// 2: header pushed up by the next group, 0: header hidden, 1: header visible
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// A childPosition of -1 stands for the group row itself. With 3 children, child 2 gives 2,
		// a collapsed group's own row gives 0, and children 0 and 1 give 1. For an empty group, -1
		// equals childCount - 1, so its row gives 2.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !expandListview.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {

		((TextView) header.findViewById(R.id.title)).setText(groupList.get(groupPosition));
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Keeps the last status per group for getHeadViewClickStatus. A group that was never
		// clicked reports 0.
		groupStatusMap.put(groupPosition, status);

	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}

	}

	class GroupHolder {
		TextView title;
		ImageView imvIndicator;
	}

	class ChildHolder {
		TextView txvName;
		ImageView imvHead;
	}

	public List<List<PersonMsg>> getChildList() {
		return childList;
	}

	public List<String> getGroupList() {
		return groupList;
	}

	public boolean isUseBigText() {
		return useBigText;
	}

	public void setUseBigText(boolean useBigText) {
		// The flag is read on each group bind, so a change shows only once the list rebinds.
		this.useBigText = useBigText;
	}

	private class DownLoadImgTask extends AsyncTask<String, Void, Drawable> {

		private String imgUrl;

		@Override
		protected Drawable doInBackground(String... params) {

			imgUrl = params[0];

			Log.v("ImgDebug", "url = " + imgUrl);

			return loadImgFromNet(imgUrl);
		}

		@Override
		protected void onPostExecute(Drawable result) {

			try {

				// On success, the image is cached, the list is rebound, and the URL is sent in a
				// local broadcast under the "imgUrl" extra. On failure nothing is cached, so a
				// later bind retries.
				if (result != null) {

					Log.v("ImgDebug", "下载成功");
					SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);
					headImgCache.put(imgUrl, headImg);
					notifyDataSetChanged();

					Intent intent = new Intent("com.rj.traffic.DownLoadImgSuccess");
					intent.putExtra("imgUrl", imgUrl);
					lbmanager.sendBroadcast(intent);
				} else {
					Log.v("ImgDebug", "下载失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Runs after either outcome, freeing a slot in the limit of 10 and letting this
				// URL be requested again.
				downloadingImgList.remove(imgUrl);
			}
		}

		private Drawable loadImgFromNet(String imgUrl) {

			Drawable result = null;

			// An IOException is logged and null is returned, which onPostExecute treats as a
			// failed download.
			try (java.io.InputStream is = new java.net.URL(imgUrl).openStream()) {
				result = Drawable.createFromStream(is, "image.gif");
			} catch (IOException e) {
				Log.d("test", String.valueOf(e.getMessage()));
			}

			return result;
		}
	}

}
