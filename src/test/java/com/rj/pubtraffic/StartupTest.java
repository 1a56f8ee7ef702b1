package com.rj.pubtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rj.util.DB;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import middleware.MiddlewareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The startup: GuideActivity against the stand-in middleware, and its error path. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/** Texts shown by the guide's status line, in order. */
	final List<String> texts = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		MiddlewareServer.start();
	}

	@Test
	public void startupReachesMainActivityWithResources() throws Exception {
		launchGuide(texts);
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The full list is the failure message, so a failed run shows every status text.
		assertTrue(texts.toString(), texts.contains("当前已经是最新版本！"));
		File index = new File(DB.ResourcePath, "config/html/json/index.txt");
		// A "_head" file holds the saved HTTP header beside its cached body.
		assertTrue(new File(DB.ResourcePath, "config/html/index.html_head").isFile());
		// the data's proxy token is served as the app's own proxy address
		assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains(DB.PRE_URL + "knowledge/tabs.json"));
	}

	@Test
	public void serverDownShowsRetryAndTapRetries() throws Exception {
		// Stopped before launch, so the first initialization fails. The server is started again
		// before the tap.
		MiddlewareServer.stop();
		TextView status = launchGuide(texts).findViewById(R.id.txv_bottom);
		assertTrue(waitFor(() -> status.getText().toString().endsWith("失败！点击重新初始化")));
		MiddlewareServer.start();
		status.performClick();
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	/** AsyncTasks run on their own threads, each once the returned gate is opened. */
	static CountDownLatch holdAsyncTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		// Each AsyncTask gets its own thread blocked on one gate, so opening it releases all held
		// tasks together. An interrupted wait still runs the task.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			r.run();
		}).start());
		return gate;
	}

	/** Launches GuideActivity; its background work waits until the status line is watched. */
	static GuideActivity launchGuide(final List<String> texts) {
		// Held until the watcher is attached, so no status text is missed.
		CountDownLatch gate = holdAsyncTasks();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((TextView) guide.findViewById(R.id.txv_bottom)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		gate.countDown();
		return guide;
	}

	static Intent nextActivity() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// Returns null if nothing starts within the wait, and callers then fail on getComponent.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds × 50 ms = 15 s of looper clock. The real sleep lets background threads
		// progress. A condition already true returns before any idling.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return false;
	}

	/** The first view of the type in the tree. */
	static <T extends View> T find(View v, Class<T> type) {
		// Depth-first, the root included. Returns null when no view matches.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
