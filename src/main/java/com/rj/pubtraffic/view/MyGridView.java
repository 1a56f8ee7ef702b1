/*
 * Shows a four-column grid of icon buttons separated by thin divider lines, measured to its full
 * content height so that it does not scroll on its own. setAdapter pads the list with filler items
 * to a multiple of four and installs an inner adapter. That adapter binds each item to a button
 * and a label, sends touches to pressed visuals and clicks to an OnButtonClickListener by
 * position. Items whose URL contains the illegal-record action show a red dot when the pushed
 * message count stored for the current user is above zero.
 */
package com.rj.pubtraffic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.broadcastReceiver.JPushReceiver;
import com.rj.widget.BadgeView;

import java.util.List;

public class MyGridView extends GridView {

	private final String TAG = "CustomGridView";

	/**
	 * Stays false unless a subclass sets it, which keeps onMeasure in full-height mode.
	 */
	protected boolean canSlide = false; // 禁止滚动的标志位
	private Context context;
	private GridAdapter adapter; // 自定义的Adapter类

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		init();
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		init();
	}

	public MyGridView(Context context) {
		super(context);

		this.context = context;
		init();
	}

	/*****************************************
	 * 禁止gridview滚动
	 *****************************************/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec;

		// With AT_MOST and a very large height, the grid measures every row and reports their
		// total height, so inside a scrolling parent all rows show and the grid has nothing to
		// scroll; the shift keeps the size within what a MeasureSpec can hold.
		if (canSlide)
			heightSpec = heightMeasureSpec;
		else
			heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, heightSpec);
	}

	/*****************************************
	 * 初始化gridview样式
	 *****************************************/
	protected void init() {
		setBackgroundColor(getResources().getColor(R.color.gridview_divider));
		// One dp rounded to whole pixels, used as the gap that lets the divider-coloured
		// background show through as grid lines; e.g. density 1.5 gives 2 px.
		int px = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
		setNumColumns(4);
		setHorizontalSpacing(px);
		setVerticalSpacing(px);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// The transparent selector hides the default highlight, leaving touch feedback to the item
		// listeners.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setCacheColorHint(0);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public String getBtnText(int position) {
		// Null until setAdapter(List, ...) has run; after that, the position must lie within the
		// padded list.
		return adapter != null ? adapter.getBtnText(position) : null;
	}

	public void setAdapter(List<BtnMsg> list, OnButtonClickListener listener) {
		// Pads the caller's list in place with new BtnMsg items to fill the last row, e.g. 6 items
		// give mod 2 and two fillers, for 8 in all; a multiple of four, including an empty list,
		// is left as it is.
		int mod = list.size() % 4;
		if (mod != 0) {
			int residue = 4 - mod;
			for (int i = 0; i < residue; i++) {
				BtnMsg bt = new BtnMsg();
				list.add(bt);
			}
		}

		adapter = new GridAdapter(list);
		adapter.setOnButtonClickListener(listener);
		setAdapter(adapter);
	}

	public void notifyDataSetChanged() {
		// Both notify methods need setAdapter(List, ...) to have run first, because adapter is
		// null before that.
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		adapter.notifyDataSetInvalidated();
	}

	private class GridAdapter extends BaseAdapter {

		private List<BtnMsg> btnList;
		private OnButtonClickListener listener;
		private LayoutInflater inflater;

		public GridAdapter(List<BtnMsg> list) {
			this.btnList = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.btnList.size();
		}

		@Override
		public Object getItem(int position) {
			return btnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setOnButtonClickListener(OnButtonClickListener listener) {
			this.listener = listener;
		}

		public String getBtnText(int position) {
			return this.btnList.get(position).getBtnText();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled through a ViewHolder stored as the tag, so every step below must
			// reset any state left by the item the view showed before.
			final BtnMsg btnMsg = btnList.get(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.mygriditem, null);
				holder.txvTag = (TextView) convertView.findViewById(R.id.item_text);
				holder.btn = (Button) convertView.findViewById(R.id.item_image);
				holder.badge = getReddotBadge(holder.btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The text colour is reset on every bind because filler cells turn it grey.
			holder.txvTag.setTextColor(Color.parseColor("#555455"));
			holder.txvTag.setText(btnMsg.getBtnText());

			final Button button = holder.btn;
			// An item with empty text is a padding cell: it is drawn disabled with grey text, and
			// the listeners a recycled view got for an earlier item are removed.
			if (!TextUtils.isEmpty(btnMsg.getBtnText())) {
				final View view = convertView;
				holder.btn.setEnabled(true);
				holder.btn.setBackgroundDrawable(btnMsg.getNormalBg());

				// One touch listener and one click listener are shared by the cell, the label and
				// the button, so touching any of them highlights the whole cell. The touch handler
				// consumes the gesture and calls performClick on release, which is how the click
				// listener is reached.
				OnTouchListener tl = new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							button.setBackgroundDrawable(btnMsg.getTouchedBg());
							view.setBackgroundColor(getResources()
									.getColor(R.color.item_touch_color));
							break;
						}
						case MotionEvent.ACTION_UP: {
							v.performClick();
							button.setBackgroundDrawable(btnMsg.getNormalBg());
							view.setBackgroundColor(Color.WHITE);
							break;
						}
						case MotionEvent.ACTION_CANCEL: {
							button.setBackgroundDrawable(btnMsg.getNormalBg());
							view.setBackgroundColor(Color.WHITE);
							break;
						}
						}

						return true;
					}
				};

				OnClickListener ocl = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reports the position in the padded list; the host can read that item's
						// text through getBtnText.
						if (listener != null)
							listener.onButtonClick(position);
					}
				};
				convertView.setOnTouchListener(tl);
				holder.txvTag.setOnTouchListener(tl);
				holder.btn.setOnTouchListener(tl);
				convertView.setOnClickListener(ocl);
				holder.txvTag.setOnClickListener(ocl);
				holder.btn.setOnClickListener(ocl);
			} else {
				holder.btn.setEnabled(false);
				holder.btn.setBackgroundDrawable(btnMsg.getDisableImg());
				holder.txvTag.setTextColor(Color.parseColor("#d0d0d0"));
				convertView.setOnTouchListener(null);
				holder.txvTag.setOnTouchListener(null);
				convertView.setOnClickListener(null);
				holder.txvTag.setOnClickListener(null);
			}

			// Hidden first so that a recycled view does not keep a dot from an earlier item.
			holder.badge.hide();
			String url = btnMsg.getUrl();
			if (!TextUtils.isEmpty(url) && url.indexOf("action=illegal") != -1) {
				String userName = MApplication.getUserName();
				// The key joins the current user name and 2 with an underscore, so the count is
				// looked up per user.
				String countKey = userName + "_" + 2;		// 2对应“违法记录”
				int count = JPushReceiver.getJPushMsgCount(countKey);
				if (count > 0){
					holder.badge.show();
				}
			}

			return convertView;
		}
		
		private class ViewHolder {
			TextView txvTag;
			Button btn;
			BadgeView badge;
		}
	}

	public interface OnButtonClickListener {

		void onButtonClick(int position);
	}
	
	/**
	 * 为按钮添加红点提示
	 *
	 * @param view
	 *            控件
	 */
	private BadgeView getReddotBadge(View view) {
		
		// The badge is attached to the given button and sized 8 dp square with a 2 dp margin, e.g.
		// density 2 gives 16 px and 4 px.
		BadgeView badge = new BadgeView(context, view);
		
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (8 * density + 0.5f);
		badge.setHeight(size);
		badge.setWidth(size);
		badge.setBadgeMargin((int)(2 * density + 0.5f), (int)(2 * density + 0.5f));
		
		return badge;
	}
}
