/*
 * A dialog with no title bar that shows a loading layout with one line of text. Touching outside
 * it or pressing Back does not dismiss it. setTitle changes that text and returns the dialog so
 * calls can be chained.
 */
package com.rj.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.rj.rjwidget.R;

/**
 * 不可取消的加载进度对话框
 */
public class LodingProgressDialog extends Dialog {
    private final String TAG = LodingProgressDialog.class.getSimpleName();
    private TextView txvTitle;

    public LodingProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_progress_dialog);
        initView();
    }

    private void initView() {
        txvTitle = (TextView) findViewById(R.id.pd_title);
        setOnKeyListener(keylistener);
        setCancelable(false);
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true to consume the first Back press, where the repeat count is 0; other
            // keys and repeats go to default handling, and setCancelable(false) keeps Back from
            // closing the dialog there too.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Sets the layout's text view, not the window title; this overloads Dialog's
     * setTitle(CharSequence), so a non-String CharSequence argument goes to Dialog's own method
     * instead.
     */
    public LodingProgressDialog setTitle(String title) {
        txvTitle.setText(title);
        return this;
    }
}
