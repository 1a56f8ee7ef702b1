/*
 * Shows a three-column grid of labelled square buttons built from BtnMsg items, and reports taps
 * by position to an OnButtonClickListener. When canSlide is false, onMeasure gives the grid a very
 * large AT_MOST height so it sizes itself to fit every row instead of scrolling. The first item
 * view it binds registers a one-time layout listener that reduces the vertical spacing by that
 * item's height minus its width. Enabled buttons swap backgrounds on touch; disabled ones show the
 * disabled image and grey text.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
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
import com.rj.rjwidget.R;

import java.util.List;

public class CustomGridView extends GridView {
    private final String TAG = "CustomGridView";
    private Context context;
    /**
     * Spacing in dp; it is converted to pixels in init and again when the vertical spacing is
     * adjusted.
     */
    private final int PADDING = 25;
    private GridAdapter adapter;
    /**
     * Set to true on the first getView and never reset in this class, so the spacing adjustment
     * runs once per grid instance.
     */
    private boolean isMeasured = false;
    protected boolean canSlide = false;

    public CustomGridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (canSlide) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // MeasureSpec keeps the size in its low 30 bits, so Integer.MAX_VALUE >> 2 is about
            // the largest size that fits. With AT_MOST, the grid measures all its rows and takes
            // their full height.
            int expandedHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandedHeightMeasureSpec);
        }
    }

    protected void init() {
        float scale = context.getResources().getDisplayMetrics().density;
        setNumColumns(3);
        
        // For example, at density 2.0: 25 * 2.0 + 0.5 = 50.5, which truncates to 50px.
        int padding = (int) (PADDING * scale + 0.5f);
        setHorizontalSpacing(padding);
        setVerticalSpacing(padding);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A cache color hint of 0 is transparent, so scrolling does not draw a solid fill behind
        // the items.
        setCacheColorHint(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public String getBtnText(int position) {
        // Returns null before setAdapter has been called; a position outside the list makes the
        // underlying list throw.
        return adapter != null ? adapter.getBtnText(position) : null;
    }

    public void setAdapter(List<BtnMsg> list, final OnButtonClickListener listener) {
        adapter = new GridAdapter(list);
        adapter.setOnButtonClickListener(listener);
        setAdapter(adapter);
    }

    /**
     * setAdapter must be called first, since adapter is null until then.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        adapter.notifyDataSetInvalidated();
    }

    private class GridAdapter extends BaseAdapter {
        private List<BtnMsg> btnList;
        private LayoutInflater inflater;
        private OnButtonClickListener listener;

        /**
         * The list is kept by reference, so callers change it and then call notifyDataSetChanged
         * to redraw.
         */
        public GridAdapter(List<BtnMsg> list) {
            btnList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return btnList.size();
        }

        @Override
        public Object getItem(int position) {
            return btnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setOnButtonClickListener(OnButtonClickListener listener) {
            this.listener = listener;
        }

        public String getBtnText(int position) {
            return btnList.get(position).getBtnText();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BtnMsg btnMsg = btnList.get(position);
            ViewHolder holder;
            // A recycled convertView keeps its ViewHolder in its tag, so the findViewById lookups
            // run only when an item view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.griditem, null);
                holder.txvTag = (TextView) convertView.findViewById(R.id.item_text);
                holder.btn = (SquareButton) convertView.findViewById(R.id.item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //计算textview与button的height误差，使它们位于同一中心线上
            holder.txvTag.setTextColor(Color.parseColor("#555455"));
            if (isMeasured == false) {
                isMeasured = true;
                final View view = convertView;
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // For example, with 25dp = 50px, an item 120px tall and 100px wide gives
                        // an offset of 20, so the vertical spacing becomes 30px.
                        int offset = view.getMeasuredHeight() - view.getMeasuredWidth();
                        float scale = context.getResources().getDisplayMetrics().density;
                        int padding = (int) (PADDING * scale + 0.5f);
                        setVerticalSpacing(padding - offset);
                    }
                });
            }
            holder.txvTag.setText(btnMsg.getBtnText());
            final Button button = holder.btn;
            if (btnMsg.isEnable()) {
                holder.btn.setEnabled(true);
                holder.btn.setBackgroundDrawable(btnMsg.getNormalBg());

                // Returning false lets the button go on to handle the event, so its click listener
                // still fires after the background swap.
                holder.btn.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                button.setBackgroundDrawable(btnMsg.getTouchedBg());
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                button.setBackgroundDrawable(btnMsg.getNormalBg());
                                break;
                            case MotionEvent.ACTION_SCROLL:
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                button.setBackgroundDrawable(btnMsg.getNormalBg());
                                break;
                        }
                        return false;
                    }
                });

                // position is captured per bind, so a recycled button reports the position it was
                // last bound to.
                holder.btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onButtonClick(position);
                        }
                    }
                });
            } else {
                // No new listeners are set here; only the enabled state, the disabled image and
                // the grey text change.
                holder.btn.setEnabled(false);
                holder.btn.setBackgroundDrawable(btnMsg.getDisableImg());
                holder.txvTag.setTextColor(Color.parseColor("#d0d0d0"));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView txvTag;
            SquareButton btn;
        }
    }

    public interface OnButtonClickListener {
        public void onButtonClick(int position);
    }
}
