/*
 * A vertical layout that inflates img_chooser and sets up its top bar with a back button and a
 * green send button. It fills a grid with the file paths of the images the MediaStore lists on
 * external storage. The paths go as an array to a PhotoWallAdapter, which also serves as the
 * grid's item-click listener. getChoosedImgs and destroy both forward to that adapter. All of this
 * happens in the constructor, so the media query runs on whichever thread creates the view.
 */
package com.rj.widget.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.adapter.PhotoWallAdapter;
import com.rj.rjwidget.R;
import com.rj.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class ImgChooseView extends LinearLayout {
	private final String TAG = "ImgChooseView";
	private GridView grid;
	private TopBar topBar;

	private String[] imgPaths;
	private PhotoWallAdapter adapter = null;
	private boolean isAnim = false;
	private Context context;

	public ImgChooseView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ImgChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflating with this as root attaches the layout's children directly to this view, so the
		// findViewById calls below can find the grid and the top bar.
		LayoutInflater.from(context).inflate(R.layout.img_chooser, this);
		grid = (GridView) findViewById(R.id.grid);
		topBar = (TopBar) findViewById(R.id.topbar);

		topBar.setTitle("选择图片");
		topBar.setTitleTextColor(Color.WHITE);
		topBar.setBackgroundColor(getResources().getColor(R.color.theme_color));
		// 左边按钮
		topBar.setTitleTextColor(Color.parseColor("#ffffff"));
		@SuppressWarnings("deprecation")
		Drawable fanhui = getResources().getDrawable(R.drawable.fanhui_normal);
		@SuppressWarnings("deprecation")
		Drawable fanhuiHover = getResources().getDrawable(
				R.drawable.fanhui_hover);
		topBar.addLeftBtn(fanhui, fanhuiHover, null, null, "返回", true);
		// 右边按钮
		topBar.addRightBtn(null, null, null, null, "发送", true);
		TextView rightBtn = topBar.getRightBtn();
		rightBtn.setBackgroundResource(R.drawable.titlebar_green_btn);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts 5dp to pixels with rounding, e.g. density 3 gives 15.5, truncated to 15.
		int padding = (int) (5.0f * metrics.density + 0.5f);
		rightBtn.setPadding(padding, padding, padding, padding);
		// The cast requires the right button to sit in a RelativeLayout; the margins are written
		// into its existing params object.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn
				.getLayoutParams();
		params.setMargins(0, padding, padding, padding);
		// ======获取本地图片数据======
		List<String> list = initCursor();
		int size = list.size();
		imgPaths = new String[size];
		for (int i = 0; i < size; i++) {
			imgPaths[i] = list.get(i);
		}
		adapter = new PhotoWallAdapter(context, 0, imgPaths, grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(adapter);
	}

	@SuppressWarnings("deprecation")
	private List<String> initCursor() {
		Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = null;
		String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media._ID, };
		Cursor mCursor = null;
		mContentResolver = context.getContentResolver();
		// With no selection and no sort order, every image row comes back in the provider's
		// default order; only the DATA column is read below.
		mCursor = mContentResolver.query(mUri, STORE_IMAGES, null, null, null);
		BitmapFactory.Options opts = new BitmapFactory.Options();

		List<String> list = new ArrayList<String>();
		// A null cursor or an empty result leaves the list empty, and the grid then shows no
		// images.
		if (mCursor != null && mCursor.moveToFirst()) {
			String imgPath;
			int imgClo = mCursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			int id_index = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
			do {
				imgPath = mCursor.getString(imgClo);
				list.add(imgPath);
			} while (mCursor.moveToNext());
		}
		// The cursor is closed after the rows are read.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return list;
	}

	/**
	 * This is the same PhotoWallAdapter that was set on the grid in initView.
	 */
	public ListAdapter getAdapter() {
		return grid.getAdapter();
	}

	public TopBar getTopBar() {
		return topBar;
	}

	public boolean isAnim() {
		return isAnim;
	}

	/**
	 * The flag is only stored here and returned by isAnim.
	 */
	public void setAnimState(boolean isAnim) {
		this.isAnim = isAnim;
	}

	/**
	 * 获得被选择了的图片
	 * 
	 * @return 被选择的图片路径
	 */
	public String[] getChoosedImgs() {
		return adapter.getBackImgs();
	}

	/**
	 * 取消所有加载图片的异步任务和线程
	 */
	public void destroy() {
		adapter.cancelAllTasks();
	}
}
