/*
 * Shows a page of buttons as a four-column grid that grows to its full content height instead of
 * scrolling, padding short lists to eight cells. setAdapter(List) pads the list, keeps a copy and
 * wraps it in GridAdapter. GridAdapter gives each cell with text press feedback and a click that
 * sends a local broadcast with the button text, url and enable flag, and gives other cells a
 * disabled image and no listeners. On the first cell built, a one-shot layout listener turns that
 * cell's height minus width into negative vertical spacing.
 */
package com.rj.pubtraffic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.pubtraffic.R;

import java.util.ArrayList;
import java.util.List;

public class PagerItemGridView extends GridView {
    public static final String TAG = "PagerItemGridView";
    
    /**
     * Starts false and nothing here changes it, so onMeasure takes the expanding branch.
     */
    private boolean canSlide = false;
    /**
     * Set by the first getView so the spacing listener is registered once per grid, even when a
     * new adapter is set.
     */
    private boolean isMeasured = false;
    private GridAdapter adapter = null;
    private List<BtnMsg> list = new ArrayList<BtnMsg>();
    
    private Context context;

    private LocalBroadcastManager lbmanager;
    
    public PagerItemGridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PagerItemGridView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PagerItemGridView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
    protected void init(){
        lbmanager = LocalBroadcastManager.getInstance(context);
        setBackgroundColor(Color.WHITE);
        setNumColumns(4);
        setHorizontalSpacing(0);
        setVerticalSpacing(0);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        setCacheColorHint(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AT_MOST and the largest size a measure spec can hold (its top two bits carry the
        // mode), the grid measures all rows and takes their full height, leaving scrolling to its
        // parent.
        if (canSlide){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            // 限制滑动，通过变换大小，不让gridview出现滑动的情况
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
    
    /**
     * 设置数据源
     * 
     * @param items
     */
    public void setAdapter(List<BtnMsg> items) {
        // Pads items in place with blank BtnMsg entries up to eight, so the caller's list grows
        // too: five items get three blanks, eight or more get none.
        int size = 0;
        if(items.size() < 8){
            size = 8 - items.size();
        }
        
        for(int i = 0; i < size; i++){
            BtnMsg btn = new BtnMsg();
            items.add(btn);
        }
        // list holds this call's items, the same the adapter sees.
        list.clear();
        list.addAll(items);
        // The adapter copies the list, so later edits to items or list don't reach the grid until
        // setAdapter is called again.
        adapter = new GridAdapter(items);
        // Resolves to GridView's own setAdapter(ListAdapter), not this overload.
        setAdapter(adapter);
    }
    
    public List<BtnMsg> getBtnMsgList(){
        return list;
    }
    
    public GridAdapter getGridAdapter(){
        return adapter;
    }
    
    /**
     * Works on its own copy of the buttons; each position doubles as the item id.
     */
    private class GridAdapter extends BaseAdapter {
        private List<BtnMsg> btnList = new ArrayList<BtnMsg>();
        private LayoutInflater inflater;
        public GridAdapter(List<BtnMsg> list) {
            btnList.addAll(list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return btnList.size();
        }

        @Override
        public Object getItem(int pos) {
            return btnList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public String getBtnText(int pos){
            return btnList.get(pos).getBtnText();
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BtnMsg btnMsg = btnList.get(position);
            ViewHolder holder;
            // Recycled cells reuse their holder, so text colour and button image are set again
            // below for the new item.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.mygriditem, parent, false);
                holder.txvTag = (TextView)convertView.findViewById(R.id.item_text);
                holder.btn = (Button)convertView.findViewById(R.id.item_image);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Default text colour, replaced by grey for blank cells below.
            holder.txvTag.setTextColor(Color.parseColor("#555455"));
            
            if(!isMeasured){
                isMeasured = true;
                final View view = convertView;
                // Waits for layout so the cell has been measured; a cell 120 px high and 100 px
                // wide gives offset 20 and spacing -20, pulling rows 20 px together.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so the spacing is set once.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int offset = view.getMeasuredHeight() - view.getMeasuredWidth();
                        setVerticalSpacing(-offset);
                    }
                });
            }
            holder.txvTag.setText(btnMsg.getBtnText());
            Button button = holder.btn;
            // Cells with empty text are the padding entries: they get the disabled image and grey
            // text, and lose the listeners of an earlier item on a recycled view.
            if(!TextUtils.isEmpty(btnMsg.getBtnText())){
                holder.btn.setEnabled(true);
                holder.btn.setBackgroundDrawable(btnMsg.getNormalBg());

                final View v = convertView;
                // One touch listener and one click listener are shared by the cell, its label and
                // its button, so a press anywhere shows the touched image and pale background, and
                // release clicks the touched view.
                OnTouchListener tl = new OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                button.setBackgroundDrawable(btnMsg.getTouchedBg());
                                v.setBackgroundColor(getResources().getColor(R.color.item_touch_color));
                                break;
                            case MotionEvent.ACTION_UP:
                                view.performClick();
                                button.setBackgroundDrawable(btnMsg.getNormalBg());
                                v.setBackgroundColor(Color.WHITE);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                button.setBackgroundDrawable(btnMsg.getNormalBg());
                                v.setBackgroundColor(Color.WHITE);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                };
                
                OnClickListener ocl = new OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        // Sent through LocalBroadcastManager, so only receivers registered with it
                        // in this process get the action.
                        Intent intent = new Intent("com.rj.traffic.PagerGridViewItemClick");
                        intent.putExtra("btnTxt", btnMsg.getBtnText());
                        intent.putExtra("url", btnMsg.getUrl());
                        intent.putExtra("isEnable", btnMsg.isEnable());
                        lbmanager.sendBroadcast(intent);
                    }
                };
                
                convertView.setOnTouchListener(tl);
                holder.txvTag.setOnTouchListener(tl);
                button.setOnTouchListener(tl);
                
                convertView.setOnClickListener(ocl);
                holder.txvTag.setOnClickListener(ocl);
                button.setOnClickListener(ocl);
                
            }else{
                holder.btn.setEnabled(false);
                holder.btn.setBackgroundDrawable(btnMsg.getDisableImg());
                holder.txvTag.setTextColor(Color.parseColor("#d0d0d0"));
                convertView.setOnTouchListener(null);
                holder.txvTag.setOnTouchListener(null);
                convertView.setOnClickListener(null);
                holder.txvTag.setOnClickListener(null);

            }
            
            return convertView;
        }
        
        private class ViewHolder{
            TextView txvTag;
            Button btn;
        }
    }
    
}
