/*
 * Finds emoticon markers in text using a pattern the caller supplies. Each match is overlaid with
 * an ImageSpan holding the picture that imgIDs gives for the number inside the marker. The
 * characters stay in the SpannableString; only how they are drawn changes. The shorter overload
 * draws pictures at intrinsic size, and the longer one scales them.
 */
package com.rj.widget.chat.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.rj.rjwidget.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析工具：把消息中的表情标记 "@RJ_FACE@fNNN@" 显示为表情图片
 */
public class SmileExplainUtils {

	/** 表情图片，下标即表情编号NNN */
	public static int[] imgIDs = {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006,
			R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013,
			R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020,
			R.drawable.f021, R.drawable.f022, R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,
			R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034,
			R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041,
			R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047, R.drawable.f048,
			R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055,
			R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062,
			R.drawable.f063, R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069 };

	/**
	 * 把文本中与regex匹配的表情标记替换成原尺寸的表情图片
	 */
	public static SpannableString getExpressionString(Context context, CharSequence text, String regex) {
		// Scale 1 keeps each picture at its intrinsic size.
		return getExpressionString(context, text, regex, 1f);
	}

	/**
	 * 把文本中与regex匹配的表情标记替换成表情图片
	 * @param scale 图片相对原尺寸的缩放比例
	 */
	@SuppressWarnings("deprecation")
	public static SpannableString getExpressionString(Context context, CharSequence text, String regex, float scale) {
		SpannableString sps = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			// "@RJ_FACE@f042@" 中的数字即表情编号
			int index = Integer.parseInt(matcher.group().replaceAll("\\D", ""));
			// Numbers past the last index, 69, are left as plain text. Stripping non-digits also
			// removes any minus sign, so the index is never negative.
			if (index < imgIDs.length) {
				Drawable drawable = context.getResources().getDrawable(imgIDs[index]);
				// Bounds are the intrinsic size times scale, rounded: a 48×48 picture at scale 0.5
				// becomes 24×24.
				drawable.setBounds(0, 0, Math.round(drawable.getIntrinsicWidth() * scale),
						Math.round(drawable.getIntrinsicHeight() * scale));
				// The span covers the whole marker, so the picture takes the place of all its
				// characters on screen. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out
				// of the span.
				sps.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sps;
	}
}
