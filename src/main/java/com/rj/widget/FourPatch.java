/*
 * Shows up to four items in a two-by-two grid, with each filled cell showing a title, subtitle and
 * circular image from a BtnMsg. Tapping an enabled item sends a local broadcast that carries its
 * url. init stores the four cells in order and calls reset, which hides every cell's contents and
 * removes its listeners. setMsg2Item calls reset again before it binds the new list, so each call
 * replaces the earlier items instead of adding to them. Item i always goes to cell i, and the
 * second row is hidden when there are two or fewer items.
 */
package com.rj.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.rjwidget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 4宫格样式的可复用view
 */
public class FourPatch extends LinearLayout {
	public static final String TAG = FourPatch.class.getSimpleName();
	/**
	 * Holds the list from the last setMsg2Item call; entry i is paired with cell i of viewlist.
	 */
	private List<BtnMsg> itemlist = new ArrayList<BtnMsg>();
	/**
	 * The four cells in the order item1 to item4; this order decides which cell shows which item.
	 */
	private List<RelativeLayout> viewlist = new ArrayList<RelativeLayout>();
	private LinearLayout row2 = null;
	private LocalBroadcastManager lbmanager;
	private Context context;
	private Resources resource;
	public FourPatch(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FourPatch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		lbmanager = LocalBroadcastManager.getInstance(context);
		resource = context.getResources();
        setOrientation(VERTICAL);
        setBackgroundColor(resource.getColor(R.color.fourpatch_divider));
        LayoutInflater.from(context).inflate(R.layout.four_patch, this);
        row2 = (LinearLayout) findViewById(R.id.row2);
        viewlist.clear();
        viewlist.add((RelativeLayout) findViewById(R.id.item1));
        viewlist.add((RelativeLayout) findViewById(R.id.item2));
        viewlist.add((RelativeLayout) findViewById(R.id.item3));
        viewlist.add((RelativeLayout) findViewById(R.id.item4));
        reset();
	}

	/*
	 * 重置
	 */
    private void reset() {
        itemlist.clear();
        int size = viewlist.size();
        // Row two is shown again here because an earlier setMsg2Item call with two or fewer items
        // may have hidden it.
        row2.setVisibility(VISIBLE);
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            RelativeLayout rl = viewlist.get(i);
            // Contents are made INVISIBLE rather than GONE, so an empty cell still keeps its space
            // in the grid.
            rl.findViewById(R.id.txv_title).setVisibility(INVISIBLE);
            rl.findViewById(R.id.txv_content).setVisibility(INVISIBLE);
            rl.findViewById(R.id.cimv_img).setVisibility(INVISIBLE);
            // Both listeners are cleared so an emptied cell no longer reacts to touches or
            // broadcasts the old item's url.
            rl.setOnClickListener(null);
            rl.setOnTouchListener(null);
        }
    }
    
    /*
     * 设置按钮属性
     */
    public void setMsg2Item(List<BtnMsg> list) {
        reset();
        itemlist.addAll(list);
        int size = itemlist.size();
        // For example, 2 items hide row2, while 3 items keep it visible and cell index 3 stays
        // blank from reset.
        if (size <= 2) {
            row2.setVisibility(GONE);            
        }
        // The list should have at most four entries, one per cell in viewlist; cells beyond the
        // list size stay hidden from reset.
        for (int i = 0; i < size; i++) {
            // Declared final so the click listener below can still read this item when it runs
            // later.
            final BtnMsg msg = itemlist.get(i);
            RelativeLayout rl = viewlist.get(i);
            TextView txvTitle = (TextView) rl.findViewById(R.id.txv_title);
            TextView txvContent = (TextView) rl.findViewById(R.id.txv_content);
            CircleImageView cimvImg = (CircleImageView) rl.findViewById(R.id.cimv_img);
            txvTitle.setVisibility(VISIBLE);
            txvContent.setVisibility(VISIBLE);
            cimvImg.setVisibility(VISIBLE);
            txvTitle.setText(msg.getBtnText());
            txvContent.setText(msg.getBtnSubText());
            cimvImg.setImageDrawable(msg.getNormalBg());
            rl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(resource.getColor(R.color.item_touch_color));
                            break;

                        case MotionEvent.ACTION_UP: {
                            // onTouch consumes the event, so performClick is what runs the click
                            // listener; there is no break, so the code falls through to restore
                            // the background.
                            v.performClick();
                        }
                        // 点击后继续恢复背景色
                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundColor(resource.getColor(R.color.bg_color));
                            break;

                        default:
                            break;
                    }
                    // Returning true consumes the whole gesture, so the view's own click detection
                    // never runs and only the performClick above fires the click listener.
                    return true;
                }
            });
            rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled item still shows the touch colour but sends nothing.
                    if (msg.isEnable()) {
                        // A receiver must register with the same LocalBroadcastManager for this
                        // fixed action; the isEnable extra is always true, because only enabled
                        // items get this far.
                        Intent intent = new Intent("com.rj.traffic.OnFourPatchClick");
                        intent.putExtra("url", msg.getUrl());
                        intent.putExtra("isEnable", msg.isEnable());
                        lbmanager.sendBroadcast(intent);
                    }
                }
            });
        }
    }
}
