/*
 * Turns a JSON configuration string into button descriptions for one of three screen areas: a top
 * toolbar, a bottom footbar or a side panel. The constructor reads the outer object and handles
 * only the first key present, in the order toolbar, footbar, sider, so the fields of the other
 * areas stay null. Every button object passes through setBtnMsg, which calls setListBtnMsg or
 * itself for nested lists. Images are loaded by getDrawable, first from a drawable resource named
 * after the file, else from the file, and scaled by screen density. All parsing runs in the
 * constructor, so the getters only return stored results.
 */
package com.rj.tools;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParserJson {
	private final String TAG = "ParserJson";
	/**
	 * Read only by getDrawable, for resources and screen density.
	 */
	private Context context = null;
	
	private String topTitle = null;
	private BtnMsg topLeftBtnMsg = null;
	private BtnMsg topRightBtnMsg = null;
	
	private List<BtnMsg> footBtnList = null;
	
	private BtnMsg infoBtnMsg = null;
	private List<BtnMsg> infoBtnList = null;
	
	public ParserJson(Context context,String json){

		// Must be assigned before any parse step, because setBtnMsg reaches getDrawable, which
		// uses this context.
		this.context = context;
		// Values are typed as strings, so each nested object or array is kept as JSON text and
		// parsed again by the branch method that handles it.
		HashMap<String, String> jsonHm = JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {});

		// Only one branch runs: for {"toolbar":…,"footbar":…} only the title and top buttons are
		// filled, and getFootBtnList returns null.
		if(jsonHm.containsKey("toolbar")){//顶部工具栏
			startParserToolbarJson(jsonHm.get("toolbar"));
		}else if(jsonHm.containsKey("footbar")){//底部的工具栏
			startParserFootbarJson(jsonHm.get("footbar"));
		}else if(jsonHm.containsKey("sider")){//侧边栏
			startParserSiderJson(jsonHm.get("sider"));
		}

		
	}
	
	/**
	 * 开始解析头部工具栏
	 * @param jsonData
	 */
	private void startParserToolbarJson(String jsonData){
		// title, leftBtn and rightBtn are each optional; a missing key leaves its field null.
		HashMap<String, String> jsonHm = JSON.parseObject(jsonData, new TypeReference<HashMap<String, String>>() {});
		
		if(jsonHm.containsKey("title")){//标题
			topTitle = jsonHm.get("title");
		}
		if(jsonHm.containsKey("leftBtn")){//左侧按钮
			HashMap<String, String> secJsonHm = JSON.parseObject(jsonHm.get("leftBtn"), new TypeReference<HashMap<String, String>>() {});
			topLeftBtnMsg = setBtnMsg(secJsonHm);
		}
		if(jsonHm.containsKey("rightBtn")){
			HashMap<String, String> secJsonHm = JSON.parseObject(jsonHm.get("rightBtn"), new TypeReference<HashMap<String, String>>() {});
			topRightBtnMsg = setBtnMsg(secJsonHm);
		}
		
	}
	
	/**
	 * 开始解析底部工具栏
	 * @param jsonData
	 */
	private void startParserFootbarJson(String jsonData){
		// The footbar value must be an array whose elements are objects; an empty array leaves
		// footBtnList null.
		String[] jsonArray = JSON.parseObject(jsonData, new TypeReference<String[]>() {});
		footBtnList = setListBtnMsg(jsonArray);
	}
	
	/**
	 * 开始解析sider
	 * @param jsonData
	 */
	private void startParserSiderJson(String jsonData){
		// info holds one button, such as the avatar or page name, and list holds the module
		// buttons.
		HashMap<String, String> jsonHm = JSON.parseObject(jsonData, new TypeReference<HashMap<String, String>>() {});
		if(jsonHm.containsKey("info")){
			HashMap<String, String> infoJsonHm = JSON.parseObject(jsonHm.get("info"), new TypeReference<HashMap<String, String>>() {});
			Log.e(TAG, "infoJsonHm = " +infoJsonHm);
			infoBtnMsg = setBtnMsg(infoJsonHm);
		}
		if(jsonHm.containsKey("list")){
			startParserInfoListJson(jsonHm.get("list"));
		}
	}
	
	/**
	 * 开始解析sider list
	 * @param jsonData
	 */
	private void startParserInfoListJson(String jsonData){
		String[] jsonArray = JSON.parseObject(jsonData, new TypeReference<String[]>() {});
		infoBtnList = setListBtnMsg(jsonArray);
	}
	
	/**
	 * Returns null for a missing or empty array and a list for anything longer. Each element must
	 * itself be a JSON object string.
	 */
	private List<BtnMsg> setListBtnMsg(String[] jsonArray){
		List<BtnMsg> btnMsgList = null;
		if(jsonArray != null && jsonArray.length>0){

			btnMsgList = new ArrayList<BtnMsg>();
			// The list keeps the array order, and each element may carry its own nested lists,
			// parsed recursively.
			for(int i=0;i < jsonArray.length;i++){
				HashMap<String, String> jsonHm = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String, String>>() {});
				btnMsgList.add(setBtnMsg(jsonHm));
			}
			return btnMsgList;

		}

		return btnMsgList;
	}

	/**
	 * Every key is optional; a missing key leaves the BtnMsg default, so the same method serves
	 * toolbar, footbar, sider and nested buttons.
	 */
	private BtnMsg setBtnMsg(HashMap<String, String> jsonHm){
		BtnMsg btnMsg = new BtnMsg();
		if(jsonHm.containsKey("id")){
			btnMsg.setNumber(jsonHm.get("id"));
		}
		if(jsonHm.containsKey("btnType")){//按钮类型
			
		}
		
		if(jsonHm.containsKey("beforeImg")){//普通状态图片
			// Image values are file names joined to RjwidgetConfig.ResourcePath with "/":
			// "home.png" becomes ResourcePath + "/home.png", and getDrawable first tries a
			// resource named "home".
			btnMsg.setNormalBg(getDrawable(RjwidgetConfig.ResourcePath+"/"+jsonHm.get("beforeImg")));
		}
		if(jsonHm.containsKey("afterImg")){//触摸状态图片
			btnMsg.setTouchedBg(getDrawable((RjwidgetConfig.ResourcePath+"/"+jsonHm.get("afterImg"))));
		}
		if(jsonHm.containsKey("disableImg")){//禁止状态图片
			// Unlike beforeImg and afterImg, an empty disableImg is skipped rather than passed to
			// getDrawable.
			if(!TextUtils.isEmpty(jsonHm.get("disableImg"))){//不为空
				btnMsg.setDisableImg(getDrawable((RjwidgetConfig.ResourcePath+"/"+jsonHm.get("disableImg"))));
			}
			
		}
		if(jsonHm.containsKey("name")){//按钮文字
			btnMsg.setBtnText(jsonHm.get("name"));
			// name fills both the visible text and the push alias.
			btnMsg.setPushAlias(jsonHm.get("name"));
		}
		if(jsonHm.containsKey("registerName")){
			btnMsg.setRegisterName(jsonHm.get("registerName"));
		}
		if(jsonHm.containsKey("upload")){//头像上传路径
			// Depends on id being read earlier in this method: with id "42" and upload "/avatar"
			// the result is "/avatar?userId=42"; without an id no upload URL is set.
			if(!TextUtils.isEmpty(btnMsg.getNumber())){
				btnMsg.setHeadUploadUrl(jsonHm.get("upload")+"?userId="+btnMsg.getNumber());
			}
		}
		if(jsonHm.containsKey("summary")){//按钮文字下的小字
			btnMsg.setBtnSubText(jsonHm.get("summary"));
		}
		
		if(jsonHm.containsKey("roleid")){
			btnMsg.setPushTag(jsonHm.get("roleid"));
		}

		
	
		if(jsonHm.containsKey("icon")){//图标url
			
		}
		if(jsonHm.containsKey("iconpos")){//图标位置
			
		}
		if(jsonHm.containsKey("clickEvent")){//点击事件
			btnMsg.setClickEvent(jsonHm.get("clickEvent"));
		}
		if(jsonHm.containsKey("enable")){//是否可以点击
			// Boolean.valueOf is true only for "true" in any letter case; any other text, or null,
			// gives false.
			btnMsg.setEnable(Boolean.valueOf(jsonHm.get("enable"))); 
		}

		
		if(jsonHm.containsKey("url")){//跳转链接
			String url = jsonHm.get("url");
			// Relative links get RjwidgetConfig.preUrl in front: "news/list" becomes preUrl +
			// "news/list". Values starting with "http", including "https", are kept, and empty or
			// null values are stored unchanged.
			if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
				url = RjwidgetConfig.preUrl+url;
			}
			btnMsg.setUrl(url);
		}
		// img takes precedence, so imgUrl is read only when img is absent.
		if(jsonHm.containsKey("img")){//图片
			btnMsg.setImgUrl(jsonHm.get("img"));
		}else if(jsonHm.containsKey("imgUrl")){//图片
			btnMsg.setImgUrl(jsonHm.get("imgUrl")); 
		}
		
		
		if(jsonHm.containsKey("requestUrl")){//异步获取的链接
			btnMsg.setRequestUrl(jsonHm.get("requestUrl"));
		}
		
		if(jsonHm.containsKey("subBtns")){//下级列表
			String[] jsonArray = JSON.parseObject(jsonHm.get("subBtns"), new TypeReference<String[]>() {});
			// An empty subBtns array stores null, not an empty list.
			btnMsg.setSubBtns(setListBtnMsg(jsonArray));
		}
		
		if(jsonHm.containsKey("shortcutBtns")){//带分组标题的下级列表
			String[] jsonArray = JSON.parseObject(jsonHm.get("shortcutBtns"), new TypeReference<String[]>() {});
			
			List<HashMap<String,Object>> lbtn = null;
			// Each group becomes a map with "Content" plus, when a divider is present, "Title" and
			// "Ico"; an empty array stores null.
			if(jsonArray.length>0){
				lbtn = new ArrayList<HashMap<String,Object>>();
				for(int i =0;i < jsonArray.length;i++){
					
					HashMap<String, String> jsonHm2 = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String, String>>() {});
					HashMap<String,Object> btnHm = new HashMap<String, Object>();
					
					HashMap<String, String> jsonHm3 = JSON.parseObject(jsonHm2.get("divider"), new TypeReference<HashMap<String, String>>() {});
					// When the entry has no divider the parse gives null, and the map gets neither
					// Title nor Ico.
					if(jsonHm3 != null){
						String title = "";
						if(jsonHm3.containsKey("title")){
							title = jsonHm3.get("title");
							
						}
						// Title defaults to "" when the divider has no title; Ico is stored even
						// when it stays null.
						btnHm.put("Title", title);
						
						Drawable d = null;
						if(jsonHm3.containsKey("ico")){
							
							Log.v(TAG, "icon drawable path = " + RjwidgetConfig.ResourcePath+"/"+jsonHm3.get("ico"));
							if(!TextUtils.isEmpty(jsonHm3.get("ico"))){
								d = getDrawable(RjwidgetConfig.ResourcePath+"/"+jsonHm3.get("ico"));
							}
						}
						Log.v(TAG, "parserjson drawable = "+d);
						btnHm.put("Ico", d);
					}
					
					String[] jsonArray2 = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>() {});
					Log.v(TAG, "jsonHm2.get(\"data\") = "+jsonHm2.get("data"));
					Log.v(TAG, "Title = "+jsonHm2.get("type"));
					// Content is null when data is missing or empty, because setListBtnMsg returns
					// null then.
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
		
		
		if(jsonHm.containsKey("view")){//头像或者顶部
			String[] viewArray = JSON.parseObject(jsonHm.get("view"), new TypeReference<String[]>() {});

			// Each view element becomes a ViewMsg; its buttons are built directly with setBtnMsg,
			// so an empty data array gives an empty list, not null as setListBtnMsg would.
			List<ViewMsg> viewList = new ArrayList<ViewMsg>();
			for(int i=0;i<viewArray.length;i++){
				HashMap<String, String> jsonHm2 = JSON.parseObject(viewArray[i], new TypeReference<HashMap<String, String>>() {});
				Log.v(TAG, "【viewArray["+i+"]】"+viewArray[i]);
				ViewMsg vm = new ViewMsg();
				if(jsonHm2.containsKey("type")){
					vm.setType(jsonHm2.get("type"));
				}
				if(jsonHm2.containsKey("size")){
					vm.setSize(jsonHm2.get("size"));
				}
				if(jsonHm2.containsKey("data")){
					String[] btnMsgArray = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>() {});
					List<BtnMsg> btnList = new ArrayList<BtnMsg>();
					for(int j=0;j<btnMsgArray.length;j++){
						HashMap<String, String> jsonHm3 = JSON.parseObject(btnMsgArray[j], new TypeReference<HashMap<String, String>>() {});
						Log.v(TAG, "【btnMsgArray["+j+"]】"+btnMsgArray[j]);
						btnList.add(setBtnMsg(jsonHm3));
					}
					vm.setItemsList(btnList);
				}
				viewList.add(vm);
			}
			btnMsg.setViewList(viewList);
		}
		if(jsonHm.containsKey("siderView")){//头像或者顶部
			// Same structure as view, stored through setSiderList instead of setViewList.
			String[] viewArray = JSON.parseObject(jsonHm.get("siderView"), new TypeReference<String[]>() {});

			List<ViewMsg> siderViewList = new ArrayList<ViewMsg>();
			for(int i=0;i<viewArray.length;i++){
				HashMap<String, String> jsonHm2 = JSON.parseObject(viewArray[i], new TypeReference<HashMap<String, String>>() {});
				ViewMsg vm = new ViewMsg();
				if(jsonHm2.containsKey("type")){
					vm.setType(jsonHm2.get("type"));
				}
				if(jsonHm2.containsKey("size")){
					vm.setSize(jsonHm2.get("size"));
				}
				if(jsonHm2.containsKey("data")){
					String[] btnMsgArray = JSON.parseObject(jsonHm2.get("data"), new TypeReference<String[]>() {});
					List<BtnMsg> btnList = new ArrayList<BtnMsg>();
					for(int j=0;j<btnMsgArray.length;j++){
						HashMap<String, String> jsonHm3 = JSON.parseObject(btnMsgArray[j], new TypeReference<HashMap<String, String>>() {});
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
	 * 根据文件路径取得Drawable，先从R资源中查找，找不到再读取文件
	 * @param path 文件路径
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Drawable getDrawable(String path){
		Log.v(TAG, "【文件路径】"+path);
		Drawable drawable = null;
		
		// Returns before any string or resource work, so an empty path never reaches the lookups
		// below.
		if(TextUtils.isEmpty(path)){
			return null;
		}
		
		// 获取屏幕密度
		float scale = context.getResources().getDisplayMetrics().density;
		
		try {
			int start = path.lastIndexOf("/");
			int end = path.lastIndexOf(".");
			Log.v(TAG, "【文件名索引】start = "+start+"  end = "+end);
			String name = null;
			// The name lies between the last "/" and the last ".": "/sdcard/res/home.png" yields
			// "/home", then "home". With no dot after the last slash, name stays null and only the
			// file is tried.
			if(start < end){
				name = path.substring(start, end);
				name = name.replace("/", "");
			}
			Log.v(TAG, "【资源名称】"+name);
			if(!TextUtils.isEmpty(name)){//先从Resources中提取
				int id = GetResourceIdFromR.getDrawableId(context.getPackageName(), name);
				// Only a positive id counts as a found resource; otherwise the code falls through
				// to the file.
				if(id> 0){
					drawable = context.getResources().getDrawable(id);
					if(drawable != null){
						
						// The resource is rebuilt as a bitmap through a matrix from ImageUtils
						// based on screen density, so resource and file images are scaled alike.
						// If this scaling throws, the catch below returns the unscaled resource
						// drawable, since drawable is already set.
						Bitmap bmp = ImageUtils.convertDrawable2Bitmap(drawable);
						Matrix m = ImageUtils.getScaleMatrixByBitmap(bmp, scale);
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m,true);
						drawable = ImageUtils.convertBitmap2Drawable(context, bmp);
						Log.v(TAG, "【从Resource里获取】"+name+"  width = "+drawable.getIntrinsicWidth()+"  height = "+drawable.getIntrinsicHeight());
						return drawable;
					}
				}
			}
			if(drawable == null){
				File file = new File(path);
				// A missing file yields null, and the caller leaves that image unset.
				if(!file.exists()){
					Log.v(TAG, "【文件不存在】");
					return null;
				}else{
					FileInputStream fis = new FileInputStream(file);
					Bitmap bmp;
					try{
						bmp = BitmapFactory.decodeStream(fis);
					}finally{
						fis.close();
					}
					Matrix m = ImageUtils.getScaleMatrixByBitmap(bmp, scale);
					// If decodeStream returned null, bmp.getWidth() throws; the general catch
					// below logs it and the method returns null.
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m,true);
				
					drawable = new BitmapDrawable(context.getResources(), bmp);
					
					Log.v(TAG, "【从资源目录里获取】"+name+"  width = "+drawable.getIntrinsicWidth()+"  height = "+drawable.getIntrinsicHeight());
				
				}

			}
			
		} catch (FileNotFoundException e) {

			// Errors are logged and not rethrown, so the button is still built, only without this
			// image.
			Log.e(TAG, "【getDraw找不到文件】");
			e.printStackTrace();
			
		}catch(Exception e){

			Log.e(TAG, "【其他异常】");
			e.printStackTrace();
		}

		return drawable;
	}
	
	/**
	 * 取得标题
	 * @return
	 */
	public String getTopTitle(){
		return topTitle;
	}
	
	/**
	 * 取得顶部的左侧按钮信息
	 * @return
	 */
	public BtnMsg getTopLeftBtnMsg(){
		return topLeftBtnMsg;
	}
	
	/**
	 * 取得顶部的右侧按钮信息
	 * @return
	 */
	public BtnMsg getTopRightBtnMsg(){
		return topRightBtnMsg;
	}

	/**
	 * 取得底部导航栏的元素集合
	 * @return
	 */
	public List<BtnMsg> getFootBtnList(){
		// Non-null only when the footbar branch ran with a non-empty array.
		return footBtnList;
	}
	
	/**
	 * 取得sider的头像或者页面名称
	 * @return
	 */
	public BtnMsg getInfoBtnMsg(){
		return infoBtnMsg;
	}
	
	/**
	 * 取得模块元素的集合
	 * @return
	 */
	public List<BtnMsg> getInfoBtnList(){
		// Non-null only when the sider branch ran and its list array was non-empty.
		return infoBtnList;
	}
	
}
