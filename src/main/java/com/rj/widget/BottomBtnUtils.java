/*
 * Turns a list of BtnMsg descriptors into TextView buttons, with the normal icon above the label,
 * 5 dp of vertical padding and the BtnMsg stored as the view's tag. One overload builds plain
 * TextViews with an 18 sp text size. The other inflates each button from a layout resource.
 * BottomButtonBar reads the tag back to learn which button was clicked and whether it is selected.
 */
package com.rj.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.rj.bean.BtnMsg;

import java.util.ArrayList;
import java.util.List;

public class BottomBtnUtils {

	private static final String TAG = "BottomBtnUtils";
	public BottomBtnUtils() {
	}

	/**
	 * 创建btn 需外部设置 subbtns/shortcutbtns 属性
	 * @param btnList
	 * @param context
	 * @return
	 */
	public static List<TextView> createButton(List<BtnMsg> btnList,
			Context context) {
		List<TextView> list = new ArrayList<TextView>();
		float scale = context.getResources().getDisplayMetrics().density;
		for (BtnMsg btnMsg : btnList) {
			TextView tv = new TextView(context);
			tv.setText(btnMsg.getBtnText());
			tv.setCompoundDrawablesWithIntrinsicBounds(null,
					btnMsg.getNormalBg(), null, null);
			// Converts 5 dp to pixels, rounding to the nearest pixel: at density 2.0, 5*2+0.5 =
			// 10.5 truncates to 10.
			int padding = (int) (5 * scale + 0.5f);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setCompoundDrawablePadding(padding);
			tv.setPadding(0, padding, 0, padding);
			tv.setGravity(Gravity.CENTER);
			// The tag carries the BtnMsg, so click handlers can recover the button's text, icons
			// and selection state.
			tv.setTag(btnMsg);
			list.add(tv);
		}
		return list;
	}
	
	/**
	 * 创建btn 需外部设置 subbtns/shortcutbtns 属性
	 * @param btnList
	 * @param context
	 * @param btnLayoutID 按钮的布局文件id
	 * @return
	 */
	public static List<TextView> createButton(List<BtnMsg> btnList,
			Context context, int btnLayoutID) {
		List<TextView> list = new ArrayList<TextView>();
		float scale = context.getResources().getDisplayMetrics().density;
		LayoutInflater lf = LayoutInflater.from(context);
		for (BtnMsg btnMsg : btnList) {
			// Inflating with a null parent ignores the layout root's own layout params, so whoever
			// adds the view supplies them; the root must be a TextView or the cast fails.
			TextView tv = (TextView)lf.inflate(btnLayoutID, null);
			tv.setText(btnMsg.getBtnText());
			// This overload draws the drawable at its current bounds rather than its intrinsic
			// size, and it sets no text size, so the inflated layout's own size is kept.
			tv.setCompoundDrawables(null, btnMsg.getNormalBg(), null, null);
			int padding = (int)(5 * scale + 0.5f);
			tv.setCompoundDrawablePadding(padding);
			tv.setPadding(0, padding, 0, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setTag(btnMsg);
			list.add(tv);
		}
		return list;
	}
	

}
