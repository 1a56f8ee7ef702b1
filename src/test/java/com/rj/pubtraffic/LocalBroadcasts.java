/*
 * A JUnit rule that registers one receiver with the app's LocalBroadcastManager before each test
 * and unregisters it after. Every intent matching the constructor's actions is appended to sent,
 * in the order it arrives.
 */
package com.rj.pubtraffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Collects the local broadcasts of the given actions while a test runs. */
public class LocalBroadcasts extends ExternalResource {
	/**
	 * Filled only between before() and after(); tests read it directly after sending a broadcast.
	 */
	public final List<Intent> sent = new ArrayList<Intent>();
	private final IntentFilter filter = new IntentFilter();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			sent.add(i);
		}
	};

	/**
	 * Each action is added to one filter. With no actions the filter matches nothing, so sent
	 * stays empty.
	 */
	public LocalBroadcasts(String... actions) {
		for (String a : actions) {
			filter.addAction(a);
		}
	}

	@Override
	protected void before() {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
	}

	@Override
	protected void after() {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
	}
}
