/*
 * Builds an image preview screen from a layout with a zoomable image, a top bar and a round
 * progress bar that starts hidden. The top bar gets a title, a back button with normal and pressed
 * images, and a text-only right button. Callers reach the children through getters and attach the
 * top bar's button listener. setAnimState keeps the isAnim flag here in step with the zoom view's
 * own flag.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.rjwidget.R;

public class ImageCheckView extends RelativeLayout {
    private final String TAG = ImageCheckView.class.getSimpleName();
    private Context context;
    private ZoomImageView ziv;
    private TopBar tb;
    private RoundProgressBar rpgb;
    private boolean isAnim = false;

    public ImageCheckView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ImageCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.image_check, this);
        ziv = (ZoomImageView) findViewById(R.id.ziv);
        tb = (TopBar) findViewById(R.id.tb);
        tb.setTitle("预览");
        tb.setTitleTextColor(Color.WHITE);
        tb.addLeftBtn(getResources().getDrawable(R.drawable.fanhui_normal),
                getResources().getDrawable(R.drawable.fanhui_hover), null, null, "返回", true);
        tb.addRightBtn(null, null, null, null, "发送", true);
        TextView txv = tb.getRightBtn();
        txv.setBackgroundResource(R.drawable.titlebar_green_btn);
        // Converts 5 dp to whole pixels with rounding; at density 2.0 this is 5*2+0.5 = 10.5,
        // giving 10 px, and at 1.5 it gives 8 px.
        int padding = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
        txv.setPadding(padding, padding, padding, padding);
        ((RelativeLayout.LayoutParams) txv.getLayoutParams()).setMargins(0, padding, padding, padding);
        rpgb = (RoundProgressBar) findViewById(R.id.rpgb);
        // Stays hidden until a caller shows it through getProgressBar.
        rpgb.setVisibility(GONE);
    }
    
    public ZoomImageView getImageView() {
        return ziv;
    }
    
    public void setTitleBarListener(TopBar.TopBarBtnListener listener) {
        tb.setTopBarBtnListener(listener);
    }
    
    public TopBar getTitleBar() {
        return tb;
    }
    
    /**
     * Both flags are set together; isAnim() reads only the copy here, so a change made directly on
     * the zoom view is not reflected.
     */
    public void setAnimState(boolean isAnim) {
        this.isAnim = isAnim;
        ziv.setAnim(isAnim);
    }
    
    public boolean isAnim() {
        return isAnim;
    }
    
    public RoundProgressBar getProgressBar() {
        return rpgb;
    }
}
