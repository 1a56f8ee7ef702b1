package com.rj.pubtraffic;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** View lookups that the widget and adapter tests share. */
public final class TestViews {
	private TestViews() {
	}

	/** Clicks the first view under root that shows the text. */
	public static void click(View root, String text) {
		ArrayList<View> out = new ArrayList<View>();
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException when no view shows the text.
		out.get(0).performClick();
	}

	public static String text(View v, int id) {
		// Fails if the id is absent or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
