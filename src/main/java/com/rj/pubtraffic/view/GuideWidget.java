/*
 * Shows a round progress bar centred on a background drawable and sizes itself to a fraction of
 * the screen width after its first layout. When loading is done it fades to a second background
 * and then notifies a listener. Callers feed progress through updateProgress and then call
 * progressFinish; the listener fires only when the fade animation ends.
 */
package com.rj.pubtraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.rj.pubtraffic.R;
import com.rj.widget.RoundProgressBar;

/**
 * 
 * <br>类说明: 注册顾问，载入动画
 */
public class GuideWidget extends LinearLayout {

	private final String TAG = "GuideWidget";

	private RoundProgressBar rPgb;
	private OnProgressFinishListener listener;
	private Context context;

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

		setBackgroundResource(R.drawable.car_hover);
		setGravity(Gravity.CENTER);

		// Inflated with no parent so that it can be added later with explicit square layout
		// params, once the widget's own width is known.
		rPgb = (RoundProgressBar) LayoutInflater.from(context).inflate(R.layout.roundprogressbar,
				null);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Removed first so the resize and the addView run only on the first layout pass;
				// otherwise the setLayoutParams call below would lead to another layout and try to
				// add the bar again.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);

				ViewGroup.LayoutParams lp = getLayoutParams();
				// The width is 264/611 of the screen width and the bar is 3/5 of that, e.g. a 1080
				// px screen gives 466 px for the widget and 279 px for the bar.
				int gWidth = lp.width = getResources().getDisplayMetrics().widthPixels * 264 / 611;
				int pgbWidth = gWidth * 3 / 5;
				setLayoutParams(lp);

				addView(rPgb, new LinearLayout.LayoutParams(pgbWidth, pgbWidth));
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
		// A bar still at zero is filled to its maximum so that it is shown full rather than empty
		// before it is hidden.
		if (rPgb.getProgress() == 0)
			rPgb.setProgress(rPgb.getMax());

		// After 500 ms the bar is hidden and the fade starts; the background swaps as the
		// animation starts, and the listener is told when it ends.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				rPgb.setVisibility(GONE);
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						setBackgroundResource(R.drawable.car_normal);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (listener != null)
							listener.onProgressFinish();
					}
				});
				startAnimation(anim);
			}
		}, 500);
	}

	public interface OnProgressFinishListener {

		void onProgressFinish();
	}
}
