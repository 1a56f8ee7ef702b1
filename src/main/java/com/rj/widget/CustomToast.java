/*
 * Builds a Toast whose view is a white 15sp TextView on a blue background; the caller must still
 * call show().
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    private static final String TAG = "CustomToast";

    public static Toast makeText(Context context, CharSequence text, int duration) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Padding is 24dp horizontally and 8dp vertically, rounded to pixels; at density 1.5 this
        // gives 36px and 12px.
        int horizontalpadding = (int) (24 * scale + 0.5f);
        int verticalpadding = (int) (8 * scale + 0.5f);

        Toast ct = new Toast(context);
        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.parseColor("#0C82CF"));
        tv.setPadding(horizontalpadding, verticalpadding, horizontalpadding, verticalpadding);
        tv.setTextColor(Color.WHITE);
        // The text is 15sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(text);
        ct.setView(tv);
        ct.setDuration(duration);
        return ct;
    }
}
