/*
 * Places a SlideTitle strip above a ViewPager and keeps the two in step. A page change updates the
 * strip's selected title and indicator line, and tapping a title switches the pager to that page.
 * setAdapter must be called before the others: notifyDataSetChanged does nothing without an
 * adapter, and updateSlideTitle reads the adapter's count to hide the strip when there is one
 * page. Page events are also passed to an optional MyOnPageChangedListener.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.rj.rjwidget.R;

import java.util.List;

public class PagerWithSlideTitle extends LinearLayout {
    private final String TAG = PagerWithSlideTitle.class.getSimpleName();
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private SlideTitle sTitle;
    private Context context;
    private MyOnPageChangedListener listener;

    public PagerWithSlideTitle(Context context) {
        super(context);
        setOrientation(VERTICAL);
        this.context = context;
        init();
    }

    public PagerWithSlideTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        init();
    }

    private void init() {
        // The margin is applied only to the strip's left and right sides; the pager stays full
        // width.
        int margin = (int) context.getResources().getDimension(R.dimen.dp10);
        float scale = context.getResources().getDisplayMetrics().density;
        pager = new ViewPager(context);
        sTitle = new SlideTitle(context);
        // The strip is 40 dp tall converted to pixels; for example, at density 3.0 it is 120 px.
        LayoutParams sTitleLp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * scale));
        sTitleLp.setMargins(margin, 0, margin, 0);
        sTitle.setBackgroundColor(Color.parseColor("#eeeeee"));
        addView(sTitle, sTitleLp);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public int getCurrentItem() {
        return pager.getCurrentItem();
    }
    
    public PagerAdapter getAdapter() {
        return pagerAdapter;
    }
    
    public void setMyOnPageChangeListener(MyOnPageChangedListener listener) {
        this.listener = listener;
    }
    
    public void setAdapter(PagerAdapter adapter, List<String> titleList) {
        this.pagerAdapter = adapter;
        // The pager gets the adapter before updateSlideTitle runs, because that method calls
        // pagerAdapter.getCount().
        pager.setAdapter(pagerAdapter);
        updateSlideTitle(titleList);
        // Replaces any page listener set on the pager before, so after each setAdapter call only
        // this one is active.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sTitle.setChangeTitle(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "position = " + position + ",positionOffset = " + positionOffset + ",positionOffsetPixels = " + positionOffsetPixels);
                // The strip is updated on every scroll frame, before the outside listener is
                // called.
                sTitle.setCurLineViewFrame(position, positionOffset, positionOffsetPixels);
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }

        });
    }

    /**
     * The adapter is notified first; titles are rebuilt only for a non-null list, so passing null
     * refreshes the pages but keeps the current titles.
     */
    public void notifyDataSetChanged(List<String> titleList) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (titleList != null) {
            updateSlideTitle(titleList);
        }
    }
    
    private void updateSlideTitle(List<String> titleList) {
        // The strip is scrolled back to its start before its titles are replaced.
        slideTitleToLeft();
        sTitle.setMidChildTitleFlow(titleList);
        // A count of exactly 1 hides the strip; a count of 0 or more than 1 shows it.
        if (pagerAdapter.getCount() == 1) {
            sTitle.setVisibility(GONE);
        } else {
            sTitle.setVisibility(VISIBLE);
        }
        // The tap listener is set again on every update and always drives this pager.
        sTitle.setSlideTitleOnClickListener(new SlideTitle.SlideTitleOnClickListener() {
            @Override
            public void slideTitleOnClick(int position) {
                pager.setCurrentItem(position);
            }
        });
    }
    
    public void slideTitleToLeft() {
        if (sTitle != null) {
            sTitle.scrollTo(0, 0);
        }
    }

    public View getSlideTitleView(int position) {
        if (sTitle == null) {
            return null;
        }
        return sTitle.getTitleView(position);
    }
    
    public interface MyOnPageChangedListener {
        public void onPageSelected(int position);
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        public void onPageScrollStateChanged(int state);
    }
}
