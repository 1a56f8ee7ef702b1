/*
 * Returns a copy of the text in which each URLSpan is replaced by a RespectiveSpan with the same
 * URL and range, wired to the given listener.
 */
package com.rj.widget.chat.tools;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

public class HyperlinkSpanUtils {
	
	public static CharSequence setHyperlinkSpan(final CharSequence source, final RespectiveSpan.OnSpanClickListener listener){
		Spannable sp = new SpannableString(source);
        int end = source.length();
		URLSpan[] currentSpans = sp.getSpans(0, end, URLSpan.class);
		SpannableStringBuilder ssb = new SpannableStringBuilder(source);
		// clearSpans drops every span from the copy, styling included, and only URL ranges are
		// restored.
		ssb.clearSpans();
		for (URLSpan span : currentSpans) {
			RespectiveSpan mySpan = new RespectiveSpan(span.getURL());
			mySpan.setOnSpanClickListener(listener);
			// SPAN_EXCLUSIVE_INCLUSIVE extends the link over text inserted at its end.
			ssb.setSpan(mySpan,
					sp.getSpanStart(span),
					sp.getSpanEnd(span),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		
		return ssb;
	}
}
