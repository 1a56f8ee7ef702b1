/*
 * A horizontal scroll view holding one RadioGroup of radio buttons without check marks, built from
 * a list of strings and drawn as a segmented bar with rounded ends. addContent rebuilds the
 * buttons and gives each the id BASEID plus its position, so the checked-change listener can turn
 * an id back into a list index. Selection state lives in lastCheckedID. On each change the
 * listener returns the previously checked button to normal colours, highlights the new one and
 * reports its index to the OnItemChooseListener. addContent checks the first item at once, so that
 * first choice reaches only a listener set beforehand.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个类似于横向Radio的选择控件，最多显示3个，具体视屏幕宽度决定
 * 
 */
public class Chooser extends HorizontalScrollView {

	public Chooser(Context c) {
		super(c);
		context = c;
		init();
	}

	public Chooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private RadioGroup ragTypes;
	private GradientDrawable firstItem;
	private GradientDrawable lastItem;
	private GradientDrawable itemsBg;
	private final int CHOOSED_COLOR = Color.parseColor("#0c78bd");// 选择时的颜色
	private final int NORMAL_COLOR = Color.parseColor("#ffffff");// 常规颜色
	private final int BG_COLOR = CHOOSED_COLOR;// 背景颜色
	private final int CHOOSED_TEXT_COLOR = NORMAL_COLOR;
	// 选择时的字体颜色
	private final int NORMAL_TEXT_COLOR = CHOOSED_COLOR;
	private GradientDrawable bg;
	private final int BASEID = 5577;
	// 该父布局的默认可见项数量
	private final int VISIBLE_COUNT = 3;
	private Context context;

	private void init() {
		this.setHorizontalScrollBarEnabled(false);
		float de = context.getResources().getDisplayMetrics().density;
		float padding = 1 * de;
		float bgRadius = 7 * de;
		// The inner corners follow the outer background inset by the padding, e.g. at density 2
		// the outer radius is 14 px, the padding 2 px and the inner radius 12 px.
		float radius = bgRadius - padding;
		ragTypes = new RadioGroup(context);
		firstItem = new GradientDrawable();
		lastItem = new GradientDrawable();
		bg = new GradientDrawable();
		itemsBg = new GradientDrawable();
		// Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
		// first item rounds only its left corners and the last item only its right ones.
		firstItem.setCornerRadii(new float[] { radius, radius, 0, 0, 0, 0,
				radius, radius });
		firstItem.setColor(NORMAL_COLOR);
		lastItem.setCornerRadii(new float[] { 0, 0, radius, radius, radius,
				radius, 0, 0 });
		lastItem.setColor(NORMAL_COLOR);
		bg.setCornerRadius(bgRadius);
		bg.setColor(BG_COLOR);
		itemsBg.setCornerRadius(radius);
		itemsBg.setColor(BG_COLOR);
		this.setBackgroundDrawable(bg);
		// Rounds the padding to the nearest pixel, e.g. density 1.5 gives 1.5 + 0.5 = 2.
		int parentPadding = (int) (0.5f + padding);
		this.setPadding(parentPadding, parentPadding, parentPadding,
				parentPadding);
		ragTypes.setBackgroundDrawable(itemsBg);
		ragTypes.setOrientation(RadioGroup.HORIZONTAL);
		this.addView(ragTypes, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private List<RadioButton> rabList = new ArrayList<RadioButton>();;

	/**
	 * 添加内容,暂时使用字符串
	 * 
	 * @param typeList
	 */
	public void addContent(List<String> typeList) {
		ragTypes.removeAllViews();
		rabList.clear();
		// Zero means nothing is checked yet; real ids start at 5577, so it never clashes with a
		// button.
		lastCheckedID = 0;
		RadioButton rab = null;
		GradientDrawable dr = null;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int padding = (int) (3.0f * metrics.density + 0.5f);
		float width = metrics.widthPixels / 3.0f;
		for (int i = 0; i < typeList.size(); i++) {
			String text = typeList.get(i);
			rab = new RadioButton(context);
			rab.setId(i + BASEID);
			rab.setButtonDrawable(android.R.color.transparent);
			rab.setText(text);
			rab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			rab.setTextColor(NORMAL_TEXT_COLOR);
			rab.setPadding(padding, padding, padding, padding);
			rab.setGravity(Gravity.CENTER);
			// A single string gets only the first-item shape, leaving its right corners square.
			// Middle items each get their own drawable because the listener recolours a button's
			// background in place, and a shared one would recolour them all.
			if (i == 0) {
				rab.setBackgroundDrawable(firstItem);
			} else if (i == typeList.size() - 1) {
				rab.setBackgroundDrawable(lastItem);
			} else {
				dr = new GradientDrawable();
				dr.setColor(NORMAL_COLOR);
				rab.setBackgroundDrawable(dr);
			}
			rabList.add(rab);
			ragTypes.addView(rab, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 选中项变化时，恢复上一项的颜色并高亮当前项
		ragTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Skips restoring colours on the first check after a rebuild, when no button was
				// highlighted.
				if (lastCheckedID != 0) {// 不是第一次点击
					RadioButton rabLast = rabList.get(lastCheckedID - BASEID);
					GradientDrawable rabLastBg = (GradientDrawable) rabLast
							.getBackground();
					rabLastBg.setColor(NORMAL_COLOR);
					rabLast.setTextColor(NORMAL_TEXT_COLOR);
				}
				lastCheckedID = checkedId;
				int index = checkedId - BASEID;
				if (listener != null) {
					listener.onItemChoose(index);
				}
				RadioButton rabNow = rabList.get(index);
				GradientDrawable rabNowBg = (GradientDrawable) rabNow
						.getBackground();
				rabNowBg.setColor(CHOOSED_COLOR);
				rabNow.setTextColor(CHOOSED_TEXT_COLOR);
			}
		});
		// Checking the first button fires the listener above right away; an empty list makes
		// get(0) throw IndexOutOfBoundsException.
		rabList.get(0).setChecked(true);
	}

	/**
	 * 内部事件监听器，监听条目选择
	 * 
	 * @param listener
	 */
	public void setOnItemChooseListener(OnItemChooseListener listener) {
		this.listener = listener;
	}

	private OnItemChooseListener listener;
	private int lastCheckedID = 0;

	/**
	 * “选择了条目”事件监听器
	 * 
	 */
	public interface OnItemChooseListener {
		void onItemChoose(int index);
	}

	/**
	 * 获得被选住的项（位置）
	 * 
	 * @return index
	 */
	public int getChoosedIndex() {
		// Returns 0 both when nothing is checked and when the first item is checked.
		return lastCheckedID != 0 ? lastCheckedID - BASEID : lastCheckedID;
	}
}
