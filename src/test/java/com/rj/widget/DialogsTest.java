/*
 * Tests the custom dialogs and toast in a Robolectric activity by reading the text views inside
 * them after show. One CustomDialog instance is switched between its normal, progress and editable
 * styles. Its done and cancel buttons must each dismiss it and reach the listener, in that order.
 * The progress dialogs are found through ShadowDialog's latest dialog, and the loading dialog must
 * stay open when back is pressed.
 */
package com.rj.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rj.rjwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CustomDialog, CustomProgressDialog, LodingProgressDialog and CustomToast. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;
	private final StringBuilder log = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Casts without a check, so the id must name a TextView inside the dialog's content.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void customDialogSwitchesBetweenItsStyles() {
		CustomDialog d = new CustomDialog(activity).setDialogStyle(CustomDialog.STYLE_NORMAL).setMessage("确定退出？");
		d.show();
		assertEquals("确定退出？", text(d, R.id.cd_message));
		// Switches style on the dialog while it is showing. 512 of 1024 gives "50%", and the
		// current-size text shows the raw 512 after 已下载.
		d.setDialogStyle(CustomDialog.STYLE_PROGRESS).setProgress(512, 1024);
		assertEquals(View.GONE, d.findViewById(R.id.cd_message_sv).getVisibility());
		assertEquals("50%", text(d, R.id.cd_percenttext));
		assertEquals("已下载512", text(d, R.id.cd_currentsizetext));
		d.setDialogStyle(CustomDialog.STYLE_EDITABLE);
		// The editable style hides the progress area, and the entered text comes back through
		// getInput.
		assertEquals(View.GONE, d.findViewById(R.id.cd_progress).getVisibility());
		((EditText) d.findViewById(R.id.cd_input)).setText("张三");
		assertEquals("张三", d.getInput());
	}

	@Test
	public void doneAndCancelDismissAndReachTheListener() {
		CustomDialog d = new CustomDialog(activity).setOnBtnClickListener(new CustomDialog.OnBtnClickListener() {
			public void onDoneBtnClick() {
				log.append("done;");
			}

			public void onCancelBtnClick() {
				log.append("cancel;");
			}
		});
		d.show();
		d.findViewById(R.id.cd_btndone).performClick();
		assertFalse(d.isShowing());
		// Showing the same dialog again after it was dismissed lets the cancel path be tested on
		// the same instance.
		d.show();
		d.findViewById(R.id.cd_btncancel).performClick();
		assertFalse(d.isShowing());
		assertEquals("done;cancel;", log.toString());
	}

	@Test
	public void progressDialogsShowTheirMessage() {
		new CustomProgressDialog(activity).setMessage("正在退出...").show();
		assertEquals("正在退出...", text(ShadowDialog.getLatestDialog(), R.id.txv_msg));
		new CustomProgressDialog(activity, CustomProgressDialog.STYLE_TWO).setMessage("请稍候").show();
		assertEquals("请稍候", text(ShadowDialog.getLatestDialog(), R.id.txv_msg));
		LodingProgressDialog loading = new LodingProgressDialog(activity, R.style.dialog).setTitle("正在登录");
		loading.show();
		// Back is ignored, so the dialog is still showing afterwards.
		loading.onBackPressed();
		assertTrue(loading.isShowing());
		assertEquals("正在登录", text(loading, R.id.pd_title));
	}

	@Test
	public void customToastShowsItsText() {
		CustomToast.makeText(activity, "已保存", Toast.LENGTH_SHORT).show();
		// The toast's view is the TextView that holds the message.
		assertEquals("已保存", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
