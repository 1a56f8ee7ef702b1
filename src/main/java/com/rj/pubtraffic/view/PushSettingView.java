/*
 * Inflates the push-settings layout into a vertical LinearLayout and hands out its top bar and
 * switcher so callers can wire them up. It also keeps a menu-animation flag that callers set and
 * read; nothing in this view reads that flag itself.
 */
package com.rj.pubtraffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rj.pubtraffic.R;
import com.rj.widget.TopBar;
import com.rj.widget.chat.Switcher;

public class PushSettingView extends LinearLayout {
	private Switcher switcher;
	private TopBar topBar;
	
	/**
	 * Changed only through setAnimState and false until then.
	 */
	private boolean isAnimation = false;
	
	public PushSettingView(Context context) {
        super(context);
        init(context);
    }
    
    public PushSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    
    /**
     * Both constructors call this. Inflating with this view as the root attaches the layout's
     * children directly, so findViewById works right after. The switcher is looked up inside
     * switcher_item1, so its id is resolved within that item only.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pushsetting_switcher, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background));
        topBar = (TopBar) findViewById(R.id.title);
        switcher = (Switcher) findViewById(R.id.switcher_item1).findViewById(R.id.switcher);
        
        //阻止事件传递到下一层
        setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
    }
    
    public Switcher getSwitcher() {
		return switcher;
	}
    
    /**
     * 获取标题导航条
     * @return TopBar
     */
    public TopBar getTitleBar() {
    	return topBar;
    }

	/**
	 * 判断菜单是否正在操作动画
	 * @return
	 */
	public boolean isAnimation() {
		return isAnimation;
	}

	/**
	 * 设置菜单动画状态
	 * @param isAnimation
	 */
	public void setAnimState(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

}
