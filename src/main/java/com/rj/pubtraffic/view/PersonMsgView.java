/*
 * Lays out the personal centre page: a top bar with a title and back button, a header with a round
 * head image and name, and a grid of setting buttons. init builds it, sizes the header and head
 * image once after the first layout, and starts the grid with one fixed exit entry. addItems puts
 * new entries before that fixed entry and asks the grid's adapter to refresh. Grid taps are routed
 * by position to OnSettingItemClickListener, and the header and name can take a click listener.
 */
package com.rj.pubtraffic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.pubtraffic.R;
import com.rj.widget.CircleImageView;
import com.rj.widget.CustomGridView;
import com.rj.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class PersonMsgView extends LinearLayout{
    private TopBar titleView;
    private RelativeLayout rllPersonMsg;
    private CircleImageView cimvHead;
    private TextView txvName;
    private SettingsGridView cgv;
    private Context context;
    
    private OnSettingItemClickListener listener;
    /**
     * Fixed entries built in init and appended after every addItems list, so they stay at the end.
     */
    private final List<BtnMsg> defaultList = new ArrayList<BtnMsg>();
    /**
     * The list given to the grid in init; addItems refills this same object.
     */
    private final List<BtnMsg> settings = new ArrayList<BtnMsg>();
    /**
     * Only stored and returned here; callers set and read it.
     */
    private boolean isAnimStat = false;

    public PersonMsgView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public PersonMsgView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public PersonMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public void setOnSettingItemClickListener(OnSettingItemClickListener listener){
        this.listener = listener;
    }

    private void init(){
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        LayoutInflater.from(context).inflate(R.layout.person_center, this);
        titleView = (TopBar) findViewById(R.id.topbar);
        rllPersonMsg = (RelativeLayout) findViewById(R.id.rll_personmsg);
        cimvHead = (CircleImageView) findViewById(R.id.cimv_head);
        txvName = (TextView) findViewById(R.id.txv_name);
        cgv = (SettingsGridView) findViewById(R.id.cgv_settings);
        
        titleView.setTitle("个人中心");
        titleView.setTitleTextColor(Color.WHITE);
        titleView.addLeftBtn(getResources().getDrawable(R.drawable.fanhui_normal),getResources().getDrawable(R.drawable.fanhui_hover), null, null, "首页", true);
        
        
        // 拦截点击，不向下传递
        rllPersonMsg.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
        // Runs once after the first layout, when the top bar has its measured height; a screen
        // 1920 px high with a 144 px bar gives a header of (1776*0.3+0.5) = 533 px.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams lp = rllPersonMsg.getLayoutParams();
                System.out.println("height = " + dm.heightPixels + " width = " + dm.widthPixels);
                lp.height = (int) ((dm.heightPixels - titleView.getMeasuredHeight()) * 0.3 + 0.5);
                rllPersonMsg.setLayoutParams(lp);
                // 20 dp in pixels, e.g. 60 at density 3; the head then takes two thirds of the
                // rest, (533-60)*2/3 = 315 px square.
                int margin = (int) (20 * dm.density + 0.5f);
                int headSize = (lp.height - margin) * 2 / 3;
                lp = cimvHead.getLayoutParams();
                lp.height = headSize;
                lp.width = headSize;
                cimvHead.setLayoutParams(lp);
            }
        });
        
        Resources resource = getResources();
        
        BtnMsg btn = new BtnMsg();
        btn.setBtnText("退出应用");
        btn.setNormalBg(resource.getDrawable(R.drawable.exit_normal));
        btn.setTouchedBg(resource.getDrawable(R.drawable.exit_hover));
        btn.setEnable(true);
        defaultList.add(btn);
        
        // Until addItems is called, settings holds the fixed entries alone.
        settings.addAll(defaultList);
        
        cgv.setAdapter(settings, new CustomGridView.OnButtonClickListener() {
            
            @Override
            public void onButtonClick(int index) {
                if(listener != null){
                    // Indexes are matched from the end of settings: the last entry reports exit,
                    // the one before it logout, and any other position is passed on unchanged.
                    if(index == settings.size() - 2){
                        listener.onLogoutBtnClick();
                    }else if(index == settings.size() - 1){
                        listener.onExitBtnClick();
                    }else{
                        listener.onSettingItemClick(index);
                    }
                }
            }
        });
    }
    
    /**
     * 设置头像图片
     * 
     * @param head
     */
    public void setImgHead(Drawable head) {
        cimvHead.setImageDrawable(head);
    }
    
    /**
     * 设置姓名控件内容
     * 
     * @param name
     */
    public void setNameText(String name) {
        txvName.setText(name);
    }
    
    /**
     * 设置姓名控件点击事件
     * 
     * @param listener
     */
    public void setNameClickListener(OnClickListener listener) {
        // A null listener is ignored, leaving the header's empty click handler that consumes taps
        // on it.
        if (listener != null) {
            txvName.setOnClickListener(listener);
            rllPersonMsg.setOnClickListener(listener);
        }
    }
    
    /**
     * 设置返回事件监听
     * 
     * @param listener
     */
    public void setBackBtnListener(TopBar.TopBarBtnListener listener) {
        titleView.setTopBarBtnListener(listener);
    }

    /**
     * 获取当前动画状态
     * 
     * @return
     */
    public boolean isAnimation() {
        return isAnimStat;
    }

    /**
     * 设置动画状态
     * 
     * @param animStat
     */
    public void setAnimStat(boolean animStat) {
        isAnimStat = animStat;
    }
    
    public void addItems(List<BtnMsg> items){
        // Rebuilds settings in place as items followed by the fixed entries, then tells the grid's
        // adapter to refresh.
        settings.clear();
        settings.addAll(items);
        settings.addAll(defaultList);
        ((BaseAdapter)cgv.getAdapter()).notifyDataSetChanged();
    }
    
    public interface OnSettingItemClickListener{
        void onLogoutBtnClick();
        void onExitBtnClick();
        void onSettingItemClick(int index);
    }

    public TopBar getTitleView() {
        return titleView;
    }
}
