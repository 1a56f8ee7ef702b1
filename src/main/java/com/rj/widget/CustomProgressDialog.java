/*
 * Shows a title-less progress dialog built from one of two layouts, with a message set through the
 * chainable setMessage. The window background is replaced so only the layout's own drawing shows.
 */
package com.rj.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.TextView;

import com.rj.rjwidget.R;

public class CustomProgressDialog extends Dialog {
    private final String TAG = "CustomProgressDialog";
    public static final int STYLE_ONE = 0;
    public static final int STYLE_TWO = 1;

    private TextView txvMsg;

    public CustomProgressDialog(Context context) {
        super(context);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除titlebar
        setContentView(R.layout.progressdlg);

        Window w = getWindow();
        // A BitmapDrawable with no bitmap draws nothing, so the default dialog frame is removed.
        w.setBackgroundDrawable(new BitmapDrawable());
        
        txvMsg = (TextView) findViewById(R.id.txv_msg);
    }

    public CustomProgressDialog(Context context, int style) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除titlebar
        // STYLE_ONE gives the same layout as the one-argument constructor; STYLE_TWO uses
        // progressdlg2.
        switch (style) {
            case STYLE_ONE:
                setContentView(R.layout.progressdlg);
                break;

            case STYLE_TWO:
                setContentView(R.layout.progressdlg2);
                break;
        }

        Window w = getWindow();
        w.setBackgroundDrawable(new BitmapDrawable());

        txvMsg = (TextView) findViewById(R.id.txv_msg);
    }

    public CustomProgressDialog setMessage(CharSequence msg) {
        txvMsg.setText(msg);
        return this;
    }

    /**
     * A chainable wrapper around Dialog.setCancelable.
     */
    public CustomProgressDialog setCancelAble(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }
}
