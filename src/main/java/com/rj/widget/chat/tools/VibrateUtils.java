/*
 * Vibrates the device through the system vibrator service, either as a short double pulse or as
 * one steady one-second buzz.
 */
package com.rj.widget.chat.tools;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
	public static void receiveMsgVibrate(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Timings in ms, played once because the repeat index is -1: start now, on 200, off 300,
		// on 200.
		long[] pattern = { 0, 200, 300, 200 };
		vibrator.vibrate(pattern, -1);
	}

	public static void longVibrate(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);
	}
}
