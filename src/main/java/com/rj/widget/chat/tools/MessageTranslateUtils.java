/*
 * Turns a stored chat message into preview text. Audio, location and image markers, checked in
 * that order, replace the whole message with a bracketed label, and a face marker goes to
 * SmileExplainUtils to render expressions. Null or empty input becomes "".
 */
package com.rj.widget.chat.tools;

import android.content.Context;
import android.text.TextUtils;

/**
 * 消息转换类
 * 
 */
public class MessageTranslateUtils {
	/** 表情图片类型 */
	public final static String TYPE_SMILE = "@RJ_FACE@";
	/** 图片类型 */
	public final static String TYPE_IMG = "image@@WISP_RJSOFT@@";
	/** 语音类型 */
	public final static String TYPE_AUDIO = "audio@@WISP_RJSOFT@@";
	/** 地理位置类型 */
	public final static String TYPE_MAP = "map@@WISP_RJSOFT@@";

	/**
	 * 文本消息转换
	 * 
	 * @param context
	 * @param msg
	 *            待转换的消息
	 * @return 转换后的消息（表情消息的转换成表情图片，其他消息转换成相应的文字描述）
	 */
	public static CharSequence translateMessage(Context context, String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = "";
		} else {
			// Order matters: a message containing both audio and image markers shows [语音].
			if (msg.indexOf(TYPE_AUDIO) != -1) {
				msg = "[语音]";
			} else if (msg.indexOf(TYPE_MAP) != -1) {
				msg = "[位置]";
			} else if (msg.indexOf(TYPE_IMG) != -1) {
				msg = "[图片]";
			} else if (msg.indexOf(TYPE_SMILE) != -1) {
				// Only face codes matching this pattern are rendered, at the 0.75 factor passed.
				return SmileExplainUtils.getExpressionString(
							context, msg,"@RJ_FACE@f0[0-6][0-9]@",0.75f);
			}
		}
		return msg;
	}

}
