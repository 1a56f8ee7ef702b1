/*
 * Shows a round progress bar centred on a background image, sizes the widget from its own measured
 * height, and plays a two-step scale animation when progress is done. Callers pass progress
 * through updateProgress and then call progressFinish. After half a second the bar is hidden and
 * the scale-in animation runs, then the background changes and the scale-out animation runs. Only
 * after that is the listener called, and the animations still play when no listener is set.
 */
package com.rj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.rj.rjwidget.R;

/**
 * 向导界面，显示圆形进度条，完成后播放缩放动画
 */
public class GuideWidget extends LinearLayout {
    private final String TAG = GuideWidget.class.getSimpleName();
    private Context context;
    private RoundProgressBar rPgb;
    private OnProgressFinishListener listener;

    public GuideWidget(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GuideWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.phone_sleep);
        setGravity(Gravity.CENTER);
        // Inflated with no parent and not added yet; the layout callback adds it once the measured
        // height, and so its size, is known.
        rPgb = (RoundProgressBar) LayoutInflater.from(context).inflate(R.layout.roundprogressbar, null);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so the resize and addView happen once; otherwise the relayout that
                // setLayoutParams triggers would call addView again on a view that already has a
                // parent.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams lp = getLayoutParams();
                // Width keeps a 254:535 ratio to the measured height; for example, a height of
                // 1070 px gives a width of 508 px and a square bar of 508*3/5 = 304 px.
                int gWidth = getMeasuredHeight() * 254 / 535;
                lp.width = gWidth;
                int width = gWidth * 3 / 5;
                setLayoutParams(lp);
                addView(rPgb, new LayoutParams(width, width));
            }
        });
        rPgb.setVisibility(VISIBLE);
    }

    public void setOnProgressFinishListener(OnProgressFinishListener listener) {
        this.listener = listener;
    }

    public void updateProgress(int progress) {
        rPgb.setProgress(progress);
    }

    public void progressFinish() {
        // If no progress was ever reported, the bar is filled to max so it shows full during the
        // 500 ms delay before it is hidden.
        if (rPgb.getProgress() == 0) {
            rPgb.setProgress(rPgb.getMax());
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                rPgb.setVisibility(GONE);
                final Animation scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.phone_scale_in);
                final Animation scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.phone_scale_out);
                scaleInAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The background changes between the two animations, so scale-out plays on
                        // the new image.
                        setBackgroundResource(R.drawable.phone_active);
                        startAnimation(scaleOutAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The listener is read only when scale-out ends, so a listener set after
                        // progressFinish still gets the call.
                        if (listener != null) {
                            listener.onProgressFinish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                startAnimation(scaleInAnim);
            }
        }, 500);
    }

    public interface OnProgressFinishListener {
        public void onProgressFinish();
    }
}
