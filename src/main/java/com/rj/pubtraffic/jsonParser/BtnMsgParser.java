/*
 * Builds BtnMsg objects from JSON button descriptions and follows nested button lists recursively.
 * setListBtnMsg parses each array element into a string map and passes it to setBtnMsg. setBtnMsg
 * copies the known keys into a BtnMsg. For "subBtns", "shortcutBtns", "view" and "siderView" it
 * parses the nested JSON arrays and calls setListBtnMsg or itself again, so each nested level
 * builds its own BtnMsg objects. getDrawable turns image keys into drawables using
 * RjwidgetConfig.ResourcePath and the context given to the constructor.
 */
package com.rj.pubtraffic.jsonParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.bean.BtnMsg;
import com.rj.bean.ViewMsg;
import com.rj.rjwidget.config.RjwidgetConfig;
import com.rj.tools.GetResourceIdFromR;
import com.rj.tools.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BtnMsgParser {
	public static final String TAG = "BtnMsgParser";
	/**
	 * Read by getDrawable for resources, display density and package name. A null context makes
	 * any image key throw, because getDrawable calls context.getResources() before its try block.
	 */
	public Context context = null;

	public BtnMsgParser(Context context) {
		this.context = context;
	}

	// 解析List<BtnMsg>
	public List<BtnMsg> setListBtnMsg(String[] jsonArray) {
		// The result is null, not an empty list, when the array is null or has no elements.
		// Callers such as setSubBtns can therefore receive null.
		List<BtnMsg> btnMsgList = null;
		if (jsonArray != null && jsonArray.length > 0) {
			btnMsgList = new ArrayList<BtnMsg>();
			for (int i = 0; i < jsonArray.length; i++) {
				// Each element must be a JSON object. Its values are read as strings, so nested
				// arrays and objects arrive as raw JSON text that setBtnMsg parses again.
				HashMap<String, String> jsonHm = JSON.parseObject(jsonArray[i],
						new TypeReference<HashMap<String, String>>() {
						});
				btnMsgList.add(setBtnMsg(jsonHm));
			}
			return btnMsgList;
		}
		return btnMsgList;
	}

	// 解析Btnmsg
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private BtnMsg setBtnMsg(HashMap<String, String> jsonHm) {
		// A key that is absent leaves the matching BtnMsg property at its default. Keys that are
		// present are applied in this order.
		BtnMsg btnMsg = new BtnMsg();
		// 设置编码
		if (jsonHm.containsKey("id"))
			btnMsg.setNumber(jsonHm.get("id"));

		// 设置类型
		if (jsonHm.containsKey("btnType")) {

		}

		// 设置Btn的背景
		if (jsonHm.containsKey("beforeImg")) {
			// The image value is taken as a file name under ResourcePath. For example,
			// "bg_home.png" becomes ResourcePath + "/bg_home.png", and getDrawable first tries a
			// drawable resource named "bg_home".
			btnMsg.setNormalBg(getDrawable(RjwidgetConfig.ResourcePath + "/"
					+ jsonHm.get("beforeImg")));
		}
		if (jsonHm.containsKey("afterImg")) {
			btnMsg.setTouchedBg(getDrawable(RjwidgetConfig.ResourcePath + "/"
					+ jsonHm.get("afterImg")));
		}
		if (jsonHm.containsKey("disableImg")) {
			// An empty disableImg value leaves the disable image unset. beforeImg and afterImg
			// have no such check.
			if(!TextUtils.isEmpty(jsonHm.get("disableImg")))
				btnMsg.setDisableImg(getDrawable(RjwidgetConfig.ResourcePath + "/"
					+ jsonHm.get("disableImg")));
		}
		if (jsonHm.containsKey("name")) {
			btnMsg.setBtnText(jsonHm.get("name"));
			// The same name is used both as the button text and as the push alias.
			btnMsg.setPushAlias(jsonHm.get("name"));
		}
		if (jsonHm.containsKey("summary")) {
			btnMsg.setBtnSubText(jsonHm.get("summary"));
		}
		if (jsonHm.containsKey("roleid")) {
			btnMsg.setPushTag(jsonHm.get("roleid"));
		}
		// 设置是否有图标
		if (jsonHm.containsKey("icon")) {

		}

		// 设置图标的位置
		if (jsonHm.containsKey("iconpos")) {

		}

		// 设置点击事件
		if (jsonHm.containsKey("clickEvent")) {
			btnMsg.setClickEvent(jsonHm.get("clickEvent"));
		}

		// 设置是否可用
		if (jsonHm.containsKey("enable")) {
			// Boolean.valueOf returns true only for "true", ignoring case. Any other text,
			// including null, gives false.
			btnMsg.setEnable(Boolean.valueOf(jsonHm.get("enable")));
		}
		// 设置请求网址
		if (jsonHm.containsKey("url")) {
			String url = jsonHm.get("url");
			if (!TextUtils.isEmpty(url)) {
				// A relative address gets RjwidgetConfig.preUrl in front: "news/list" becomes
				// preUrl + "news/list". Values starting with "http", which includes "https", are
				// kept as they are. An empty or null url is stored without change.
				if (!url.startsWith("http")) {
					url = RjwidgetConfig.preUrl + url;
				}
			}
			btnMsg.setUrl(url);
		}
		// When both keys are present, "img" wins over "imgUrl".
		if (jsonHm.containsKey("img")) {
			btnMsg.setImgUrl(jsonHm.get("img"));
		} else if (jsonHm.containsKey("imgUrl")) {
			btnMsg.setImgUrl(jsonHm.get("imgUrl"));
		}

		if (jsonHm.containsKey("requestUrl")) {
			btnMsg.setRequestUrl(jsonHm.get("requestUrl"));
		}

		if (jsonHm.containsKey("subBtns")) {
			// subBtns holds a JSON array of object strings. An empty array stores null as the
			// sub-button list, via setListBtnMsg.
			String[] jsonArray = JSON.parseObject(jsonHm.get("subBtns"),
					new TypeReference<String[]>() {
					});
			btnMsg.setSubBtns(setListBtnMsg(jsonArray));
		}
		if (jsonHm.containsKey("shortcutBtns")) {
			// Each shortcut entry becomes a map with "Title" and "Ico" from its divider object,
			// and "Content" with the buttons parsed from its data array.
			String[] jsonArray = JSON.parseObject(jsonHm.get("shortcutBtns"),
					new TypeReference<String[]>() {
					});
			List<HashMap<String, Object>> lbtn = null;
			// An empty shortcutBtns array leaves lbtn null, so setShortcutBtns receives null
			// instead of an empty list.
			if (jsonArray.length > 0) {
				lbtn = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length; i++) {
					HashMap<String, String> jsonHm2 = JSON.parseObject(
							jsonArray[i],
							new TypeReference<HashMap<String, String>>() {
							});
					HashMap<String, Object> btnHm = new HashMap<String, Object>();

					// When divider is missing, parsing gives null and the entry is built without
					// Title or Ico keys.
					HashMap<String, String> jsonHm3 = JSON.parseObject(
							jsonHm2.get("divider"),
							new TypeReference<HashMap<String, String>>() {
							});

					if (jsonHm3 != null) {
						// Title defaults to "" when the divider has no title.
						String title = "";
						if (jsonHm3.containsKey("title")) {
							title = jsonHm3.get("title");
						}
						btnHm.put("Title", title);
						// Ico stays null when "ico" is absent, empty, or getDrawable cannot load
						// it.
						Drawable d = null;
						if (jsonHm3.containsKey("ico")) {
							Log.v(TAG, "icon drawable path = "
									+ RjwidgetConfig.ResourcePath + "/"
									+ jsonHm3.get("ico"));
							if(!TextUtils.isEmpty(jsonHm3.get("ico"))){
								d = getDrawable(RjwidgetConfig.ResourcePath + "/"
										+ jsonHm3.get("ico"));
							}
						}
						Log.v(TAG, "parserjson drawable = " + d);
						btnHm.put("Ico", d);
					}
					String[] jsonArray2 = JSON.parseObject(
							jsonHm2.get("data"),
							new TypeReference<String[]>() {
							});
					Log.v(TAG, "jsonHm2.get(\"data\") = " + jsonHm2.get("data"));
					Log.v(TAG, "Title = " + jsonHm2.get("type"));
					List<BtnMsg> btnL = setListBtnMsg(jsonArray2);
					if (jsonArray2 != null && jsonArray2.length > 0) {
						Log.v(TAG, "jsonArray = " + jsonArray2[0]);
					}
					// Content is null when data is missing or an empty array.
					btnHm.put("Content", btnL);
					lbtn.add(btnHm);
				}
			}
			btnMsg.setShortcutBtns(lbtn);
		}

		// 将View置入主页面
		if (jsonHm.containsKey("view")) {
			// Each view entry becomes a ViewMsg with type, size and item buttons. Unlike
			// shortcutBtns, viewList is always a list, empty when the array is empty.
			String[] viewArray = JSON.parseObject(jsonHm.get("view"),
					new TypeReference<String[]>() {
					});
			List<ViewMsg> viewList = new ArrayList<ViewMsg>();
			for (int i = 0; i < viewArray.length; i++) {
				HashMap<String, String> jsonHm2 = JSON.parseObject(
						viewArray[i], new TypeReference<HashMap<String, String>>() {
						});
				// 输出JSON转换的对象
				Log.v(TAG, "【viewArray[" + i + "]】" + viewArray[i]);
				ViewMsg vm = new ViewMsg();
				// 设置View的类型
				if (jsonHm2.containsKey("type")) {
					vm.setType(jsonHm2.get("type"));
				}
				// 设置View的Size;
				if (jsonHm2.containsKey("size")) {
					vm.setSize(jsonHm2.get("size"));
				}
				// 设置View的数据
				if (jsonHm2.containsKey("data")) {
					String[] btnMsgArray = JSON.parseObject(
							jsonHm2.get("data"),
							new TypeReference<String[]>() {
							});
					// A "data" array with no elements gives an empty item list, not null.
					List<BtnMsg> btnList = new ArrayList<BtnMsg>();

					for (int j = 0; j < btnMsgArray.length; j++) {

						HashMap<String, String> jsonHm3 = JSON.parseObject(
								btnMsgArray[j],
								new TypeReference<HashMap<String, String>>() {
								});
						Log.v(TAG, "【btnMsgArray[" + j + "]】"
								+ btnMsgArray[j]);
						// Items go through setBtnMsg directly, so each item can carry its own
						// sub-buttons, shortcuts or views.
						btnList.add(setBtnMsg(jsonHm3));
					}
					vm.setItemsList(btnList);
				}

				viewList.add(vm);
			}
			btnMsg.setViewList(viewList);
		}
		// 侧边栏
		if (jsonHm.containsKey("siderView")) {

			// Built the same way as "view", but stored through setSiderList.
			String[] viewArray = JSON.parseObject(jsonHm.get("siderView"),
					new TypeReference<String[]>() {
					});
			List<ViewMsg> siderViewList = new ArrayList<ViewMsg>();
			for (int i = 0; i < viewArray.length; i++) {
				HashMap<String, String> jsonHm2 = JSON.parseObject(
						viewArray[i], new TypeReference<HashMap<String, String>>() {
						});
				ViewMsg vm = new ViewMsg();
				// 设置View的类型
				if (jsonHm2.containsKey("type")) {
					vm.setType(jsonHm2.get("type"));
				}
				// 设置View的Size;
				if (jsonHm2.containsKey("size")) {
					vm.setSize(jsonHm2.get("size"));
				}
				// 设置View的数据
				if (jsonHm2.containsKey("data")) {

					String[] btnMsgArray = JSON.parseObject(
							jsonHm2.get("data"),
							new TypeReference<String[]>() {
							});
					List<BtnMsg> btnList = new ArrayList<BtnMsg>();
					for (int j = 0; j < btnMsgArray.length; j++) {
						HashMap<String, String> jsonHm3 = JSON.parseObject(
								btnMsgArray[j],
								new TypeReference<HashMap<String, String>>() {
								});
						btnList.add(setBtnMsg(jsonHm3));
					}
					vm.setItemsList(btnList);
				}
				siderViewList.add(vm);
			}
			btnMsg.setSiderList(siderViewList);
		}

		return btnMsg;
	}

	/**
	 * Returns null for an empty path or a missing file. Exceptions are caught and logged, and the
	 * result is then null or a resource drawable that was already loaded.
	 */
	private Drawable getDrawable(String path) {
		Log.v(TAG, "【文件路径】" + path);
		Drawable drawable = null;
		if (TextUtils.isEmpty(path)) {
			drawable = null;
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float densityX = dm.density;
			try {
				// The resource name is the text between the last "/" and the last ".". For
				// "/res/icon_home.png", the substring is "/icon_home" and becomes "icon_home".
				// Without a dot after the last slash, resourceName stays null and only the file is
				// tried.
				int start = path.lastIndexOf("/");
				int end = path.lastIndexOf(".");
				Log.v(TAG, "【文件名索引】start = " + start + "  end = " + end);
				String resourceName = null;
				if (start < end) {
					resourceName = path.substring(start, end).replace("/", "");
				}
				Log.v(TAG, "【资源名称】" + resourceName);
				if (!TextUtils.isEmpty(resourceName)) {
					// 先按文件名在R中查找资源id
					int resourceID = GetResourceIdFromR
							.getDrawableId(context.getPackageName(),
									resourceName);
					// An id greater than zero means a drawable with that name exists in the
					// package.
					if (resourceID > 0) {
						drawable = context.getResources().getDrawable(
								resourceID);
						if (drawable != null) {
							// The drawable is converted to a bitmap and redrawn through the matrix
							// that ImageUtils builds from the bitmap and screen density.
							Bitmap bitmap = ImageUtils
									.convertDrawable2Bitmap(drawable);
							Matrix matrix = ImageUtils
									.getScaleMatrixByBitmap(bitmap, densityX);
							// 按照与dpi进行缩放
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							drawable = ImageUtils.convertBitmap2Drawable(
									context, bitmap);
							Log.v(TAG, "【从Resource里获取】" + resourceName
									+ "  width = " + drawable.getIntrinsicWidth()
									+ "  height = "
									+ drawable.getIntrinsicHeight());
							// Returning here skips the file fallback entirely.
							return drawable;
						}
					}
				}
				// Reached when there is no usable name, no resource id, or the resource drawable
				// was null.
				if (drawable == null) {
					File file = new File(path);
					if (!file.exists()) {
						Log.v(TAG, "【文件不存在】");
						drawable = null;
					} else {
						FileInputStream fis = new FileInputStream(file);
						Bitmap bitmap;
						// The finally block closes the stream even when decoding throws. If
						// decodeStream returns null, the next bitmap call throws, and the generic
						// catch leaves drawable null.
						try {
							bitmap = BitmapFactory.decodeStream(fis);
						} finally {
							fis.close();
						}
						Matrix matrix = ImageUtils
								.getScaleMatrixByBitmap(bitmap, densityX);
						// 按照与dpi进行缩放
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						drawable = new BitmapDrawable(context.getResources(),
								bitmap);
						Log.v(TAG, "【从资源目录里获取】" + resourceName + "  width = "
								+ drawable.getIntrinsicWidth() + "  height = "
								+ drawable.getIntrinsicHeight());
					}
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, "【getDraw找不到文件】");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "【其他异常】");
				e.printStackTrace();
			}

		}
		return drawable;
	}
}
