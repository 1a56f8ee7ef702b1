/*
 * Shows a full-width popup for a phone number found in chat, offering to call it, text it, copy it
 * or dismiss the popup. setTitleText stores the number shared by the three action buttons and
 * shows it in the title. Each action does nothing while that number is empty.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rj.rjwidget.R;

public class MenuPopupWindow extends PopupWindow {

	/**
	 * Empty until setTitleText is called, and each action checks it before use.
	 */
	private String number = "";
	private Context ctx = null;
	
	private TextView txvTitle;
	private Button btnCall;
	private Button btnSms;
	private Button btnCopy;
	private Button btnCancel;
	
	public MenuPopupWindow(Context context) {
		super(context);
		ctx = context;
		// Captured once here so the copy handler can reuse it.
		final ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		LayoutInflater inflator = LayoutInflater.from(context);
		View popView = inflator.inflate(R.layout.chat_shortcutmenu, null);
		txvTitle = (TextView) popView.findViewById(R.id.txv_title);
		btnCall = (Button) popView.findViewById(R.id.btn_call);
		btnSms = (Button) popView.findViewById(R.id.btn_sms);
		btnCopy = (Button) popView.findViewById(R.id.btn_copy);
		btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true); 
		setAnimationStyle(R.style.PopStyle); //设置动画效果
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ColorDrawable cd = new ColorDrawable(android.R.color.transparent);// 实例化一个ColorDrawable颜色为透明
		this.setBackgroundDrawable(cd);// 设置弹出窗口的背景
		
		//为按钮绑定事件
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(number)) {
					// ACTION_CALL starts dialing directly rather than opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					ctx.startActivity(intent);
				}
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(number)) {
					Uri uri = Uri.parse("smsto:" + number);
					// Opens a messaging app with the recipient already filled in.
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					ctx.startActivity(it);
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuPopupWindow.this.dismiss();
			}
		});
		
		btnCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup only closes and shows the toast when there was a number to copy.
				if (!TextUtils.isEmpty(number)) {
					cmb.setText(number);
					MenuPopupWindow.this.dismiss();
					Toast.makeText(ctx, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Replaces the default handlers of the call, text and copy buttons with one listener, while
	 * cancel keeps its dismiss behavior. A null listener leaves the defaults in place.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			btnCall.setOnClickListener(listener);
			btnSms.setOnClickListener(listener);
			btnCopy.setOnClickListener(listener);
		}
	}
	
	public void setTitleText(String number) {
		// Stored here so the button handlers read the same number shown in the title.
		this.number = number;
		txvTitle.setText(number + "可能是一个电话号码，您希望:");
	}
}
