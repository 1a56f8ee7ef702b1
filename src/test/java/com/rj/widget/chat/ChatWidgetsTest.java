/*
 * Drives the chat widgets under Robolectric. Each test builds one widget on a fresh activity,
 * shows it, feeds it clicks or synthetic touch events, and checks the listener calls, views and
 * pixels that result. Listener callbacks append to the shared log, which starts empty in every
 * test because JUnit runs each test method on a new instance. show and idle flush the paused main
 * looper, so layout and posted work finish before any assertion. The image chooser test registers
 * MediaRows as the media content provider and points it at files written to a temporary folder.
 */
package com.rj.widget.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.rjwidget.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {
	/**
	 * Holds the image files written by the chooser test; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final List<Object> log = new ArrayList<Object>();
	private Activity activity;

	/** The device's MediaStore image rows: one row per path. */
	public static class MediaRows extends ContentProvider {
		/**
		 * Static because Robolectric, not the test, creates the provider instance. It must be set
		 * before any query, because the loop reads paths.length.
		 */
		static String[] paths;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			// The cursor takes the caller's projection as its columns, and each row fills them by
			// position: file name, full path, null, then the row index. A caller must therefore
			// ask for exactly four columns in that order, or MatrixCursor.addRow rejects the row.
			// For the path of 2.png the row is 2.png, that path, null, 2.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < paths.length; i++) {
				c.addRow(new Object[] { new File(paths[i]).getName(), paths[i], null, i });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Nothing is written back: inserts give no URI, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so content set on it is
		// attached to a window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View v) {
		activity.setContentView(v);
		idle();
	}

	/**
	 * Runs every task queued on the main looper, which Robolectric leaves paused until told to
	 * run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Down time and event time are the same and meta state is 0. The event goes straight to the
	 * view rather than through the window.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * One down, a single move and an up, all at the same y, so a slide has no intermediate points.
	 */
	private static void slide(View v, float fromX, float toX, float y) {
		touch(v, MotionEvent.ACTION_DOWN, fromX, y);
		touch(v, MotionEvent.ACTION_MOVE, toX, y);
		touch(v, MotionEvent.ACTION_UP, toX, y);
	}

	@Test
	public void inputBarSwitchesBetweenTextAndVoice() {
		InputBar bar = new InputBar(activity);
		bar.setRecordStateChangeListener(new InputBar.RecordStateChangeListener() {
			public void onStart() { log.add("start"); }
			public void onPause() { log.add("pause"); }
			public void onResume() { log.add("resume"); }
			public void onCancel() { log.add("cancel"); }
			public void onStop() { log.add("stop"); }
		});
		show(bar);
		View input = bar.findViewById(R.id.btn_input), speak = bar.findViewById(R.id.btn_speak);
		// The first click switches to voice input, hiding the text row.
		input.performClick();
		idle();
		assertEquals(View.GONE, bar.findViewById(R.id.rll_input).getVisibility());
		// Pressing and releasing in place logs start then stop.
		slide(speak, 5, 5, 5);
		// Dragging to 500 px left of the button logs start and pause, and releasing there logs
		// cancel instead of stop.
		slide(speak, 5, -500, 5);
		touch(speak, MotionEvent.ACTION_DOWN, 5, 5);
		// A cancel from the system after a press also ends in cancel.
		touch(speak, MotionEvent.ACTION_CANCEL, 5, 5);
		assertEquals(Arrays.asList("start", "stop", "start", "pause", "cancel", "start", "cancel"), log);

		// A second click returns to text input and hides the speak button.
		input.performClick();
		assertEquals(View.GONE, speak.getVisibility());
		EditText edit = (EditText) bar.findViewById(R.id.edit_content);
		// Text of only spaces keeps send hidden; real text shows send in place of the more button.
		edit.setText("  ");
		assertEquals(View.GONE, bar.findViewById(R.id.btn_send).getVisibility());
		edit.setText("你好");
		assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_send).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.btn_more).getVisibility());
	}

	@Test
	public void inputBarFaceGridInsertsFacesAndSends() {
		InputBar bar = new InputBar(activity);
		bar.setSendMessageListener(m -> log.add(m));
		show(bar);
		((CheckBox) bar.findViewById(R.id.chb_smiles)).setChecked(true);
		idle();
		GridView faces = (GridView) ((ViewGroup) bar.findViewById(R.id.rll_other)).getChildAt(0);
		// performItemClick takes the view, position and id. Positions 7 and 12 insert the tags
		// ending in f007 and f012, with the index padded to three digits.
		faces.performItemClick(faces.getChildAt(7), 7, 7);
		faces.performItemClick(faces.getChildAt(12), 12, 12);
		Spanned text = ((EditText) bar.findViewById(R.id.edit_content)).getText();
		assertEquals("@RJ_FACE@f007@@RJ_FACE@f012@", text.toString());
		// Each tag is shown as one image span while the raw tag text stays in the field.
		assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
		bar.findViewById(R.id.btn_send).performClick();
		// The listener gets the raw tags, and the field is cleared after sending.
		assertEquals("[@RJ_FACE@f007@@RJ_FACE@f012@]", log.toString());
		assertEquals("", ((EditText) bar.findViewById(R.id.edit_content)).getText().toString());
	}

	@Test
	public void inputBarMoreGridReportsPositions() {
		InputBar bar = new InputBar(activity);
		bar.setMoreBtnClickListener(p -> log.add(p));
		show(bar);
		bar.findViewById(R.id.btn_more).performClick();
		idle();
		GridView more = (GridView) ((ViewGroup) bar.findViewById(R.id.rll_other)).getChildAt(0);
		// Item 2 of the more grid is labelled 位置. Clicks go to the btn inside an item, and the
		// listener gets the item position.
		assertEquals("位置", ((TextView) more.getChildAt(2).findViewById(R.id.txv)).getText().toString());
		more.getChildAt(2).findViewById(R.id.btn).performClick();
		more.getChildAt(0).findViewById(R.id.btn).performClick();
		assertEquals("[2, 0]", log.toString());
		bar.findViewById(R.id.btn_more).performClick();
		// A second click on more collapses the panel again.
		assertFalse(bar.isOtherFuncExpand());
		bar.findViewById(R.id.btn_more).performClick();
		// Clicking the text field is expected to close the panel, so the following click on more
		// opens it rather than closing it. The switch of input mode below does the same.
		bar.findViewById(R.id.edit_content).performClick();
		bar.findViewById(R.id.btn_more).performClick();
		assertTrue(bar.isOtherFuncExpand());
		bar.findViewById(R.id.btn_input).performClick();
		bar.findViewById(R.id.btn_more).performClick();
		assertTrue(bar.isOtherFuncExpand());
	}

	@Test
	public void menuPopupCallsTextsAndCopies() {
		MenuPopupWindow menu = new MenuPopupWindow(activity);
		View v = menu.getContentView();
		// With no title set, the call button starts no activity.
		v.findViewById(R.id.btn_call).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		menu.setTitleText("13800138000");
		v.findViewById(R.id.btn_call).performClick();
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// checked once.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());
		v.findViewById(R.id.btn_sms).performClick();
		assertEquals("smsto:13800138000", shadowOf(activity).getNextStartedActivity().getDataString());
		// Copy puts the title on the clipboard and shows the toast 已复制到剪贴板.
		v.findViewById(R.id.btn_copy).performClick();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800138000", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imgChooserPicksImagesFromMediaStore() throws Exception {
		String[] paths = new String[4];
		for (int i = 0; i < 4; i++) {
			// Files 0.png to 2.png are real 60 by 40 PNGs. 3.txt stays an empty file, so it cannot
			// be decoded as an image.
			File f = tmp.newFile(i + (i < 3 ? ".png" : ".txt"));
			if (i < 3) {
				ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
			}
			paths[i] = f.getPath();
		}
		MediaRows.paths = paths;
		// Registers MediaRows under the media authority, the one MediaStore URIs use, so the
		// chooser's query reaches these four rows.
		Robolectric.buildContentProvider(MediaRows.class).create("media");
		ImgChooseView chooser = new ImgChooseView(activity);
		show(chooser);
		GridView grid = (GridView) chooser.findViewById(R.id.grid);
		// All four rows get a cell, the text file included.
		assertEquals(4, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Clicking 2 a second time deselects it, leaving paths 0 and 1.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertArrayEquals(new String[] { paths[0], paths[1] }, chooser.getChoosedImgs());
		idle();

		// Thumbnails arrive asynchronously. The loop waits up to 100 rounds of 50 ms, 5 s in all,
		// for cell 2's bitmap, idling each time so results posted to the main looper are applied.
		for (int i = 0; i < 100 && thumb(grid, 2) == null; i++) {
			Thread.sleep(50);
			idle();
		}
		// The selected cell 1 shows its second child.
		assertEquals(View.VISIBLE, ((ViewGroup) grid.getChildAt(1)).getChildAt(1).getVisibility());
		assertNotNull(thumb(grid, 2));
		// The text file yields no bitmap.
		assertNull(thumb(grid, 3));
		chooser.destroy();
	}

	/**
	 * Each cell is a view group whose first child is the image. The drawable must be a
	 * BitmapDrawable, and its bitmap is null until a thumbnail is set.
	 */
	private static Bitmap thumb(GridView grid, int i) {
		return ((BitmapDrawable) ((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable()).getBitmap();
	}

	@Test
	public void charSwitcherReportsTouchedLetter() {
		CharSwitcher cs = new CharSwitcher(activity);
		cs.setOnTouchingLetterChangedListener(c -> log.add(c));
		// A fixed 30 by 270 px size keeps the touched positions comparable between runs.
		activity.setContentView(cs, new ViewGroup.LayoutParams(30, 270));
		idle();
		// y 25 is expected to report C and y 5 to report A. y 900, far below the view, reports the
		// last entry #, once for the move and once for the up.
		touch(cs, MotionEvent.ACTION_DOWN, 5, 25);
		touch(cs, MotionEvent.ACTION_MOVE, 5, 5);
		touch(cs, MotionEvent.ACTION_MOVE, 5, 900);
		touch(cs, MotionEvent.ACTION_UP, 5, 900);
		assertEquals("[C, A, #, #]", log.toString());
	}

	@Test
	public void chooserReportsChosenItem() {
		Chooser chooser = new Chooser(activity);
		chooser.setOnItemChooseListener(i -> log.add(i));
		chooser.addContent(Arrays.asList("全部", "违法", "路况"));
		ViewGroup items = (ViewGroup) chooser.getChildAt(0);
		// Two clicks on item 2 leave a single 2 after the 0 in the log, so clicking the chosen
		// item again is not reported.
		items.getChildAt(2).performClick();
		items.getChildAt(2).performClick();
		assertEquals("[0, 2]", log.toString());
		assertEquals(2, chooser.getChoosedIndex());
		// The chosen item's text turns white while the others use #0c78bd.
		assertEquals(Color.WHITE, ((TextView) items.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.parseColor("#0c78bd"), ((TextView) items.getChildAt(0)).getCurrentTextColor());
		// Loading a new list, here of two items, sets the choice back to 0.
		chooser.addContent(Arrays.asList("全部", "违法"));
		assertEquals(0, chooser.getChoosedIndex());
	}

	@Test
	public void switcherTogglesOnRelease() {
		// The switch is 100 by 30 px and is never attached, so touches and draws go to it
		// directly.
		Switcher sw = new Switcher(activity, 100, 30);
		sw.setOnChangedListener((s, on) -> log.add(on));
		slide(sw, 10, 80, 10);
		// Ending at 70, still in the right half, adds nothing; sliding back to 10 logs false.
		slide(sw, 80, 70, 10);
		slide(sw, 80, 10, 10);
		assertEquals("[true, false]", log.toString());
		// This drag is ended by a cancel rather than an up; afterwards the test checks the
		// drawing, not the log.
		touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sw, MotionEvent.ACTION_MOVE, 80, 10);
		touch(sw, MotionEvent.ACTION_CANCEL, 80, 10);
		Bitmap bmp = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
		sw.draw(new Canvas(bmp));
		// After the cancelled drag, the point (25, 15) in the left half is expected to be drawn
		// white.
		assertEquals(Color.WHITE, bmp.getPixel(25, 15));
	}

	@Test
	public void volumnViewDrawsOneBarPerTenthOfVolume() {
		VolumnView vv = new VolumnView(activity);
		int w = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), h = MeasureSpec.makeMeasureSpec(96, MeasureSpec.EXACTLY);
		// Measured and laid out by hand to 100 by 96 px because the view is not attached.
		vv.measure(w, h);
		vv.layout(0, 0, 100, 96);
		Bitmap bmp = Bitmap.createBitmap(100, 96, Bitmap.Config.ARGB_8888);
		vv.setVolumeValue(8192);
		vv.draw(new Canvas(bmp));
		// 8192 lights the pixel at y 53 but leaves y 43 transparent, so bars are lit from the
		// bottom up; 40000 reaches y 3 near the top.
		assertEquals(Color.WHITE, bmp.getPixel(2, 53));
		assertEquals(0, bmp.getPixel(2, 43));
		vv.setVolumeValue(40000);
		// The bitmap is not cleared between draws, so only a pixel newly lit by the louder volume
		// is asserted.
		vv.draw(new Canvas(bmp));
		assertEquals(Color.WHITE, bmp.getPixel(2, 3));
		vv.stopFresh();
	}
}
