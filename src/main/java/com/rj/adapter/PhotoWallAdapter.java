/*
 * getView shows a cached thumbnail for each path, or starts a LoadImgTask for it. The task decodes
 * the file off the main thread, caches the bitmap and sets it on whichever image view still
 * carries that path as its tag. The tasks set holds at most one task per path and is touched only
 * on the main thread, since loadImg runs from getView and onPostExecute runs on the UI thread.
 * Clicks toggle paths in choosedImgs, which drives both the check marks and getBackImgs.
 */
package com.rj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.tools.PhotoTool;
import com.rj.widget.SquareImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 照片墙：网格显示本地图片的缩略图，点击选中/取消选中。缩略图在后台线程按格子宽度采样解码，解码结果放入内存缓存。
 */
public class PhotoWallAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
	// 格子宽度未知(网格尚未布局)时的缩略图边长
	private final int DEFAULT_THUMB_SIZE = 200;

	/**
	 * Used for the column width that sizes decodes and to find a path's image view by its tag.
	 */
	private GridView grid;
	/**
	 * Sizes are counted in bytes, so a 256 MB heap allows 32 MB of thumbnails before the least
	 * recently used ones are evicted.
	 */
	private LruCache<String, Bitmap> imgCache;
	/**
	 * Decodes in flight; loadImg checks it so a path that is drawn again while loading doesn't
	 * start a second decode.
	 */
	private Set<LoadImgTask> tasks = new HashSet<LoadImgTask>();
	/**
	 * A list rather than a set, so getBackImgs can return paths in the order they were picked.
	 */
	private List<String> choosedImgs = new ArrayList<String>();

	public PhotoWallAdapter(Context context, int textViewResourceId, String[] objects, GridView grid) {
		super(context, textViewResourceId, objects);
		this.grid = grid;
		// 缓存最多占可用内存的1/8
		imgCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			FrameLayout frl = new FrameLayout(getContext());
			holder.imv = new SquareImageView(getContext());
			holder.imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imv.setBackgroundColor(Color.parseColor("#dddddd"));
			frl.addView(holder.imv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			holder.txvCheck = new TextView(getContext());
			holder.txvCheck.setText("√");
			holder.txvCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.txvCheck.setTextColor(Color.WHITE);
			holder.txvCheck.setBackgroundColor(Color.parseColor("#4caf50"));
			holder.txvCheck.setGravity(Gravity.CENTER);
			// Converts 6 dp to pixels, and the +0.5 rounds; at density 3.0 it gives 18.5, which
			// becomes 18.
			int padding = (int) (6 * getContext().getResources().getDisplayMetrics().density + 0.5f);
			holder.txvCheck.setPadding(padding, 0, padding, 0);
			frl.addView(holder.txvCheck, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			convertView = frl;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The path tag lets a finished task find the image view still showing this path.
		holder.imv.setTag(path);
		// Set on every bind because recycled cells may still show the previous path's mark.
		holder.txvCheck.setVisibility(choosedImgs.contains(path) ? View.VISIBLE : View.GONE);
		Bitmap bmp = imgCache.get(path);
		// A cache miss sets null, which clears a recycled cell's old picture while the new one
		// loads.
		holder.imv.setImageBitmap(bmp);
		if (bmp == null) {
			loadImg(path);
		}
		return convertView;
	}

	private void loadImg(String path) {
		for (LoadImgTask task : tasks) {
			if (task.path.equals(path)) {
				return;
			}
		}
		// The column width is 0 before the grid has been laid out, so the first decodes use 200
		// instead.
		int size = grid.getColumnWidth() > 0 ? grid.getColumnWidth() : DEFAULT_THUMB_SIZE;
		LoadImgTask task = new LoadImgTask(path, size);
		tasks.add(task);
		task.execute();
	}

	/**
	 * 点击切换选中状态
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = getItem(position);
		// remove returns false when the path wasn't chosen, so a single call either unselects it
		// or falls through to add it.
		if (!choosedImgs.remove(path)) {
			choosedImgs.add(path);
		}
		// Rebinds the visible cells so the check marks follow the new selection.
		notifyDataSetChanged();
	}

	/**
	 * @return 被选中的图片路径，按选中的先后顺序
	 */
	public String[] getBackImgs() {
		return choosedImgs.toArray(new String[choosedImgs.size()]);
	}

	/**
	 * 取消所有未完成的缩略图加载任务
	 */
	public void cancelAllTasks() {
		for (LoadImgTask task : tasks) {
			// With false a decode already running finishes, but a cancelled AsyncTask skips
			// onPostExecute, so these tasks never remove themselves and the set is cleared here.
			task.cancel(false);
		}
		tasks.clear();
	}

	private class ViewHolder {
		ImageView imv;
		TextView txvCheck;
	}

	/**
	 * 后台解码一张缩略图
	 */
	private class LoadImgTask extends AsyncTask<Void, Void, Bitmap> {
		private final String path;
		private final int size;

		LoadImgTask(String path, int size) {
			this.path = path;
			this.size = size;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// A file that can't be read as an image leaves the bounds at 0 or below and produces
			// no bitmap.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			opts.inSampleSize = PhotoTool.computeSampleSize(opts, size, -1);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// Removes itself whether or not decoding worked, so a failed path can be tried again
			// on a later getView.
			tasks.remove(this);
			if (bmp == null) {
				return;
			}
			imgCache.put(path, bmp);
			// If the cell was recycled for another path, its tag no longer matches and nothing is
			// found, so the bitmap is only cached for the next bind.
			View v = grid.findViewWithTag(path);
			if (v instanceof ImageView) {
				((ImageView) v).setImageBitmap(bmp);
			}
		}
	}
}
