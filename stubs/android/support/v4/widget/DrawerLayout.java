// Stand-in for support-v4's DrawerLayout (r7 lacks it): the children with a horizontal
// android:layout_gravity (left, right, start, end) are drawers, invisible until openDrawer shows them over
// the content. A closed drawer stays laid out, as in the real control, so its lists fill at once.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
				child.setVisibility(INVISIBLE);
			}
		}
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer.getVisibility() == VISIBLE;
	}

	/**
	 * Shows at once and takes any view; the library slides the drawer in and throws for a
	 * non-drawer.
	 */
	public void openDrawer(View drawer) {
		drawer.setVisibility(VISIBLE);
		drawer.bringToFront();
	}

	public void closeDrawer(View drawer) {
		drawer.setVisibility(INVISIBLE);
	}
}
