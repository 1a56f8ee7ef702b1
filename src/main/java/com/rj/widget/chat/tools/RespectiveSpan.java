/*
 * A clickable text span holding a link string. A click sends "tel:" links to the phone callback
 * with the prefix removed, and http or https links to the link callback unchanged. Any other
 * scheme, or a missing listener, does nothing.
 */
package com.rj.widget.chat.tools;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class RespectiveSpan extends ClickableSpan {
	private final String TAG = "RespectiveSpan";

	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	private static final String TEL = "tel:";

	private String mSpan;
	private OnSpanClickListener listener;

	/**
	 * Package-private, so spans are built through HyperlinkSpanUtils.
	 */
	RespectiveSpan(String span) {
		mSpan = span;
	}

	public void setOnSpanClickListener(OnSpanClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		Log.e("DevLog", "span:" + mSpan);
		if (mSpan.startsWith(TEL)) {

			String tel = mSpan.substring(TEL.length(), mSpan.length());
			Log.v(TAG, "电话或QQ: " + tel);
			if (listener != null) {
				listener.OnPhoneSpanClick(tel);
			}

		} else if (mSpan.startsWith(HTTP) || mSpan.startsWith(HTTPS)) {

			// substring(0, length) yields the whole string.
			String url = mSpan.substring(0, mSpan.length());
			Log.v(TAG, "网址: " + url);
			if (listener != null) {
				listener.OnHyperlinkSpanClick(url);
			}

		}
	}

	public interface OnSpanClickListener {

		void OnPhoneSpanClick(String phoneNum);

		void OnHyperlinkSpanClick(String link);

	}

}
