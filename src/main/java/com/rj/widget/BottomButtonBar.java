/*
 * Shows a horizontally scrolling bar of tab-like buttons, with an arrow at each end that is shown
 * only while more buttons lie off-screen in that direction. init builds the scroll view, the inner
 * row and the arrows. addContent then creates the buttons, gives each an equal share of the screen
 * width, and wires clicks, snapping after the finger lifts and arrow sizing after layout. Only one
 * button is selected at a time: clickButton restores the previously selected button, found by its
 * id, before highlighting the new one and notifying ButtonBarListener. checkIsEdge derives arrow
 * visibility and the slide flags from the scroll offset and reports the position to
 * ScrollToEdgeListener.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.rjwidget.R;

import java.util.List;

/** 
 * @Description:底部button bar 可滑动至上一个、下一个button，有两个按钮图标，指示左右是否还可移动
 */


public class BottomButtonBar extends RelativeLayout{

	private final String TAG = "BottomButtonBar";
	// 按钮有固定的id，id的计算是基础id + 第几个按钮
	private final int BASEID = 7799;
	// 最近一次点击的按钮id
	private int lastClickedID = 0;
	// 每屏显示的按钮数目
	private int visibleCount = 4;
	// 默认是#777777
	private final String normalTxtColor = "#777777";
	// 选中的文字颜色
	// 为null或空时默认取主题色    格式是如#FFFFFF
	private String clickedTxtColor = null;
	
	/**
	 * Index of the last button in addContent's loop that has neither sub-buttons nor shortcuts; it
	 * is not reset, so it keeps its previous value (initially 0) if no button qualifies.
	 */
	private int contactBtnIndex = 0;

	/**
	 * Size in sp, applied both to existing buttons by setTextSize and to buttons created later in
	 * addContent.
	 */
	private int textSize = 18;

	/**
	 * Width in pixels of each button; it is also the step for the arrows and the grid used for
	 * snapping.
	 */
	private int btnWidth;

	/**
	 * Gap in dp. addContent reapplies it only when it differs from 5, because BottomBtnUtils
	 * already applies 5 dp.
	 */
	private int padding = 5;

	/**
	 * Screen density, set in init and used to turn padding in dp into pixels.
	 */
	private float scale = 0;

	// 分别指示bar能否向左右滑动
	private boolean canSlideRight = false;
	private boolean canSlideLeft = false;

	/**
	 * Button views in display order; null until addContent runs.
	 */
	private List<TextView> list = null;

	// 容纳所有button的LinearLayout
	private LinearLayout contentLayout = null;
	// hsv
	private HorizontalScrollView hsv = null;

	// 左右滑块
	private Button btnLeft = null;
	private Button btnRight = null;

	// 外部context
	private Context context = null;

	// 按钮监听器
	private ButtonBarListener btnBarListener;
	// 滑动到中间、左右
	private ScrollToEdgeListener edgeListener;

	public BottomButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BottomButtonBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * this(context) has already run init, so the row and arrows exist before the buttons are
	 * added.
	 */
	public BottomButtonBar(Context context, List<BtnMsg> list) {
		this(context);
		addContent(list);
	}
	
	public List<TextView> getBtnList(){
		return this.list;
	}
	
	/**
	 * 设置每屏显示的按钮数
	 * @param visibleCount 每屏显示的按钮数目，小于2时不生效
	 */
	public void setVisibleCount(int visibleCount) {
		if(visibleCount >= 2){
			this.visibleCount = visibleCount;
			// reSize does nothing until addContent has created the list.
			reSize();
		}

	}

	/**
	 * 重新按visibleCount 设置每个btn的宽度
	 */
	public void reSize() {
		if (list != null) {
			int ScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int count = list.size();
			// Example: on a 1080 px screen with visibleCount 4, six buttons get 270 px each and
			// the bar can scroll; three buttons get 360 px each, and the arrows are hidden.
			if (count > visibleCount) {
				btnWidth = ScreenWidth / visibleCount;
				canSlideRight = true;
				canSlideLeft = false;
			} else {
				// An empty list counts as one button, so it does not divide by zero.
				btnWidth = ScreenWidth / Math.max(count, 1);
				canSlideRight = false;
				canSlideLeft = false;
			}
			// The views are re-added because each button's width is fixed in the LayoutParams
			// given at add time.
			contentLayout.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				contentLayout.addView(list.get(i), new LinearLayout.LayoutParams(btnWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			if (canSlideLeft || canSlideRight) {
				// checkIsEdge recomputes both flags from the real offset, overriding the values
				// just set.
				checkIsEdge(hsv.getScrollX());
			} else {
				btnLeft.setVisibility(View.GONE);
				btnRight.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置按钮上字体的大小
	 * @param size
	 */
	public void setTextSize(int size){
		this.textSize = size;
		if(list ==null || list.size() == 0)
			return;
		for(int i=0;i<list.size();i++){
			list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}
	
	/**
	 * 设置图标和字体之间的间隙
	 * @param padding
	 */
	public void setBtnPadding(int padding){
		this.padding = padding;
		if(list ==null || list.size() == 0)
			return;
		// Same dp-to-pixel rounding as BottomBtnUtils, using the density stored by init.
		int pad = (int) (padding * scale + 0.5f);
		TextView tmpTV = null;
		for(int i=0;i<list.size();i++){
			tmpTV = list.get(i);
			tmpTV.setPadding(0, pad, 0, pad);
			tmpTV.setCompoundDrawablePadding(pad);
		}
	}

	/**
	 * 给bar添加内容
	 * @param list 待显示的内容
	 */
	public void addContent(List<BtnMsg> list) {
		// Old views and the selection are cleared, and ids restart from BASEID, so findViewById in
		// clickButton resolves to the new views.
		contentLayout.removeAllViews();
		lastClickedID = 0;
		// The bar keeps the created views; a null list fails here.
		this.list = BottomBtnUtils.createButton(list, context);
		int ScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int count = this.list.size();
		if (count > visibleCount) {
			btnWidth = ScreenWidth / visibleCount;
			canSlideRight = true;
			canSlideLeft = false;
		} else {
			// Zero buttons count as one, so this does not divide by zero.
			btnWidth = ScreenWidth / Math.max(count, 1);
			canSlideRight = false;
			canSlideLeft = false;
		}
		for (int i = 0; i < count; i++) {
			TextView tv = this.list.get(i);
			// The view id and the BtnMsg id are the same value, so clickButton subtracts BASEID to
			// report the index: the third button gets 7801 and is reported as 2.
			tv.setId(i + BASEID);
			
			BtnMsg bm = ((BtnMsg)tv.getTag());
			bm.setBtnID(i + BASEID);
			// Every button starts unselected, because clickButton ignores a button that is already
			// selected.
			bm.setSelect(false);
			
			// 没有二级子按钮列表 也没有快捷方式 则判定为 通讯录项
			if(bm.getSubBtns()==null &&
					bm.getShortcutBtns()==null){
				contactBtnIndex = i;
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tv.setTextColor(Color.parseColor(normalTxtColor));
			// User taps and performClick from clickButton(int) both end in clickButton(TextView).
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickButton((TextView) v);
				}
			});
			tv.setTag(bm);

			contentLayout.addView(tv, new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if(padding !=5){
			setBtnPadding(padding);
		}
		if (canSlideLeft || canSlideRight) {
			checkIsEdge(hsv.getScrollX());
		} else {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
		// A new touch listener replaces the old one on each addContent; onTouch returns false, so
		// the HorizontalScrollView still handles the scroll itself.
		hsv.setOnTouchListener(new OnTouchListener() {
			private int lastX = 0;
			// Waits until the fling stops, then snaps the offset to the nearest button boundary.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int scrollX = hsv.getScrollX();

					if (msg.what == 1) {
						// 滚动停止后对齐到最近的按钮
						if (lastX == scrollX) {
							// Example with btnWidth 270: at scrollX 400 the offset is 130, not
							// over 135, so the bar scrolls back to 270; at 420 the offset is 150,
							// so it scrolls forward 120 to 540. scrollX is set to the target
							// because smoothScrollBy animates.
							int offset = scrollX % btnWidth;
							if (offset > btnWidth / 2) {
								hsv.smoothScrollBy(btnWidth - offset, 0);
								scrollX = scrollX + btnWidth - offset;
							} else {
								hsv.smoothScrollBy(-offset, 0);
								scrollX = scrollX - offset;
							}
							Log.v(TAG, "scrollX = " + scrollX);
							Log.v(TAG,
									"width = "
											+ contentLayout.getWidth()
											+ " measuredWidth = "
											+ contentLayout
													.getMeasuredWidth());
							checkIsEdge(scrollX);
						} else {
							// Re-sent without delay, so the handler polls on each pass of the
							// message queue until two readings match; lastX carries over between
							// gestures.
							handler.sendEmptyMessage(1);
							lastX = hsv.getScrollX();
						}
					}

				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 抬起
				case MotionEvent.ACTION_UP:
					// Snapping runs only when the row is wider than the screen.
					if (canSlideLeft || canSlideRight) {
						handler.sendMessageDelayed(
								handler.obtainMessage(1), 100);

					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Runs once and removes itself, because the scroll view's height is known only after
		// layout; both arrows get that height and a width of 10 dp.
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int w = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
				ViewGroup.LayoutParams lp =  btnLeft.getLayoutParams();
				lp.height = hsv.getHeight();
				lp.width = w;
				btnLeft.setLayoutParams(lp);
				lp = btnRight.getLayoutParams();
				lp.height = hsv.getHeight();
				lp.width = w;
				btnRight.setLayoutParams(lp);
			}
		});
	}

	/**
	 * 设置按钮点击监听
	 * @param listener
	 */
	public void setBtnBarListener(ButtonBarListener listener) {
		btnBarListener = listener;
	}
	
	/**
	 * 获取监听
	 * @return
	 */
	public ButtonBarListener getBtnBarListener(){
		return btnBarListener;
	}

	/**
	 * 设置是否滑到最左或最右的监听 
	 * @param listener
	 */
	public void setEdgeListner(ScrollToEdgeListener listener) {
		edgeListener = listener;
	}

	/**
	 * 向右移动一个
	 */
	public void scrollNextOne() {
			// The 300 ms delay lets the smooth scroll settle before the offset is read; the check
			// runs even when no scroll happened.
			if (canSlideRight) {
					Log.v(TAG, "右滑");
					hsv.smoothScrollBy(btnWidth, 0);
			}
			
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					checkIsEdge(hsv.getScrollX());
				}
			}, 300);
			
	}

	/**
	 * 向左移动一个
	 */
	public void scrollBackOne() {
			// Mirror of scrollNextOne, moving one button width to the left.
			if (canSlideLeft) {
					Log.v(TAG, "左滑");
					hsv.smoothScrollBy(-btnWidth, 0);
			}
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					checkIsEdge(hsv.getScrollX());
				}
			}, 300);
	}

	/**
	 * 根据滚动位置更新左右滑块的显示和可滑动状态
	 * @param scrollX
	 */
	private void checkIsEdge(int scrollX) {
		// The right edge is where the offset equals the row's width (count × btnWidth) minus the
		// bar's width: six 270 px buttons in a 1080 px bar give 540. Any other nonzero offset
		// counts as the middle. Each call fires exactly one edge callback.
		if (scrollX == 0) {
				Log.v(TAG, "最左");
				canSlideRight = true;
				canSlideLeft = false;
				btnRight.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.GONE);
				if(edgeListener !=null)
					edgeListener.onScrollToLeft();
		} else if (scrollX == list.size() * btnWidth - getWidth()) {
				Log.v(TAG, "最右");
				canSlideRight = false;
				canSlideLeft = true;
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.GONE);
				if(edgeListener !=null)
					edgeListener.onScrollToRight();
		} else {
				Log.v(TAG, "中间");
				 canSlideRight = true;
				 canSlideLeft = true;
				 btnRight.setVisibility(View.VISIBLE);
				 btnLeft.setVisibility(View.VISIBLE);
				 if(edgeListener !=null)
					edgeListener.onScrollToMiddle();
		}
	}

	/**
	 * 模拟点击第index个按钮
	 * @param index 第几个按钮从0开始
	 */
	public void clickButton(int index) throws IndexOutOfBoundsException {
		// performClick runs the listener set in addContent, which leads to clickButton(TextView);
		// an index out of range throws.
		list.get(index).performClick();
	}

	
	/**
	 * 在程序中选中第index个按钮
	 * @param index
	 */
	public void selectButton(int index){
		// Calls the private handler directly rather than going through the view's click listener.
		TextView tv = list.get(index);
		clickButton(tv);
	}
	
	/**
	 * 点击对应按钮
	 */
	private void clickButton(TextView tv) {
		BtnMsg btnMsg = (BtnMsg) tv.getTag();
		// Tapping the button that is already selected does nothing and fires no callback.
		if(btnMsg.isSelect()){
			// 已选中则不能重复点击
			return;
		}
		int clickedColor;
		if(!TextUtils.isEmpty(clickedTxtColor) && clickedTxtColor.startsWith("#")){
			// 自定义
			clickedColor = Color.parseColor(clickedTxtColor);
		}else{
			// 主题色
			clickedColor = getResources().getColor(R.color.theme_color);
		}
		// Restores the previous button's text color and normal icon, looked up by id within this
		// bar.
		if (lastClickedID != 0) {
			TextView tvLastClicked = (TextView) findViewById(lastClickedID);
			BtnMsg lastClickBtnMsg = (BtnMsg) tvLastClicked.getTag();
			tvLastClicked.setTextColor(Color.parseColor(normalTxtColor));
			tvLastClicked.setCompoundDrawables(null, lastClickBtnMsg.getNormalBg(),null, null);
			lastClickBtnMsg.setSelect(false);
			tvLastClicked.setTag(lastClickBtnMsg);
		}
		tv.setTextColor(clickedColor);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, btnMsg.getTouchedBg(),null,null);
		// This id is the one that will be restored on the next click.
		lastClickedID = btnMsg.getBtnID();
		btnMsg.setSelect(true);
		tv.setTag(btnMsg);
		// 当点击回调
		if (btnBarListener != null) {
			// Both overloads are called in turn: first with the zero-based index, then with the
			// button text.
			btnBarListener.buttonOnclick(btnMsg.getBtnID() - BASEID);
			btnBarListener.buttonOnclick(btnMsg.getBtnText());
		}
	}

	/**
	 * 清空bar 上的内容
	 */
	public void clear() {
		// Removes the views and the selection only; list and contactBtnIndex keep their values.
		contentLayout.removeAllViews();
		lastClickedID = 0;
	}
	
	/**
	 * 初始化滚动容器和左右滑块
	 */
	private void init() {
		// The arrows are added after hsv, so the RelativeLayout draws them over both ends of the
		// row.
		scale = getResources().getDisplayMetrics().density;
		hsv = new HorizontalScrollView(context);
		hsv.setHorizontalScrollBarEnabled(false);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		hsv.addView(contentLayout);
		addView(hsv, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		btnRight = new Button(context);
		btnLeft = new Button(context);

		btnRight.setBackgroundResource(R.drawable.btn_arrowright);
		btnLeft.setBackgroundResource(R.drawable.btn_arrowleft);
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollNextOne();
			}
		});

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollBackOne();
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(btnLeft, lp);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(btnRight, lp);
	}

	/**
	 * 按钮点击回调接口
	 */
	public interface ButtonBarListener {
		public void buttonOnclick(int index);

		public void buttonOnclick(String text);

	}
	
	/**
	 * 滑动到边缘回调接口
	 */
	public interface ScrollToEdgeListener{
		public void onScrollToMiddle();
		public void onScrollToLeft();
		public void onScrollToRight();
	}
	
	/**
	 * list is null until addContent runs, so calling this earlier throws as well.
	 */
	public TextView getButton(int index) throws IndexOutOfBoundsException{
		return list.get(index);
	}
	
	/**
	 * Returns the index chosen during the last addContent.
	 */
	public int getContactBtnIndex(){
		return contactBtnIndex;
	}
}
