/*
 * Turns a list-page JSON string into ListItemMsg items for two independent lists, a message list
 * under "msg" and a carousel under "gallery". The constructor parses at once: each array element
 * is a flat object whose known keys setBtnMsg copies one by one. Each getter returns null when the
 * input was empty, its key was missing or its array was empty.
 */
package com.rj.tools;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.bean.ListItemMsg;
import com.rj.rjwidget.config.RjwidgetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParserListJson {
	private final String TAG = "ParserListJson";
	private Context context = null;
	
	private List<ListItemMsg> listBtn = null;
	private List<ListItemMsg> gallery = null;

	
	
	public ParserListJson(Context context,String json){

		this.context = context;
		startParserListJson(json);
		
	}
	
	private void startParserListJson(String jsonData){
		// Empty or null input leaves both lists null.
		if(!TextUtils.isEmpty(jsonData)){
			HashMap<String, String> jsonHm = JSON.parseObject(jsonData, new TypeReference<HashMap<String, String>>() {});
			
			if(jsonHm.containsKey("msg")){//列表
				String[] jsonArray = JSON.parseObject(jsonHm.get("msg"), new TypeReference<String[]>() {});
				listBtn = setListBtnMsg(jsonArray);
			}
			// Checked separately from msg, so one input can fill both lists.
			if(jsonHm.containsKey("gallery")){//Gallery轮播
				
				String[] jsonArray2 = JSON.parseObject(jsonHm.get("gallery"), new TypeReference<String[]>() {});
				gallery = setListBtnMsg(jsonArray2);
			}
		}
		

	}
	

	private List<ListItemMsg> setListBtnMsg(String[] jsonArray){
		List<ListItemMsg> btnMsgList = null;
		// An empty array returns null; the array itself is not checked for null here.
		if(jsonArray.length>0){

			btnMsgList = new ArrayList<ListItemMsg>();
			for(int i=0;i < jsonArray.length;i++){
				HashMap<String, String> jsonHm = JSON.parseObject(jsonArray[i], new TypeReference<HashMap<String, String>>() {});
				btnMsgList.add(setBtnMsg(jsonHm));
			}
			return btnMsgList;

		}

		return btnMsgList;
	}

	/**
	 * All values stay strings, including counts and times; a missing key leaves the ListItemMsg
	 * default.
	 */
	private ListItemMsg setBtnMsg(HashMap<String, String> jsonHm){
		ListItemMsg btnMsg = new ListItemMsg();
		if(jsonHm.containsKey("channelId")){
			btnMsg.setChannelId(jsonHm.get("channelId"));
		}
		if(jsonHm.containsKey("commentCnt")){
			btnMsg.setCommentCnt(jsonHm.get("commentCnt"));
		}
		if(jsonHm.containsKey("commentTime")){
			btnMsg.setCommentTime(jsonHm.get("commentTime"));
		}
		if(jsonHm.containsKey("id")){
			btnMsg.setId(jsonHm.get("id"));
		}
		if(jsonHm.containsKey("imgUrl")){
			btnMsg.setImgUrl(jsonHm.get("imgUrl"));
		}
		if(jsonHm.containsKey("publishTime")){
			btnMsg.setPublishTime(jsonHm.get("publishTime"));
		}
		if(jsonHm.containsKey("publisher")){
			btnMsg.setPublisher(jsonHm.get("publisher"));
		}
		if(jsonHm.containsKey("title")){
			
			btnMsg.setTitle(jsonHm.get("title"));
		}
		if(jsonHm.containsKey("txt")){
			btnMsg.setTxt(jsonHm.get("txt"));
		}
		if(jsonHm.containsKey("url")){
			String url = jsonHm.get("url");
			// Same rule as for buttons: values not starting with "http" get RjwidgetConfig.preUrl
			// in front, and empty values are kept.
			if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
				url = RjwidgetConfig.preUrl+url;
			}
			btnMsg.setUrl(url);
		}
		if(jsonHm.containsKey("viewsCnt")){
			btnMsg.setViewsCnt(jsonHm.get("viewsCnt"));
		}
		
		return btnMsg;
	}
	
	
	/**
	 * 取得列表按钮栏的元素集合
	 * @return
	 */
	public List<ListItemMsg> getListBtnMsg(){
		return listBtn;
	}

	/**
	 * 取得轮播图的按钮栏的元素集合
	 * @return
	 */
	public List<ListItemMsg> getGallery(){
		return gallery;
	}
	
}
