/*
 * A loading overlay with three states: hidden, loading, and an error state with a message and a
 * reload button. Each transition is guarded by isLoading, so startLoad, loadErr and finishLoad do
 * nothing when called in the wrong state; for example, finishLoad after loadErr leaves the error
 * showing. Tapping reload, or calling reLoad while not loading, shows the spinner again and calls
 * the listener, which should end with finishLoad or loadErr. The widget starts hidden.
 */
package com.rj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rj.rjwidget.R;

public class LoadingWidget extends LinearLayout {
    private boolean isLoading = false;
    private ProgressBar pgb;
    private Button btn;
    private TextView txv;
    private OnReloadListener listener;
    private Context context;
    private View progressView;

    public LoadingWidget(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LoadingWidget(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Picks one of two layouts depending on whether the app's package name contains a fixed
        // fragment; both layouts must contain pgb_loading, btn_reload and txv_message.
        if (context.getApplicationContext().getPackageName().contains("com.rj.pubtraffic")) {
            progressView = inflater.inflate(R.layout.progresswidget_pubtraffic, this, false);
        } else {
            progressView = inflater.inflate(R.layout.progresswidget, this, false);
        }
        addView(progressView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha 255 makes the background fully opaque; it is set again at every startLoad and
        // loadErr.
        progressView.getBackground().setAlpha(255);
        pgb = (ProgressBar) findViewById(R.id.pgb_loading);
        btn = (Button) findViewById(R.id.btn_reload);
        txv = (TextView) findViewById(R.id.txv_message);

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing and the error state stays.
                if (null != listener) {
                    // startLoad runs first so isLoading is already true when onReload runs, which
                    // lets a listener call loadErr right away and have it take effect.
                    startLoad();
                    txv.setText("正在加载");
                    pgb.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.INVISIBLE);
                    listener.onReload();
                }
            }
        });
        // Starts hidden until startLoad shows it.
        setVisibility(View.GONE);
    }

    public void loadErr() {
        if (isLoading) {
            isLoading = false;
            txv.setText("内容加载失败\n点击重新加载");
            progressView.getBackground().setAlpha(255);
            pgb.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        }
    }

    public void startLoad() {
        if (!isLoading) {
            isLoading = true;
            setVisibility(View.VISIBLE);
            progressView.getBackground().setAlpha(255);
        }
    }

    public void finishLoad() {
        if (isLoading) {
            isLoading = false;
            setVisibility(View.GONE);
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.listener = listener;
    }

    public void reLoad() {
        if (!isLoading) {
            // Goes through the button so the same state reset and listener call happen; nothing
            // happens while loading or when no listener is set.
            btn.performClick();
        }
    }
    
    public interface OnReloadListener {
        public void onReload();
    }
}
