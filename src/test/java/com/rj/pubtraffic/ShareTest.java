/*
 * Checks the ShareSDK hooks the way the share service finds them, through the manifest. The Yixin
 * entry activity must be exported, and the application meta-data key AuthorizeAdapter must name a
 * class. That class is built by reflection, attached to a plain activity, and its title bar is
 * then checked.
 */
package com.rj.pubtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.rj.pubtraffic.share.YXEntryActivity;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ShareSDK hooks, found through the manifest as the share service finds them. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void manifestNamesTheYixinEntryAndTheAdapterThatStylesTheTitleBar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Exported, so the share service can start it from outside the app.
		assertTrue(pm.getActivityInfo(new ComponentName(app, YXEntryActivity.class), 0).exported);
		// GET_META_DATA is needed, or metaData would not be filled in.
		String name = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("AuthorizeAdapter");
		// The class named in the manifest must have a public no-argument constructor.
		AuthorizeAdapter adapter = (AuthorizeAdapter) Class.forName(name).getDeclaredConstructor().newInstance();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		adapter.setActivity(page);
		// onCreate runs after setActivity, because it styles the layout on that activity.
		adapter.onCreate();
		assertEquals(Color.parseColor("#232736"), ((ColorDrawable) adapter.getTitleLayout().getBackground()).getColor());
	}
}
