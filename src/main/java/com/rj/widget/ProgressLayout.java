/*
 * Places a LoadingWidget over a RelativeLayout container inside a FrameLayout, so the overlay
 * covers the content views in the container while it is shown. The load methods pass straight
 * through to the widget. Each post variant queues the same call on the UI thread with View.post
 * instead of running it at once. The container can hold several content views, but addContentView
 * shows only the one passed last and hides the rest.
 */
package com.rj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rj.rjwidget.R;

public class ProgressLayout extends FrameLayout {
    private final String TAG = ProgressLayout.class.getSimpleName();
    private RelativeLayout container;
    private LoadingWidget loadWidget;
    private View contentView;
    private Context context;

    public ProgressLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Builds the layout and then shows v as its content.
     */
    public ProgressLayout(Context context, View v) {
        this(context);
        addContentView(v);
    }

    private void init() {
        container = new RelativeLayout(context);
        container.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        loadWidget = new LoadingWidget(context);
        // 拦截点击，避免传递到下层的内容view
        loadWidget.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, lp);
        // Added after the container so it is drawn on top of it.
        addView(loadWidget, lp);
    }
    
    public void startLoad() {
        loadWidget.startLoad();
    }
    
    public void postStartLoad() {
        // Queues the call on the UI thread instead of running it right away.
        post(new Runnable() {
            @Override
            public void run() {
                loadWidget.startLoad();
            }
        });
    }
    
    public void finishLoad() {
        loadWidget.finishLoad();
    }
    
    public void postFinishLoad() {
        post(new Runnable() {
            @Override
            public void run() {
                loadWidget.finishLoad();
            }
        });
    }
    
    public void loadErr() {
        loadWidget.loadErr();
    }
    
    public void postLoadErr() {
        post(new Runnable() {
            @Override
            public void run() {
                loadWidget.loadErr();
            }
        });
    }
    
    public void reLoad() {
        loadWidget.reLoad();
    }
    
    public void postReload() {
        post(new Runnable() {
            @Override
            public void run() {
                loadWidget.reLoad();
            }
        });
    }
    
    public void setOnReloadListener(LoadingWidget.OnReloadListener listener) {
        loadWidget.setOnReloadListener(listener);
    }
    
    public RelativeLayout getContainer() {
        return container;
    }
    
    public View getContentView() {
        return contentView;
    }
    
    public void addContentView(View v) {
        // Only a view with no parent is added; a view already in the container is just made the
        // current one.
        if (v.getParent() == null) {
            container.addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentView = v;
        int childCount = container.getChildCount();
        // For example, with children A and B and v = B, A becomes GONE and B VISIBLE; with a
        // single child, that child is simply shown.
        if (childCount > 1) {
            View tmp = null;
            for (int i = 0; i < childCount; i++) {
                tmp = container.getChildAt(i);
                if (!v.equals(tmp)) {
                    tmp.setVisibility(View.GONE);
                } else {
                    tmp.setVisibility(View.VISIBLE);
                }
            }
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }
    
    public void setContentView(View v) {
        // Unlike addContentView, this first removes every earlier child, not just the current
        // content view.
        removeContentView();
        addContentView(v);
    }
    
    public void removeContentView() {
        // Removes every child of the container, not only contentView.
        container.removeAllViews();
        contentView = null;
    }
}
