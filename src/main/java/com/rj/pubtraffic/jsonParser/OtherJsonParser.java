/*
 * Turns a nested JSON configuration into BtnMsg objects keyed by role id, for the one app section
 * chosen by rootKey. getJsonParserResult reads the array under rootKey and hands each entry's data
 * array to getBtnMsg. getBtnMsg picks one of several layouts by rootKey and builds each button
 * with setBtnMsg. setBtnMsg recurses into nested buttons, shortcut groups and views. Every level
 * is read as String[] or HashMap<String,String>, so nested objects come back as JSON text and are
 * parsed again. getDrawable loads image paths first as packaged drawable resources named after the
 * file, then from disk, scaled by screen density.
 */
package com.rj.pubtraffic.jsonParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class OtherJsonParser {
	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String TAG = "IndexJsonParser";
	/**
	 * Keys read from each entry of the array under rootKey: the role id that becomes the result
	 * map key, and the button data array.
	 */
	public static final String DATA_KEY = "data";
	public static final String ROLDID_KEY = "roldId";
	/**
	 * Accepted rootKey values; each selects a branch in getBtnMsg. MESSAGE matches a branch with
	 * an empty body, so those entries get a BtnMsg with nothing set.
	 */
	public static final String MAIN = "home";
	public static final String FOUND = "find";
	public static final String HELP = "help";
	public static final String TRAFFIC = "traffic";
	public static final String MESSAGE = "message";
	public static final String MY = "my";
	
	/**
	 * Supplies resources, package name and display density to getDrawable.
	 */
	private Context context = null;
	/**
	 * Fixed at construction; it is both the top-level JSON key to read and the selector for the
	 * getBtnMsg layout.
	 */
	private String rootKey = null;
	
	public OtherJsonParser(Context context,String rootKey){
		this.context = context;
		this.rootKey = rootKey;
	}
	
	
	/**
	 * 解析列表元素Json数据
	 * @param jsonString  列表元素Json数据
	 * @return
	 */
	public HashMap<String,BtnMsg> getJsonParserResult(String jsonString){
		// Stays empty when the top-level object has no rootKey entry.
		HashMap<String,BtnMsg> result = new HashMap<String,BtnMsg>();
		// The top level must be a JSON object; only the value under rootKey is used and other keys
		// are ignored.
		HashMap<String,String> hm1 = JSON.parseObject(jsonString,new TypeReference<HashMap<String,String>>(){});
		if(hm1.containsKey(rootKey)){
			String jsonStr1 = hm1.get(rootKey);
			String[] jsonArray = getJsonArray(jsonStr1);
			for(int i = 0;i<jsonArray.length;i++){
				// Both stay null when their keys are absent. An entry without roldId is stored
				// under the null key, and a repeated roldId overwrites the earlier entry.
				String roldId = null;
				String dataJson = null;
				HashMap<String,String> hm2 = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String,String>>(){});
				if(hm2.containsKey(ROLDID_KEY)){
					roldId = hm2.get(ROLDID_KEY);
				}
				if(hm2.containsKey(DATA_KEY)){
					dataJson = hm2.get(DATA_KEY);
				}
				String[] dataArray = getJsonArray(dataJson);
				// getBtnMsg returns null for a null or empty array, so such a role maps to null
				// rather than being left out.
				BtnMsg btnMsg = getBtnMsg(dataArray);
				result.put(roldId,btnMsg);
			}
		}
		return result;
	}
	
	/**
	 * 获得Json数组
	 * @param jsonString
	 * @return
	 */
	private String[] getJsonArray(String jsonString){
		// Each element arrives as a string, so callers parse every element again into a map.
		return JSON.parseObject(jsonString, new TypeReference<String[]>(){});
	}
	
	/**
	 * 反序列化按钮元素数据
	 * @param jsonArray
	 * @return
	 */
	private BtnMsg getBtnMsg(String[] jsonArray) {
		// Null unless the array has elements; otherwise exactly one of viewList, shortcutBtns or
		// siderList is filled, depending on rootKey.
		BtnMsg btnMsg = null;
		if (jsonArray != null && jsonArray.length != 0) {
			btnMsg = new BtnMsg();
			// Each element is a view with optional type, size, data and url; data is an array of
			// button objects built by setBtnMsg.
			if(MAIN.equals(rootKey)||FOUND.equals(rootKey)||HELP.equals(rootKey)){
				List<ViewMsg> viewList = new ArrayList<ViewMsg>();
				for (int i = 0; i < jsonArray.length; i++) {
					HashMap<String, String> jsonHm2 = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String, String>>() {});
					Log.v(TAG, "【viewArray[" + i + "]】" + jsonArray[i]);
					ViewMsg vm = new ViewMsg();
					if (jsonHm2.containsKey("type")) {
						vm.setType(jsonHm2.get("type"));
					}
					if (jsonHm2.containsKey("size")) {
						vm.setSize(jsonHm2.get("size"));
					}
					if (jsonHm2.containsKey("data")) {
						String[] btnMsgArray = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>() {});
						List<BtnMsg> btnList = new ArrayList<BtnMsg>();
						for (int j = 0; j < btnMsgArray.length; j++) {
							HashMap<String, String> jsonHm3 = JSON.parseObject(btnMsgArray[j], new TypeReference<HashMap<String, String>>() {});
							Log.v(TAG, "【btnMsgArray[" + j + "]】" + btnMsgArray[j]);
							btnList.add(setBtnMsg(jsonHm3));
						}
						vm.setItemsList(btnList);
					}
					// Only this branch reads a view-level url; the MY branch and the view parsing
					// in setBtnMsg do not.
					if (jsonHm2.containsKey("url")) {
						vm.setUrl(jsonHm2.get("url"));
					}
					viewList.add(vm);
				}
				btnMsg.setViewList(viewList);
			}else if(TRAFFIC.equals(rootKey)){
				// Each element is a group holding a divider object (title, ico) and a data array
				// of buttons. A group is stored as a map with keys Title, Ico and Content.
				List<HashMap<String, Object>> lbtn = new ArrayList<HashMap<String, Object>>();
				for(int i = 0;i<jsonArray.length;i++){
					HashMap<String,String> jsonHm2 = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String,String>>(){});
					//jsonHm2中包含divider、data
					HashMap<String,Object> btnHm = new HashMap<String,Object>();
					//解析divider下的title、ico
					HashMap<String,String> jsonHm3 = JSON.parseObject(jsonHm2.get("divider"), new TypeReference<HashMap<String,String>>(){});
					
					// Without a divider, the group map gets no Title or Ico key at all, only
					// Content.
					if(jsonHm3 != null){
						String title = "";
						Drawable drawable = null;
						if(jsonHm3.containsKey("title")){
							title = jsonHm3.get("title");
						}
						btnHm.put("Title", title);
						
						if(jsonHm3.containsKey("ico")){
							Log.v(TAG, "icon drawable path = "+RjwidgetConfig.ResourcePath +"/"+jsonHm3.get("ico"));
							// An empty ico leaves Ico set to null instead of loading a path that
							// ends in a bare slash.
							if(!TextUtils.isEmpty(jsonHm3.get("ico"))){
								drawable = this.getDrawable(RjwidgetConfig.ResourcePath +"/"+jsonHm3.get("ico"));
							}
						}
						Log.v(TAG, "parserjson drawable = "+drawable);
						btnHm.put("Ico", drawable);
					}
					
					String[] jsonArray2 = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>(){});
					Log.v(TAG, "jsonHm2.get(\"data\") = "+jsonHm2.get("data"));
					Log.v(TAG, "Title = "+jsonHm2.get("type"));
					// Content is null when data is missing or an empty array, because
					// setListBtnMsg returns null in both cases.
					List<BtnMsg> btnL = setListBtnMsg(jsonArray2);
					if(jsonArray2 != null && jsonArray2.length > 0){
						Log.v(TAG, "jsonArray = "+jsonArray2[0]);
					}
					btnHm.put("Content", btnL);
					
					lbtn.add(btnHm);
				}
				btnMsg.setShortcutBtns(lbtn);
			}else if(MESSAGE.equals(rootKey)){
				
			}else if(MY.equals(rootKey)){
				// Same view format as the home branch but without url; the result goes to the side
				// list instead of the view list.
				List<ViewMsg> siderViewList = new ArrayList<ViewMsg>();
				for(int i = 0;i<jsonArray.length;i++){
					HashMap<String,String> jsonHm2 = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String,String>>(){});
					ViewMsg vm = new ViewMsg();
					if(jsonHm2.containsKey("type")){
						vm.setType(jsonHm2.get("type"));
					}
					if(jsonHm2.containsKey("size")){
						vm.setSize(jsonHm2.get("size"));
					}
					if(jsonHm2.containsKey("data")){
						String[] btnMsgArray = JSON.parseObject(jsonHm2.get("data"),new TypeReference<String[]>(){});
						List<BtnMsg> btnList = new ArrayList<BtnMsg>();
						for(int j = 0;j<btnMsgArray.length;j++){
							HashMap<String,String> jsonHm3 = JSON.parseObject(btnMsgArray[j], new TypeReference<HashMap<String,String>>(){});
							btnList.add(setBtnMsg(jsonHm3));
						}
						vm.setItemsList(btnList);
					}
					siderViewList.add(vm);
				}
				btnMsg.setSiderList(siderViewList);
			}
		}
		return btnMsg;
	}

	/**
	 * 反序列化按钮数据
	 * @param jsonArray 按钮数据的JsonArray
	 * @return
	 */
	private List<BtnMsg> setListBtnMsg(String[] jsonArray) {
		// Callers get null, not an empty list, for a null or empty array.
		List<BtnMsg> btnMsgList = null;
		if(jsonArray != null && jsonArray.length > 0){
			btnMsgList = new ArrayList<BtnMsg>();
			for(int i = 0;i<jsonArray.length;i++){
				HashMap<String,String> jsonHm = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String,String>>(){});
				btnMsgList.add(setBtnMsg(jsonHm));
			}
		}
		
		return btnMsgList;
	}
	
	/**
	 * 反序列化按钮数据
	 * @param jsonHm
	 * @return
	 */
	private BtnMsg setBtnMsg(HashMap<String,String> jsonHm){
		// Every key is optional; an absent key leaves the matching BtnMsg property at its default.
		BtnMsg btnMsg = new BtnMsg();
		if(jsonHm.containsKey("id")){
			btnMsg.setNumber(jsonHm.get("id"));
		}
		if(jsonHm.containsKey("btnType")){
			
		}
		// Unlike disableImg, beforeImg and afterImg are loaded even when their value is empty.
		if(jsonHm.containsKey("beforeImg")){
			btnMsg.setNormalBg(getDrawable(RjwidgetConfig.ResourcePath +"/"+jsonHm.get("beforeImg")));
		}
		if(jsonHm.containsKey("afterImg")){
			btnMsg.setTouchedBg(getDrawable(RjwidgetConfig.ResourcePath +"/"+jsonHm.get("afterImg")));
		}
		if(jsonHm.containsKey("disableImg")){
			if(!TextUtils.isEmpty(jsonHm.get("disableImg"))){
				btnMsg.setDisableImg(getDrawable(RjwidgetConfig.ResourcePath +"/"+jsonHm.get("disableImg")));
			}
		}
		if(jsonHm.containsKey("name")){
			// The same name is used as the visible text and as the push alias.
			btnMsg.setBtnText(jsonHm.get("name"));
			//放置推送的Tag和Alias;
			btnMsg.setPushAlias(jsonHm.get("name"));
		}
		if(jsonHm.containsKey("summary")){
			btnMsg.setBtnSubText(jsonHm.get("summary"));
		}
		if(jsonHm.containsKey("roleid")){
			//放置推送的Tag和Alias;
			btnMsg.setPushTag(jsonHm.get("roleid"));
		}
		if(jsonHm.containsKey("icon")){
			
		}
		if(jsonHm.containsKey("iconpos")){
			
		}
		if(jsonHm.containsKey("clickEvent")){
			btnMsg.setClickEvent(jsonHm.get("clickEvent"));
		}
		if(jsonHm.containsKey("enable")){
			// Only the text "true", in any letter case, gives true; any other value, including
			// null, gives false.
			btnMsg.setEnable(Boolean.valueOf(jsonHm.get("enable")));
		}
		// Relative urls get RjwidgetConfig.preUrl prefixed; for example "news/list" becomes preUrl
		// + "news/list". Values starting with "http" (which covers "https") and empty values are
		// stored unchanged.
		if(jsonHm.containsKey("url")){
			String url = jsonHm.get("url");
			if(!TextUtils.isEmpty(url)){
				if(!url.startsWith("http")){
					url = RjwidgetConfig.preUrl+url;
				}
			}
			btnMsg.setUrl(url);
		}
		//图片Url
		if(jsonHm.containsKey("img")){
			// img wins when both img and imgUrl are present.
			btnMsg.setImgUrl(jsonHm.get("img"));
		}else if(jsonHm.containsKey("imgUrl")){
			btnMsg.setImgUrl(jsonHm.get("imgUrl"));
		}
		if(jsonHm.containsKey("requestUrl")){
			btnMsg.setRequestUrl(jsonHm.get("requestUrl"));
		}
		
		if(jsonHm.containsKey("subBtns")){
			String[] jsonArray = JSON.parseObject(jsonHm.get("subBtns"), new TypeReference<String[]>(){});
			// Recurses, so sub-buttons can have their own sub-buttons; an empty array yields null.
			btnMsg.setSubBtns(setListBtnMsg(jsonArray));
		}
		//快捷按钮配置数据
		if(jsonHm.containsKey("shortcutBtns")){
			
			// Same group format as the TRAFFIC branch of getBtnMsg, attached to this single
			// button.
			String[] jsonArray = JSON.parseObject(jsonHm.get("shortcutBtns"), new TypeReference<String[]>(){});
			List<HashMap<String, Object>> lbtn = null;
			// An empty array leaves lbtn null, so setShortcutBtns receives null rather than an
			// empty list.
			if(jsonArray.length > 0){
				lbtn = new ArrayList<HashMap<String, Object>>();
				for(int i = 0;i<jsonArray.length;i++){
					HashMap<String,String> jsonHm2 = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String,String>>(){});
					//jsonHm2中包含divider、data
					HashMap<String,Object> btnHm = new HashMap<String,Object>();
					//解析divider下的title、ico
					HashMap<String,String> jsonHm3 = JSON.parseObject(jsonHm2.get("divider"), new TypeReference<HashMap<String,String>>(){});
					
					if(jsonHm3 != null){
						String title = "";
						Drawable drawable = null;
						if(jsonHm3.containsKey("title")){
							title = jsonHm3.get("title");
						}
						btnHm.put("Title", title);
						
						if(jsonHm3.containsKey("ico")){
							Log.v(TAG, "icon drawable path = "+RjwidgetConfig.ResourcePath +"/"+jsonHm3.get("ico"));
							if(!TextUtils.isEmpty(jsonHm3.get("ico"))){
								drawable = this.getDrawable(RjwidgetConfig.ResourcePath +"/"+jsonHm3.get("ico"));
							}
						}
						Log.v(TAG, "parserjson drawable = "+drawable);
						btnHm.put("Ico", drawable);
					}
					
					String[] jsonArray2 = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>(){});
					Log.v(TAG, "jsonHm2.get(\"data\") = "+jsonHm2.get("data"));
					Log.v(TAG, "Title = "+jsonHm2.get("type"));
					List<BtnMsg> btnL = setListBtnMsg(jsonArray2);
					if(jsonArray2 != null && jsonArray2.length > 0){
						Log.v(TAG, "jsonArray = "+jsonArray2[0]);
					}
					btnHm.put("Content", btnL);
					
					lbtn.add(btnHm);
				}
				
			}
			
			btnMsg.setShortcutBtns(lbtn);
		}
		//指定的View数据
		if(jsonHm.containsKey("view")){
			// Builds the same view layout as the home branch, minus url. Nested buttons go back
			// through setBtnMsg, so views and buttons can nest to any depth.
			String[] viewArray = JSON.parseObject(jsonHm.get("view"), new TypeReference<String[]>(){});
			List<ViewMsg> viewList = new ArrayList<ViewMsg>();
			for(int i = 0;i<viewArray.length;i++){
				HashMap<String,String> jsonHm2 = JSON.parseObject(viewArray[i], new TypeReference<HashMap<String,String>>(){});
				Log.v(TAG, "【viewArray["+i+"]】"+viewArray[i]);
				ViewMsg vm = new ViewMsg();
				if(jsonHm2.containsKey("type")){
					vm.setType(jsonHm2.get("type"));
				}
				if(jsonHm2.containsKey("size")){
					vm.setSize(jsonHm2.get("size"));
				}
				if(jsonHm2.containsKey("data")){
					String[] btnMsgArray = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>(){});
					List<BtnMsg> btnList = new ArrayList<BtnMsg>();
					for(int j = 0;j<btnMsgArray.length;j++){
						HashMap<String,String> jsonHm3 = JSON.parseObject(btnMsgArray[j], new TypeReference<HashMap<String,String>>(){});
						Log.v(TAG, "【btnMsgArray["+j+"]】"+btnMsgArray[j]);
						btnList.add(this.setBtnMsg(jsonHm3));
					}
					vm.setItemsList(btnList);
				}
				viewList.add(vm);
			}
			btnMsg.setViewList(viewList);
		}
		if(jsonHm.containsKey("siderView")){
			// Parsed the same way as view, but stored through setSiderList.
			String[] viewArray = JSON.parseObject(jsonHm.get("siderView"), new TypeReference<String[]>(){});
			List<ViewMsg> siderViewList = new ArrayList<ViewMsg>();
			for(int i = 0;i<viewArray.length;i++){
				HashMap<String,String> jsonHm2 = JSON.parseObject(viewArray[i], new TypeReference<HashMap<String,String>>(){});
				ViewMsg vm = new ViewMsg();
				if(jsonHm2.containsKey("type")){
					vm.setType(jsonHm2.get("type"));
				}
				if(jsonHm2.containsKey("size")){
					vm.setSize(jsonHm2.get("size"));
				}
				if(jsonHm2.containsKey("data")){
					String[] btnMsgArray = JSON.parseObject(jsonHm2.get("data"),new TypeReference<String[]>(){});
					List<BtnMsg> btnList = new ArrayList<BtnMsg>();
					for(int j = 0;j<btnMsgArray.length;j++){
						HashMap<String,String> jsonHm3 = JSON.parseObject(btnMsgArray[j], new TypeReference<HashMap<String,String>>(){});
						btnList.add(this.setBtnMsg(jsonHm3));
					}
					vm.setItemsList(btnList);
				}
				siderViewList.add(vm);
			}
			btnMsg.setSiderList(siderViewList);
		}
		return btnMsg;
	}
	
	private Drawable getDrawable(String path){
		// Returns a density-scaled drawable, or null when the path is empty, the file is missing
		// or loading fails.
		Log.v(TAG, "【文件路径】"+path);
		if(TextUtils.isEmpty(path)){
			return null;
		}
		Drawable d = null;
		// Density is passed to ImageUtils to build the scale matrix for both the resource and the
		// file case.
		float scale = context.getResources().getDisplayMetrics().density;
		try{
			// The resource name is the text between the last slash and the last dot. For
			// "res/icons/home_btn.png", start=9 and end=18; substring gives "/home_btn", and
			// removing the slash leaves "home_btn".
			int start = path.lastIndexOf("/");
			int end = path.lastIndexOf(".");
			Log.v(TAG, "【文件名索引】start = "+start+"  end = "+end);
			String name = null;
			// With no extension, or a dot only before the last slash, start >= end, so name stays
			// null and the resource lookup is skipped.
			if(start<end){
				name = path.substring(start, end).replace("/", "");
			}
			Log.v(TAG, "【资源名称】"+name);
			
			if(!TextUtils.isEmpty(name)){
				int drawableRes = GetResourceIdFromR.getDrawableId(context.getPackageName(), name);
				// A positive id means a drawable with that name exists in this package.
				if(drawableRes>0){
					d = context.getResources().getDrawable(drawableRes);
					if(d != null){
						Bitmap bitmap = ImageUtils.convertDrawable2Bitmap(d);
						Matrix matrix = ImageUtils.getScaleMatrixByBitmap(bitmap,scale);
						// Creates a copy scaled by the matrix, with filtering on, which then
						// replaces the original bitmap.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						d = ImageUtils.convertBitmap2Drawable(context, bitmap);
						Log.v(TAG, "【从Resource里获取】"+name+"  width = "+d.getIntrinsicWidth()+"  height = "+d.getIntrinsicHeight());
						// Returns early, so the file fallback runs only when no matching resource
						// exists.
						return d;
					}
				}
			}
			
			// 资源里没有时从文件读取
			if(d == null){
				// The full path, not just the name, is used to find the file on disk.
				File file = new File(path);
				if(!file.exists()){
					Log.v(TAG, "【文件不存在】");
					return null;
				}
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap;
				try{
					bitmap = BitmapFactory.decodeStream(fis);
				}finally{
					// The stream is closed even if decoding throws.
					fis.close();
				}
				// If decodeStream returns null for undecodable data, the next call throws; the
				// generic catch below logs it and the method returns null.
				Matrix matrix = ImageUtils.getScaleMatrixByBitmap(bitmap,scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				d = new BitmapDrawable(context.getResources(),bitmap);
				Log.v(TAG, "【从资源目录里获取】"+name+"  width = "+d.getIntrinsicWidth()+"  height = "+d.getIntrinsicHeight());
			}
		}catch(FileNotFoundException e){
			// Failures are logged and not rethrown; d is still null here, so the caller receives
			// null.
			Log.e(TAG, "【getDraw找不到文件】");
			e.printStackTrace();
		}catch(Exception e){
			Log.e(TAG, "【其他异常】");
			e.printStackTrace();
		}
		
		return d;
	}
	
}
