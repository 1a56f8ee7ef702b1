/*
 * Checks JPushReceiver by sending JPush broadcasts to the Robolectric application, with the intent
 * category set to the package name, and idling the main looper so they are delivered. setUp
 * installs a current user and resets that user's count for type 2 to zero. tearDown replaces the
 * user because MApplication.selfMsg is static and is shared across tests.
 */
package com.rj.pubtraffic.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rj.bean.PersonMsg;
import com.rj.pubtraffic.GuideActivity;
import com.rj.pubtraffic.MainActivity;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.util.JPushMsgCountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
	/**
	 * Extra with user_type 2. The count is read back under the user name joined to this type by an
	 * underscore.
	 */
	static final String EXTRA = "{\"user_type\":\"2\",\"id\":\"9\"}";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MApplication.selfMsg = new PersonMsg();
		MApplication.selfMsg.setUserName("zhang_san");
		JPushMsgCountUtil.getInstance(app).putCount("zhang_san", "2", 0);
	}

	@After
	public void tearDown() {
		MApplication.selfMsg = new PersonMsg();
	}

	void push(String action, String extra) {
		Intent i = new Intent(action).addCategory(app.getPackageName());
		if (extra != null)
			i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedMessageRaisesCountOfUserAndType() {
		// Two valid pushes raise the count to 2. A missing extra and a non-JSON extra must leave
		// it unchanged without throwing, and another user's key stays at 0.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, EXTRA);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, EXTRA);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, null);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "not json");
		assertEquals(2, JPushReceiver.getJPushMsgCount("zhang_san_2"));
		assertEquals(0, JPushReceiver.getJPushMsgCount("li_2"));
	}

	@Test
	public void openedNotificationStartsAppWithJPushAction() {
		// While the isguidestarted preference is not yes, an opened notification starts
		// GuideActivity in a new task with the jpush action and the original extra. Once the
		// preference is yes, it starts MainActivity instead.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, EXTRA);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.rj.pubtraffic.jpush", started.getAction());
		assertEquals(EXTRA, started.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// commit writes synchronously, so the second push already sees the flag.
		app.getSharedPreferences("jpushargs", Context.MODE_PRIVATE).edit().putString("isguidestarted", "yes").commit();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, EXTRA);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
