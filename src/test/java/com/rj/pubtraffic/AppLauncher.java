/*
 * Runs a single method as a driver loop. Each 100 ms step idles the main looper, sleeps, takes the
 * next started Activity from Robolectric's queue and builds it, then inspects whichever root is on
 * top: the latest dialog's decor view if it is showing, else the current activity's. A screen
 * counts as changed when its visible-text dump or its total view count differs from the last one;
 * each change resets the quiet counter, prints a line and writes a numbered PNG. show, count,
 * texts and save are helpers that keep no state.
 */
package com.rj.pubtraffic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import middleware.MiddlewareServer;

/**
 * The program's start (not a test: run it with the README's start command). Starts the stand-in
 * middleware, launches -Dapp.activity (GuideActivity by default) under Robolectric, drives the main
 * looper while the app works (until its screen stays the same for 3 s), follows every Activity it
 * starts, prints each screen's texts and saves a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MiddlewareServer.start();
		String first = System.getProperty("app.activity", GuideActivity.class.getName());
		// app.seconds caps the whole run, 60 s by default, even if the screen keeps changing.
		long seconds = Long.getLong("app.seconds", 60);
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity current = show(Class.forName(first), null);
		Set<String> seen = new HashSet<String>();
		long end = System.currentTimeMillis() + seconds * 1000;
		int shot = 0;
		String lastTexts = null;
		// Runs until the screen has stayed the same for 3 s (startup done, or its error shown), or app.seconds.
		int quiet = 0;
		// quiet rises by one each step and resets on any change, so 30 unchanged 100 ms steps end
		// the loop.
		while (System.currentTimeMillis() < end && quiet++ < 30) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component are skipped, since there is no class to build.
			if (next != null && next.getComponent() != null) {
				current = show(Class.forName(next.getComponent().getClassName()), next);
				// Clearing lastTexts makes the new activity's first screen always count as
				// changed.
				lastTexts = null;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
					: current.getWindow().getDecorView();
			String texts = texts(root, new StringBuilder()).toString();
			// Adding the view count catches layout changes that leave the visible text unchanged.
			if (!(texts + count(root)).equals(lastTexts)) {
				lastTexts = texts + count(root);
				quiet = 0;
				String name = current.getClass().getSimpleName() + (root == current.getWindow().getDecorView() ? "" : "-dialog");
				// seen.add returns false for a name already shown, so repeat screens are marked
				// "(updated)".
				System.out.println("== " + current.getClass().getName() + (seen.add(name) ? "" : " (updated)") + ": " + texts);
				// The two-digit counter makes file names sort in the order the screens appeared,
				// e.g. "03-MainActivity.png".
				save(root, new File(dir, String.format("%02d-%s.png", ++shot, name)));
			}
		}
		MiddlewareServer.stop();
	}

	private Activity show(Class<?> cls, Intent intent) {
		@SuppressWarnings("unchecked")
		Activity a = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		System.out.println("== started " + cls.getName());
		return a;
	}

	private static int count(View v) {
		int n = 1;
		// Counts v plus every descendant, recursing through each ViewGroup child.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += count(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}

	private static StringBuilder texts(View v, StringBuilder out) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void save(View root, File file) throws Exception {
		// Width and height are at least 1 because Bitmap.createBitmap rejects a zero size, which a
		// root that hasn't been laid out yet can have.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + file);
	}
}
